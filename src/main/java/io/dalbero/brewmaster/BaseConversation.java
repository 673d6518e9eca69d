/*
 * Posts text and files to one Slack conversation whose id each subclass supplies through
 * getConversationId, which is asked again for every request. send splits text into chunks of whole
 * lines and posts each chunk with chat.postMessage, while upload sends a byte array with
 * files.upload. Slack IO and API errors are logged and swallowed, so callers get no failure
 * signal; other exceptions pass through.
 */
package io.dalbero.brewmaster;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.slack.api.methods.MethodsClient;
import com.slack.api.methods.SlackApiException;
import com.slack.api.methods.request.chat.ChatPostMessageRequest;
import com.slack.api.methods.request.files.FilesUploadRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public abstract class BaseConversation {

    private static final Logger log = LoggerFactory.getLogger(BaseConversation.class);

    private final MethodsClient slack;

    protected BaseConversation(MethodsClient slack) {
        this.slack = slack;
    }

    public final void send(Iterable<String> lines) {
        // An empty iterable joins to an empty string and posts nothing; Guava's Joiner throws
        // NullPointerException on a null element.
        send(Joiner.on('\n').join(lines));
    }

    public final void send(String text) {
        // Splits the text into messages of whole lines, each kept at about 2000 characters.
        Iterator<String> iterator = new BufferedReader(new StringReader(text)).lines().iterator();
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            String next = iterator.next();
            // Example: with 1500 characters buffered and a 600-character line, 2100 exceeds 2000,
            // so the 1500 are posted and the line starts a new chunk. The newline appended after
            // the line is not counted in this check.
            if (builder.length() + next.length() > 2000) {
                if (builder.length() > 0) {
                    postMessage(builder.toString());
                    builder = new StringBuilder();
                } else {
                    // A single line over 2000 characters can never fit; chunks already posted stay
                    // sent.
                    throw new IllegalStateException("Line exceeding length limit: " + next);
                }
            }
            builder.append(next).append('\n');
        }
        // Posts the last partial chunk; empty text yields no message at all.
        if (builder.length() > 0) {
            postMessage(builder.toString());
        }
    }

    public final void upload(String filename, byte[] data) {
        try {
            slack.filesUpload(
                    FilesUploadRequest.builder()
                            .channels(ImmutableList.of(getConversationId()))
                            .filename(filename)
                            .fileData(data)
                            .build());
        } catch (IOException | SlackApiException e) {
            log.error("Failed to upload file: {}, size {} bytes.", filename, data.length);
        }
    }

    protected abstract String getConversationId();

    private void postMessage(String text) {
        try {
            slack.chatPostMessage(
                    ChatPostMessageRequest.builder()
                            .channel(getConversationId())
                            .text(text)
                            .build());
        } catch (IOException | SlackApiException e) {
            log.error("Failed to send message: {}.", text, e);
        }
    }
}
