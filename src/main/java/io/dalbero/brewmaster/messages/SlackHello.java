/*
 * Class the factory picks for type "hello"; its public fields take same-named JSON keys.
 */
package io.dalbero.brewmaster.messages;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SlackHello extends SlackRtmMessage {

    public static final String TYPE = "hello";

    public SlackHello() {
        super("hello");
    }

    public String region;
    public Boolean start;
    public String host_id;
}
