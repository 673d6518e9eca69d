/*
 * Holds plain message text and cuts it into chunks bounded by a 40000-character limit for
 * ConversationSession to post one by one. Factory methods choose whether the text may be broken at
 * its line breaks or must stay whole inside one chunk.
 */
package io.dalbero.brewmaster.conversation;

import com.google.common.collect.ImmutableList;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class RawText {

    private static final int TEXT_LIMIT = 40000;

    private final ImmutableList<String> lines;
    private final boolean split;

    private RawText(ImmutableList<String> lines, boolean split) {
        this.lines = lines;
        this.split = split;
    }

    /**
     * The trimmed text is one unit and is not broken at line breaks across messages.
     */
    public static RawText ofLine(String text) {
        return of(text, false);
    }

    public static RawText of(String text) {
        return of(text, true);
    }

    public static RawText of(String text, boolean split) {
        return new RawText(ImmutableList.of(text.trim()), split);
    }

    /**
     * Elements are not split at their line breaks, so each element stays whole within one message.
     */
    public static RawText ofLines(Iterable<String> lines) {
        return new RawText(ImmutableList.copyOf(lines), false);
    }

    ImmutableList<String> toMessageBlocks() {
        return new TextLineLimitingSplitter()
                .setLimit(TEXT_LIMIT)
                .addTexts(lines, split)
                .split();
    }
}
