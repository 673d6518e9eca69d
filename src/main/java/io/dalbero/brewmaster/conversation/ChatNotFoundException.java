/*
 * Unchecked exception raised when a user id has no direct-message conversation in the index; it
 * keeps that id for callers.
 */
package io.dalbero.brewmaster.conversation;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class ChatNotFoundException extends RuntimeException {

    private final String userId;

    ChatNotFoundException(String userId) {
        super(String.format("Could not find channel with user id %s", userId));
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
