/*
 * Converts colours between 32-bit ARGB and the CAM16 appearance model, keeping hue, chroma and
 * lightness J together with the CAM16-UCS coordinates J*, a*, b*. fromInt runs the forward chain
 * under ViewingConditions.DEFAULT: linearised sRGB, XYZ, cone responses, illuminant discounting,
 * nonlinear adaptation, opponent axes, and finally J, C and h. requireFromJch builds the same kind
 * of object straight from J, C and h without touching RGB. toInt reverses the forward steps for
 * any viewing conditions passed in.
 */
package app.color2;

import android.graphics.Color;

import color.ColorMath;

public final class Cam16 {
    // Lightness
    public final float j;
    // Chroma
    public final float c;
    // Hue
    public final float h;

    // CAM16-UCS components
    public final float jstar;
    public final float astar;
    public final float bstar;

    /**
     * Arguments come as hue, chroma, J and then the UCS values, which is not the order of the
     * fields.
     */
    public Cam16(float hue, float chroma, float j, float jstar, float astar, float bstar) {
        this.h = hue;
        this.c = chroma;
        this.j = j;

        this.jstar = jstar;
        this.astar = astar;
        this.bstar = bstar;
    }

    // Converts a 32-bit ARGB color to CAM16 under the default viewing conditions.
    public static Cam16 fromInt(int col) {
        final ViewingConditions v = ViewingConditions.DEFAULT;

        // Transform 32-bit ARGB int to XYZ
        float redL = ColorSpace.linearize(Color.red(col));
        float greenL = ColorSpace.linearize(Color.green(col));
        float blueL = ColorSpace.linearize(Color.blue(col));

        float x = ColorSpace.RGB_TO_XYZ[0][0] * redL + ColorSpace.RGB_TO_XYZ[0][1] * greenL + ColorSpace.RGB_TO_XYZ[0][2] * blueL;
        float y = ColorSpace.RGB_TO_XYZ[1][0] * redL + ColorSpace.RGB_TO_XYZ[1][1] * greenL + ColorSpace.RGB_TO_XYZ[1][2] * blueL;
        float z = ColorSpace.RGB_TO_XYZ[2][0] * redL + ColorSpace.RGB_TO_XYZ[2][1] * greenL + ColorSpace.RGB_TO_XYZ[2][2] * blueL;
        float[] xyz = { x, y, z };

        // Transform XYZ to 'cone'/'rgb' responses
        float rT = ColorSpace.XYZ_TO_CONE[0][0] * xyz[0] + ColorSpace.XYZ_TO_CONE[0][1] * xyz[1] + ColorSpace.XYZ_TO_CONE[0][2] * xyz[2];
        float gT = ColorSpace.XYZ_TO_CONE[1][0] * xyz[0] + ColorSpace.XYZ_TO_CONE[1][1] * xyz[1] + ColorSpace.XYZ_TO_CONE[1][2] * xyz[2];
        float bT = ColorSpace.XYZ_TO_CONE[2][0] * xyz[0] + ColorSpace.XYZ_TO_CONE[2][1] * xyz[1] + ColorSpace.XYZ_TO_CONE[2][2] * xyz[2];

        // Discount illuminant
        float rD = v.rgbD[0] * rT;
        float gD = v.rgbD[1] * gT;
        float bD = v.rgbD[2] * bT;

        // chromatic adaptation
        float rAF = (float) Math.pow(v.fl * Math.abs(rD) / 100.0, 0.42);
        float gAF = (float) Math.pow(v.fl * Math.abs(gD) / 100.0, 0.42);
        float bAF = (float) Math.pow(v.fl * Math.abs(bD) / 100.0, 0.42);
        // Compression maps each value into (-400, 400): the magnitude 400·x/(x+27.13) approaches
        // 400 as x grows, and signum restores the sign of the input.
        float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);

        // redness-greenness
        float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        // yellowness-blueness
        float br = (float) ((rA + gA) - 2.0 * bA) / 9.0f;

        // auxiliary components
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;

        // hue
        float atan2 = (float) Math.atan2(br, a);
        float atanDegrees = atan2 * 180.0f / 3.1415927f;
        // Wraps the atan2 result in degrees into [0, 360), so -90 becomes 270.
        float hue = atanDegrees < 0 ? atanDegrees + 360.0f : atanDegrees >= 360 ? atanDegrees - 360.0f
                : atanDegrees;
        float hueRadians = hue * 3.1415927f / 180.0f;

        // achromatic response to color
        float ac = p2 * v.nbb;

        // CAM16 lightness; brightness is computed but not kept
        float J = 100.0f * (float) Math.pow(ac / v.aw, v.c * v.z);
        Math.sqrt(J / 100.0f);
        float awPlus4 = v.aw + 4.0f;

