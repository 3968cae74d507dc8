// Stand-in for Minecraft's DetectorRailBlock: a detector rail (needs support below).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class DetectorRailBlock extends Block {
    public DetectorRailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
