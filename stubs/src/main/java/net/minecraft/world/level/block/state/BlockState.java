// Stand-in for Minecraft's block state.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    BlockState(Block owner, Map<Property<?>, Comparable<?>> values, int id) {
        super(owner, values, id);
    }
}
