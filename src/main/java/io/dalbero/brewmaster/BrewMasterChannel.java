/*
 * Conversation whose id comes from ConversationResolver's broadcast channel lookup, which is done
 * again on every send or upload.
 */
package io.dalbero.brewmaster;

import com.slack.api.methods.MethodsClient;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

@ThreadSafe
public final class BrewMasterChannel extends BaseConversation {

    private final ConversationResolver conversationResolver;

    @Inject
    BrewMasterChannel(ConversationResolver conversationResolver, MethodsClient slack) {
        super(slack);
        this.conversationResolver = conversationResolver;
    }

    @Override
    protected String getConversationId() {
        // Its IllegalStateException escapes send, since postMessage only catches Slack IO and API
        // errors.
        return conversationResolver.getBroadcastChannelId();
    }
}
