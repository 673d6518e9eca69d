/*
 * Class the factory picks for type "pong"; it carries no fields besides type.
 */
package io.dalbero.brewmaster.messages;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SlackPong extends SlackRtmMessage {
    public static final String TYPE = "pong";

    public SlackPong() {
        super("pong");
    }
}
