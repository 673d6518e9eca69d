/*
 * Base of all RTM message classes; each subclass constructor fixes the type string.
 */
package io.dalbero.brewmaster.messages;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public abstract class SlackRtmMessage {

    public final String type;

    public SlackRtmMessage(String type) {
        this.type = type;
    }
}
