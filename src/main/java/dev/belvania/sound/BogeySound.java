/*
 * Turns per-block rotation deltas on the client into one looping sound per block position, held in
 * a map keyed by the packed position. Each update maps the delta through a saturating curve to
 * volume and pitch targets. The first time a position reaches the threshold, a loop is created and
 * played; after that it is only retargeted. Below the threshold the loop fades, and after enough
 * idle updates it is asked to stop. Stopped loops are dropped when they are looked up and in a
 * sweep every fortieth call, while sample separately collects deltas over 15-second windows into a
 * diagnostic log line.
 */
package dev.belvania.sound;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 悬架运行声：由转向架的 delta 驱动。
 *
 * <p>每个在转的方块位置对应一个持久 {@link BogeyLoopSound} 循环实例，更新时只调节目标
 * 音量/音高/位置。delta 按固定比例换算成 RPM，低于 {@code minRpm} 时淡出，空闲超过
 * {@code stopDelayTicks} 次后停止。配置见 {@link BogeySoundConfig}。
 */
public final class BogeySound {

    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    /** delta → RPM 的换算比。 */
    private static final double RPM_PER_DELTA = 190.9859317102744;

    /** minRpm 对应的 delta 阈值。 */
    public static double minDelta() { return BogeySoundConfig.minRpm / RPM_PER_DELTA; }

    /** 把 delta 换算成 RPM。 */
    public static double rpm(double delta) { return delta * RPM_PER_DELTA; }

    /**
     * Live loops keyed by BlockPos.asLong. They are changed only by update, stopAll and the
     * periodic sweep.
     */
    private static final Map<Long, Holder> ACTIVE = new HashMap<>();
    private static SoundEvent sound = null;
    /**
     * resolved makes resolveSound assign and log only once. Each logged flag limits its diagnostic
     * to a single line.
     */
    private static boolean resolved = false;
    private static boolean loggedFirst = false;
    private static boolean loggedError = false;
    /**
     * Counts update calls to drive the sweep every 40 calls.
     */
    private static int calls = 0;
    // 采样聚合状态（debugSample）：15 秒窗口内达到阈值的最大/最小 delta 与采样数。
    private static double sampledMax = 0d;
    /**
     * Starts at Double.MAX_VALUE so the first qualifying delta becomes the minimum.
     */
    private static double sampledMin = Double.MAX_VALUE;
    private static int sampledRotating = 0;
    private static long sampleWindowStart = 0L;

    /** 一个循环实例及其空闲计数。 */
    private static final class Holder {
        final BogeyLoopSound loop;
        /** 连续未达阈值的更新次数；超过 {@link BogeySoundConfig#stopDelayTicks} 才请求停止。 */
        int idleTicks = 0;
        /** 上次更新的毫秒时间戳。 */
        long lastUpdateMs = System.currentTimeMillis();

        Holder(BogeyLoopSound loop) {
            this.loop = loop;
        }
    }

    private BogeySound() {
    }

    /** 某 delta 经半饱和值归一化得到的 0~1 比例（速度越快越接近 1）。 */
    public static double normalize(double delta) {
        double halfSat = BogeySoundConfig.speedHalf;
        // Half-saturation curve: a delta equal to speedHalf gives 0.5, and three times speedHalf
        // gives 0.75. A zero or negative delta gives 0 without dividing.
        return delta <= 0d ? 0d : delta / (delta + halfSat);
    }

    /** 归一化比例 → 音量（基础音量 × (0.35 + 0.65 × 比例)）。 */
    private static float volumeFor(double ratio) {
        // The 0.35 floor means a loop just over the threshold already plays at about a third of
        // base volume. For example, ratio 0.5 gives 0.675 × volume.
        return (float) (BogeySoundConfig.volume * (0.35d + 0.65d * ratio));
    }

    /** 归一化比例 → 音高（pitchMin~pitchMax 线性插值）。 */
    private static float pitchFor(double ratio) {
        return (float) (BogeySoundConfig.pitchMin
                + (BogeySoundConfig.pitchMax - BogeySoundConfig.pitchMin) * ratio);
    }

