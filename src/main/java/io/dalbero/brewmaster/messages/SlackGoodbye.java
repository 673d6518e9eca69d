/*
 * Class the factory picks for type "goodbye"; the JSON carries only the type field.
 */
package io.dalbero.brewmaster.messages;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SlackGoodbye extends SlackRtmMessage {

    public static final String TYPE = "goodbye";

    public SlackGoodbye() {
        super("goodbye");
    }

    // {"type":"goodbye"}
    private String source;
}
