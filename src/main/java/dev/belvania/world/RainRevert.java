/*
 * Remembers, for each dimension, the blocks the rolling effect converted, and washes them back
 * once they have been rained on long enough. record stores each conversion in an insertion-ordered
 * map capped at 4096 entries and evicts the oldest. tickLevel scans the map on every Nth raining
 * tick. During a scan it drops entries whose block changed, adds the scan interval to the rain
 * count of exposed entries, and sets the washed block once that count reaches the threshold.
 * washResult chooses between the original block and dirt, while snapshot builds a read-only array
 * view of nearby entries with 0–100 progress.
 */
package dev.belvania.world;

import dev.belvania.compat.TerrainSlabsCompat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 雨水冲刷：记下被转换的路面方块（车辙土 / 车辙土板 / 路径 / 可选的沙地），露天连续下雨累计
 * {@code rainRevertTicks} 后把它洗回原方块，或在 {@code rainRevertToDirt} 开启时把路径类洗成土（板）。
 * <p>扫描成本：仅在有登记且正在下雨时，每 {@code revertScanIntervalTicks} 扫一次已登记条目。
 */
public final class RainRevert {

    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");
    /** 每维登记上限：超出丢最旧，防登记无限膨胀。 */
    private static final int MAX_TRACKS_PER_DIM = 4096;

    /** 按维度登记，键为 {@link BlockPos#asLong()}，保持插入顺序。 */
    private static final Map<ResourceKey<Level>, LinkedHashMap<Long, Track>> TRACKS = new HashMap<>();
    /**
     * Per-dimension counters that advance only on ticks with entries, the feature enabled and rain
     * falling, so dry time does not count toward the scan cadence.
     */
    private static final Map<ResourceKey<Level>, Integer> SCAN_COUNTERS = new HashMap<>();

    // 一次性诊断日志。
    private static boolean loggedRevert = false;
    private static boolean loggedSandKeep = false;
    /**
     * Each flag limits its diagnostic to one log line.
     */
    private static boolean loggedError = false;

    private RainRevert() {}

    /** 一个已登记站位及其累计淋雨进度。 */
    private static final class Track {
        final BlockPos pos;
        final BlockState original; // 转换前的方块
        final BlockState converted; // 转换后的方块（如 rut），用于校验是否仍在原位
        /**
         * Grows in steps of the scan interval, so it counts raining ticks in whole scans, not one
         * by one.
         */
        int rainTicks; // 累计淋雨的已扫 tick
        Track(BlockPos pos, BlockState original, BlockState converted) {
            this.pos = pos;
            this.original = original;
            this.converted = converted;
        }
    }

    // ── 渲染视图 ──────────────────────────────────────────────
    /**
     * 已登记站位的「位置 + 累计降雨进度」定长数组快照。
     * {@code progress} ∈ {@code [0,100]}。
     */
    public record View(long[] positions, byte[] progress) {
        /**
         * Shared empty instance returned when there is no map, no match, or an error.
         */
        public static final View EMPTY = new View(new long[0], new byte[0]);
        public boolean isEmpty() { return positions.length == 0; }
    }

