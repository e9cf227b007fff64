package dk.jaltator.UpsightSource;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
