// Stand-in for Minecraft's sound ids used here.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent STONE_STEP = of("block.stone.step");
    public static final SoundEvent GRASS_STEP = of("block.grass.step");
    public static final SoundEvent GRAVEL_STEP = of("block.gravel.step");
    public static final SoundEvent SAND_STEP = of("block.sand.step");
    public static final SoundEvent GLASS_STEP = of("block.glass.step");
    public static final SoundEvent WOOD_STEP = of("block.wood.step");
    public static final SoundEvent METAL_STEP = of("block.metal.step");
    public static final SoundEvent WOOL_STEP = of("block.wool.step");
    public static final SoundEvent MINECART_RIDING = of("entity.minecart.riding");

    private SoundEvents() {
    }

    private static SoundEvent of(String path) {
        // Not registered, unlike Minecraft, which puts each of these in the sound event registry.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
