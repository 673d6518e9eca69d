/*
 * Checks that registering GsonSlackRtmMessageFactory for SlackRtmMessage makes Gson choose the
 * subclass from each event's JSON. A user_typing event decodes to SlackUserTyping, and an object
 * with reply_to but no type decodes to SlackConfirmation. Any other type decodes to
 * SlackUnknownTypeMessage, which keeps the type string.
 */
package io.dalbero.brewmaster.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.jupiter.api.Test;

final class GsonSlackRtmMessageFactoryTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(SlackRtmMessage.class, new GsonSlackRtmMessageFactory())
            .create();

    @Test
    void decodesEventsByType() {
        SlackUserTyping typing = assertInstanceOf(SlackUserTyping.class,
                gson.fromJson("{\"type\":\"user_typing\",\"channel\":\"C01\",\"user\":\"U01\"}", SlackRtmMessage.class));
        assertEquals("C01", typing.channel);
        assertEquals("U01", typing.user);

        SlackConfirmation confirmation = assertInstanceOf(SlackConfirmation.class,
                gson.fromJson("{\"reply_to\":13,\"ok\":true,\"text\":\"Hi!\"}", SlackRtmMessage.class));
        // reply_to holds a long, so 13 is compared as 13L.
        assertEquals(13L, confirmation.reply_to);
        assertEquals("Hi!", confirmation.text);

        SlackRtmMessage unknown = gson.fromJson("{\"type\":\"reaction_added\"}", SlackRtmMessage.class);
        assertInstanceOf(SlackUnknownTypeMessage.class, unknown);
        assertEquals("reaction_added", unknown.type);
    }
}
