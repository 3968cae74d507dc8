// Stand-in for Minecraft's BlockEntity; the host ticks every block entity each game tick.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected Level level;
    protected final BlockPos worldPosition;
    private final BlockState initialState;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.initialState = state;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    /**
     * With a level set, reads the level; the game returns its cached state.
     */
    public BlockState getBlockState() {
        return level == null ? initialState : level.getBlockState(worldPosition);
    }

    public void tick() {
    }
}
