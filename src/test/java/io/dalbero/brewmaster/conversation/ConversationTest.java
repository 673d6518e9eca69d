/*
 * Tests ConversationResolver against a fresh local Slack Web API server loaded from
 * stubs/workspace.json, with the real Slack SDK client pointed at it. Lookups run both ways: from
 * channel names and user IDs to sessions, and from conversation IDs back to names, users and
 * members. Each kind of miss raises its own exception. Sending and uploading are checked through
 * what the server recorded.
 */
package io.dalbero.brewmaster.conversation;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.slack.api.Slack;
import com.slack.api.SlackConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import slackstub.SlackWebApiStub;
import slackstub.SlackWebApiStub.Message;
import slackstub.SlackWebApiStub.Upload;

final class ConversationTest {

    private SlackWebApiStub slack;
    private ConversationResolver resolver;

    @BeforeEach
    void startSlack() throws IOException {
        slack = SlackWebApiStub.start(0, Path.of("stubs/workspace.json"));
        SlackConfig config = new SlackConfig();
        config.setMethodsEndpointUrlPrefix(slack.url());
        // Any token starting with xox passes the server's check.
        resolver = new ConversationResolver(Slack.getInstance(config).methods("xoxb-test"));
    }

    @Test
    void resolvesConversationsAndUsers() {
        // The channel name is given here without a leading #, unlike the SLACK_CHANNEL values in
        // BrewMasterTest.
        resolver.getChannelByName("brewing").send("to the channel");
        // The user ID resolves to the direct chat D01, so the post goes to that conversation ID
        // and not to the user.
        resolver.getChatByUserId("U01").send("to alice");

        assertEquals(
                List.of(new Message("C01", "to the channel\n", null), new Message("D01", "to alice\n", null)),
                slack.messages());
        assertEquals("brewing", resolver.getChannelName("C01"));
        assertEquals("U01", resolver.getUserId("D01"));
        // Expects the set of conversation IDs whose members include U02, which here is both
        // channels.
        assertEquals(ImmutableSet.of("C01", "C02"), resolver.getChannelsByMemberUserId("U02"));
        assertEquals("carol", resolver.getUserNameByUserId("U03"));
        assertNotNull(resolver.getConversation("D01"));
        // An unknown ID gives null here, while the named getters below throw instead.
        assertNull(resolver.getConversation("C09"));
    }

    @Test
    void throwsWhenNotFound() {
        // lounge is in the workspace, but the bot is not a member of it
        assertThrows(ChannelNotFoundException.class, () -> resolver.getChannelByName("lounge"));
        // U02 is a channel member above, yet the resolver finds no direct chat for it.
        assertThrows(ChatNotFoundException.class, () -> resolver.getChatByUserId("U02"));
        // Each lookup accepts only its own kind of conversation: a direct chat ID has no channel
        // name, and a channel ID has no single user.
        assertThrows(ConversationNotFoundException.class, () -> resolver.getChannelName("D01"));
        assertThrows(ConversationNotFoundException.class, () -> resolver.getUserId("C01"));
        assertThrows(UserNotFoundException.class, () -> resolver.getUserNameByUserId("U09"));
    }

    @Test
    void sendsSummaryWithCode() {
        ConversationSession session = resolver.getChannelByName("brewing");
        // Sixty lines of 49 characters joined by 59 newlines make 2999 characters of code. The
        // test expects them spread over two messages, each headed with the summary and its part
        // number, 1/2 and 2/2.
        session.send(SummaryText.of("Build log"), CodeText.of(String.join("\n", Collections.nCopies(60, "q".repeat(49)))));
        session.send(SummaryText.hidden("secret"), CodeText.of("make beer"));
        // A blank summary with empty code posts nothing: only three messages are expected, two
        // from the first send and one from the second.
        session.send(SummaryText.of(" "), CodeText.empty());

        List<Message> messages = slack.messages();
        assertEquals(3, messages.size());
        long codeLength = 0;
        // Counting every q across both messages checks that splitting neither drops nor repeats
        // code; the summary itself contains no q.
        for (int i = 0; i < 2; i++) {
            String blocks = messages.get(i).blocks();
            assertTrue(blocks.contains("Build log (" + (i + 1) + "/2)") && blocks.contains("```qqq"), blocks);
            codeLength += blocks.chars().filter(c -> c == 'q').count();
        }
        assertEquals(60 * 49, codeLength);
        assertTrue(messages.get(2).blocks().contains("```make beer"));
        // A hidden summary is kept out of the posted blocks, while its code still goes out.
        assertFalse(messages.get(2).blocks().contains("secret"));
    }

    @Test
    void uploadsFile() {
        resolver.getChannelByName("brewing").upload("recipe.txt", "boil 60 min".getBytes(UTF_8));

        Upload upload = slack.uploads().get(0);
        assertEquals("C01", upload.channel());
        assertEquals("recipe.txt", upload.filename());
        assertArrayEquals("boil 60 min".getBytes(UTF_8), upload.data());
    }
}
