// Stand-in for Minecraft's math helper.
package net.minecraft;

public class class_3532 {

    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }

    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }

    public static float method_17821(float delta, float start, float end) {
        return start + delta * (((end - start) % 360.0F + 540.0F) % 360.0F - 180.0F);
    }

    /**
     * Exact, unlike Minecraft, whose sine and cosine read a lookup table.
     */
    public static float method_15374(float radians) { return (float) Math.sin(radians); }

    public static float method_15362(float radians) { return (float) Math.cos(radians); }

    public static float method_15363(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }
}
