/*
 * A slab-shaped variant of the same self-scheduling rut, with its box chosen by slab type. onPlace
 * schedules the first tick on server levels, and randomTick restores the chain only when none is
 * pending. Each tick, if rain washing is enabled and rain falls above, the block is replaced by
 * the dirt slab state that TerrainSlabsCompat.slabStateLike returns for this state; otherwise, or
 * when that lookup returns null, the next tick is scheduled. Unlike RutBlock, tick never checks
 * canSurvive.
 */
package dev.belvania.world;

import com.mojang.serialization.MapCodec;

import dev.belvania.compat.TerrainSlabsCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 半砖形状的碾迹方块（底半/顶半/双半三种形状）。
 * 与 {@link RutBlock} 相同的雨天复原/自排程，只换形状：雨中撤回为
 * {@link TerrainSlabsCompat#slabStateLike}(DIRT) 给出的同形泥土半砖；为 null 时重排。
 */
public class RutSlabBlock extends SlabBlock {

    public static final MapCodec<RutSlabBlock> CODEC = simpleCodec(RutSlabBlock::new);

    /**
     * Heights are in pixels: bottom spans 0-6, top spans 8-14 and double spans 0-14, so each
     * variant tops out 2 pixels lower than a vanilla slab of the same type.
     */
    private static final VoxelShape SHAPE_BOTTOM  = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 6.0D, 16.0D);
    private static final VoxelShape SHAPE_TOP     = Block.box(0.0D, 8.0D, 0.0D, 16.0D, 14.0D, 16.0D);
    private static final VoxelShape SHAPE_DOUBLE  = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 14.0D, 16.0D);

    public RutSlabBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    public MapCodec<RutSlabBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // TYPE is the inherited SlabBlock property; any value other than BOTTOM or TOP falls
        // through to the double shape.
        SlabType type = state.getValue(TYPE);
        if (type == SlabType.BOTTOM) return SHAPE_BOTTOM;
        if (type == SlabType.TOP) return SHAPE_TOP;
        return SHAPE_DOUBLE;
    }

    /** 雨中撤回为同形泥土半砖；无对应半砖或不雨时重排下一轮。 */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (ModBlocks.rainWashEnabled() && level.isRainingAt(pos.above())) {
            BlockState dirt = TerrainSlabsCompat.slabStateLike(Blocks.DIRT, state);
            // A null result skips the return, so the rut stays in place and the reschedule below
            // still runs.
            if (dirt != null) { level.setBlock(pos, dirt, 3); return; }
        }
        level.scheduleTick(pos, state.getBlock(), ModBlocks.rainCheckInterval());
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        if (level instanceof ServerLevel sl) sl.scheduleTick(pos, state.getBlock(), ModBlocks.rainCheckInterval());
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checking for a pending tick first keeps random ticks from stacking extra scheduled ticks
        // on the same position.
        if (!level.getBlockTicks().hasScheduledTick(pos, state.getBlock())) {
            level.scheduleTick(pos, state.getBlock(), ModBlocks.rainCheckInterval());
        }
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(Items.DIRT_PATH);
    }
}
