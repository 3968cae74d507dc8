/*
 * Defines the main config spec as two sections, each pushed and then popped before the spec is
 * built. "rollingEffect" covers ruts left by wheels, rain wash-back and its timing, the wheel load
 * model and rain grip. "steerLimit" holds one multiplier for a speed-based cap on wheel steering
 * angle. The handles are filled in order by the static initializer, and loaded() reports whether
 * the spec is ready to read.
 */
package dev.belvania.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AweConfig {

    public static final ModConfigSpec SPEC;

    // ── 轮子碾过地面的效果（车辙 / 雨天冲刷）──
    public static final ModConfigSpec.BooleanValue ROLLING_ENABLED;
    public static final ModConfigSpec.IntValue ROLLING_MIN_INTERVAL_TICKS;
    public static final ModConfigSpec.DoubleValue ROLLING_FARMLAND_MAX_RADIUS;
    public static final ModConfigSpec.DoubleValue ROLLING_DIRT_PATH_CHANCE;
    public static final ModConfigSpec.DoubleValue ROLLING_DIRT_PATH_CHANCE_RAIN;
    public static final ModConfigSpec.DoubleValue ROLLING_SANDSTONE_CHANCE;
    public static final ModConfigSpec.IntValue ROLLING_RAIN_REVERT_TICKS;
    // 承载模型：锚点（0.5 格半径的承载）+ 斜率（每格半径增加的承载）。
    public static final ModConfigSpec.DoubleValue ROLLING_LOAD_CAPACITY_AT_HALF_RADIUS;
    public static final ModConfigSpec.DoubleValue ROLLING_LOAD_KPG_PER_RADIUS;
    // 雨天打滑：仅影响「淋得到雨」的那格方块。
    public static final ModConfigSpec.DoubleValue ROLLING_RAIN_GRIP_MULTIPLIER;
    // ── 车辙冲刷性能 ──
    public static final ModConfigSpec.IntValue ROLLING_REVERT_SCAN_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue ROLLING_SYNC_INTERVAL_TICKS;

    // ── 轮子转向角上限（按航速）—— 0~2 倍，原版信号满 = ±30° ──
    public static final ModConfigSpec.DoubleValue STEER_STRENGTH;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("轮子碾过地面的效果（车辙 / 碾压音效）")
                .push("rollingEffect");

        // This toggle has no comment text in the generated file and defaults to false, unlike the
        // client sound toggles, which default to true.
        ROLLING_ENABLED = b
                .define("allEnabled", false);
        ROLLING_MIN_INTERVAL_TICKS = b
                .comment("同一轮架两次留痕之间的最短间隔（tick），避免高速时糊成一片。")
                .defineInRange("minIntervalTicks", 3, 0, 100);
        ROLLING_FARMLAND_MAX_RADIUS = b
                .comment("轮子半径大于该值则不在耕地留痕。")
                .defineInRange("farmlandMaxRadius", 0.8, 0.0, 10.0);
        ROLLING_DIRT_PATH_CHANCE = b
                .comment("草方块 / 泥土 / 耕地 → 土径 的概率（晴天）。")
                .defineInRange("dirtPathChance", 0.25, 0.0, 1.0);
        ROLLING_DIRT_PATH_CHANCE_RAIN = b
                .comment("同上，但下雨时的概率（更容易压出印子）。")
                .defineInRange("dirtPathChanceRain", 0.75, 0.0, 1.0);
        ROLLING_SANDSTONE_CHANCE = b
                .comment("沙子（含红沙）→ 砂岩 的概率。")
                .defineInRange("sandstoneChance", 0.125, 0.0, 1.0);
        // The default of 200 ticks is 10 seconds at 20 ticks per second.
        ROLLING_RAIN_REVERT_TICKS = b
                .comment("淋雨多久被冲成泥土（20 tick = 1 秒）。它也决定「重进游戏后」的冲刷速度。")
                .defineInRange("rainRevertTicks", 200, 1, 100000);
        ROLLING_LOAD_CAPACITY_AT_HALF_RADIUS = b
                .comment("【锚点】0.5 格半径的轮子能承载多少（kpg）。")
                .defineInRange("loadCapacityAtHalfRadius", 6.0, 2.0, 10.0);
        // Together with the anchor, capacity = anchor + slope × (radius − 0.5), so radius 1.0
        // gives 6 + 2 × 0.5 = 7 and radius 2.0 gives 6 + 2 × 1.5 = 9.
        ROLLING_LOAD_KPG_PER_RADIUS = b
                .comment("【斜率】半径每多 1 格，承载能力加多少 kpg。默认 2 ⇒ 0.5→6、1.0→7、2.0→9。")
                .defineInRange("loadKpgPerRadius", 2.0, 1.0, 10.0);
        ROLLING_RAIN_GRIP_MULTIPLIER = b.comment(
                "【雨天打滑】只作用于淋得到雨的那个方块：0.4 = 抓地力降到 40%，",
                "1.0 = 不干预，0.25 ≈ 接近冰面。桥下 / 有顶棚的地方不变。")
                .defineInRange("rainGripMultiplier", 0.4, 0.0, 10.0);
        // With the defaults, a scan runs every 2 ticks, so a 200-tick wash-back is checked about
        // 100 times instead of 200.
        ROLLING_REVERT_SCAN_INTERVAL_TICKS = b
                .comment("【性能】雨冲刷扫描节流：每 N tick 扫一次（总时长不变，开销降到 1/N）。")
                .defineInRange("revertScanIntervalTicks", 2, 1, 100);
        // The range starts at 0 so that syncing can be turned off entirely.
        ROLLING_SYNC_INTERVAL_TICKS = b
                .comment("【性能】冲刷进度同步给客户端的间隔（tick）。0 = 不同步（客户端无动画）。")
                .defineInRange("syncIntervalTicks", 10, 0, 1000);
        b.pop();

        b.comment("轮子转向角限制（按航速）。转向角 = 悬架收到侧向红石强度时轮子的偏转角，",
                "原版满信号 = ±30°。航速越高允许的最大转角越小。")
                .push("steerLimit");
        // Worked example at 15 blocks per second: the limit angle is 225 ÷ 15 = 15°, so strength
        // 1.0 gives 30 + (15 − 30) × 1 = 15°, strength 0 leaves 30°, and strength 2 gives 0°. At
        // 7.5 blocks per second or slower, the limit angle is 30° or more and is clamped to 30°,
        // so the cap stays 30° for any strength.
        STEER_STRENGTH = b
                .comment("【限制强度】转向上限公式里的倍率：",
                        "限制角 = 225 ÷ 航速(格/秒)，超过 30° 截为 30°；",
                        "转向上限 = 30° + (限制角 − 30°) × 本值。")
                .defineInRange("strength", 1.0, 0.0, 2.0);
        b.pop();

        SPEC = b.build();
    }

    private AweConfig() {
    }

    /**
     * Same check as the client config, applied to this spec.
     */
    public static boolean loaded() {
        return SPEC.isLoaded();
    }
}
