package pub.hanks.easyadapter;

public final class BuildConfig {
}
