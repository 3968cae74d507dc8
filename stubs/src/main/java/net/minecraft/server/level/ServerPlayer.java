// Stand-in for Minecraft's ServerPlayer: a player in a server level; its client is this JVM's Minecraft.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;

    public ServerPlayer(ServerLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public ServerLevel serverLevel() {
        return level;
    }
}
