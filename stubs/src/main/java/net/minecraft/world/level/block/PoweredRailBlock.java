// Stand-in for Minecraft's PoweredRailBlock: a powered rail (needs support below).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PoweredRailBlock extends Block {
    public PoweredRailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
