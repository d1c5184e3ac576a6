package com.example.voicemaster;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
