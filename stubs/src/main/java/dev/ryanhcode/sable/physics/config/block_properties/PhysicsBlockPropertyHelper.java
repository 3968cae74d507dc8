// Stand-in for Sable's block physics properties: friction 0 on ice, 1 elsewhere.
package dev.ryanhcode.sable.physics.config.block_properties;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class PhysicsBlockPropertyHelper {
    private PhysicsBlockPropertyHelper() {
    }

    public static double getFriction(BlockState state) {
        return state.is(BlockTags.ICE) ? 0.0 : 1.0;
    }
}
