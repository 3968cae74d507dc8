// Stand-in for Minecraft's overlay texture: the packed coordinate for "no overlay".
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
