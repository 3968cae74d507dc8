/*
 * Registers the client-bound rain-track payload and, every configured interval, sends each player
 * in a level the wheel-track positions and progress that RainRevert reports around them. The tick
 * method shares one static counter, success flag and error flag across all its calls. Exceptions
 * are caught inside both methods, so a sync failure never reaches the caller.
 */
package dev.belvania.net;

import dev.belvania.client.RainTrackClientCache;
import dev.belvania.world.RainRevert;
import dev.belvania.world.RollingEffectConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 服务端侧：按配置的周期把附近车轮印的当前进度同步给每个玩家的客户端。只做同步，不改世界数据。
 *
 * <p>同步失败只影响客户端动画，不影响冲刷本身。
 */
public final class RainTrackSync {
    private RainTrackSync() {
    }

    /** 本 mod 的日志记录器。 */
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    /** 每次同步的最大条数。 */
    private static final int MAX_ENTRIES = 128;

    /** 同步半径（格）：以玩家位置为中心。 */
    private static final double RADIUS = 96.0D;

    /**
     * Advanced by every tick call, whichever level is passed, so the interval is counted in calls
     * rather than per level.
     */
    private static int counter = 0;
    /** 首次成功发出同步时记一条诊断——证明服务端同步链路真的在工作。 */
    private static boolean logged = false;
    /**
     * Set after the first sync failure so only that one is logged, with its stack trace.
     */
    private static boolean loggedError = false;

    public static void register(final RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToClient(RainTrackSyncPayload.TYPE, RainTrackSyncPayload.CODEC, (payload, context) ->
                        context.enqueueWork(() -> {
                            try {
                                // enqueueWork runs this on the receiving side's main thread, and
                                // the dist check keeps the client cache from being touched on a
                                // dedicated server.
                                if (FMLEnvironment.dist == Dist.CLIENT) {
                                    RainTrackClientCache.accept(payload);
                                }
                            } catch (Throwable t) {
                                // 客户端缓存出错只影响动画，忽略
                            }
                        }));
        LOG.info("[aero_wheel_extra] 车轮印动画同步载荷已注册（{}）", RainTrackSyncPayload.TYPE.id());
    }

    /** 按配置的周期把当前进度发给附近玩家。 */
    public static void tick(final ServerLevel level) {
        try {
            final int interval = RollingEffectConfig.syncIntervalTicks;
            if (interval <= 0) {
                return;
            }
            counter++;
            // With an interval of 20, counter values 20, 40 and 60 pass and all others return; the
            // counter still advances when the level has no players.
            if (counter % interval != 0) {
                return;
            }
            if (level.players().isEmpty()) {
                return;
            }

            RollingEffectConfig.maybeReload(); // 顺带检查配置是否需要重新加载

            for (ServerPlayer player : level.players()) {
                // Each player gets a snapshot centred on their own X and Z, limited to RADIUS and
                // MAX_ENTRIES; an exception here ends the loop, so the remaining players miss this
                // round.
                final RainRevert.View view = RainRevert.snapshot(
                        level, player.getX(), player.getZ(), RADIUS, MAX_ENTRIES);
                if (view.isEmpty()) {
                    continue; // 附近没有车轮印：不发包
                }

                PacketDistributor.sendToPlayer(player, new RainTrackSyncPayload(
                        view.positions(), view.progress()));

                if (!logged) {
                    logged = true;
                    LOG.info("[aero_wheel_extra:DIAG] 车轮印进度已开始同步到客户端（本次 {} 条）",
                            view.positions().length);
                }
            }
        } catch (Throwable t) {
            if (!loggedError) {
                loggedError = true;
                LOG.error("[aero_wheel_extra] 车轮印进度同步失败（仅影响动画，不影响冲刷本身）", t);
            }
        }
    }
}
