// Stand-in for Sable's sub-level: a structure whose blocks live in a plot of its level and whose pose places them in the world.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class SubLevel {
    private final Level level;
    private final LevelPlot plot;
    private final Pose3d pose;
    private final Vector3d velocity = new Vector3d();
    private final List<SubLevel> joined = new ArrayList<>();

    /** position: where the plot's minimum corner stands in the world. */
    public SubLevel(Level level, LevelPlot plot, Vector3d position) {
        this.level = level;
        this.plot = plot;
        this.pose = new Pose3d(position);
    }

    public Level getLevel() {
        return level;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    /** Linear velocity in blocks per second. */
    public Vector3d velocity() {
        return velocity;
    }

    public List<SubLevel> joined() {
        return joined;
    }

    /** Welds two structures together. */
    public void join(SubLevel other) {
        joined.add(other);
        other.joined.add(this);
    }

    /** A point in plot coordinates, placed in the world. */
    public Vector3d toWorld(Vec3 plotPoint) {
        BlockPos o = plot.origin();
        return new Vector3d(plotPoint.x - o.getX(), plotPoint.y - o.getY(), plotPoint.z - o.getZ()).add(pose.position());
    }

    public boolean occupiesWorldBlock(BlockPos pos) {
        Vector3d min = pose.position();
        BlockPos size = plot.size();
        return pos.getX() + 1 > min.x && pos.getX() < min.x + size.getX()
                && pos.getY() + 1 > min.y && pos.getY() < min.y + size.getY()
                && pos.getZ() + 1 > min.z && pos.getZ() < min.z + size.getZ();
    }
}
