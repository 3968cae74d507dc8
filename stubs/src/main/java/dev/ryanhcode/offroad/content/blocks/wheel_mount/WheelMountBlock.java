// Stand-in for Offroad's wheel mount block: faces one horizontal direction.
package dev.ryanhcode.offroad.content.blocks.wheel_mount;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class WheelMountBlock extends Block {
    public static final EnumProperty<Direction> HORIZONTAL_FACING = BlockStateProperties.HORIZONTAL_FACING;

    public WheelMountBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Receives a plain list of properties here, while Minecraft's version of this method is handed
     * a StateDefinition.Builder to add them to.
     */
    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(HORIZONTAL_FACING);
    }
}
