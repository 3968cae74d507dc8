// Stand-in for Minecraft's ButtonBlock: full signal on every side while pressed (the lever's switch behaviour).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ButtonBlock extends LeverBlock {
    public ButtonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
