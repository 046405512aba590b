/*
 * Stores the running Application in a static field and initialises DataKeeper with it at startup.
 * getInstance returns null until onCreate has run.
 */
package com.elranex.library.base;

import android.app.Application;

import com.elranex.library.util.DataKeeper;

/**
 * Application 基类，子类在 onCreate 中必须先调用 super.onCreate()
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DataKeeper.init(this);
    }
}
