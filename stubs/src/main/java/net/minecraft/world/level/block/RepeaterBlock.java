// Stand-in for Minecraft's RepeaterBlock: a repeater (needs support below).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class RepeaterBlock extends Block {
    public RepeaterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
