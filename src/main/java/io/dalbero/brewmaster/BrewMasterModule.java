/*
 * Gives Guice a BrewMasterContext built from the SLACK_APP_TOKEN and SLACK_CHANNEL settings, and a
 * Slack SDK MethodsClient authorized with that context's token. The client is aimed at
 * SLACK_API_URL when that setting is present. Both are singletons per injector, so each new
 * injector builds its own pair.
 */
package io.dalbero.brewmaster;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.slack.api.Slack;
import com.slack.api.SlackConfig;
import com.slack.api.methods.MethodsClient;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/** Binds BrewMaster's settings, SLACK_APP_TOKEN, SLACK_CHANNEL and SLACK_API_URL, and the Slack client. */
@Immutable
final class BrewMasterModule extends AbstractModule {

    private final ImmutableMap<String, String> settings;

    BrewMasterModule(Map<String, String> settings) {
        // The copy keeps later changes to the caller's map away from the providers.
        // ImmutableMap.copyOf rejects a null key or value with a NullPointerException.
        this.settings = ImmutableMap.copyOf(settings);
    }

    @Provides
    @Singleton
    BrewMasterContext provideContext() {
        // A setting that is absent reaches the context as null; nothing here checks for it.
        return new BrewMasterContext(settings.get("SLACK_APP_TOKEN"), settings.get("SLACK_CHANNEL"));
    }

    @Provides
    @Singleton
    MethodsClient provideSlack(BrewMasterContext context) {
        SlackConfig config = new SlackConfig();
        // Without SLACK_API_URL the SDK keeps its default endpoint; the tests set it to the local
        // server's url.
        if (settings.containsKey("SLACK_API_URL")) {
            config.setMethodsEndpointUrlPrefix(settings.get("SLACK_API_URL"));
        }
        return Slack.getInstance(config).methods(context.getSlackAppToken());
    }
}
