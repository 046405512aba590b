package com.elranex.wecare.manager;

import com.alibaba.fastjson.JSON;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.User;
import com.elranex.wecare.util.LogUtil;
import com.elranex.wecare.util.PreferencesUtil;

/**
 * Keeps the current User across restarts: saved as JSON in the app's preferences, and held in
 * memory once read.
 */
public class DataManager {
    private static final String KEY_CURRENT_USER = "key_current_user";

    private static DataManager instance;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    private User currentUser;

    private DataManager() {
    }

    /**
     * The saved user, or null when none was saved (or it cannot be read back).
     */
    public synchronized User getCurrentUser() {
        if (currentUser == null) {
            String json = (String) PreferencesUtil.get(WecareApplication.getInstance(), KEY_CURRENT_USER, "");
            if (json != null && json.length() > 0) {
                try {
                    currentUser = JSON.parseObject(json, User.class);
                } catch (Exception e) {
                    LogUtil.e("getCurrentUser " + e.toString());
                }
            }
        }
        return currentUser;
    }

    /**
     * Saves the user; null removes the saved user and the one held in memory.
     */
    public synchronized void saveCurrentUser(User user) {
        currentUser = user;
        if (user == null) {
            PreferencesUtil.remove(WecareApplication.getInstance(), KEY_CURRENT_USER);
        } else {
            PreferencesUtil.put(WecareApplication.getInstance(), KEY_CURRENT_USER, JSON.toJSONString(user));
        }
    }

    /**
     * True when userId is positive and is the id of the current user.
     */
    public boolean isCurrentUser(long userId) {
        User user = getCurrentUser();
        return userId > 0 && user != null && user.getId() == userId;
    }
}
