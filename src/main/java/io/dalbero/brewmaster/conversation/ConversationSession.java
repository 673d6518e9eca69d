/*
 * Posts messages and uploads files to one Slack conversation whose id the resolver has already
 * checked. Plain text goes through RawText chunking, with one post per chunk. A summary with code
 * text posts one message per code chunk, each headed by the summary with a part counter. API
 * failures and rejections are logged and never thrown, so callers cannot tell that a send failed.
 */
package io.dalbero.brewmaster.conversation;

import com.google.common.collect.ImmutableList;
import com.slack.api.methods.MethodsClient;
import com.slack.api.methods.SlackApiException;
import com.slack.api.methods.request.chat.ChatPostMessageRequest;
import com.slack.api.methods.request.files.FilesUploadRequest;
import com.slack.api.methods.response.chat.ChatPostMessageResponse;
import com.slack.api.model.block.LayoutBlock;
import com.slack.api.model.block.SectionBlock;
import com.slack.api.model.block.composition.MarkdownTextObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public final class ConversationSession {

    private static final Logger log = LoggerFactory.getLogger(ConversationSession.class);

    private final String conversationId;
    private final MethodsClient client;

    ConversationSession(String conversationId, MethodsClient client) {
        this.conversationId = conversationId;
        this.client = client;
    }

    public void send(String text) {
        send(RawText.of(text));
    }

    public void send(RawText text) {
        // Each chunk becomes its own plain-text post through the one-argument postMessage.
        text.toMessageBlocks().forEach(this::postMessage);
    }

    public void send(SummaryText summary) {
        send(summary, CodeText.empty());
    }

    /**
     * The summary's raw text is the notification fallback text for every post, even when the
     * summary is hidden from the blocks.
     */
    public void send(SummaryText summary, CodeText code) {
        List<MarkdownTextObject> list = code.toMarkdown();

        int total = list.size();
        // With no code, the summary alone is posted as one section; if it is also empty, nothing
        // is sent.
        if (total == 0) {
            if (summary.isEmpty()) {
                return;
            }
            List<LayoutBlock> blocks = new ArrayList<>();
            blocks.add(SectionBlock.builder().text(summary.toMarkdown()).build());
            postMessage(summary.getRawText(), blocks);
            return;
        }

        // For example, code split into 3 chunks yields 3 posts whose summary sections read
        // "(1/3)", "(2/3)" and "(3/3)".
        for (int i = 0; i < total; i++) {
            MarkdownTextObject md = list.get(i);
            List<LayoutBlock> blocks = new ArrayList<>();
            // A hidden or empty summary adds no section, so the post shows only the code block.
            if (!summary.isEmpty() && !summary.isHidden()) {
                blocks.add(SectionBlock.builder().text(summary.toMarkdown(i, total)).build());
            }
            blocks.add(SectionBlock.builder().text(md).build());
            postMessage(summary.getRawText(), blocks);
        }
    }

    public void send(String summary, List<LayoutBlock> blocks) {
        postMessage(summary, blocks);
    }

    public void upload(String filename, byte[] data) {
        try {
            client.filesUpload(FilesUploadRequest
                    .builder()
                    .channels(ImmutableList.of(conversationId))
                    .filename(filename)
                    .fileData(data)
                    .build()
            );
        } catch (IOException | SlackApiException e) {
            // The exception itself is not logged, only the file name and byte count.
            log.error("Failed to upload file: {}, size {} bytes.", filename, data.length);
        }
    }

    private void postMessage(String text) {
        postMessage(text, ImmutableList.of());
    }

    private void postMessage(String text, List<LayoutBlock> blocks) {
        try {
            ChatPostMessageRequest.ChatPostMessageRequestBuilder request = ChatPostMessageRequest
                    .builder()
                    .channel(conversationId)
                    .text(text);
            // With no blocks, the request carries only text, so Slack shows the text field as the
            // message.
            if (!blocks.isEmpty()) {
                request.blocks(blocks);
            }
            ChatPostMessageResponse response = client.chatPostMessage(request.build());
            String error = response.getError();
            // The API can reject a request without throwing; the error string is the only sign,
            // and it is logged.
            if (error != null) {
                log.error("Server rejected post message request: {}", error);
            }
        } catch (IOException | SlackApiException e) {
            log.error("Failed to send message: {}.", text, e);
        }
    }
}
