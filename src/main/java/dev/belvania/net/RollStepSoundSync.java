/*
 * Registers the roll-step sound payload as server-to-client and sends it to nearby players. On the
 * server, send ignores non-server levels, builds one payload with an immutable position, and sends
 * it to each player whose squared distance to the block centre is within the radius squared. On
 * the client, the registered handler defers the work to the main thread and hands the payload to
 * RollStepSoundClient.play, swallowing any error.
 */
package dev.belvania.net;

import dev.belvania.sound.RollStepSoundClient;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RollStepSoundSync {

    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");
    /**
     * Send range in blocks, compared in squared form, so 48 becomes 2304 against distanceToSqr.
     */
    private static final double RADIUS = 48.0;

    private RollStepSoundSync() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Protocol version string for the payloads registered through this registrar.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
                RollStepSoundPayload.TYPE,
                RollStepSoundPayload.CODEC,
                (payload, context) -> {
                    // enqueueWork moves playback off the network thread onto the main game thread,
                    // where the client level and sound engine are used.
                    context.enqueueWork(() -> {
                        try {
                            // The client-only sound class must not be touched on a dedicated server
                            if (FMLEnvironment.dist == Dist.CLIENT) {
                                RollStepSoundClient.play(payload);
                            }
                        } catch (Throwable ignored) {
                        }
                    });
                });
        LOG.info("[aero_wheel_extra] 碾压脚步声同步载荷已注册（{}）", RollStepSoundPayload.TYPE.id());
    }

    public static void send(Level level, BlockPos pos, int stateId) {
        try {
            if (!(level instanceof ServerLevel sl)) {
                return;
            }
            List<ServerPlayer> players = sl.players();
            if (players.isEmpty()) {
                return;
            }
            // immutable() keeps the payload from sharing a mutable position that the caller could
            // change after this returns.
            RollStepSoundPayload payload = new RollStepSoundPayload(pos.immutable(), stateId);
            // Distance is measured to the block centre, so a block at (10, 64, -3) gives (10.5,
            // 64.5, -2.5).
            double cx = pos.getX() + 0.5D;
            double cy = pos.getY() + 0.5D;
            double cz = pos.getZ() + 0.5D;
            double r2 = RADIUS * RADIUS;
            for (ServerPlayer player : players) {
                if (player.distanceToSqr(cx, cy, cz) > r2) {
                    continue;
                }
                PacketDistributor.sendToPlayer(player, payload);
            }
        } catch (Throwable ignored) {
        }
    }
}
