// Stand-in for Minecraft's map colours.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor DIRT = new MapColor(0x976D4D);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
