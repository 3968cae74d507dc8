// Stand-in for Sable's plot: the box of level blocks that holds a structure.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelPlot {
    private final Level level;
    private final BlockPos origin;
    private final BlockPos size;

    public LevelPlot(Level level, BlockPos origin, BlockPos size) {
        this.level = level;
        this.origin = origin;
        this.size = size;
    }

    public BlockPos origin() {
        return origin;
    }

    public BlockPos size() {
        return size;
    }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= origin.getX() && pos.getX() < origin.getX() + size.getX()
                && pos.getY() >= origin.getY() && pos.getY() < origin.getY() + size.getY()
                && pos.getZ() >= origin.getZ() && pos.getZ() < origin.getZ() + size.getZ();
    }

    public List<BlockPos> positions() {
        List<BlockPos> all = new ArrayList<>();
        for (int x = 0; x < size.getX(); x++)
            for (int y = 0; y < size.getY(); y++)
                for (int z = 0; z < size.getZ(); z++)
                    all.add(origin.offset(x, y, z));
        return all;
    }

    public Iterable<BlockEntitySubLevelActor> getBlockEntityActors() {
        List<BlockEntitySubLevelActor> actors = new ArrayList<>();
        for (BlockPos p : positions()) {
            if (level.getBlockEntity(p) instanceof BlockEntitySubLevelActor a) actors.add(a);
        }
        return actors;
    }
}
