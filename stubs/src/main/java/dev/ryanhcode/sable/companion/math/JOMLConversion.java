// Stand-in for Sable's vector conversion.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class JOMLConversion {
    private JOMLConversion() {
    }

    public static Vector3d toJOML(Vec3 v) {
        return new Vector3d(v.x, v.y, v.z);
    }
}
