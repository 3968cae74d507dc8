// Stand-in for Minecraft's math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }
}
