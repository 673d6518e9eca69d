/*
 * Holds text meant to be shown as code and turns it into Slack markdown objects, each wrapped in a
 * triple-backtick fence. TextLineLimitingSplitter packs the text into chunks bounded by a
 * 2500-character limit, so long output becomes several objects that ConversationSession posts as
 * separate messages.
 */
package io.dalbero.brewmaster.conversation;

import com.google.common.collect.ImmutableList;
import com.slack.api.model.block.composition.MarkdownTextObject;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class CodeText {

    private static final int TEXT_LIMIT = 2500;

    private final ImmutableList<String> texts;
    private final boolean split;

    private CodeText(ImmutableList<String> texts, boolean split) {
        this.texts = texts;
        this.split = split;
    }

    public static CodeText empty() {
        return ofLines(ImmutableList.of());
    }

    /**
     * The trimmed string is split at line breaks when chunked, so a chunk boundary can fall
     * between any two of its lines.
     */
    public static CodeText of(String text) {
        return new CodeText(ImmutableList.of(text.trim()), true);
    }

    /**
     * Elements are not split at their line breaks, so each element goes whole into a single chunk.
     */
    public static CodeText ofLines(Iterable<String> lines) {
        return new CodeText(ImmutableList.copyOf(lines), false);
    }

    boolean isEmpty() {
        return texts.isEmpty();
    }

    /**
     * Yields an empty list when there is no text, which ConversationSession treats as a
     * summary-only message.
     */
    ImmutableList<MarkdownTextObject> toMarkdown() {
        List<String> blocks = new TextLineLimitingSplitter()
                .setLimit(TEXT_LIMIT)
                .addTexts(texts, split)
                .split();
        return blocks.stream().map(CodeText::wrap).collect(ImmutableList.toImmutableList());
    }

    private static MarkdownTextObject wrap(String text) {
        String formatted = String.format("```%s```", text);
        return MarkdownTextObject.builder().text(formatted).build();
    }
}
