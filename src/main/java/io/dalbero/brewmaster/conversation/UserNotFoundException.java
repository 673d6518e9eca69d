/*
 * Unchecked exception raised when the user listing has no entry for a user id; the id stays
 * readable by callers.
 */
package io.dalbero.brewmaster.conversation;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class UserNotFoundException extends RuntimeException {

    private final String userId;

    UserNotFoundException(String userId) {
        super(String.format("Could not find user with user id %s", userId));
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
