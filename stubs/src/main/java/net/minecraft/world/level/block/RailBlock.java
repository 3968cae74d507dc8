// Stand-in for Minecraft's RailBlock: a rail (needs support below).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class RailBlock extends Block {
    public RailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
