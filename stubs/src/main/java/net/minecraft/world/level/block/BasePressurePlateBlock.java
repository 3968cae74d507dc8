// Stand-in for Minecraft's BasePressurePlateBlock: full signal on every side while pressed (the lever's switch behaviour).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BasePressurePlateBlock extends LeverBlock {
    public BasePressurePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
