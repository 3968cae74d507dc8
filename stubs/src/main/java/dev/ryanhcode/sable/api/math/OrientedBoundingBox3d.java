// Stand-in for Sable's oriented box; only its up axis is used.
package dev.ryanhcode.sable.api.math;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class OrientedBoundingBox3d {
    public static final Vector3dc UP = new Vector3d(0, 1, 0);

    private OrientedBoundingBox3d() {
    }
}
