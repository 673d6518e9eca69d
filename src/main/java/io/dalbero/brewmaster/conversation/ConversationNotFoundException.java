/*
 * Unchecked exception raised when an id is neither an indexed joined channel nor a direct chat; it
 * carries the id that was looked up.
 */
package io.dalbero.brewmaster.conversation;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class ConversationNotFoundException extends RuntimeException {

    private final String conversationId;

    ConversationNotFoundException(String conversationId) {
        super(String.format("Could not find conversation with id %s", conversationId));
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
