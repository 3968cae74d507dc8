// Stand-in for Minecraft's Level: block states, block entities, time, weather and redstone reads.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final RandomSource random;
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    protected long gameTime;
    private boolean raining;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        // Gives plain air even outside the height range, where Minecraft gives void air.
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Replaces the state at pos and calls the new block's onPlace; flag 1 lets the six neighbours update their
     * shape (a block that can no longer stay breaks).
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        long key = pos.asLong();
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
        }
        state.onPlace(this, pos, old, false);
        // Here flag 1 drives the shape updates; in Minecraft flag 1 notifies neighbours and shape
        // updates run unless flag 16 is set.
        if ((flags & 1) != 0) {
            for (Direction d : Direction.values()) {
                BlockPos np = pos.relative(d);
                BlockState ns = getBlockState(np);
                if (ns.isAir()) continue;
                BlockState updated = ns.updateShape(d.getOpposite(), state, this, np, pos);
                if (updated != ns) setBlock(np, updated, flags);
            }
        }
        return true;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos().asLong(), blockEntity);
    }

    /** Ticks every block entity of this level, as the game does each tick. */
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            be.tick();
        }
    }

    /** Chunks are loaded unless the host unloaded them. */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y && !unloadedChunks.contains(chunkKey(pos));
    }

    public void setChunkLoaded(BlockPos pos, boolean loaded) {
        if (loaded) unloadedChunks.remove(chunkKey(pos)); else unloadedChunks.add(chunkKey(pos));
    }

    private static long chunkKey(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) | ((pos.getZ() >> 4) & 0xffffffffL);
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    /** Rain falls on pos when it rains and there is nothing but air from pos up to the sky. */
    public boolean isRainingAt(BlockPos pos) {
        if (!raining) return false;
        for (int y = pos.getY(); y < MAX_Y; y++) {
            // Any stored block keeps rain off, where Minecraft uses the motion-blocking height map
            // and the biome, so a torch above would not.
            if (blocks.containsKey(BlockPos.asLong(pos.getX(), y, pos.getZ()))) return false;
        }
        return true;
    }

    /** The signal the block at pos gives toward direction (pointing from the receiver to pos). */
    public int getSignal(BlockPos pos, Direction direction) {
        // Ignores strong signals reaching a conductor at pos, which Minecraft also counts.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(d), d));
        }
        return best;
    }

    public abstract void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
}
