package pl.selvivia.gravityswitch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
