/*
 * Limits a per-tick steering angle by structure speed, using an angle table that is parsed lazily
 * from a config string and interpolated by speed. apply and clampOnly both go through maxAngleDeg,
 * which calls tableAngleDeg and then blends the table value toward the native maximum according to
 * the strength setting. tableAngleDeg reparses through ensureParsed only when the config string
 * has changed. bottomPowered is a separate check that callers can use to lift the limit, and it
 * records its finding in lastReason. Static fields hold the parsed table and the log throttling
 * state, and every caller shares them.
 */
package dev.belvania.world;

import dev.belvania.client.SteerExemptClientCache;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 按结构航速限制转向角。
 *
 * <p>限制表来自配置字符串 {@code "速度:角度,..."}（速度单位格/秒，角度单位度），按速度升序插值。
 * {@code RollingEffectConfig.steerLimitMode} 为 {@code scale} 时先按「上限 / 原生最大转角」等比缩放再钳，
 * 否则直接钳到上限。下方红石供电时可由调用方据 {@link #bottomPowered} 解除限制。
 */
public final class SteerLimit {
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    private SteerLimit() {}

    // ===== 查表（从配置字符串 "速度:角度,..." 解析）=====

    private static String parsedRaw = null;
    /**
     * speeds and angles are parallel arrays of the same length, and ensureParsed replaces them
     * together; when both are null there is no table and every lookup returns NaN.
     */
    private static double[] speeds = null;   // 升序，单位格/秒
    private static double[] angles = null;   // 转角上限（度）

    /** 航速对应的转角上限（度），已应用「转向限制强度」；无数据时为 NaN。 */
    public static double maxAngleDeg(double speed) {
        double tableAngle = tableAngleDeg(speed);
        return Double.isNaN(tableAngle) ? Double.NaN : applyStrength(tableAngle);
    }

    /**
     * 「转向限制强度」k：结果 = 原生 + (表值 − 原生)·max(0,k)。k≥1 时表值不变；k=0 时退回原生最大转角。
     */
    private static double applyStrength(double angle) {
        try {
            double k = RollingEffectConfig.steerLimitStrength;
            if (k >= 1.0) return angle;

            double nativeMax = RollingEffectConfig.steerLimitNativeMaxAngle;
            // Example with a native maximum of 45° and a table value of 25°: k = 0.5 gives 45 +
            // (25 − 45)·0.5 = 35°, and k = 0 or any negative k gives 45°.
            return nativeMax + (angle - nativeMax) * Math.max(0.0, k);
        } catch (Throwable t) {
            // Any failure while reading the settings falls back to the unblended table value.
            return angle;
        }
    }

    /**
     * 航速下插值转角上限（度）。不足首点→首点值；超出末点→末点值；无表或航速未知→NaN。
     */
    private static double tableAngleDeg(double speed) {
        try {
            // Reparses only if the config string changed since the previous call.
            ensureParsed();
            if (speeds == null || speeds.length == 0) return Double.NaN;
            if (Double.isNaN(speed)) return Double.NaN;
            // Speeds at or below the first point take its angle, and speeds above the last point
            // fall through the loop to the last angle.
            if (speed <= speeds[0]) return angles[0];
            for (int i = 1; i < speeds.length; i++) {
                if (speed <= speeds[i]) {
                    double span = speeds[i] - speeds[i - 1];
                    // The zero-span guard avoids a division by zero between two points that share
                    // a speed.
                    double t = span <= 0 ? 0 : (speed - speeds[i - 1]) / span;
                    // Linear interpolation between neighbouring points: with table 0:40,20:10 and
                    // speed 10, t = 0.5 and the result is 40 + 0.5·(10 − 40) = 25°.
                    return angles[i - 1] + t * (angles[i] - angles[i - 1]);
                }
            }
            return angles[angles.length - 1];   // 超出末点按末点值
        } catch (Throwable t) {
            return Double.NaN;
        }
    }

    /**
     * 把本次转向角按航速限制到转角上限内；被改动时打诊断日志。
     *
     * @param steerAngleRads 本 tick 请求的转向角（弧度）
     * @param structureSpeed 结构航速（格/秒，测不到=NaN）
     * @return 限制后的转向角（弧度）
     */
    public static double apply(double steerAngleRads, double structureSpeed) {
        try {
            if (!RollingEffectConfig.steerLimitEnabled) return steerAngleRads;
            // Clamping or scaling zero would change nothing, so it skips the table lookup.
            if (steerAngleRads == 0.0) return steerAngleRads;                  // 没转向无需钳
            double angleDeg = maxAngleDeg(structureSpeed);
            if (Double.isNaN(angleDeg)) return steerAngleRads;                 // 无数据不限制

            // A negative limit is floored at 0 before the degrees are converted to radians.
            double maxAngle = Math.toRadians(Math.max(0.0, angleDeg));
            double out = steerAngleRads;
            if (isScaleMode()) {
                // scale：按「上限 / 原生最大转角」等比缩放转向角，之后仍钳到上限
                double nativeMaxAngle = Math.toRadians(Math.max(0.001, RollingEffectConfig.steerLimitNativeMaxAngle));
                // Example: a request of 30°, a limit of 25° and a native maximum of 45° give
                // 30·25/45 ≈ 16.7°, already inside the limit; flooring the native maximum at
                // 0.001° keeps the ratio from dividing by zero.
                out = steerAngleRads * (maxAngle / nativeMaxAngle);
            }
            // The clamp still runs after scaling, so even a scaled request can never exceed the
            // limit.
            out = Mth.clamp(out, -maxAngle, maxAngle);
            // Logs only when the value actually changed, and logEffect throttles further.
            if (out != steerAngleRads) logEffect(structureSpeed, angleDeg, steerAngleRads, out);
            return out;
        } catch (Throwable t) {
            // Any exception returns the request unchanged, so a broken setting never blocks
            // steering.
            return steerAngleRads;
        }
    }

    /**
     * 只按航速钳到转角上限，不经 scale 等比缩放、不打日志。
     */
    public static double clampOnly(double steerAngleRads, double structureSpeed) {
        // Uses the same gates as apply but ignores the scale mode and never logs, so in scale mode
        // its result can differ from apply's for the same input.
        try {
            if (!RollingEffectConfig.steerLimitEnabled) return steerAngleRads;
            if (steerAngleRads == 0.0) return steerAngleRads;
            double angleDeg = maxAngleDeg(structureSpeed);
            if (Double.isNaN(angleDeg)) return steerAngleRads;
            double maxAngle = Math.toRadians(Math.max(0.0, angleDeg));
            return Mth.clamp(steerAngleRads, -maxAngle, maxAngle);
        } catch (Throwable t) {
            return steerAngleRads;
        }
    }

    // ===== 底部红石解除限制 =====

    /**
     * 悬架底部是否被红石供电（供电=解除转向限制）。配置关闭时恒为 false；客户端先看服务端同步的豁免缓存，
     * 否则按本地信号判断。
     */
    public static boolean bottomPowered(Level level, BlockPos pos) {
        try {
            // A failure while reading the setting counts as disabled.
            if (!RollingEffectConfig.steerLimitBottomRedstoneOverride) return false;
        } catch (Throwable t) {
            return false;
        }
        // On the client, an exemption in the cache synced from the server wins over the local
        // check; otherwise, and always on the server, the local signal decides.
        if (level != null && level.isClientSide() && clientSaysExempt(pos)) {
            lastReason = "服务端同步的结论";
            return true;
        }
        return locallyPowered(level, pos);
    }

    /** 最近一次供电判定的原因（仅诊断）；未供电时为空串。 */
    public static String lastReason() {
        return lastReason;
    }

    private static boolean clientSaysExempt(BlockPos controllerPos) {
        try {
            // Only the client distribution consults the exemption cache; elsewhere, and on any
            // failure, there is no exemption.
            if (FMLEnvironment.dist != Dist.CLIENT) return false;
            return SteerExemptClientCache.isExempt(controllerPos);
        } catch (Throwable t) { return false; }
    }

    /** 本地判断悬架下方是否有红石信号，命中时记录原因。 */
    private static boolean locallyPowered(Level level,
                                          BlockPos controllerPos) {
        try {
            // Every check looks at the block directly below the controller position, and the first
            // positive check returns at once with its reason recorded.
            BlockPos below = controllerPos.below();
            // 下方方块朝上的原版红石输出
            {
                int vSig = WireSignal.vanillaReal(level, below, Direction.DOWN);
                if (vSig > 0) return reason("下方方块朝上输出 " + vSig);
            }
            // 下方是带电红石线
            {
                BlockState belowState = level.getBlockState(below);
                if (belowState.is(Blocks.REDSTONE_WIRE)) {
                    // POWER is the wire's own stored power level, read from the block state.
                    int pw = belowState.getValue(RedStoneWireBlock.POWER);
                    if (pw > 0) return reason("下方是带电红石线 " + pw);
                }
            }
            // 可选：服务端再查线网信号（缓存值与按租期读取的活值）
            if (RollingEffectConfig.steerLimitBottomRedstoneIncludeWire
                    && !level.isClientSide && WireSignal.available()) {
                // Wire-network checks run only on the server, only when that setting is on, and
                // only when WireSignal reports itself available.
                long leaseTicks = RollingEffectConfig.steerLimitWireLeaseTicks;
                // The cached readings wD, wC and wU only feed the detail log; the decision below
                // uses the live readings taken with the configured lease.
                int  wD = WireSignal.at(level, below, Direction.DOWN);
                int  wC = WireSignal.at(level, controllerPos, Direction.DOWN);
                int  wU = WireSignal.at(level, below, Direction.UP);
                int  lD = WireSignal.live(level, below, Direction.DOWN, leaseTicks);
                int  lC = WireSignal.live(level, controllerPos, Direction.DOWN, leaseTicks);
                int  lU = WireSignal.live(level, below, Direction.UP, leaseTicks);
                if ((wD > 0 || wC > 0 || wU > 0) && canLogWire())
                    WireSignal.logDetail("悬架 " + controllerPos.toShortString()
                            + " 缓存[镜像(下方格朝下)=" + wD + " 悬架底面=" + wC + " 下方格顶面=" + wU
                            + "] 活值[镜像=" + lD + " 悬架底面=" + lC + " 下方格顶面=" + lU + "]"
                            + "｜镜像 " + WireSignal.describe(level, below, Direction.DOWN)
                            + "｜悬架底面 " + WireSignal.describe(level, controllerPos,
                                    Direction.DOWN));
                // Live values are tried in this order: below facing down, below facing up, then
                // the controller facing down.
                if (lD > 0) return reason("线网(活)·镜像自顶部写法(下方格朝下) " + lD);
                if (lU > 0) return reason("线网(活)·下方格顶面 " + lU);
                if (lC > 0) return reason("线网(活)·悬架底面 " + lC);
                // lastReason is cleared on each false result from the local check, so no stale
                // reason is reported.
                lastReason = "";
                return false;
            }
            lastReason = "";
            return false;
        } catch (Throwable t) {
            // A failure anywhere in the local check counts as unpowered.
            lastReason = "";
            return false;
        }
    }

    // 诊断：最近一次供电判定的原因，仅诊断不影响限速。
    private static volatile String lastReason = "";
    /**
     * Returns true so that a check can record its reason and report power in one statement.
     */
    private static boolean reason(String r) { lastReason = r; return true; }
    private static int wireLogCount = 0;
    private static long lastWireLogMs = 0L;
    private static final int WIRE_LOG_MAX = 200;
    private static final long WIRE_LOG_INTERVAL_MS = 1500L;
    private static boolean canLogWire() {
        // Allows at most 200 wire detail lines, spaced at least 1.5 s apart, and only when
        // WireSignal permits; the count only grows, so once it reaches 200 wire logging stops for
        // the rest of the process.
        if (wireLogCount >= WIRE_LOG_MAX) return false;
        if (!WireSignal.canLog()) return false;
        long now = System.currentTimeMillis();
        if (now - lastWireLogMs < WIRE_LOG_INTERVAL_MS) return false;
        lastWireLogMs = now; wireLogCount++; return true;
    }

    private static boolean isScaleMode() {
        // Case and surrounding spaces are ignored, and any value other than scale means a plain
        // clamp.
        return "scale".equals(RollingEffectConfig.steerLimitMode.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean loggedFirstEffect = false;          // 首次改动转向角时打一行 DIAG
    private static final long LOG_INTERVAL_MS = 500L;
    private static final double LOG_DELTA = 0.25;              // 上限变化超此值才再打一行
    private static long lastLogMs = 0L;
    private static double lastLogLimit = Double.NaN;
    private static void logEffect(double speed, double limitDeg, double reqRad, double outRad) {
        // The first change is always logged in full; after that, a line needs at least 500 ms
        // since the previous one and a limit that has moved by 0.25° or more.
        if (!loggedFirstEffect) {
            loggedFirstEffect = true;
            LOG.info("[aero_wheel_extra:DIAG] 限速转向首次生效：航速 {} 格/秒 → 转角上限 {}°（本次转角 {}° → {}°，模式 {}，限制强度 {}）",
                    fmt(speed), fmt(limitDeg), fmt(Math.toDegrees(reqRad)), fmt(Math.toDegrees(outRad)),
                    RollingEffectConfig.steerLimitMode, fmt(RollingEffectConfig.steerLimitStrength));
            lastLogMs = System.currentTimeMillis(); lastLogLimit = limitDeg;
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastLogMs < LOG_INTERVAL_MS) return;
        if (!Double.isNaN(lastLogLimit) && Math.abs(limitDeg - lastLogLimit) < LOG_DELTA) return;
        lastLogMs = now; lastLogLimit = limitDeg;
        LOG.info("[aero_wheel_extra:DIAG] 限速转向标定：航速 {} 格/秒 → 转角上限 {}°",
                fmt(speed), fmt(limitDeg));
    }

    private static void ensureParsed() {
        String raw = RollingEffectConfig.steerLimitTable;
        if (raw == null) raw = "";
        // A null config is treated like an empty string, and a blank string just clears the table
        // without a warning.
        if (raw.equals(parsedRaw)) return;
        // The raw string is recorded before parsing, so a bad table is not reparsed and warned
        // about again on every call.
        parsedRaw = raw;
        speeds = null;
        angles = null;
        if (raw.isBlank()) return;
        try {
            String[] pairs = raw.split(",");
            double[] ss = new double[pairs.length];
            double[] as = new double[pairs.length];
            int n = 0;
            for (String p : pairs) {
                String[] kv = p.trim().split(":");
                // Entries that do not split into exactly one speed and one angle, or that have a
                // negative part, are skipped; a non-numeric part throws instead and disables the
                // whole table. Example: "20:10, 0:40, x" skips x and yields speeds [0, 20] with
                // angles [40, 10].
                if (kv.length != 2) continue;
                double s = Double.parseDouble(kv[0].trim());
                double angle = Double.parseDouble(kv[1].trim());
                if (s < 0 || angle < 0) continue;
                ss[n] = s;
                as[n] = angle;
                n++;
            }
            if (n == 0) {
                LOG.warn("[aero_wheel_extra] steerLimit.angleTable 解析不出任何有效点，转向角限制已停用：{}", raw);
                return;
            }
            // 按速度升序插入排序，角度随之交换
            for (int i = 1; i < n; i++) {
                // Insertion sort is stable, so points with equal speed keep their input order.
                for (int j = i; j > 0 && ss[j - 1] > ss[j]; j--) {
                    double t = ss[j - 1]; ss[j - 1] = ss[j]; ss[j] = t;
                    t = as[j - 1]; as[j - 1] = as[j]; as[j] = t;
                }
            }
            // Trims the arrays to the n accepted points.
            speeds = Arrays.copyOf(ss, n);
            angles = Arrays.copyOf(as, n);
            LOG.info("[aero_wheel_extra] 转向角限制表已载入：{} 个点，{} ~ {} 格/秒 对应 {}° ~ {}°，模式 {}",
                    n, fmt(speeds[0]), fmt(speeds[n - 1]), fmt(angles[0]), fmt(angles[n - 1]),
                    RollingEffectConfig.steerLimitMode);
        } catch (Throwable t) {
            LOG.warn("[aero_wheel_extra] steerLimit.angleTable 解析失败，转向角限制已停用：{}", raw, t);
            speeds = null;
            angles = null;
        }
    }

    private static String fmt(double d) {
        // NaN prints as ? and other values print with two decimals.
        return Double.isNaN(d) ? "?" : String.format("%.2f", d);
    }
}
