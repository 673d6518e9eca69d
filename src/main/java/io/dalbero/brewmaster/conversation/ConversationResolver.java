/*
 * Resolves Slack conversations, channel names, user ids and user names from an in-memory index
 * built through the Web API client. Each public lookup is synchronized and first calls
 * fetchAndIndex, which loads everything on first use or when refresh is true. After that, lookups
 * are served from the maps until reset or a refresh rebuilds them. Lookups return a
 * ConversationSession bound to the resolved id, or throw the matching not-found exception; only
 * getConversation returns null instead.
 */
package io.dalbero.brewmaster.conversation;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.slack.api.methods.MethodsClient;
import com.slack.api.methods.SlackApiException;
import com.slack.api.methods.request.conversations.ConversationsListRequest;
import com.slack.api.methods.request.conversations.ConversationsMembersRequest;
import com.slack.api.methods.request.users.UsersListRequest;
import com.slack.api.methods.response.conversations.ConversationsListResponse;
import com.slack.api.methods.response.conversations.ConversationsMembersResponse;
import com.slack.api.methods.response.users.UsersListResponse;
import com.slack.api.model.Conversation;
import com.slack.api.model.ConversationType;
import com.slack.api.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class ConversationResolver {

    private final MethodsClient client;

    /**
     * Normalized name to conversation id, for public or private channels the bot is a member of;
     * the inverse view answers id-to-name lookups.
     */
    private final BiMap<String, String> channelsByName = HashBiMap.create();
    /**
     * User id of the other party to the id of the direct-message conversation with them.
     */
    private final BiMap<String, String> chatByUserId = HashBiMap.create();
    private final BiMap<String, String> userNameByUserId = HashBiMap.create();
    /**
     * For each user id, the ids of the indexed channels that list that user as a member.
     */
    private final SetMultimap<String, String> channelIdsByMemberUserId = HashMultimap.create();
    /**
     * Set only after a full fetch succeeds; reset clears it, so the next lookup fetches again.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);

    public ConversationResolver(MethodsClient client) {
        this.client = client;
    }

    @Nullable
    public ConversationSession getConversation(String conversationId) {
        return getConversation(conversationId, false);
    }

    @Nullable
    public synchronized ConversationSession getConversation(String conversationId, boolean refresh) {
        fetchAndIndex(refresh);
        if (channelsByName.containsValue(conversationId) || chatByUserId.containsValue(conversationId)) {
            return new ConversationSession(conversationId, client);
        } else {
            return null;
        }
    }

    public ConversationSession getChannelByName(String channelName) {
        return getChannelByName(channelName, false);
    }

    public synchronized ConversationSession getChannelByName(String channelName, boolean refresh) {
        fetchAndIndex(refresh);
        String conversationId = channelsByName.get(channelName);
        if (conversationId == null) {
            throw new ChannelNotFoundException(channelName);
        }
        return new ConversationSession(conversationId, client);
    }

    public ConversationSession getChatByUserId(String userId) {
        return getChatByUserId(userId, false);
    }

    public synchronized ConversationSession getChatByUserId(String userId, boolean refresh) {
        fetchAndIndex(refresh);
        String conversationId = chatByUserId.get(userId);
        if (conversationId == null) {
            throw new ChatNotFoundException(userId);
        }
        return new ConversationSession(conversationId, client);
    }

    public String getChannelName(String conversationId) {
        return getChannelName(conversationId, false);
    }

    public synchronized String getChannelName(String conversationId, boolean refresh) {
        fetchAndIndex(refresh);
        String channelName = channelsByName.inverse().get(conversationId);
        if (channelName == null) {
            throw new ConversationNotFoundException(conversationId);
        }
        return channelName;
    }

    public String getUserId(String conversationId) {
        return getUserId(conversationId, false);
    }

    public synchronized String getUserId(String conversationId, boolean refresh) {
        fetchAndIndex(refresh);
        String userId = chatByUserId.inverse().get(conversationId);
        if (userId == null) {
            throw new ConversationNotFoundException(conversationId);
        }
        return userId;
    }

    public ImmutableSet<String> getChannelsByMemberUserId(String userId) {
        return getChannelsByMemberUserId(userId, false);
    }

    /**
     * Returns a copy, so later refreshes do not change a set the caller holds; an unknown user
     * gives an empty set.
     */
    public synchronized ImmutableSet<String> getChannelsByMemberUserId(String userId, boolean refresh) {
        fetchAndIndex(refresh);
        return ImmutableSet.copyOf(channelIdsByMemberUserId.get(userId));
    }

    public String getUserNameByUserId(String userId) {
        return getUserNameByUserId(userId, false);
    }

    public synchronized String getUserNameByUserId(String userId, boolean refresh) {
        fetchAndIndex(refresh);
        String userName = userNameByUserId.get(userId);
        if (userName == null) {
            throw new UserNotFoundException(userId);
        }
        return userName;
    }

    /**
     * Clears the cache without fetching; the next lookup rebuilds the whole index.
     */
    public synchronized void reset() {
        loaded.set(false);
        channelsByName.clear();
        chatByUserId.clear();
        userNameByUserId.clear();
        channelIdsByMemberUserId.clear();
    }

    /**
     * Callers hold the object lock, so only one rebuild runs at a time and lookups never read
     * half-cleared maps.
     */
    private void fetchAndIndex(boolean refresh) {
        if (!refresh && loaded.get()) {
            return;
        }
        // Empties every map before the fetch, so stale entries cannot survive a refresh.
        reset();
        try {
            List<Conversation> conversations = new ArrayList<>();
            String cursor = null;
            // Follows cursor paging: the first request has a null cursor, and the loop ends when
            // the response returns no next cursor.
            do {
                ConversationsListResponse response = client
                        .conversationsList(ConversationsListRequest.builder()
                                .types(ImmutableList.copyOf(ConversationType.values()))
                                .cursor(cursor)
                                .build()
                        );
                conversations.addAll(response.getChannels());
                cursor = response.getResponseMetadata().getNextCursor();
            } while (!Strings.isNullOrEmpty(cursor));

            for (Conversation c : conversations) {
                if (c.isIm()) {
                    chatByUserId.put(c.getUser(), c.getId());
                }
                // Only channels the bot has joined are indexed; the member fetch below relies on
                // that.
                if (c.isChannel() && c.isMember()) {
                    channelsByName.put(c.getNameNormalized(), c.getId());
                }
            }

            // One paged members call per indexed channel, so the number of API calls grows with
            // the number of joined channels.
            for (String conversationId : channelsByName.values()) {
                cursor = null;
                do {
                    ConversationsMembersResponse response = client
                            .conversationsMembers(ConversationsMembersRequest.builder()
                                    .channel(conversationId)
                                    .cursor(cursor)
                                    .build()
                            );

                    for (String userId : response.getMembers()) {
                        channelIdsByMemberUserId.put(userId, conversationId);
                    }
                    cursor = response.getResponseMetadata().getNextCursor();
                } while (!Strings.isNullOrEmpty(cursor));
            }

            cursor = null;
            do {
                UsersListResponse response = client.usersList(UsersListRequest.builder().cursor(cursor).build());

                for (User u : response.getMembers()) {
                    userNameByUserId.put(u.getId(), u.getName());
                }
                cursor = response.getResponseMetadata().getNextCursor();
            } while (!Strings.isNullOrEmpty(cursor));
        } catch (IOException | SlackApiException e) {
            // On failure the exception is rethrown unchecked and loaded stays false, so whatever
            // was partly indexed is rebuilt from scratch on the next lookup.
            throw new RuntimeException(e);
        }
        loaded.set(true);
    }
}
