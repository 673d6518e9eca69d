/*
 * Unchecked exception raised when a channel name is not in the resolver's index; it keeps the
 * requested name for callers to read.
 */
package io.dalbero.brewmaster.conversation;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class ChannelNotFoundException extends RuntimeException {

    private final String channelName;

    ChannelNotFoundException(String channelName) {
        super(String.format("Could not find channel with name %s", channelName));
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }
}
