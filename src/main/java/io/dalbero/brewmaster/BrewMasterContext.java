/*
 * Immutable holder of the Slack app token and the configured channel name; ConversationResolver
 * reads the channel and drops its first character.
 */
package io.dalbero.brewmaster;

import javax.annotation.concurrent.Immutable;

@Immutable
final class BrewMasterContext {

    private final String slackAppToken;
    private final String slackChannel;

    BrewMasterContext(String slackAppToken, String slackChannel) {
        this.slackAppToken = slackAppToken;
        this.slackChannel = slackChannel;
    }

    String getSlackAppToken() {
        return slackAppToken;
    }

    String getSlackChannel() {
        return slackChannel;
    }
}
