// Stand-in for Minecraft's FarmBlock (farmland).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FarmBlock extends Block {
    public FarmBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Turns the block at pos back into dirt. */
    public static void turnToDirt(Entity entity, BlockState state, Level level, BlockPos pos) {
        // Unlike Minecraft, entities above aren't pushed up.
        level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
    }
}
