/*
 * Holds the rolling-effect settings as public static fields that other code reads directly,
 * refreshed from a properties file in the game's config directory. Callers invoke maybeReload
 * repeatedly: until the first check completes, every call probes the file, and afterwards only
 * every hundredth call does. A probe compares the file's modification time with the one recorded
 * by the last load and calls load only when they differ. load parses each key, falls back to a
 * hardcoded default when a key is absent or unparsable, clamps numbers into fixed ranges, and then
 * records the timestamp.
 */
package dev.belvania.world;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 碾过效果的运行时可调配置 (aero_wheel_extra.properties)，从游戏配置目录 config/ 读取，
 * 改完保存即可重新载入。
 *
 * <p>按 lastModified 比对时间戳，改了才重读；用调用计数做轻量降频。
 * 文件不存在时保持默认值，读取失败时保持当前值。
 */
public final class RollingEffectConfig {

    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");
    private static final String FILE_NAME = "aero_wheel_extra.properties";

    // —— 可调项 ——
    public static boolean enabled = true;             // 总开关
    public static boolean soundEnabled = true;
    public static double soundVolume = 0.15;
    public static int minIntervalTicks = 3;
    public static double farmlandMaxRadius = 0.8;
    public static double dirtPathChance = 0.25;
    public static double dirtPathChanceRain = 0.75;
    public static double sandstoneChance = 0.125;
    public static boolean convertRedSand = true;
    public static boolean compatTerrainSlabs = true;
    public static boolean rainRevertEnabled = true;
    public static int rainRevertTicks = 200;
    public static boolean rainRevertToDirt = true;
    public static boolean rainRevertSand = false;
    public static double minMassPerWheel = 6.5;
    public static boolean loadCapacityByRadius = true;
    public static double loadCapacityAtHalfRadius = 6.0; // 半径=0.5 时的轮压能力 kpg
    public static double loadKpgPerRadius = 2.0;      // 轮压能力随半径的增量：kpg/格
    public static double rainGripMultiplier = 0.4;
    public static boolean steerLimitEnabled = true;
    public static String steerLimitMode = "clamp";
    public static double steerLimitNativeMaxAngle = 30.0;
    /**
     * Comma-separated key:value pairs kept as raw text; nothing in this class parses it, and load
     * also uses it as the fallback when the key is missing.
     */
    public static String steerLimitTable = "5:45,10:22.5,15:15,20:11.25,25:9,30:7.5,35:6.4,40:5.6,45:5,50:4.5";
    public static double steerLimitStrength = 1.0;
    public static boolean steerLimitBottomRedstoneOverride = true;
    public static boolean steerLimitBottomRedstoneIncludeWire = true;
    public static long steerLimitWireLeaseTicks = 100L;
    public static int revertScanIntervalTicks = 2;
    public static int syncIntervalTicks = 10;
    public static boolean overlayAnimation = true;
    public static boolean forcePlaceOnStructure = true;

    private static boolean loaded = false;            // 已完成首次加载
    private static boolean loggedError = false;       // 读失败只报一次
    private static long lastModified = -1L;           // 上次加载的文件时间戳
    private static int calls = 0;                     // maybeReload 调用计数（降频时间戳探测）

    private RollingEffectConfig() {}

    /** 热重载：首次加载后每 100 次调用探测一次文件时间戳，变了才 load()；读失败只告警一次。 */
    public static void maybeReload() {
        try {
            // The && short-circuits, so the counter only advances once loaded is true; from then
            // on a probe happens only when the incremented count is a multiple of 100, e.g. going
            // from 99 to 100 probes while 100 to 101 returns.
            if (loaded && (++calls % 100) != 0) return;   // ~每 100 次才探测一次时间戳
            Path p = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
            // A missing file still counts as loaded, so throttling starts; the fields keep their
            // current values, and lastModified stays unchanged, so a file created later is picked
            // up by the next probe.
            if (!Files.exists(p)) { loaded = true; return; }
            long t = Files.getLastModifiedTime(p).toMillis();
            // The check is equality rather than newer-than, so restoring an older copy of the file
            // also triggers a reload.
            if (t == lastModified) return;                // 没改过，省 IO
            load(p);
        } catch (Throwable e) {
            // Any failure also starts throttling, and lastModified is left untouched, so the same
            // file is retried at the next probe; loggedError is never reset, so only the first
            // failure is logged.
            loaded = true;
            if (!loggedError) {
                loggedError = true;
                LOG.warn("[aero_wheel_extra] 读取碾过效果配置失败，沿用默认值", e);
            }
        }
    }

