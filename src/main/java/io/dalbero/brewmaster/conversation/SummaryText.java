/*
 * Holds the one-line bullet heading that ConversationSession puts above code blocks, with an
 * optional part counter when the code spans several messages. A hidden summary is still sent as
 * the message's fallback text but gets no section block.
 */
package io.dalbero.brewmaster.conversation;

import com.slack.api.model.block.composition.MarkdownTextObject;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SummaryText {

    private final String rawText;
    private final boolean hidden;

    /**
     * Unlike the factories, this constructor does not trim, so whitespace-only text does not count
     * as empty.
     */
    public SummaryText(String rawText, boolean hidden) {
        this.rawText = rawText;
        this.hidden = hidden;
    }

    public static SummaryText hidden(String rawText) {
        return of(rawText, true);
    }

    public static SummaryText of(String rawText) {
        return of(rawText, false);
    }

    public static SummaryText of(String rawText, boolean hidden) {
        return new SummaryText(rawText.trim(), hidden);
    }

    public boolean isEmpty() {
        return rawText.isEmpty();
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getRawText() {
        return rawText;
    }

    MarkdownTextObject toMarkdown() {
        return toMarkdown(0, 1);
    }

    /**
     * For example, index 1 and total 3 on "Build" gives "• Build (2/3)"; a total of 0 or 1 shows
     * no counter.
     */
    MarkdownTextObject toMarkdown(int index, int total) {
        if (total <= 1) {
            return wrap(rawText);
        } else {
            return wrap(String.format("%s (%d/%d)", rawText, index + 1, total));
        }
    }

    private static MarkdownTextObject wrap(String text) {
        // Adds a bullet prefix and a trailing newline around the text.
        String formatted = String.format("\u2022 %s\n", text);
        return MarkdownTextObject.builder().text(formatted).build();
    }
}
