package com.calberia.cangjiaquan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
