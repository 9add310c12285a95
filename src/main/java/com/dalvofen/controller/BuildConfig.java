package com.dalvofen.controller;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
