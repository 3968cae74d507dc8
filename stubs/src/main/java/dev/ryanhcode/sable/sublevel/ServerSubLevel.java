// Stand-in for Sable's server sub-level: the simulated rigid body; each physics step runs its actors, then moves it.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    private final RigidBodyHandle handle = new RigidBodyHandle(this);
    private final MassData massTracker = new MassData(this);

    public ServerSubLevel(ServerLevel level, LevelPlot plot, Vector3d position) {
        super(level, plot, position);
    }

    public MassData getMassTracker() {
        return massTracker;
    }

    public void physicsTick(double timeStep) {
        for (BlockEntitySubLevelActor actor : getPlot().getBlockEntityActors()) {
            actor.sable$physicsTick(this, handle, timeStep);
        }
        logicalPose().position().fma(timeStep, velocity());
    }
}
