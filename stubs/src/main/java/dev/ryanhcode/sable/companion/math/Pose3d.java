// Stand-in for Sable's pose: where a structure stands (it does not rotate here).
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3d;

public class Pose3d {
    private final Vector3d position;

    public Pose3d(Vector3d position) {
        this.position = position;
    }

    public Vector3d position() {
        return position;
    }
}
