/*
 * Conversation bound to an id fixed at construction; the package-private constructor means only
 * code in this package can create one.
 */
package io.dalbero.brewmaster.command;

import com.slack.api.methods.MethodsClient;

import io.dalbero.brewmaster.BaseConversation;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class CommandSession extends BaseConversation {

    private final String conversationId;

    CommandSession(String conversationId, MethodsClient slack) {
        super(slack);
        this.conversationId = conversationId;
    }

    @Override
    protected String getConversationId() {
        return conversationId;
    }
}
