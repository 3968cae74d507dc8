// Stand-in for Sable's mass tracker: every block of the structure weighs 1.0.
package dev.ryanhcode.sable.api.physics.mass;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;

import org.joml.Vector3dc;

public class MassData {
    private final ServerSubLevel subLevel;

    public MassData(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public double getMass() {
        double mass = 0;
        for (BlockPos p : subLevel.getPlot().positions()) {
            if (!subLevel.getLevel().getBlockState(p).isAir()) mass += 1.0;
        }
        return mass;
    }

    /** Inverse mass felt by a push at point along normal; the body does not rotate here, so it is 1/mass. */
    public double getInverseNormalMass(Vector3dc point, Vector3dc normal) {
        double mass = getMass();
        return mass > 0 ? 1.0 / mass : 0.0;
    }
}
