/*
 * Adjusts a packed 0xRRGGBB color per channel. setRgb splits it into 0-255 ints and 0-1 floats
 * (times about 1/255), and scaleBrightness scales those floats, clamps them to 0..1, rounds back
 * to 0-255 and repacks; e.g. a channel of 128 scaled by 1.5 becomes 192. Bits above the low 24 are
 * dropped.
 */
package peltatec.bplev;

class RgbColor {
    private int rgb;
    private int red;
    private int green;
    private int blue;
    private float redF, greenF, blueF;

    int scaleBrightness(float redScale, float greenScale, float blueScale) {
        this.redF = MathUtils.clampFloat(0.0F, this.redF * redScale, 1.0F);
        this.greenF = MathUtils.clampFloat(0.0F, this.greenF * greenScale, 1.0F);
        this.blueF = MathUtils.clampFloat(0.0F, this.blueF * blueScale, 1.0F);
        this.red = MathUtils.roundToInt(this.redF * 255.0f);
        this.green = MathUtils.roundToInt(this.greenF * 255.0f);
        this.blue = MathUtils.roundToInt(this.blueF * 255.0f);
        this.rgb = this.red << 16 | this.green << 8 | this.blue;
        return this.rgb;
    }

    void setRgb(int _rgb) {
        this.rgb = _rgb;
        this.red = (this.rgb >> 16) & 255;
        this.green = (this.rgb >> 8) & 255;
        this.blue = this.rgb & 255;
        this.redF = this.red * 0.003921569f;
        this.greenF = this.green * 0.003921569f;
        this.blueF = this.blue * 0.003921569f;
    }
}
