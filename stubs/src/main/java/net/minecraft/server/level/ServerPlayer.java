// Stand-in for Minecraft's ServerPlayer: a player in a server level; its client is this JVM's Minecraft.
package net.minecraft.server.level;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class ServerPlayer extends Player {
    private final ServerLevel level;

    public ServerPlayer(ServerLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public ServerLevel serverLevel() {
        return level;
    }

    @Override
    public double distanceToSqr(double px, double py, double pz) {
        // As Sable does for distance checks: a point in a structure's plot counts where the structure holds it in the world.
        SubLevel structure = Sable.HELPER.getContaining(level, BlockPos.containing(px, py, pz));
        if (structure == null) return super.distanceToSqr(px, py, pz);
        Vector3d world = structure.toWorld(new Vec3(px, py, pz));
        return super.distanceToSqr(world.x, world.y, world.z);
    }
}
