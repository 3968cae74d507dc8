// Stand-in for Minecraft's block sound sets (only the step sound is kept).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(SoundEvents.STONE_STEP);
    public static final SoundType GRASS = new SoundType(SoundEvents.GRASS_STEP);
    public static final SoundType GRAVEL = new SoundType(SoundEvents.GRAVEL_STEP);
    public static final SoundType SAND = new SoundType(SoundEvents.SAND_STEP);
    public static final SoundType GLASS = new SoundType(SoundEvents.GLASS_STEP);
    public static final SoundType WOOD = new SoundType(SoundEvents.WOOD_STEP);
    public static final SoundType METAL = new SoundType(SoundEvents.METAL_STEP);
    public static final SoundType WOOL = new SoundType(SoundEvents.WOOL_STEP);

    private final SoundEvent stepSound;

    public SoundType(SoundEvent stepSound) {
        this.stepSound = stepSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }
}
