/*
 * Maps Slack conversation names and ids to Conversation objects from one cached list of all
 * conversation types, fetched page by page. Both maps fill lazily from that list, and a miss on an
 * already-filled map forces a fresh fetch, costing a full reload per miss. Each map has its own
 * lock, always taken before the list's lock.
 */
package io.dalbero.brewmaster;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.slack.api.methods.MethodsClient;
import com.slack.api.methods.SlackApiException;
import com.slack.api.methods.request.conversations.ConversationsListRequest;
import com.slack.api.methods.response.conversations.ConversationsListResponse;
import com.slack.api.model.Conversation;
import com.slack.api.model.ConversationType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
final class ConversationResolver {

    private final BrewMasterContext context;
    private final MethodsClient slack;

    private final Map<String, Conversation> byName = new HashMap<>();
    private final Map<String, Conversation> byId = new HashMap<>();
    private final AtomicReference<ImmutableList<Conversation>> conversations =
            new AtomicReference<>();

    @Inject
    ConversationResolver(BrewMasterContext context, MethodsClient slack) {
        this.context = context;
        this.slack = slack;
    }

    /**
     * For a setting of "#brew" the lookup key is "brew"; an empty setting makes substring throw. A
     * missing name or a conversation that is not a channel gives an IllegalStateException.
     */
    String getBroadcastChannelId() {
        String normalizedName = context.getSlackChannel().substring(1);
        Conversation conversation = getConversationByName(normalizedName);
        if (conversation == null || !conversation.isChannel()) {
            throw new IllegalStateException();
        }
        return conversation.getId();
    }

    @Nullable
    Conversation getConversationById(String id) {
        synchronized (byId) {
            // On the first miss the map is empty, so a cached list is reused if present; later
            // misses pass refresh=true and reload. An id still absent after that returns null.
            if (!byId.containsKey(id)) {
                getConversations(!byId.isEmpty()).forEach(c -> byId.put(c.getId(), c));
            }
            return byId.get(id);
        }
    }

    @Nullable
    Conversation getConversationByName(String name) {
        synchronized (byName) {
            if (!byName.containsKey(name)) {
                // Conversations without a normalized name are skipped, so they can never be found
                // by name.
                getConversations(!byName.isEmpty()).stream()
                        .filter(c -> c.getNameNormalized() != null)
                        .forEach(c -> byName.put(c.getNameNormalized(), c));
            }
            return byName.get(name);
        }
    }

    private ImmutableList<Conversation> getConversations(boolean refresh) {
        // The lock keeps loadConversations from running twice at once, since updateAndGet may
        // re-run its function under contention. A failed load throws and leaves the previous list
        // in place.
        synchronized (conversations) {
            return conversations.updateAndGet(
                    oldValue -> {
                        if (oldValue == null || refresh) {
                            return loadConversations();
                        }
                        return oldValue;
                    });
        }
    }

    private ImmutableList<Conversation> loadConversations() {
        try {
            ImmutableList.Builder<Conversation> result = ImmutableList.builder();
            String cursor = null;
            // Starts with a null cursor for the first page and follows the next cursor until Slack
            // returns none or an empty one.
            do {
                ConversationsListResponse response =
                        slack.conversationsList(
                                ConversationsListRequest.builder()
                                        .types(ImmutableList.copyOf(ConversationType.values()))
                                        .cursor(cursor)
                                        .build());
                result.addAll(response.getChannels());
                cursor = response.getResponseMetadata().getNextCursor();
            } while (!Strings.isNullOrEmpty(cursor));
            return result.build();
        } catch (IOException | SlackApiException e) {
            throw new RuntimeException(e);
        }
    }
}
