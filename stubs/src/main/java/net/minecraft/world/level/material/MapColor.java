// Stand-in for Minecraft's map colours.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor();
    public static final MapColor DIRT = new MapColor();

    private MapColor() {
    }
}
