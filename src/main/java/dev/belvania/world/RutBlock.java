/*
 * A path-style block whose collision and selection box is a full square 14/16 tall, kept alive on
 * a self-renewing scheduled tick. onPlace schedules the first tick on server levels. Each tick
 * turns the block into dirt when it can no longer survive, or when rain washing is enabled and
 * rain falls just above it; otherwise it schedules the next tick. randomTick re-creates the chain
 * only when no tick is pending, and picking the block yields a dirt path item.
 */
package dev.belvania.world;

import com.mojang.serialization.MapCodec;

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
import net.minecraft.world.level.block.DirtPathBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 碾迹方块，碰撞/选框取 (0,0,0)-(16,14,16)。
 *
 * <p>放置时 {@link #onPlace} 排首个 tick；到点时若无法存活则变回泥土，
 * 若开启雨中复原且头顶在淋雨则变回泥土，否则重排下一轮。
 */
public class RutBlock extends DirtPathBlock {

    public static final MapCodec<DirtPathBlock> CODEC = simpleCodec(RutBlock::new);

    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 14.0D, 16.0D);

    public RutBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    public MapCodec<DirtPathBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.canSurvive(level, pos)) {
            // Reuses the vanilla farmland-to-dirt conversion with no causing entity, then returns
            // without rescheduling because the block is gone.
            FarmBlock.turnToDirt(null, state, level, pos);
            return;
        }
        // 雨中复原：开关开且头顶在淋雨 → 变回泥土，不重排；不雨 → 重排下一轮。
        if (ModBlocks.rainWashEnabled() && level.isRainingAt(pos.above())) {
            // Flag 3 notifies neighbours and sends the change to clients; no new tick is scheduled
            // because the position now holds plain dirt.
            level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        } else {
            level.scheduleTick(pos, state.getBlock(), ModBlocks.rainCheckInterval());
        }
    }

    /** 随机刻时若没有已排程的 tick，则补排一次。 */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!level.getBlockTicks().hasScheduledTick(pos, state.getBlock())) {
            level.scheduleTick(pos, state.getBlock(), ModBlocks.rainCheckInterval());
        }
    }

    /** 放下时排首个 tick。 */
    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        // Only server levels own scheduled ticks, so placement on the client schedules nothing.
        if (level instanceof ServerLevel sl) sl.scheduleTick(pos, state.getBlock(), ModBlocks.rainCheckInterval());
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(Items.DIRT_PATH);
    }
}