    /**
     * 由最新 delta 更新该方块对应的循环音效（音量/音高平滑逼近目标、位置跟随）。
     * 仅在客户端世界生效；循环实例在首次达到阈值时创建。
     */
    public static void update(Level world, BlockPos pos, double delta) {
        try {
            BogeySoundConfig.maybeReload();
            // Levels that are not client levels return here, so sound state exists only on the
            // client.
            if (!(world instanceof ClientLevel)) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return;
            SoundManager soundManager = mc.getSoundManager();
            if (soundManager == null) return;
            // Disabling the feature fades out and forgets every loop at the next update from any
            // block.
            if (!BogeySoundConfig.enabled) { stopAll(soundManager); return; }

            long now = System.currentTimeMillis();
            long key = pos.asLong();
            double ratio = normalize(delta);
            // delta ≥ minDelta ⇔ RPM ≥ minRpm。
            final boolean audible = delta >= minDelta();

            Holder holder = ACTIVE.get(key);
            // 实例已停止 → 丢弃残留引用。
            if (holder != null && holder.loop.isStopped()) { ACTIVE.remove(key); holder = null; }
            if (audible) {
                float volume = volumeFor(ratio);
                float pitch = pitchFor(ratio);
                // The sound is centred in the block: block (3, 64, -2) plays at (3.5, 64.5, -1.5).
                double cx = pos.getX() + 0.5d;
                double cy = pos.getY() + 0.5d;
                double cz = pos.getZ() + 0.5d;
                if (holder == null) {
                    SoundEvent ev = resolveSound();
                    if (ev == null) return;  // 音效不可用，放弃本次
                    BogeyLoopSound loop = new BogeyLoopSound(ev, cx, cy, cz);
                    soundManager.play(loop);
                    holder = new Holder(loop);
                    ACTIVE.put(key, holder);
                    if (!loggedFirst) {
                        loggedFirst = true;
                        LOG.warn("[aero_wheel_extra:DIAG] 悬架运行声首次触发（循环模式） delta="
                                + String.format("%.4f", delta) + " (" + fmt1(rpm(delta)) + " RPM)"
                                + " norm=" + String.format("%.3f", ratio)
                                + " vol=" + String.format("%.3f", volume)
                                + " pitch=" + String.format("%.3f", pitch)
                                + " 阈值=" + fmt1(BogeySoundConfig.minRpm) + " RPM");
                    }
                }
                // Reaching the threshold resets the idle count, so brief dips do not add up toward
                // a stop.
                holder.idleTicks = 0;
                holder.lastUpdateMs = now;
                holder.loop.setTargets(volume, pitch, (float) BogeySoundConfig.smoothing);
                holder.loop.setPosition(cx, cy, cz);
            } else if (holder != null) {
                // 未达阈值 → 淡出，空闲超过 stopDelayTicks 次后请求停止。
                holder.idleTicks++;
                holder.lastUpdateMs = now;
                // Target volume 0 fades the loop while the pitch keeps following the falling
                // speed. setTargets also clears any pending stop, so requestStop is issued again
                // on each later idle update.
                holder.loop.setTargets(0f, pitchFor(ratio), (float) BogeySoundConfig.smoothing);
                // With stopDelayTicks set to 3, the stop is requested on the fourth sub-threshold
                // update in a row.
                if (holder.idleTicks > BogeySoundConfig.stopDelayTicks) {
                    holder.loop.requestStop();
                }
            }

            // 周期清理已自然停止的引用（不误停仍在渐弱的实例）。
            if ((++calls % 40) == 0 && !ACTIVE.isEmpty()) {
                Iterator<Map.Entry<Long, Holder>> it = ACTIVE.entrySet().iterator();
                while (it.hasNext()) {
                    if (it.next().getValue().loop.isStopped()) it.remove();
                }
            }
        } catch (Throwable t) {
            // Only the first failure is logged. The exception is swallowed, so the caller
            // continues.
            if (!loggedError) {
                loggedError = true;
                LOG.error("[aero_wheel_extra] 更新悬架运行声失败，已停用该功能", t);
            }
        }
    }

    /**
     * Requests a fade-out on each loop and forgets them at once. The loops then stop themselves in
     * tick once their volume falls below the epsilon.
     */
    private static void stopAll(SoundManager soundManager) {
        if (ACTIVE.isEmpty()) return;
        for (Holder h : ACTIVE.values()) {
            h.loop.requestStop();
        }
        ACTIVE.clear();
    }

    /**
     * 转向架采样：记录达到阈值的 delta 区间与采样数，每 15 秒汇总一次为 WARN（含换算后的
     * RPM、音高与音量区间）。由 {@link BogeySoundConfig#debugSample} 控制开关。
     */
    public static void sample(double delta) {
        if (!BogeySoundConfig.debugSample) return;
        // Only deltas at or above the threshold widen the range and count as samples, but every
        // call advances the window clock.
        if (delta >= minDelta()) {
            if (delta > sampledMax) sampledMax = delta;
            if (delta < sampledMin) sampledMin = delta;
            sampledRotating++;
        }
        long now = System.currentTimeMillis();
        // The first call only opens the window, so nothing is reported until 15 seconds later.
        if (sampleWindowStart == 0L) { sampleWindowStart = now; return; }
        if (now - sampleWindowStart >= 15_000L) {
            if (sampledRotating > 0) {
                LOG.warn("[aero_wheel_extra:DIAG] 转向架 15s：达到阈值(" + fmt1(BogeySoundConfig.minRpm)
                        + " RPM) 的采样 " + sampledRotating + " 次，转速 "
                        + fmt1(rpm(sampledMin)) + "~" + fmt1(rpm(sampledMax)) + " RPM → pitch "
                        + fmt(pitchFor(normalize(sampledMin))) + "~" + fmt(pitchFor(normalize(sampledMax)))
                        + " / vol " + fmt(volumeFor(normalize(sampledMin))) + "~"
                        + fmt(volumeFor(normalize(sampledMax)))
                        + "，活动循环音效 " + ACTIVE.size() + "（标定用；可在配置里关掉 debugSample）");
            }
            // Window state resets even when nothing was logged, and the next window starts at now.
            sampledMax = 0d;
            sampledMin = Double.MAX_VALUE;
            sampledRotating = 0;
            sampleWindowStart = now;
        }
    }

    /** 三位小数格式化。 */
    private static String fmt(double v) { return String.format("%.3f", v); }

    private static String fmt1(double v) { return String.format("%.1f", v); }

    /**
     * Resolves on first use and logs once. Later calls return the cached event.
     */
    public static SoundEvent resolveSound() {
        if (!resolved) {
            resolved = true;
            sound = SoundEvents.MINECART_RIDING;  // 矿车行进声
            LOG.info("[aero_wheel_extra] 悬架运行声已启用：minecraft:entity.minecart.riding（矿车行进声）");
        }
        return sound;
    }

}
