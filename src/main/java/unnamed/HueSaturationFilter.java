/*
 * Recolors an image to one hue. Each pixel's brightness selects a lightness from a 256-entry
 * table, and the pixel is rebuilt from that lightness plus the filter's fixed hue and saturation.
 * The constructor derives the hue and base saturation from the color h, scales the saturation by s
 * and fills lookupTable. apply converts each pixel back through hslToRgb.
 */
package unnamed;

import android.graphics.Color;

public class HueSaturationFilter implements ColorFilter {

    double hue, saturation;

    double[] lookupTable = new double[256];

    public HueSaturationFilter(int h, int s) {

        // Only h feeds rgbToHsl. The result is ordered hue, lightness, saturation, so indexes 0
        // and 2 are used.
        double[] rtn = rgbToHsl(h, hue, 0, saturation);

        hue = rtn[0];
        saturation = rtn[2];

        // Scaled by (s/255) squared and capped at 1, so a base of 0.8 with s = 128 gives about
        // 0.20.
        saturation = saturation * (s / 255.0) * (s / 255.0);
        saturation = saturation < 1.0 ? saturation : 1.0;

        for (int i = 0; i < 256; i++) {

            int gray = Color.rgb(i, i, i);
            double[] tmp = rgbToHsl(gray, 0, 0, 0);
            double lumi = tmp[1];

            double diff = Math.abs(s - 128);

            // flow peaks at 1 + 1/9 when s = 128 and is 1 when s = 0. Gray level i has lightness
            // i/255, so i = 230 gives about 1.002, which is stored as 1.0.
            double flow = 1.0 + ((128 - diff) / 128.0) / 9.0;

            lumi = flow * lumi;

            lookupTable[i] = (lumi < 1.0 ? lumi : 1.0);

        }

    }

    /**
     * Returns {hue, lightness, saturation}, each in the range 0 to 1, and grays get hue and
     * saturation 0. Pure red (255,0,0) gives {0, 0.5, 1}.
     */
    static double[] rgbToHsl(int rgb, double hue, double saturation, double lightness) {

        int r = (rgb & 0xff0000) >> 16;
        int g = (rgb & 0xff00) >> 8;
        int b = rgb & 0xff;

        int tmpMax = Math.max(r, Math.max(g, b));
        int tmpMin = Math.min(r, Math.min(g, b));

        lightness = (tmpMax + tmpMin) / 2.0 / 255.0;

        if (tmpMax == tmpMin) {

            return new double[]{
                    0,
                    lightness,
                    0
            };

        }

        double red = r / 255.0,
                green = g / 255.0,
                blue = b / 255.0,
                max = tmpMax / 255.0,
                min = tmpMin / 255.0,
                chroma = max - min,
                tmpHue;

        if (r == tmpMax) {

            tmpHue = (green - blue) / chroma;

        } else if (g == tmpMax) {

            tmpHue = 2.0 + (blue - red) / chroma;

        } else {

            tmpHue = 4.0 + (red - green) / chroma;

        }

        tmpHue /= 6.0;

        if (tmpHue < 0) {

            tmpHue += 1.0;

        }
        
        return new double[]{
                tmpHue,
                lightness,
                lightness < 0.5 ? chroma / (min + max) : chroma / (2.0 - max - min)
        };

    }

    static int toColorInt(double r, double g, double b) {

        return Color.rgb(PixelMatrix.clamp((int) (r * 255.0)), PixelMatrix.clamp((int) (g * 255.0)), PixelMatrix.clamp((int) (b * 255.0)));

    }

    static double hueToChannel(double p, double q, double t) {

        // t is on a 0 to 6 scale and wraps once. It ramps up from p below 1, holds q up to 3,
        // ramps back down until 4, and returns p after that.
        if (t > 6) {

            t -= 6;

        } else if (t < 0) {

            t += 6;

        }

        if (t < 1) {

            return p + (q - p) * t;

        } else if (t < 3) {

            return q;

        } else if (t < 4) {

            return p + (q - p) * (4 - t);

        }

        return p;

    }

    // @in ranged 0->1
    static int hslToRgb(double h, double l, double s) {

        if (s > 0 || s < 0) {

            double q = l > 0.5 ? l + s - l * s : l * (1.0 + s);
            double p = 2.0 * l - q;

            // For h = 0, l = 0.5 and s = 1, q = 1 and p = 0. Red at t = 2 gives 1, green at t = 0
            // gives 0, and blue wraps to 4 and gives 0, which is pure red.
            double hueRed = 6.0 * h + 2.0;
            double hueGreen = 6.0 * h;
            double hueBlue = 6.0 * h - 2.0;
            
            return toColorInt(hueToChannel(p, q, hueRed), hueToChannel(p, q, hueGreen), hueToChannel(p, q, hueBlue));

        }

        return toColorInt(l, l, l);

    }

    static int luma(int r, int g, int b) {

        return (r * 30 + g * 59 + b * 11) / 100;

    }

    @Override
    public PixelMatrix apply(PixelMatrix px) {

        int r = 0, g = 0, b = 0;

        for (int y = 0; y < px.getHeight(); y++) {

            for (int x = 0; x < px.getWidth(); x++) {

                r = px.getRed(y, x);
                g = px.getGreen(y, x);
                b = px.getBlue(y, x);

                // Integer weights keep the result between 0 and 255, so it is always a valid table
                // index.
                int gray = luma(r, g, b);
                double lumi = lookupTable[gray];

                px.setPixel(y, x, hslToRgb(hue, lumi, saturation));

            }

        }

        return px;

    }

}
