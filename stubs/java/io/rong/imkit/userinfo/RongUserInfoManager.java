package io.rong.imkit.userinfo;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for Rong Cloud IMKit's RongUserInfoManager (the SDK is not on Maven Central and needs
 * Rong's servers): the cache of the chat users' names that the chat screens show. Only the members
 * the app calls. The IM client fills it with the user info that comes with each message received.
 */
public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /** The cached user, or null when none is cached. */
    public UserInfo getUserInfo(String userId) {
        // A miss only gives null here; IMKit's manager also asks the app's user info provider.
        return cache.get(userId);
    }

    public void refreshUserInfoCache(UserInfo info) {
        cache.put(info.getUserId(), info);
    }
}
