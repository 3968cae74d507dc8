// Stand-in for Minecraft's light texture: the packed coordinate for full block and sky light.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
}