    // ── 录入 ───────────────────────────────
    /**
     * 登记一次路面转换。不可冲刷的结果（默认为沙地）不登记；重复登记同一站位会覆盖原条目。
     */
    public static void record(Level level, BlockPos pos, BlockState original, BlockState converted) {
        try {
            if (level == null || pos == null || original == null || converted == null) return;
            if (!RollingEffectConfig.rainRevertEnabled) return;
            if (!isRevertible(converted)) {
                if (!loggedSandKeep) {
                    loggedSandKeep = true;
                    LOG.info("[aero_wheel_extra:DIAG] 沙地车辙永久保留（不会被雨冲掉）："
                            + converted.getBlock() + " @ " + pos + "（改 rollingEffect.rainRevertSand=true 可恢复冲刷）");
                }
                return;
            }
            // The dimension map is created when first needed. Insertion order makes its first key
            // the oldest.
            LinkedHashMap<Long, Track> map = TRACKS.computeIfAbsent(level.dimension(), k -> new LinkedHashMap<>());
            long key = pos.asLong();
            // Eviction happens only when a new key would exceed the cap. Re-recording a position
            // keeps its old slot in the order but resets its rain count to zero.
            if (!map.containsKey(key) && map.size() >= MAX_TRACKS_PER_DIM) {
                var it = map.keySet().iterator();
                if (it.hasNext()) { it.next(); it.remove(); } // 丢最旧条目
            }
            // Stores a fresh BlockPos copy, so a mutable position passed in cannot later move the
            // entry.
            map.put(key, new Track(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), original, converted));
        } catch (Throwable ignored) {
            // 登记失败时静默忽略。
        }
    }

    // ── 扫描：雨中累计 → 洗回 ─────────────────────────────────────────
    /** 每个服务端世界 tick 调一次；无登记 / 未到扫描间隔时直接返回。 */
    public static void tickLevel(ServerLevel level) {
        try {
            LinkedHashMap<Long, Track> map = TRACKS.get(level.dimension());
            // Checked before the config reload, so levels without entries cost only a map lookup.
            if (map == null || map.isEmpty()) return;
            RollingEffectConfig.maybeReload();
            if (!RollingEffectConfig.rainRevertEnabled) return;
            if (!level.isRaining()) return;

            int every = Math.max(1, RollingEffectConfig.revertScanIntervalTicks);
            // merge increments the counter and returns it. With every = 20, scans happen on the
            // 20th, 40th, and later multiples of 20 raining ticks.
            if (SCAN_COUNTERS.merge(level.dimension(), 1, Integer::sum) % every != 0) return;
            int interval = ModBlocks.rainCheckInterval();

            Map<Long, Boolean> raining = new HashMap<>();
            var it = map.entrySet().iterator();
            while (it.hasNext()) {
                Track t = it.next().getValue();
                // 站位已不是转换后的方块 → 被改过，自清。
                if (!level.getBlockState(t.pos).is(t.converted.getBlock())) {
                    it.remove();
                    continue;
                }
                // 露天判定按 (x,z) 列缓存——同一列共享一次 isRainingAt。
                long col = ((long) t.pos.getX() << 32) | (t.pos.getZ() & 0xffffffffL);
                Boolean wet = raining.get(col);
                if (wet == null) {
                    // Rain is tested at the block above. The cache lives only for this scan, so a
                    // roof added later takes effect on the next scan.
                    wet = level.isRainingAt(t.pos.above());
                    raining.put(col, wet);
                }
                if (!wet) continue;

                // With every = 20 and interval 100, an exposed entry washes on its fifth wet scan.
                t.rainTicks += every;
                if (t.rainTicks < interval) continue;

                BlockState wash = washResult(t);
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(t.pos, wash, 3);
                // Removed through the iterator so the loop can keep walking the same map.
                it.remove();
                if (!loggedRevert) {
                    loggedRevert = true;
                    LOG.info("[aero_wheel_extra:DIAG] 车轮印被雨冲刷：{} -> {} @ {}（累计淋雨 {} tick）",
                            t.converted.getBlock(), wash.getBlock(), t.pos, t.rainTicks);
                }
            }
            // Empty dimension maps are dropped so the early return at the top applies.
            if (map.isEmpty()) TRACKS.remove(level.dimension());
        } catch (Throwable t) {
            if (!loggedError) {
                loggedError = true;
                LOG.error("[aero_wheel_extra] 车轮印雨水冲刷执行失败", t);
            }
        }
    }

    private static BlockState washResult(Track track) {
        // Only path-like blocks turn to dirt. Others, such as sand kept revertible by config,
        // return their recorded original.
        if (RollingEffectConfig.rainRevertToDirt && isPathLike(track.converted)) {
            if (ModBlocks.isRutSlab(track.converted)) {
                // A rut slab becomes a dirt slab with matching properties when the compat helper
                // supplies one. Otherwise it falls through to a full dirt block.
                BlockState slab = TerrainSlabsCompat.slabStateLike(Blocks.DIRT, track.converted);
                if (slab != null) return slab;
            }
            return Blocks.DIRT.defaultBlockState();
        }
        return track.original;
    }

    /**
     * 该转换结果是否会被清雨冲刷：路径类总会冲刷，其他（如沙地）由
     * {@link RollingEffectConfig#rainRevertSand} 决定。
     */
    public static boolean isRevertible(BlockState converted) {
        if (isPathLike(converted)) return true;                 // 路径类
        return RollingEffectConfig.rainRevertSand;              // 其他（如沙地）
    }

    /** 路径判定（车辙土 / 车辙土板 / dirt_path / 注册名含 path 的方块）。 */
    private static boolean isPathLike(BlockState converted) {
        if (ModBlocks.isRutLike(converted) || converted.is(Blocks.DIRT_PATH)) return true;
        try {
            var id = BuiltInRegistries.BLOCK.getKey(converted.getBlock());
            // Matches any registry path containing "path", in any namespace. A failed lookup
            // counts as not path-like.
            return id != null && id.getPath().contains("path");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 快照：取以 (cx,cz) 为中心、{@code radiusXZ} 内的已登记站位（最多 {@code maxCount} 个）及其
     * 累计降雨进度，不修改登记表。
     */
    public static View snapshot(ServerLevel level, double cx, double cz, double radiusXZ, int maxCount) {
        try {
            LinkedHashMap<Long, Track> map = TRACKS.get(level.dimension());
            if (map == null || map.isEmpty()) return View.EMPTY;
            int interval = ModBlocks.rainCheckInterval();
            double r2 = radiusXZ * radiusXZ;
            // The arrays hold at most the smaller of maxCount and the entry count. Entries are
            // walked in insertion order, so when more match than fit, the oldest are kept.
            long[] pos = new long[Math.min(maxCount, map.size())];
            byte[] pct = new byte[pos.length];
            int n = 0;
            for (Track t : map.values()) {
                if (n >= pos.length) break;
                double dx = t.pos.getX() + 0.5d - cx;
                double dz = t.pos.getZ() + 0.5d - cz;
                // Distance is measured from the block centre on the XZ plane only; height is
                // ignored.
                if (dx * dx + dz * dz > r2) continue;
                pos[n] = t.pos.asLong();
                // Progress as a percentage: 60 rain ticks against an interval of 100 gives 60.
                // Anything past the interval is capped at 100, which fits in a signed byte.
                pct[n] = (byte) Math.min(100, (t.rainTicks * 100) / interval);
                n++;
            }
            if (n == 0) return View.EMPTY;
            // Full arrays are returned as they are. Otherwise trimmed copies are returned so the
            // length equals the match count.
            if (n == pos.length) return new View(pos, pct);
            long[] pos2 = new long[n];
            byte[] pct2 = new byte[n];
            System.arraycopy(pos, 0, pos2, 0, n);
            System.arraycopy(pct, 0, pct2, 0, n);
            return new View(pos2, pct2);
        } catch (Throwable t) {
            return View.EMPTY;
        }
    }
}
