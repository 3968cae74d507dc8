// Stand-in for Minecraft's built-in data components used here.
package net.minecraft.core.component;

import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("minecraft:lore");

    private DataComponents() {
    }
}
