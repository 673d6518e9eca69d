/*
 * Class the factory picks for type "user_typing"; user and channel take the same-named JSON keys.
 */
package io.dalbero.brewmaster.messages;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SlackUserTyping extends SlackRtmMessage {

    public static final String TYPE = "user_typing";

    public SlackUserTyping() {
        super("user_typing");
    }

    public String user;
    public String channel;
}
