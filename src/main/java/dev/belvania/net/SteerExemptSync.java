/*
 * Tracks, for each dimension and suspension position, the last exemption state and the time it was
 * sent, and sends a SteerExemptPayload to nearby players when the state changes or RESEND_TICKS
 * have passed. reportNow derives the state from bottom redstone power and passes it to report,
 * which updates LAST and SENT_AT, sends, logs changes and throttled reminders through WATCH, then
 * prunes stale entries. The maps are static and shared by all levels; forgetStale bounds them once
 * MAX_TRACKED keys exist.
 */
package dev.belvania.net;

import dev.belvania.client.SteerExemptClientCache;
import dev.belvania.world.RollingEffectConfig;
import dev.belvania.world.SteerLimit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 服务端侧：把各悬架的转向限制豁免状态同步给附近客户端，纯视觉用途——
 * 同步失败不影响物理。
 *
 * <p>同步策略：状态变化时立即发送，另按 {@code RESEND_TICKS} 周期重发兜底丢包。
 */
public final class SteerExemptSync {
    private SteerExemptSync() {
    }

    /** 本 mod 的日志记录器。 */
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    /** 同步半径（格）。 */
    private static final double RADIUS = 128.0D;
    /** 周期重发间隔（刻，40 = 2 秒）：兜底丢包。 */
    private static final long RESEND_TICKS = 40L;
    /** 清理时，超过这么多刻未发送的条目被忘掉。 */
    private static final long FORGET_TICKS = 1200L;
    /** 登记条目达到该数量才执行清理，见 {@code forgetStale}。 */
    private static final int MAX_TRACKED = 512;

    /** 豁免诊断日志节流：每个正在豁免的悬架每 WATCH_LOG_INTERVAL 次上报最多提示一次，
     *  且最多 WATCH_LOG_MAX 次。 */
    private static final int WATCH_LOG_INTERVAL = 40;
    private static final int WATCH_LOG_MAX = 8;

    /** 正在豁免的悬架的诊断节流计数。 */
    private static final Map<Key, int[]> WATCH = new HashMap<>();  // [计数, 已提示次数]
    /** 上次同步状态（只发变化）。 */
    private static final Map<Key, Boolean> LAST = new HashMap<>();
    /** 上次发送时刻（游戏刻）。 */
    private static final Map<Key, Long> SENT_AT = new HashMap<>();
    /** 登记键：维度 + 悬架坐标。 */
    private record Key(ResourceKey<Level> dimension, long pos) {
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToClient(SteerExemptPayload.TYPE, SteerExemptPayload.CODEC, (payload, context) ->
                        context.enqueueWork(() -> {
                            try {
                                if (FMLEnvironment.dist == Dist.CLIENT) {
                                    SteerExemptClientCache.accept(payload);
                                }
                            } catch (Throwable t) {
                                // 客户端缓存出错只影响视觉，忽略
                            }
                        }));
        LOG.info("[aero_wheel_extra] 转向限制豁免同步载荷已注册（{}）", SteerExemptPayload.TYPE.id());
    }

    /** 按当前底部红石状态立即上报一个悬架；异常在内部吞掉，不影响调用方。 */
    public static void reportNow(final ServerLevel level, final BlockPos pos) {
        try {
            RollingEffectConfig.maybeReload();
            // bottomPowered must run first because lastReason returns what that call found; when
            // the block is unpowered an empty reason is passed.
            final boolean bottomPowered = SteerLimit.bottomPowered(level, pos); // 先判定，下句再读取原因
            report(level, pos, bottomPowered, bottomPowered ? SteerLimit.lastReason() : "");
        } catch (Throwable t) {
            // 防守
        }
    }