        // CAM16 chroma, colorfulness
        float huePrime = (hue < 20.14) ? hue + 360 : hue;
        float eHue = 0.25f * (float) (Math.cos(huePrime * 3.141592653589793 / 180.0 + 2.0) + 3.8);
        float p1 = 50000.0f / 13.0f * eHue * v.nc * v.ncb;
        // t grows with the opponent magnitude sqrt(a²+b²) and shrinks as u grows; a neutral colour
        // with a = b = 0 gives t = 0 and so chroma 0.
        float t = p1 * (float) Math.sqrt(a * a + br * br) / (u + 0.305f);
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, v.n), 0.73) * (float) Math.pow(t, 0.9);

        float C = alpha * (float) Math.sqrt(J / 100.0);
        float M = v.flRoot * C;
        // saturation is computed but not kept
        Math.sqrt(alpha * v.c / awPlus4);

        // CAM16-UCS components
        float jstar = 1.7f * J / (0.007f * J + 1.0f);
        // M* is a logarithm of colourfulness, so M = 0 gives M* = 0, and then both a* and b* are
        // 0.
        float mstar = (float) Math.log(M * 0.0228f + 1.0f) * 43.85965f;
        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);

        return new Cam16(hue, C, J, jstar, astar, bstar);
    }

    // Creates a CAM16 color from lightness J, chroma and hue in degrees.
    public static Cam16 requireFromJch(float j, float chroma, float hue) {
        // Builds the object from J, chroma and hue without going through RGB; J uses the same
        // 0–100 scale as fromInt, and the UCS values use the same formulas.
        final ViewingConditions v = ViewingConditions.DEFAULT;

        double jRatio = j / 100.0;
        Math.sqrt(jRatio);
        float awPlus4 = v.aw + 4.0f;
        float M = v.flRoot * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(jRatio) * v.c / awPlus4);

        // CAM16-UCS components
        float jstar = 1.7f * j / (0.007f * j + 1.0f);
        float mstar = (float) Math.log(M * 0.0228 + 1.0) * 43.85965f;
        double hueRadians = hue * 3.1415927f / 180.0f;
        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);

        return new Cam16(hue, chroma, j, jstar, astar, bstar);
    }

    // @param v information about the environment where the color
    // was observed.
    public final int toInt(ViewingConditions v)
    {
        float alpha = 0f;
        // Zero chroma or zero lightness leaves alpha at 0 instead of dividing by sqrt(0); t,
        // gamma, a and b then all come out 0, which gives a neutral colour.
        if(c != 0.0 && j != 0.0) {
            alpha = c / (float) Math.sqrt(j / 100.0);
        }

        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, v.n), 0.73), 1.0 / 0.9);
        float h = this.h * 3.1415927f / 180.0f;
        float eHue = 0.25f * (float) (Math.cos(2.0 + h) + 3.8);
        // Reverses the J formula: J = 100 gives ac = v.aw.
        float ac = v.aw * (float) Math.pow(j / 100.0, 1.0 / v.c / v.z);

        float p1 = eHue * (50000.0f / 13.0f) * v.nc * v.ncb;
        float p2 = (ac / v.nbb);

        float hSin = (float) Math.sin(h);
        float hCos = (float) Math.cos(h);

        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float br = gamma * hSin;
        // These three rows recover the adapted cone responses from p2 and the opponent values a
        // and b.
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * br) / 1403.0f;
        float gL = (460.0f * p2 - 891.0f * a - 261.0f * br) / 1403.0f;
        float bL = (460.0f * p2 - 220.0f * a - 6300.0f * br) / 1403.0f;

        float rAbsL = rA;
        float gAbsL = gL;
        float bAbsL = bL;

        float rS = Math.signum(rAbsL);
        float gS = Math.signum(gAbsL);
        float bS = Math.signum(bAbsL);

        // Reverses the compression y = 400·x/(x+27.13) as x = 27.13·|y|/(400−|y|), and negative
        // results are clamped to 0.
        float rC = (float) Math.max(0, (Math.abs(rAbsL) * 27.13) / (400.0 - Math.abs(rAbsL)));
        float gC = (float) Math.max(0, (Math.abs(gAbsL) * 27.13) / (400.0 - Math.abs(gAbsL)));
        float bC = (float) Math.max(0, (Math.abs(bAbsL) * 27.13) / (400.0 - Math.abs(bAbsL)));

        // Raising to 1/0.42 and scaling by 100/fl undo the 0.42 power and the fl/100 factor
        // applied in fromInt; rS, gS and bS restore the signs.
        float rT = rS * (100.0f / v.fl) * (float) Math.pow(rC, 1.0 / 0.42);
        float gT = gS * (100.0f / v.fl) * (float) Math.pow(gC, 1.0 / 0.42);
        float bT = bS * (100.0f / v.fl) * (float) Math.pow(bC, 1.0 / 0.42);

        // Dividing by rgbD undoes the illuminant discount before the values are mapped back to
        // XYZ.
        float rD = rT / v.rgbD[0];
        float gD = gT / v.rgbD[1];
        float bD = bT / v.rgbD[2];

        float x = ColorSpace.CONE_TO_XYZ[0][0] * rD + ColorSpace.CONE_TO_XYZ[0][1] * gD + ColorSpace.CONE_TO_XYZ[0][2] * bD;
        float y = ColorSpace.CONE_TO_XYZ[1][0] * rD + ColorSpace.CONE_TO_XYZ[1][1] * gD + ColorSpace.CONE_TO_XYZ[1][2] * bD;
        float z = ColorSpace.CONE_TO_XYZ[2][0] * rD + ColorSpace.CONE_TO_XYZ[2][1] * gD + ColorSpace.CONE_TO_XYZ[2][2] * bD;

        return ColorMath.xyzToColor(x, y, z);
    }
}
