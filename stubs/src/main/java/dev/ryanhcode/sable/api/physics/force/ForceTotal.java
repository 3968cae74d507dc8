// Stand-in for Sable's force application: a force queued by an actor changes the body's velocity over one step.
package dev.ryanhcode.sable.api.physics.force;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3dc;

public final class ForceTotal {
    /** Length of one physics step (seconds). */
    public static final double STEP = 1.0 / 20.0;

    private ForceTotal() {
    }

    public static void applyImpulseAtPoint(ServerSubLevel subLevel, Vector3dc point, Vector3dc force) {
        double mass = subLevel.getMassTracker().getMass();
        if (mass <= 0) return;
        subLevel.velocity().fma(STEP / mass, force);
    }
}
