/*
 * Class the factory picks for type "ping"; it carries no fields besides type.
 */
package io.dalbero.brewmaster.messages;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SlackPing extends SlackRtmMessage {

    public static final String TYPE = "ping";

    public SlackPing() {
        super("ping");
    }
}
