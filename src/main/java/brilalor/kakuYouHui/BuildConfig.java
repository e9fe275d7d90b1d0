package brilalor.kakuYouHui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
