/*
 * Chooses the concrete SlackRtmMessage class for each JSON object from its "type" field and lets
 * Gson's context fill that class; serializing just delegates to the context with the runtime
 * value.
 */
package io.dalbero.brewmaster.messages;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class GsonSlackRtmMessageFactory
        implements JsonDeserializer<SlackRtmMessage>, JsonSerializer<SlackRtmMessage> {

    @Override
    public SlackRtmMessage deserialize(
            JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // JSON that is not an object makes getAsJsonObject throw.
        JsonObject jsonObject = json.getAsJsonObject();
        // Objects with no type field, such as the reply shown in SlackConfirmation, are read as
        // confirmations.
        if (!jsonObject.has("type")) {
            return context.deserialize(jsonObject, SlackConfirmation.class);
        }
        String typeName = jsonObject.get("type").getAsString();
        return context.deserialize(jsonObject, getRtmMessageClass(typeName));
    }

    @Override
    public JsonElement serialize(
            SlackRtmMessage src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }

    private Class<? extends SlackRtmMessage> getRtmMessageClass(String typeName) {
        // These names match the TYPE constants of the message classes.
        switch (typeName) {
            case "goodbye":
                return SlackGoodbye.class;
            case "hello":
                return SlackHello.class;
            case "message":
                return SlackMessage.class;
            case "ping":
                return SlackPing.class;
            case "pong":
                return SlackPong.class;
            case "user_typing":
                return SlackUserTyping.class;
        }

        // Any name not listed, such as "presence_change", falls back here instead of failing.
        return SlackUnknownTypeMessage.class;
    }
}
