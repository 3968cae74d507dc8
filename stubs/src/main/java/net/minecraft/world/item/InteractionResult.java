// Stand-in for Minecraft's interaction results.
package net.minecraft.world.item;

public enum InteractionResult {
    SUCCESS, FAIL
}
