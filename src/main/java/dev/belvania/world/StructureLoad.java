/*
 * Computes, for each structure, the mass each wheel carries and the average load capacity of those
 * wheels, then caches the result for a few ticks. of reads the total mass from the structure's
 * mass tracker and walks the block-entity actors for wheel mounts. It takes each tire radius
 * through tireRadius, sums capacityOf over those radii, and divides both the mass and the capacity
 * by the wheel count. The cache map and the first-result log flag are static and shared by all
 * structures.
 */
package dev.belvania.world;

import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 结构载重统计。
 *
 * <p>结构总质量由所有轮子均摊——每个轮子分摊 {@code 总质量 / 轮数}（kpg）。
 *
 * <p>承载能力按轮子半径线性计算：{@code L(r) = A + K·(r - 0.5)}，{@code r=0.5} 格时为 {@code A}，
 * 结果不小于 0。
 *
 * <p>质量来自 {@code getMassTracker().getMass()}（kpg）；轮数/轮半径来自结构里的
 * {@link WheelMountBlockEntity}（半径取自装备轮胎 {@code TireLike.radius}）。按结构缓存 10 tick。
 */
public final class StructureLoad {
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    /** 结构载重缓存失效周期（tick）。 */
    private static final int CACHE_TICKS = 10;
    /**
     * Once the cache holds this many structures, it is emptied completely before the next insert.
     */
    private static final int MAX_ENTRIES = 256;

    /** 承载能力公式的半径锚点 r₀（格）。 */
    private static final double CAPACITY_ANCHOR_RADIUS = 0.5;

    /**
     * @param perWheel    均摊到每个轮子的质量（kpg）；未知/无轮 = NaN
     * @param totalMass   结构总质量（kpg）
     * @param wheels      结构内轮数
     * @param avgCapacity 平均承载能力（按各轮半径的公式算后取均值，kpg）；无轮/未知 = NaN
     */
    public record Load(double perWheel, double totalMass, int wheels, double avgCapacity) {
        /**
         * NaN fields and zero wheels mark an unknown load; isKnown checks only perWheel.
         */
        public static final Load UNKNOWN = new Load(Double.NaN, Double.NaN, 0, Double.NaN);

        public boolean isKnown() { return !Double.isNaN(perWheel); }
        public boolean hasCapacity() { return !Double.isNaN(avgCapacity); }
    }

    private static final Map<ServerSubLevel, Entry> CACHE = new HashMap<>();
    private StructureLoad() {}

    private record Entry(Load load, long untilTick) {}

    /** 按轮子半径计算承载能力（kpg）：r₀=0.5 格处为 A，每格半径增减 K。 */
    public static double capacityOf(double radius) {
        // Example with A = 100 and K = 200: a radius of 1 block gives 100 + 200·(1 − 0.5) = 200
        // kpg, and a radius far enough below 0.5 makes L negative, which is floored to 0.
        double L = RollingEffectConfig.loadCapacityAtHalfRadius
                + RollingEffectConfig.loadKpgPerRadius * (radius - CAPACITY_ANCHOR_RADIUS);
        return L > 0.0 ? L : 0.0;
    }

    /** 取结构载重（按结构缓存）；异常/无轮/质量未知一律 UNKNOWN。 */
    public static Load of(ServerSubLevel level) {
        try {
            if (level == null) return Load.UNKNOWN;
            var lvl = level.getLevel();
            // Without a level, the time is taken as 0.
            long now = lvl == null ? 0L : lvl.getGameTime();

            Entry e = CACHE.get(level);
            // An entry is valid while the game time is before its expiry, so it is reused for 10
            // ticks.
            if (e != null && now < e.untilTick()) return e.load();

            MassData md = level.getMassTracker();
            double total = md == null ? Double.NaN : md.getMass();

            double capSum = 0.0;
            int wheels = 0;
            LevelPlot plot = level.getPlot();
            if (plot != null) {
                for (BlockEntitySubLevelActor a : plot.getBlockEntityActors()) {
                    if (!(a instanceof WheelMountBlockEntity wb)) continue;
                    double radius = tireRadius(wb);
                    // Wheels without a readable radius are left out of both the count and the
                    // capacity, so the mass is shared only among mounts that carry a tire.
                    if (Double.isNaN(radius)) continue;   // 读不到半径的轮子不计入
                    wheels++;
                    capSum += capacityOf(radius);
                }
            }

            Load load;
            // Example: 1200 kpg over 4 counted wheels with capacities 100, 100, 200 and 200 gives
            // 300 kpg per wheel and an average capacity of 150 kpg.
            if (Double.isNaN(total) || total <= 0 || wheels <= 0) {
                load = Load.UNKNOWN;
            } else {
                load = new Load(total / wheels, total, wheels, capSum / wheels);
                if (!loggedFirst) {
                    loggedFirst = true;   // 首次得到有效结果时打一行 DIAG
                    LOG.info("[aero_wheel_extra:DIAG] 结构载重统计首次生效：总质量 " + fmt(total)
                            + " kpg ÷ " + wheels + " 个轮子 = 每个轮子 " + fmt(total / wheels)
                            + " kpg；平均承载能力 " + fmt(capSum / wheels) + " kpg（按轮径，公式 "
                            + fmt(RollingEffectConfig.loadCapacityAtHalfRadius) + "+"
                            + fmt(RollingEffectConfig.loadKpgPerRadius) + "×(半径-0.5)，"
                            + (RollingEffectConfig.loadCapacityByRadius ? "以承载能力为准" : "以固定门槛为准") + "）");
                }
            }

            if (CACHE.size() >= MAX_ENTRIES) CACHE.clear();
            // UNKNOWN results are cached too, so a structure without wheels is examined again at
            // most once every 10 ticks.
            CACHE.put(level, new Entry(load, now + CACHE_TICKS));
            return load;
        } catch (Throwable t) {
            return Load.UNKNOWN;
        }
    }

    private static boolean loggedFirst = false;

    /** 轮子半径（格）：取自装备轮胎 {@code TireLike.radius}；无轮胎/非正/异常为 NaN。 */
    private static double tireRadius(WheelMountBlockEntity wb) {
        try {
            ItemStack held = wb.getHeldItem();
            // A missing item, a missing tire component, a non-positive radius or any failure all
            // give NaN, which of treats as not a wheel.
            if (held == null || held.isEmpty()) return Double.NaN;
            TireLike tire = held.get(OffroadDataComponents.TIRE);
            if (tire == null) return Double.NaN;
            double r = tire.radius();
            return r > 0 ? r : Double.NaN;
        } catch (Throwable t) { return Double.NaN; }
    }

    private static String fmt(double d) { return String.format("%.2f", d); }
}
