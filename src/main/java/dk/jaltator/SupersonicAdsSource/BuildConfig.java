package dk.jaltator.SupersonicAdsSource;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
