package com.jb.networkprotector.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.jb.networkprotector.manager.ConfigStore;

import java.util.Random;

/**
 * The app's A/B test group. A fresh install is drawn into group "a" or "b" once; an upgrade from
 * an older version without a group joins the upgrade group "w". The group is kept under
 * key_ab_test_user.
 */
public class ABTest {

    private static ABTest instance;

    private final Context context;
    private String user = "";

    private ABTest(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void initSingleton(Context context) {
        if (instance == null) {
            instance = new ABTest(context);
        }
    }

    /**
     * Null until initSingleton has run.
     */
    public static ABTest getInstance() {
        return instance;
    }

    public void init(String storedUser, boolean upgrade) {
        // A stored group always wins, so a user keeps the first group given.
        if (!TextUtils.isEmpty(storedUser)) {
            user = storedUser;
            return;
        }
        // a and b are equally likely; only a newly chosen group is written.
        user = upgrade ? "w" : (new Random().nextBoolean() ? "a" : "b");
        ConfigStore.getInstance(context).putString("key_ab_test_user", user);
    }

    public String getUser() {
        return user;
    }

    public boolean isTestUser(String group) {
        // A null group never matches.
        return group != null && group.equals(user);
    }
}
