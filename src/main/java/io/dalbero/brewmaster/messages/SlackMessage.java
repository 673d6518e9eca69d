/*
 * Class the factory picks for type "message"; Gson fills its public fields from same-named keys,
 * so the snake_case names must stay as they are.
 */
package io.dalbero.brewmaster.messages;

import com.slack.api.model.block.RichTextBlock;

import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SlackMessage extends SlackRtmMessage {

    public static final String TYPE = "message";

    public SlackMessage() {
        super("message");
    }

    // {"type":"message","subtype":"bot_message","text":"Hello World","ts"
    // :"1634958338.000400","username":"test","bot_id":"B025BKXRWKA","blocks":[{"type":"section",
    // "block_id":"dKv=C","text":{"type"
    // :"mrkdwn","text":"Hello World","verbatim":false}}]}

    public String client_msg_id;
    public Boolean suppress_notification;
    public String text;
    public String user;
    public String team;
    public List<RichTextBlock> blocks;
    public String source_team;
    public String user_team;
    public String channel;
    public String event_ts;
    /**
     * Slack timestamps arrive as strings, as the example's "ts" shows, and are kept as strings.
     */
    public String ts;
}
