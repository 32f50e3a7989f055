/*
 * Supplies an animation interpolator whose curve is a cubic ease-in over the first half and a
 * mirrored cubic ease-out over the second half.
 */
package xyz.bribeto.note.util;

import android.view.animation.Interpolator;

import xyz.bribeto.note.annotation.ProguardKeep;

public class InterpolaterProvider {
  @ProguardKeep
  private static final String warning = "\u8b66\u544a\uff01\u6839\u636e\u7f51\u7edc\u5b89\u5168\u6cd5\uff0c\u7834\u89e3\u3001\u76d7\u7248\u3001\u7f16\u8bd1\u91cd\u6253\u5305\u5e94\u7528\u5c5e\u4e8e\u8fdd\u6cd5\u884c\u4e3a\uff0c\u5df2\u7ecf\u6709\u591a\u8d77\u76f8\u5173\u7684\u72af\u7f6a\u6848\u4f8b\uff0c\u5207\u52ff\u4ee5\u8eab\u72af\u9669\uff01\uff01\uff01";

  public static class MaterialInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float x) {
      // Both branches give 0.5 at x = 0.5, so the curve is continuous; x = 0.25 gives 0.0625.
      if (x <= 0.5) return 4 * x * x * x;
      x -= 1;
      return 1 + 4 * x * x *x;
    }
  }
}
