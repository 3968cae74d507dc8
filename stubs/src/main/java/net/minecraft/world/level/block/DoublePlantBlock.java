// Stand-in for Minecraft's DoublePlantBlock: one half of a tall plant (needs support below).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class DoublePlantBlock extends Block {
    public DoublePlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
