package com.norlemex.dictor.app.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
