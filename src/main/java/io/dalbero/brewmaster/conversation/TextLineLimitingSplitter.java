/*
 * Packs lines into strings whose lengths are bounded by a character limit, used by CodeText and
 * RawText to fit Slack size limits. Callers set the limit, add texts (split at line breaks or kept
 * whole), then call split once. Lines are never cut; every line is packed whole and ends in a
 * newline. Instances are throwaway builders and are not safe to share between threads.
 */
package io.dalbero.brewmaster.conversation;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
final class TextLineLimitingSplitter {

    private Integer limit;
    private final List<String> lines = new ArrayList<>();

    public TextLineLimitingSplitter setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public TextLineLimitingSplitter addText(String text) {
        return addText(text, true);
    }

    public TextLineLimitingSplitter addText(String text, boolean split) {
        if (!split) {
            lines.add(text);
            return this;
        }

        // Accepts "\n" or "\r\n" breaks; String.split drops trailing empty strings, so blank lines
        // at the end are lost.
        lines.addAll(Arrays.asList(text.split("\r?\n")));
        return this;
    }

    public TextLineLimitingSplitter addTexts(Iterable<String> texts) {
        return addTexts(texts, true);
    }

    public TextLineLimitingSplitter addTexts(Iterable<String> texts, boolean split) {
        for (String text : texts) {
            addText(text, split);
        }
        return this;
    }

    public ImmutableList<String> split() {
        // The limit is a boxed Integer so that calling split without setLimit fails here rather
        // than comparing against a default.
        Objects.requireNonNull(limit);
        Objects.requireNonNull(lines);

        Iterator<String> iterator = lines.iterator();

        ImmutableList.Builder<String> result = ImmutableList.builder();

        StringBuilder sb = new StringBuilder();

        while (iterator.hasNext()) {
            String line = iterator.next();
            // The check counts the buffer plus the new line but not its newline. With limit 10 and
            // lines "abcd", "efgh", "ij", the first chunk is "abcd\nefgh\n" (10 chars), because 10
            // + 2 > 10 flushes before "ij".
            if ((sb.length() + line.length()) > limit) {
                if (sb.length() > 0) {
                    result.add(sb.toString());
                    sb = new StringBuilder();
                } else {
                    // A line that exceeds the limit on its own, with nothing buffered before it,
                    // cannot be placed, so split throws.
                    throw new IllegalStateException("Line exceeding length limit: " + line);
                }
            }
            // Every line, including the last, gets a newline, so each chunk ends with "\n".
            sb.append(line).append('\n');
        }

        if (sb.length() > 0) {
            result.add(sb.toString());
        }

        return result.build();
    }
}
