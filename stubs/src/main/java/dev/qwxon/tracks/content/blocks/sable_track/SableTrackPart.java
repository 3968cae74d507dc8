// Stand-in for the tracks mod's track parts, mapped from its own track items.
package dev.qwxon.tracks.content.blocks.sable_track;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public enum SableTrackPart {
    SUSPENSION, LARGE_SUSPENSION, DRIVE, LARGE_DRIVE;

    /** The part a stack of the tracks mod's own track items builds; null for any other item. */
    public static SableTrackPart fromStack(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !"tracks".equals(id.getNamespace())) return null;
        return switch (id.getPath()) {
            case "suspension_track" -> SUSPENSION;
            case "large_suspension_track" -> LARGE_SUSPENSION;
            case "drive_track" -> DRIVE;
            case "large_drive_track" -> LARGE_DRIVE;
            default -> null;
        };
    }
}