    private static void load(Path p) throws IOException {
        long t = Files.getLastModifiedTime(p).toMillis(); // 先取时间戳：读取期间的新保存留给下次探测
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(p)) { props.load(in); }
        // Absent keys fall back to the hardcoded defaults, not to the current field values, so
        // deleting a key from the file resets that setting on the next load.
        enabled            = bool(props, "rollingEffect.enabled", true);
        soundEnabled       = bool(props, "rollingEffect.soundEnabled", true);
        soundVolume        = clamp(parse(props, "rollingEffect.soundVolume", 0.15), 0, 1);
        // Integer settings are clamped as doubles and then truncated, so 3.9 becomes 3 and -5
        // becomes 0.
        minIntervalTicks   = (int) clamp(parse(props, "rollingEffect.minIntervalTicks", 3), 0, 100);
        farmlandMaxRadius  = clamp(parse(props, "rollingEffect.farmlandMaxRadius", 0.8), 0, 10);
        dirtPathChance     = clamp(parse(props, "rollingEffect.dirtPathChance", 0.25), 0, 1);
        dirtPathChanceRain = clamp(parse(props, "rollingEffect.dirtPathChanceRain", 0.75), 0, 1);
        sandstoneChance    = clamp(parse(props, "rollingEffect.sandstoneChance", 0.125), 0, 1);
        convertRedSand     = bool(props, "rollingEffect.convertRedSand", true);
        compatTerrainSlabs = bool(props, "rollingEffect.compatTerrainSlabs", true);
        rainRevertEnabled  = bool(props, "rollingEffect.rainRevertEnabled", true);
        rainRevertTicks    = (int) clamp(parse(props, "rollingEffect.rainRevertTicks", 200), 1, 100000);
        rainRevertToDirt   = bool(props, "rollingEffect.rainRevertToDirt", true);
        rainRevertSand     = bool(props, "rollingEffect.rainRevertSand", false);
        minMassPerWheel    = clamp(parse(props, "rollingEffect.minMassPerWheel", 6.5), 0, 1e6);
        loadCapacityByRadius    = bool(props, "rollingEffect.loadCapacityByRadius", true);
        loadCapacityAtHalfRadius = clamp(parse(props, "rollingEffect.loadCapacityAtHalfRadius", 6.0), 0, 1e6);
        loadKpgPerRadius        = clamp(parse(props, "rollingEffect.loadKpgPerRadius", 2.0), 0, 1e6);
        rainGripMultiplier      = clamp(parse(props, "rollingEffect.rainGripMultiplier", 0.4), 0, 10.0);
        steerLimitEnabled  = bool(props, "steerLimit.enabled", true);
        // Taken as trimmed text with no check against a set of known modes.
        steerLimitMode     = props.getProperty("steerLimit.mode", "clamp").trim();
        // The 0.001 floor keeps this angle strictly positive even when the file sets 0.
        steerLimitNativeMaxAngle = clamp(parse(props, "steerLimit.nativeMaxAngle", 30.0), 0.001, 360);
        // Unlike the other keys, a missing angleTable falls back to the current field, so the last
        // loaded table survives removal of the key.
        steerLimitTable    = props.getProperty("steerLimit.angleTable", steerLimitTable).trim();
        steerLimitStrength = clamp(parse(props, "steerLimit.strength", 1.0), 0, 10);
        steerLimitBottomRedstoneOverride = bool(props, "steerLimit.bottomRedstoneOverride", true);
        steerLimitBottomRedstoneIncludeWire = bool(props, "steerLimit.bottomRedstoneIncludeWire", true);
        steerLimitWireLeaseTicks = (long) clamp(parse(props, "steerLimit.wireLeaseTicks", 100), 1, 24000);
        revertScanIntervalTicks = (int) clamp(parse(props, "rollingEffect.revertScanIntervalTicks", 2), 1, 100);
        // Zero is allowed here, unlike revertScanIntervalTicks above, whose floor is 1.
        syncIntervalTicks  = (int) clamp(parse(props, "rollingEffect.syncIntervalTicks", 10), 0, 1000);
        overlayAnimation   = bool(props, "rollingEffect.overlayAnimation", true);
        forcePlaceOnStructure = bool(props, "place.forceOnStructure", true);
        lastModified = t;
        loaded = true;
        // The summary also prints the capacity at radius 0.75, computed as base plus increment
        // times 0.25; with the defaults that is 6.0 + 2.0 × 0.25 = 6.5 kpg, equal to the default
        // minMassPerWheel.
        LOG.info("[aero_wheel_extra] 碾过效果配置已载入：enabled=" + enabled
                + " sound=" + soundEnabled + "@" + soundVolume
                + " minIntervalTicks=" + minIntervalTicks + " minMassPerWheel=" + minMassPerWheel + "kpg[byRadius=" + loadCapacityByRadius
                + " cap=" + loadCapacityAtHalfRadius + "+" + loadKpgPerRadius + "×(半径-0.5) ⇒ 0.5→" + loadCapacityAtHalfRadius
                + "kpg, 0.75→" + (loadCapacityAtHalfRadius + loadKpgPerRadius * 0.25) + "kpg]"
                + " farmlandMaxRadius=" + farmlandMaxRadius
                + " dirtPath=" + dirtPathChance + " dirtPathRain=" + dirtPathChanceRain + " sandstone=" + sandstoneChance
                + " redSand=" + convertRedSand + " terrainSlabsCompat=" + compatTerrainSlabs
                + " rainRevert=" + rainRevertEnabled + "@" + rainRevertTicks + "t toDirt=" + rainRevertToDirt + " revertSand=" + rainRevertSand + " rainGripMul=" + rainGripMultiplier + "(仅淋雨方块)"
                + " steerLimit=" + steerLimitEnabled + "/" + steerLimitMode + " strength=" + steerLimitStrength
                + " bottomRedstone=" + steerLimitBottomRedstoneOverride + "/wire=" + steerLimitBottomRedstoneIncludeWire + "/wireLease=" + steerLimitWireLeaseTicks + "t"
                + " table=" + steerLimitTable
                + " scanEvery=" + revertScanIntervalTicks + "t"
                + " sync=" + syncIntervalTicks + "t overlay=" + overlayAnimation + " forcePlace=" + forcePlaceOnStructure);
    }

    private static boolean bool(Properties props, String key, boolean def) {
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a value that is
        // present but misspelled, such as "yes", gives false rather than the default.
        return Boolean.parseBoolean(props.getProperty(key, Boolean.toString(def)).trim());
    }

    private static double parse(Properties props, String key, double def) {
        try {
            // A present value that fails to parse, such as "abc", returns the hardcoded default;
            // trimming first lets padded numbers such as " 0.5 " parse.
            return Double.parseDouble(props.getProperty(key, Double.toString(def)).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static double clamp(double v, double lo, double hi) {
        // Expects lo <= hi; for example, clamp(1.4, 0, 1) gives 1 and clamp(-2, 0, 1) gives 0.
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
