/*
 * Estimates a structure's speed in blocks per second from successive observations of the position
 * of its logical pose. of finds the structure that contains a block entity, compares its current
 * position with the last stored one, and stores the new position together with the derived speed.
 * A static map shared by all callers holds one record per structure.
 */
package dev.belvania.world;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3dc;

/**
 * 结构实测航速（格/秒）。
 *
 * <p>对方块所在结构 SubLevel 的逻辑位姿做有限差分（本次位置 − 上次观测位置），除以间隔 tick 数再 ×20
 * 得到航速；同一 tick 内重复调用返回该 tick 已算出的值。
 */
public final class StructureSpeed {
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    /** 相邻观测最大间隔（tick）；间隔更大时不算速度（NaN）。 */
    private static final long MAX_SAMPLE_GAP = 40L;
    private static final int MAX_ENTRIES = 512;

    /**
     * bps stays NaN until two observations within the allowed gap exist.
     */
    private record Rec(double x, double y, double z, long tick, double bps) {}

    /** 结构 SubLevel → 最近一次位姿观测 + 由最近两次观测算出的航速（格/秒）。 */
    private static final Map<SubLevel, Rec> LAST = new ConcurrentHashMap<>();
    private StructureSpeed() {}

    /** @param entity 结构内的方块实体；不在结构内、无位姿或无历史观测 → NaN。 */
    public static double of(Level level, BlockEntity entity) {
        try {
            if (level == null || entity == null) return Double.NaN;
            SubLevel structure = Sable.HELPER.getContaining(level, entity.getBlockPos());
            if (structure == null) return Double.NaN;

            long now = level.getGameTime();
            Pose3d lp = structure.logicalPose();
            if (lp == null) return Double.NaN;
            Vector3dc p = lp.position();

            Rec last = LAST.get(structure);
            // 同一 gameTime 的重复调用直接返回本 tick 已算出的值
            if (last != null && last.tick() == now) return last.bps();

            // 首次：只记录位置，返回 NaN（无 Δ 可算）
            Rec cur = new Rec(p.x(), p.y(), p.z(), now, Double.NaN);
            if (last == null) { store(structure, cur); return Double.NaN; }

            long dt = now - last.tick();
            double bps = Double.NaN;
            // A gap of zero, a negative gap or a gap over 40 ticks gives NaN, but the new position
            // is still stored so that the next call can measure again.
            if (dt > 0 && dt <= MAX_SAMPLE_GAP) {
                double dx = cur.x() - last.x(), dy = cur.y() - last.y(), dz = cur.z() - last.z();
                // Uses the full 3D displacement, including vertical motion; for example, 3 blocks
                // over 2 ticks gives 3 / 2 · 20 = 30 blocks per second.
                bps = Math.sqrt(dx * dx + dy * dy + dz * dz) / dt * 20.0;
            }
            // 记录本次位置与航速（间隔不合法时航速为 NaN）
            store(structure, new Rec(cur.x(), cur.y(), cur.z(), now, bps));
            // NaN compares false, so only a real speed above 0.5 blocks per second triggers the
            // one-time log.
            if (!loggedFirst && bps > 0.5) {   // 首次测到明显速度时打一行 DIAG
                loggedFirst = true;
                LOG.info("[aero_wheel_extra:DIAG] 结构航速测量首次生效：" + fmt(bps) + " 格/秒（Δt " + dt + " tick）");
            }
            return bps;
        } catch (Throwable t) {
            return Double.NaN;
        }
    }

    private static boolean loggedFirst = false;
    private static String fmt(double d) { return Double.isNaN(d) ? "?" : String.format("%.2f", d); }

    private static void store(SubLevel s, Rec r) {
        // The whole map is cleared at 512 structures, after which every structure starts again
        // with a NaN first observation.
        if (LAST.size() >= MAX_ENTRIES) LAST.clear();
        LAST.put(s, r);
    }
}
