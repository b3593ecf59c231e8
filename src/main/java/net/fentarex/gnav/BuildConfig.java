package net.fentarex.gnav;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
