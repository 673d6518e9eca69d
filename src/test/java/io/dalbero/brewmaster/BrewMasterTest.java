/*
 * Drives BrewMasterChannel end to end against a local Slack Web API server, started fresh for each
 * test from stubs/workspace.json, and then checks what that server recorded. The tests pin how the
 * channel splits lines into messages and how it uploads. They also require that an overlong line
 * or an unknown channel throws before anything is posted.
 */
package io.dalbero.brewmaster;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Guice;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import slackstub.SlackWebApiStub;
import slackstub.SlackWebApiStub.Message;
import slackstub.SlackWebApiStub.Upload;

final class BrewMasterTest {

    private SlackWebApiStub slack;

    @BeforeEach
    void startSlack() throws IOException {
        slack = SlackWebApiStub.start(0, Path.of("stubs/workspace.json"));
    }

    @Test
    void broadcastsToTheChannel() {
        BrewMasterChannel channel = channel("#brewing");
        // Thirty lines of 99 characters each; with one newline per line that is 30 × 100 = 3000
        // characters.
        List<String> lines = Collections.nCopies(30, "q".repeat(99));
        channel.send(ImmutableList.of("mash at 66C", "boil 60 min"));
        channel.send(lines);
        channel.upload("recipe.txt", "hops".getBytes(UTF_8));
        channel("#random").send("on a later page");

        // The first 20 lines fill a 2000-character message and the last 10 go into a second
        // message of 1000 characters. Because all the lines are the same, that second message
        // equals text.substring(1000). The earlier two-line send stays a separate message, so
        // calls are not merged.
        String text = String.join("\n", lines.subList(0, 20)) + "\n";
        assertEquals(
                List.of(new Message("C01", "mash at 66C\nboil 60 min\n", null),
                        new Message("C01", text, null),
                        new Message("C01", text.substring(1000), null),
                        new Message("C02", "on a later page\n", null)),
                slack.messages());
        Upload upload = slack.uploads().get(0);
        assertEquals(List.of("C01", "recipe.txt"), List.of(upload.channel(), upload.filename()));
        assertArrayEquals("hops".getBytes(UTF_8), upload.data());
    }

    @Test
    void refusesOverlongLineAndUnknownChannel() {
        // A single line of 2001 characters is one over the 2000 seen above, and the channel must
        // throw rather than cut it.
        assertThrows(IllegalStateException.class, () -> channel("#brewing").send("q".repeat(2001)));
        assertThrows(IllegalStateException.class, () -> channel("#nowhere").send("hello"));
        // Neither failure may post anything, not even part of a message.
        assertEquals(List.of(), slack.messages());
    }

    /**
     * Builds a new injector on each call, so each channel gets its own singletons; the name keeps
     * its leading #.
     */
    private BrewMasterChannel channel(String name) {
        return Guice.createInjector(new BrewMasterModule(ImmutableMap.of(
                        "SLACK_APP_TOKEN", "xoxb-test", "SLACK_CHANNEL", name, "SLACK_API_URL", slack.url())))
                .getInstance(BrewMasterChannel.class);
    }
}
