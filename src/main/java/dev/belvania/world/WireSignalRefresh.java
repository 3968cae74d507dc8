/*
 * Every few ticks on each server-side level, this class uses reflection to read drivebywire's wire
 * network manager and compare each position's stored "world" channel value with the block's live
 * redstone signal, then writes back any values that differ. The public tick applies a per-level
 * counter gate and resolves the reflective handles once. When asked, it also drives the optional
 * controller handler ticks before refreshing the channel. The resolved handles, log-once flags and
 * per-level counters are static and shared by all levels, and any failure is swallowed, with only
 * the first one logged.
 */
package dev.belvania.world;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 经反射复核 drivebywire 的 {@code WireNetworkManager} 中「world」红石通道：
 * 每 {@value #INTERVAL} tick 按方块当前红石信号逐格比较 {@code sourceValues}，
 * 值不一致时经 {@code trySetSignalAt} 写回。找不到 drivebywire 时安静跳过。
 */
public final class WireSignalRefresh {
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    /**
     * With the pre-increment gate below, a level's counter runs 1 to 4 and returns early, then
     * passes at 5, 10, 15 and so on.
     */
    private static final int INTERVAL = 5;
    /**
     * Only the first six world points go into the sample string of the one-time diagnostic log.
     */
    private static final int LOG_MAX_POINTS = 6;

    /** 按 Level 分槽的 tick 计数，WeakHashMap 随 Level 卸载释放。 */
    private static final Map<Level, int[]> COUNTERS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Each of these flags makes its log message appear at most once per class load.
     */
    private static boolean loggedDetail = false;
    private static boolean loggedTickOthers = false;
    private static boolean loggedFail = false;

    /**
     * This is set before the lookup runs, so a failed lookup is never retried; a non-null
     * methodGetManager marks success.
     */
    private static boolean resolved = false;
    private static Method methodGetManager = null;
    private static Method methodTrySetSignalAt = null;
    private static Field fieldSourceValues = null;
    /** 控制器处理器的静态 tick(Level)，找不到时为 null。 */
    private static Method methodLinkedTick = null;
    private static Method methodTweakedTick = null;

    private WireSignalRefresh() {}

    /**
     * Runs without the controller handler ticks.
     */
    public static void tick(Level level) {
        tick(level, false);
    }

    /**
     * @param runControllerTicks 是否同时调用 drivebywire 的 LinkedController / TweakedController
     *     线控处理器的 tick。
     */
    public static void tick(Level level, boolean runControllerTicks) {
        try {
            if (level == null || level.isClientSide()) {
                return;
            }
            // The first call for a level creates the slot {0}, which the increment makes 1, so
            // this first call returns early.
            if (++COUNTERS.computeIfAbsent(level, lv -> new int[] {0})[0] % INTERVAL != 0) {
                return;
            }
            // Returns false when the drivebywire manager cannot be found, which stops all further
            // work.
            if (!resolve()) {
                return;
            }
            if (runControllerTicks) {
                if (!loggedTickOthers) {
                    loggedTickOthers = true;
                    LOG.info("[aero_wheel_extra:DIAG] 开始为物理结构所在的世界（{}）代驱动线控的遥控器超时（每 {} tick 一次）—— 原版 tick 事件不覆盖它，否则按一次键的线网值会永久滞留",
                            level.getClass().getSimpleName(), INTERVAL);
                }
                // A null handle is skipped inside invokeQuietly, so either handler may be absent.
                invokeQuietly(methodLinkedTick, level);
                invokeQuietly(methodTweakedTick, level);
            }
            refreshWorldChannel(level);
        } catch (Throwable t) {
            // Catches anything from the gate, the resolve step or the controller step, and logs
            // only the first failure.
            if (!loggedFail) {
                loggedFail = true;
                LOG.warn("[aero_wheel_extra] 线网复核不可用（不影响其它功能）：{}", t.toString());
            }
        }
    }

    /**
     * Exceptions thrown by the target method are dropped, so one handler failing does not stop the
     * other or the refresh.
     */
    private static void invokeQuietly(Method m, Level level) {
        if (m == null) {
            return;
        }
        try {
            m.invoke(null, level);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the largest output across all six directions, for example 0 and 15 gives 15, and
     * returns 0 when the block emits nothing.
     */
    private static int maxSurfaceSignal(Level level, BlockPos pos, BlockState state) {
        int best = 0;
        for (Direction dir : Direction.values()) {
            int s = state.getSignal(level, pos, dir);
            if (s > best) {
                best = s;
            }
        }
        return best;
    }

    private static void refreshWorldChannel(Level level) {
        try {
            Object manager = methodGetManager.invoke(null, level);
            if (manager == null) {
                return;
            }
            // Keys are treated as packed Long positions, and values as maps from channel name to
            // Integer.
            Object sourceValues = fieldSourceValues.get(manager);
            if (!(sourceValues instanceof Map<?, ?>)) {
                return;
            }
            Map<?, ?> values = (Map<?, ?>) sourceValues;
            if (values.isEmpty()) {
                return;
            }
            // 先收集值不一致的点，遍历结束后再写回
            List<Object[]> heals = new ArrayList<>();
            int worldPointCount = 0;
            StringBuilder sample = new StringBuilder();
            for (Map.Entry<?, ?> e : values.entrySet()) {
                // If a cast here or below fails, control lands in the outer catch and the pass
                // ends before any value is written back.
                Map<?, ?> m = (Map<?, ?>) e.getValue();
                if (m == null) {
                    continue;
                }
                Integer worldInt = (Integer) m.get("world");
                if (worldInt == null) {
                    continue;
                }
                // Points are counted before the loaded check, so the logged total includes
                // positions in unloaded chunks.
                worldPointCount++;
                BlockPos pos = BlockPos.of((Long) e.getKey());
                if (!level.isLoaded(pos)) {
                    continue;
                }
                BlockState st = level.getBlockState(pos);
                // 信号源取自身各面最大输出，否则取邻格最强输入
                int best = st.isSignalSource() ? maxSurfaceSignal(level, pos, st) : level.getBestNeighborSignal(pos);
                if (worldPointCount <= LOG_MAX_POINTS) {
                    sample.append(pos.toShortString()).append(':').append(worldInt).append(' ');
                }
                // If the live signal is 0 and the stored value is 15, the entry {pos, 0, 15} is
                // queued, and only pos and 0 are used later.
                if (best != worldInt) {
                    heals.add(new Object[] {pos, best, worldInt});
                }
            }
            // The log fires on the first pass that finds at least one world point.
            if (!loggedDetail && worldPointCount > 0) {
                loggedDetail = true;
                LOG.info("[aero_wheel_extra:DIAG] 线网「world」红石通道共 {} 个点（位置:值）：{}—— 本 mod 每 {} tick 按 drivebywire 同规则复核一次，值不对就写回",
                        worldPointCount, sample.toString().trim(), INTERVAL);
            }
            for (Object[] h : heals) {
                // The boxed Integer in h[1] is unboxed by reflection to fit the int parameter.
                methodTrySetSignalAt.invoke(null, level, h[0], "world", h[1]);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean resolve() {
        if (resolved) {
            return methodGetManager != null;
        }
        resolved = true;
        try {
            Class<?> mgrClass = Class.forName("edn.stratodonut.drivebywire.wire.WireNetworkManager");
            Method getMethod = mgrClass.getMethod("get", Level.class);
            Method trySetMethod = mgrClass.getMethod("trySetSignalAt",
                    Level.class, BlockPos.class, String.class, int.class);
            // getDeclaredField only sees fields declared on the manager class itself;
            // setAccessible allows reading the field even if it is private.
            Field svField = mgrClass.getDeclaredField("sourceValues");
            svField.setAccessible(true);
            // The handles are published only after all three lookups succeed, and the catch block
            // clears them on any failure.
            methodGetManager = getMethod;
            methodTrySetSignalAt = trySetMethod;
            fieldSourceValues = svField;
            // A handler that cannot be found yields null here and does not affect the result of
            // resolve.
            methodLinkedTick = tickMethod("edn.stratodonut.drivebywire.compat.LinkedControllerWireServerHandler");
            methodTweakedTick = tickMethod("edn.stratodonut.drivebywire.compat.TweakedControllerWireServerHandler");
        } catch (Throwable ignored) {
            methodGetManager = null;
            methodTrySetSignalAt = null;
            fieldSourceValues = null;
        }
        return methodGetManager != null;
    }

    /**
     * Returns null if the class is missing, if it has no public tick(Level), or if that tick is an
     * instance method, because invoke is called with a null receiver.
     */
    private static Method tickMethod(String className) {
        try {
            Method m = Class.forName(className).getMethod("tick", Level.class);
            if (!Modifier.isStatic(m.getModifiers())) {
                return null;
            }
            m.setAccessible(true);
            return m;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
