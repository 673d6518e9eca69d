/*
 * Fallback the factory uses for unmapped type names; the type comes from the caller.
 */
package io.dalbero.brewmaster.messages;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SlackUnknownTypeMessage extends SlackRtmMessage {
    public SlackUnknownTypeMessage(String type) {
        super(type);
    }
}
