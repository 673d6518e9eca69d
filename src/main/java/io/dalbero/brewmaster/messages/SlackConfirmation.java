/*
 * Target for JSON objects with no type field; public fields are filled from keys of the same name.
 */
package io.dalbero.brewmaster.messages;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SlackConfirmation extends SlackRtmMessage {
    public SlackConfirmation() {
        super("confirmation");
    }

    // {"reply_to":13,"ok":true,"ts":"1646752104.004019","text":"Hi!"}
    public Boolean ok;
    public Long reply_to;
    public String ts;
    public String text;
}