    /** 上报悬架的豁免状态：状态变化或距上次发送已满 RESEND_TICKS 时，发给半径内的玩家，
     *  并记录诊断日志。 */
    public static void report(final ServerLevel level, final BlockPos pos, final boolean exempt,
                              final String reason) {
        try {
            final Key key = new Key(level.dimension(), pos.asLong());
            final long now = level.getGameTime();

            // put stores the new state and returns the old one in a single step, so LAST is
            // updated even when nothing is sent; a key seen for the first time counts as changed.
            final Boolean last = LAST.put(key, exempt);
            final Long sentAt = SENT_AT.get(key);
            final boolean changed = last == null || last.booleanValue() != exempt;
            // For example, if the last send was at tick 100, an unchanged report at 139 returns
            // and one at 140 resends.
            final boolean keepAlive = sentAt == null || now - sentAt.longValue() >= RESEND_TICKS;
            if (!changed && !keepAlive) {
                return; // 状态未变且在重发间隔内：不发
            }
            // The timestamp is set before the player check, so a report made while no players are
            // present still restarts the resend timer.
            SENT_AT.put(key, now);

            // 世界里没有玩家则不发送；状态仍记在服务端缓存。
            if (level.players().isEmpty()) {
                return;
            }
            final SteerExemptPayload payload = new SteerExemptPayload(pos.immutable(), exempt);
            final double px = pos.getX() + 0.5D;
            final double py = pos.getY() + 0.5D;
            final double pz = pos.getZ() + 0.5D;
            for (ServerPlayer player : level.players()) {
                // Squared distance from the block centre is compared with 128 squared, 16384,
                // which avoids a square root.
                if (player.distanceToSqr(px, py, pz) <= RADIUS * RADIUS) {
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }

            if (changed) {
                LOG.info("[aero_wheel_extra:DIAG][服务端] 悬架 {} 豁免状态 → {}{}",
                        pos.toShortString(),
                        exempt ? "豁免（不限制）" : "恢复限制",
                        exempt ? "，依据：" + (reason == null || reason.isBlank() ? "未记录" : reason)
                                : "（底部已无红石）");
            }

            // 豁免期间节流重复提示：每 WATCH_LOG_INTERVAL 次上报最多一次，最多 WATCH_LOG_MAX 次。
            if (exempt) {
                // Only reports that pass the change/resend gate with players present are counted
                // here. Every 40th such report while exempt logs a reminder, up to 8 reminders; a
                // non-exempt report removes the entry and restarts the count.
                final int[] watch = WATCH.computeIfAbsent(key, k -> new int[]{0, 0});
                if (++watch[0] >= WATCH_LOG_INTERVAL && watch[1] < WATCH_LOG_MAX) {
                    watch[0] = 0;
                    watch[1]++;
                    LOG.info("[aero_wheel_extra:DIAG][服务端] 悬架 {} 仍在豁免（第 {} 次提示），当前依据：{}",
                            pos.toShortString(), watch[1],
                            reason == null || reason.isBlank() ? "未记录" : reason);
                }
            } else {
                WATCH.remove(key);
            }

            // The early returns above skip this call, so pruning runs only on reports that reached
            // this point.
            forgetStale(now);
        } catch (Throwable t) {
            if (!loggedError) {
                loggedError = true;
                LOG.error("[aero_wheel_extra] 转向限制豁免同步失败（仅影响视觉，物理不受影响）", t);
            }
        }
    }

    private static boolean loggedError = false;

    /**
     * Prunes only after LAST holds at least MAX_TRACKED keys, then removes from all three maps
     * every key last sent more than FORGET_TICKS ago: at tick 5000, an entry sent at 3799 goes and
     * one sent at 3800 stays. The next report for a forgotten key counts as changed, so it is sent
     * and logged again.
     */
    private static void forgetStale(final long now) {
        if (LAST.size() < MAX_TRACKED) {
            return;
        }
        final Iterator<Map.Entry<Key, Long>> it = SENT_AT.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Key, Long> entry = it.next();
            if (now - entry.getValue() > FORGET_TICKS) {
                LAST.remove(entry.getKey());
                WATCH.remove(entry.getKey());
                it.remove();
            }
        }
    }
}
