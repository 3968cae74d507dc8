// Stand-in for Sable's handle on a sub-level's rigid body.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public record RigidBodyHandle(ServerSubLevel body) {
}
