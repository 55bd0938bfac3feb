/*
 * Color helpers on Android packed ARGB ints: XYZ to sRGB conversion, alpha compositing of two
 * colors, and replacing the alpha byte.
 */
package color;

import android.graphics.Color;

public abstract class ColorMath {
  private static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal();

  public static int xyzToColor(double x, double y, double z) {
    // Standard sRGB D65 matrix for XYZ on a 0–100 scale, divided down to 0–1 linear RGB.
    double red = ((3.2406 * x) + (-1.5372 * y) + (-0.4986 * z)) / 100.0;
    double green = ((-0.9689 * x) + (1.8758 * y) + (0.0415 * z)) / 100.0;
    double blue = ((0.0557 * x) + (-0.204 * y) + (1.057 * z)) / 100.0;
    // sRGB companding uses a linear segment below 0.0031308 and the 1/2.4 power curve above it;
    // values outside 0–1 are clamped after scaling to 255.
    red = red > 0.0031308 ? ((1.055 * Math.pow(red, 1.0 / 2.4)) - 0.055) : 12.92 * red;
    green = green > 0.0031308 ? ((1.055 * Math.pow(green, 1.0 / 2.4)) - 0.055) : 12.92 * green;
    blue = blue > 0.0031308 ? ((1.055 * Math.pow(blue, 1.0 / 2.4)) - 0.055) : 12.92 * blue;
    return Color.rgb(constrain((int) Math.round(255.0 * red), 0, 255), constrain((int) Math.round(255.0 * green), 0, 255), constrain((int) Math.round(255.0 * blue), 0, 255));
  }

  private static int constrain(int n, int n2, int n3) {
    return n < n2 ? n2 : Math.min(n, n3);
  }

  public static int compositeColors(int back, int front) {
    int frontAlpha = Color.alpha(front);
    int backAlpha = Color.alpha(back);
    // Combined alpha is 255 minus the product of both transparencies; e.g. two alphas of 128 give
    // 255 - 127*127/255 = 192 with integer division.
    int alpha = (255 - (((255 - backAlpha) * (255 - frontAlpha)) / 255));
    int red = compositeComponent(Color.red(back), backAlpha, Color.red(front), frontAlpha, alpha);
    int green = compositeComponent(Color.green(back), backAlpha, Color.green(front), frontAlpha, alpha);
    int blue = compositeComponent(Color.blue(back), backAlpha, Color.blue(front), frontAlpha, alpha);

    return Color.argb(alpha, red, green, blue);
  }

  public static int compositeComponent(int back, int backAlpha, int front, int frontAlpha, int finalAlpha) {
    // Two fully transparent inputs give a final alpha of 0, so this guard avoids dividing by zero.
    if (finalAlpha == 0) {
      return 0;
    }
    return ((front * 255 * frontAlpha) + ((back * backAlpha) * (0xFF - frontAlpha))) / (finalAlpha * 255);
  }

  public static int withAlpha(int color, int alpha) {
    if (alpha < 0 || alpha > 255) {
      throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }
    // Keeps the low 24 RGB bits and replaces the top byte.
    return alpha << 24 | 0xFFFFFF & color;
  }
}
