/*
 * Builds a NeoForge config spec of client-only sound settings once, in the static initializer. The
 * top level holds a toggle and volume for the rolling-over-blocks sound. A "bogeySound" section
 * holds the enable flag, volume, pitch range, minimum RPM and debug-sample options. Each public
 * field is a builder handle whose value can be read once the spec is loaded, which loaded()
 * reports.
 */
package dev.belvania.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** 纯客户端设置（声音与调试开关）。 */
public final class AweClientConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SOUND_ENABLED;
    public static final ModConfigSpec.DoubleValue SOUND_VOLUME;

    public static final ModConfigSpec.BooleanValue BOGEY_ENABLED;
    public static final ModConfigSpec.DoubleValue BOGEY_VOLUME;
    public static final ModConfigSpec.DoubleValue BOGEY_PITCH_MIN;
    public static final ModConfigSpec.DoubleValue BOGEY_PITCH_MAX;
    public static final ModConfigSpec.DoubleValue BOGEY_MIN_RPM;
    public static final ModConfigSpec.BooleanValue BOGEY_DEBUG_SAMPLE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        SOUND_ENABLED = b.comment("是否播放「碾过方块」的脚步声。")
                .define("soundEnabled", true);
        SOUND_VOLUME = b.comment("碾压音效音量。0.15 ≈ 原版玩家脚步声；嫌吵调小，想明显调大。")
                .defineInRange("soundVolume", 0.15, 0.0, 1.0);

        b.comment("转向架（悬架）运行声。声音来源：原版矿车行进声 minecraft:entity.minecart.riding。")
                .push("bogeySound");

        BOGEY_ENABLED = b.comment("总开关。")
                .define("bogeyEnabled", true);
        // With the default 0.10, a normalised speed of 0 gives 0.10 × 0.35 = 0.035, and full speed
        // gives 0.10.
        BOGEY_VOLUME = b.comment("最大音量。实际音量 = volume × (0.35 + 0.65 × 速度归一值)，越大越响。")
                .defineInRange("volume", 0.10, 0.0, 4.0);
        BOGEY_PITCH_MIN = b.comment("静止 / 极慢时的音调。")
                .defineInRange("pitchMin", 0.75, 0.5, 2.0);
        BOGEY_PITCH_MAX = b.comment("满速时的音调（软映射，渐近逼近、永不饱和）。")
                .defineInRange("pitchMax", 1.42, 0.5, 2.0);
        BOGEY_MIN_RPM = b.comment("最低发声转速（RPM）。低于该转速不播放声音。")
                .defineInRange("minRpm", 32.0, 0.0, 2000.0);
        BOGEY_DEBUG_SAMPLE = b.comment("每 15 秒输出一条观测到的转速范围与对应音调 / 音量日志（用于标定）。")
                .define("debugSample", true);

        // Closes the "bogeySound" section so that the build call below is balanced.
        b.pop();

        SPEC = b.build();
    }

    private AweClientConfig() {
    }

    /**
     * Lets callers check that the spec is loaded before they read any value handle.
     */
    public static boolean loaded() {
        return SPEC.isLoaded();
    }
}
