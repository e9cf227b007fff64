package dk.jaltator.gameanalytics;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
