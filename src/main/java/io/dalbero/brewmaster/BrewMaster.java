/*
 * Builds the Slack channel from the process environment through Guice. With no arguments it posts
 * the lines read from standard input; otherwise it uploads each named file under its last path
 * segment and does not read standard input.
 */
package io.dalbero.brewmaster;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.common.io.CharStreams;
import com.google.inject.Guice;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

/** Broadcasts standard input, or uploads the files named on the command line, to the SLACK_CHANNEL. */
public final class BrewMaster {

    private BrewMaster() {}

    public static void main(String[] args) throws IOException {
        BrewMasterChannel channel = Guice.createInjector(new BrewMasterModule(System.getenv()))
                .getInstance(BrewMasterChannel.class);
        if (args.length == 0) {
            channel.send(CharStreams.readLines(new InputStreamReader(System.in, UTF_8)));
        }
        for (String file : args) {
            Path path = Path.of(file);
            // Reads the whole file into memory. A missing or unreadable file throws IOException
            // out of main, after any earlier files have already been uploaded.
            channel.upload(path.getFileName().toString(), Files.readAllBytes(path));
        }
    }
}
