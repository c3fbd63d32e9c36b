package analytics.payload;

import com.flurry.sdk.a2_2;

/**
 * Wraps a LocaleContext in a BaseProvider whose getType always returns a2_2.LOCALE.
 */
public final class LocaleProperty extends BaseProvider {
  public LocaleProperty(LocaleContext context) {
    super(context);
  }

  @Override
  public final a2_2 getType() {
    return a2_2.LOCALE;
  }
}
