/*
 * Keeps the bogey-sound tuning values in public static fields and refreshes them from a properties
 * file in the game's config directory. Callers invoke maybeReload repeatedly. The first call
 * always reads the file. After that, only every 100th call checks the file's modification time
 * against the one stored at the last load, and the file is parsed again only when that time
 * differs. A missing file is first written out with commented defaults and then loaded like any
 * other. Each value falls back to its default when absent or malformed, and numbers are clamped
 * into fixed ranges. The default text also carries keys under other prefixes that load here never
 * reads.
 */
package dev.belvania.sound;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 转向架声音的热更配置。参数文件：config/aero_wheel_extra.properties。
 * <p>
 * 改完保存后自动重新载入，无需重启。文件不存在时写出带注释的默认文件。
 * <p>
 * 可调项：
 * <ul>
 *   <li>volume     — 最大音量</li>
 *   <li>pitchMin/Max — 音调范围</li>
 *   <li>speedHalf  — 转速归一曲线的拐点</li>
 *   <li>smoothing  — 音调/音量平滑系数</li>
 *   <li>minRpm / stopDelayTicks — 声音开始/停止门槛</li>
 * </ul>
 */
public final class BogeySoundConfig {

    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");
    private static final String FILE_NAME = "aero_wheel_extra.properties";

    /** 总开关。false = 转向架完全不发出声音。 */
    public static boolean enabled = true;
    /** 最大音量。 */
    public static double volume = 0.10;
    /** 音调范围：越慢越接近 pitchMin，越快越接近 pitchMax。 */
    public static double pitchMin = 0.75;
    /**
     * load clamps pitchMin and pitchMax independently into 0.5 to 2.0, so nothing here keeps
     * pitchMin at or below pitchMax.
     */
    public static double pitchMax = 1.42;
    /** 转速归一曲线的拐点（轮子每 tick 转角，弧度）。 */
    public static double speedHalf = 0.5;
    /** 低于此转速（RPM）不出声。 */
    public static double minRpm = 32.0;
    /** 音调/音量的平滑系数（每 tick 逼近目标的比例）：越小越顺、越大越跟手。 */
    public static double smoothing = 0.2;
    /** 停转后再等多少 tick 才淡出停止（20 tick = 1 秒）。 */
    public static int stopDelayTicks = 20;
    /** 是否定期把观测到的转速范围打到日志（标定用），不需要时改 false。 */
    public static boolean debugSample = true;

    /**
     * Set true by the first successful load and also by any failure. Until then, every maybeReload
     * call goes to disk.
     */
    private static boolean loaded = false;
    /**
     * Never reset, so only the first failure in the whole run is logged, even if later reloads
     * fail for other reasons.
     */
    private static boolean loggedError = false;
    /**
     * Modification time in milliseconds as read at the last successful load. It stays -1 until
     * then.
     */
    private static long lastModified = -1L;
    /**
     * Counts calls only once loaded is true. Past Integer.MAX_VALUE it wraps negative, but a
     * remainder of zero still comes every 100 calls.
     */
    private static int calls = 0;

    /**
     * Holds static state only, so it is never instantiated.
     */
    private BogeySoundConfig() {}

    /** 载入后每 100 次调用才检查一次文件修改时间，避免频繁访问磁盘。 */
    public static void maybeReload() {
        try {
            // Because of the short-circuit, calls is not incremented before the first load.
            // Afterwards, with calls at 99, the increment gives 100, the remainder is 0, and the
            // file is checked; calls 101 through 199 return at once.
            if (loaded && (++calls % 100) != 0) return;
            // The path is resolved again on every check rather than cached.
            Path file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
            // If the file is deleted while the game runs, the next check writes it again, and the
            // fields are reset to the defaults written in that text.
            if (!Files.exists(file)) {
                writeDefaults(file);
                load(file);
                return;
            }
            long mtime = Files.getLastModifiedTime(file).toMillis();
            // An unchanged time means nothing to do. Any change, including a time set backwards,
            // counts as new.
            if (loaded && mtime == lastModified) return;
            load(file);
        } catch (Throwable t) {
            // 文件读不了时别让调用方崩掉——沿用当前值，只记一次错。
            loaded = true;
            // The catch also sets loaded, so after a failure the 100-call throttle still applies
            // instead of retrying on every call. lastModified is left as it was, so the next check
            // tries the file again.
            if (!loggedError) {
                loggedError = true;
                LOG.warn("[aero_wheel_extra] 读取转向架声音配置失败，沿用默认值", t);
            }
        }
    }

    private static void load(Path file) throws IOException {
        // The time is read before the file, so a save made while the file is being read is seen
        // as new at the next check.
        long mtime = Files.getLastModifiedTime(file).toMillis();
        // If opening or reading throws, no field has been assigned yet, so the previous values
        // stay intact and the exception reaches maybeReload's catch.
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            // Properties.load on a stream decodes ISO 8859-1. The default file is UTF-8, but its
            // non-ASCII text sits only in comment lines, which are skipped, and every key and
            // value there is ASCII.
            p.load(in);
        }
        // parseBoolean yields true only for "true" in any letter case. A typo such as "ture" turns
        // the sound off, while a missing key keeps it on.
        enabled = Boolean.parseBoolean(p.getProperty("bogeySound.enabled", "true").trim());
        // Examples: volume=5 gives 4.0, volume=-1 gives 0.0, and volume=abc falls back to 0.10.
        volume = clamp(parse(p, "bogeySound.volume", 0.10), 0.0, 4.0);
        pitchMin = clamp(parse(p, "bogeySound.pitchMin", 0.75), 0.5, 2.0);
        pitchMax = clamp(parse(p, "bogeySound.pitchMax", 1.42), 0.5, 2.0);
        // Only a lower bound applies here. For example, 0 or a negative value becomes 0.02, while
        // large values pass through unchanged.
        speedHalf = Math.max(0.02, parse(p, "bogeySound.speedHalf", 0.5));
        minRpm = clamp(parse(p, "bogeySound.minRpm", 32.0), 0.0, 2000.0);
        smoothing = clamp(parse(p, "bogeySound.smoothing", 0.2), 0.01, 1.0);
        // The value is parsed as a double, clamped, then truncated by the cast. For example, 25.9
        // gives 25 and -3 gives 0.
        stopDelayTicks = (int) clamp(parse(p, "bogeySound.stopDelayTicks", 20), 0, 200);
        debugSample = Boolean.parseBoolean(p.getProperty("bogeySound.debugSample", "true").trim());
        // The time captured before reading is stored only after every field is assigned, so an
        // edit saved during the read still differs at the next check.
        lastModified = mtime;
        loaded = true;
        // Logged on every successful load, which happens only when the modification time changes.
        LOG.info("[aero_wheel_extra] 转向架声音配置已载入：enabled=" + enabled
                + " volume=" + volume + " pitch=" + pitchMin + "~" + pitchMax
                + " speedHalf=" + speedHalf + " minRpm=" + minRpm
                + " smoothing=" + smoothing + " stopDelayTicks=" + stopDelayTicks);
    }

    /**
     * A missing key yields def's own string, which parses back to def. Any parse failure, such as
     * empty text or letters, also returns def. Surrounding spaces are trimmed first.
     */
    private static double parse(Properties p, String key, double def) {
        try {
            return Double.parseDouble(p.getProperty(key, Double.toString(def)).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Assumes min is at or below max. Values below min give min, values above max give max, and
     * anything else is returned as is.
     */
    private static double clamp(double v, double min, double max) {
        return v < min ? min : (v > max ? max : v);
    }

    /**
     * Only called when the file does not exist. It creates the config directory first so that
     * writing cannot fail on a missing parent.
     */
    private static void writeDefaults(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        // The bogeySound values in this text match both the field initializers and the fallbacks
        // in load. Keeping all three in step means a fresh file produces the same settings as no
        // file at all.
        String content = ""
            + "# aero_wheel_extra —— 悬架（转向架）运行声设置\n"
            + "# 改完保存后约 1 秒内自动生效，无需重启游戏。\n"
            + "\n"
            + "# 声音来源（v2.11.0 起）：原版矿车行进声 minecraft:entity.minecart.riding\n"
            + "# （此前用的是模拟铁道的转向架隆隆声 simurail:block.physics_bogey.rumble）\n"
            + "\n"
            + "# 总开关\n"
            + "bogeySound.enabled=true\n"
            + "\n"
            + "# 最大音量。实际音量 = volume * (0.35 + 0.65 * 速度归一值)，越大越响。默认 0.10\n"
            + "bogeySound.volume=0.10\n"
            + "\n"
            + "# 音调范围：越慢越接近 pitchMin，越快越接近 pitchMax（渐近、不会卡在上限）。默认 0.75 / 1.42\n"
            + "bogeySound.pitchMin=0.75\n"
            + "bogeySound.pitchMax=1.42\n"
            + "\n"
            + "# 速度映射拐点：轮子每 tick 转角（弧度）等于该值时，速度归一值 ≈ 0.5。\n"
            + "# 调小 → 更容易达到高音调；调大 → 音调变化更平缓。默认 0.50\n"
            + "bogeySound.speedHalf=0.50\n"
            + "\n"
            + "# 最低发声转速（RPM）。低于该转速不播放声音。默认 32\n"
            + "bogeySound.minRpm=32\n"
            + "\n"
            + "# 音调/音量的平滑系数（每 tick 逼近目标的比例）。越小变化越柔顺舒缓，\n"
            + "# 越大越跟手（0.3 以上会有明显抖动感）。默认 0.20\n"
            + "bogeySound.smoothing=0.20\n"
            + "\n"
            + "# 轮子停转后再等多少 tick 才淡出停止（20 tick = 1 秒）。默认 20\n"
            + "bogeySound.stopDelayTicks=20\n"
            + "\n"
            + "# 每 15 秒输出一条观测到的转速范围与对应音调/音量日志（用于标定，不需要可改 false）\n"
            + "bogeySound.debugSample=true\n"
            + "\n"
            + "\n"
            + "# ============ 轮子碾过地面的效果 ============\n"
            + "\n"
            + "# 总开关（关闭后既不发声也不转化方块）\n"
            + "rollingEffect.enabled=true\n"
            + "\n"
            + "# 是否播放「碾过方块」的微弱**脚步声**（用该方块自己的脚步声），以及音量。\n"
            + "# 0.15 = 原版玩家走路的脚步音量；嫌吵调 0.08，想更明显调 0.3\n"
            + "rollingEffect.soundEnabled=true\n"
            + "rollingEffect.soundVolume=0.15\n"
            + "\n"
            + "# 【载重门槛】单个结构的**每个轮子承载的质量**必须 ≥ 门槛，轮子才会压出车辙。\n"
            + "# 门槛有两种算法，「按轮径」优先：\n"
            + "#   · loadCapacityByRadius=true（默认）⇒ 门槛 = 该结构所有轮子的**平均承载能力**，\n"
            + "#     单个轮子承载能力 = loadCapacityAtHalfRadius + loadKpgPerRadius × (半径 - 0.5)。\n"
            + "#     默认 6 + 2 × (半径 - 0.5)：0.5 半径 → 6 kpg、0.75 → 6.5 kpg、1.0 → 7 kpg。\n"
            + "#     ⇒ 轮径越大越难压出车辙；一个载具装了多个不同轮径的轮子时取**平均**。\n"
            + "#   · 关闭它（或轮架上都没装轮胎）⇒ 回退到下面的固定值。\n"
            + "# 载重 = 结构物理质量 ÷ 轮子数量（轮子 = 装了轮胎的轮架）。普通方块 = 1.0，游戏内显示\n"
            + "# 成 1 kpg，可直接按游戏里看到的数字理解。碾过音效不受本项影响。\n"
            + "rollingEffect.loadCapacityByRadius=true\n"
            + "rollingEffect.loadCapacityAtHalfRadius=6.0\n"
            + "rollingEffect.loadKpgPerRadius=2.0\n"
            + "\n"
            + "# 【回退用的固定门槛】仅在关闭「按轮径」或没装轮胎时生效。填 0 或负数 = 不设门槛。\n"
            + "rollingEffect.minMassPerWheel=6.5\n"
            + "\n"
            + "# 同一轮架两次触发之间的最小间隔（tick），避免高速时糊成一片。默认 3\n"
            + "rollingEffect.minIntervalTicks=3\n"
            + "\n"
            + "# 【耕地半径例外】耕地只对半径大于该值的轮子不留下车轮印。默认 0.80\n"
            + "# 即：半径 ≤ 0.80 的轮子照常把耕地压成土径；\n"
            + "#     > 0.80（如 0.96875 标准胎、1.0 大齿轮）则不留下车轮印。\n"
            + "# 草方块 / 泥土 / 沙子不受此限制。\n"
            + "rollingEffect.farmlandMaxRadius=0.80\n"
            + "\n"
            + "# 草方块 / 泥土 / 耕地 → 土径 的概率（晴天）。默认 0.25\n"
            + "rollingEffect.dirtPathChance=0.25\n"
            + "\n"
            + "# 草方块 / 泥土 / 耕地 → 土径 的概率（下雨时，更容易压出印子）。默认 0.75\n"
            + "rollingEffect.dirtPathChanceRain=0.75\n"
            + "\n"
            + "# 沙子 → 砂岩 的概率（红沙若开启同用此值，不受下雨影响）。默认 0.125\n"
            + "rollingEffect.sandstoneChance=0.125\n"
            + "\n"
            + "# 是否把「红沙 → 红砂岩」也纳入转化（共用上面的砂岩概率）。默认 true\n"
            + "rollingEffect.convertRedSand=true\n"
            + "\n"
            + "# 【地势台阶(Terrain Slabs) 兼容】装了该 mod 时地表是半砖，开启后踩到土壤半砖\n"
            + "# 也会留痕（草半砖→土径半砖、沙半砖→砂岩半砖），并沿用 type/waterlogged 等属性；\n"
            + "# 未装该 mod 时此开关无任何副作用。默认 true\n"
            + "rollingEffect.compatTerrainSlabs=true\n"
            + "\n"
            + "# 车轮印会不会被雨冲掉：下雨时累计淋雨满 rainRevertTicks（tick，20=1秒）就冲掉。\n"
            + "# 有顶棚、淋不到雨的地方不会被冲掉。默认 true / 200（10 秒）\n"
            + "# 注：这个值同时是车辙方块自身雨冲刷检查的间隔，改了它「重进游戏后」的冲刷速度也跟着变。\n"
            + "rollingEffect.rainRevertEnabled=true\n"
            + "rollingEffect.rainRevertTicks=200\n"
            + "\n"
            + "# 车轮印被雨冲刷掉之后变成什么：true = 泥土(dirt)（默认，只作用于土径类车辙）；\n"
            + "# false = 恢复成被压之前原来的方块（旧行为）。\n"
            + "rollingEffect.rainRevertToDirt=true\n"
            + "\n"
            + "# 沙地的车辙会不会被雨冲掉：false（默认）= **沙/红沙压出的砂岩车辙永久保留、不会消失**；\n"
            + "# true = 也会被雨冲回沙子（旧行为）。只影响砂岩类车辙。\n"
            + "rollingEffect.rainRevertSand=false\n"
            + "\n"
            + "# 车轮印冲刷动画：客户端按进度渲染半透明泥土。默认 true\n"
            + "rollingEffect.overlayAnimation=true\n"
            + "\n"
            + "# 【性能】服务端车轮印扫描节流（tick）：每 N tick 遍历一次记录，淋雨计数一次补 N，\n"
            + "# 所以总冲刷时长不变、遍历开销降到 1/N。车辙很多时可调大到 4~10。默认 2\n"
            + "rollingEffect.revertScanIntervalTicks=2\n"
            + "\n"
            + "# 【性能】冲刷进度同步给客户端的间隔（tick）。默认 10；设 0 即不同步（无动画）\n"
            + "rollingEffect.syncIntervalTicks=10\n"
            + "\n"
            + "# 【雨天抓地力】仅对「淋得到雨的那个接触方块」生效：轮子当前压着的方块若确实在被雨淋\n"
            + "# （会检查天空可见度与群系降水），才把它的摩擦系数**乘以**下面的倍率；\n"
            + "# 有顶棚、桥下、群系不下雨的地方摩擦不变 ⇒ 不会「整个世界所有地面一起变滑」。\n"
            + "# 1.0 = 不干预；0.75 = 抓地力降 25%（轻微）；0.40（默认）= 明显打滑；0.25 ≈ 接近冰面。\n"
            + "# 参考：普通地面 1.00、泥 0.33、冰面 0.10（这是「实际生效摩擦系数」，本 mod 会自动\n"
            + "# 做换算，保证 0.4 倍就是真的 40%，不会被游戏内部的系数抬升吃掉）。\n"
            + "rollingEffect.rainGripMultiplier=0.40\n"
            + "\n"
            + "\n"
            + "# ============ 轮子转向角限制（按航速） ============\n"
            + "\n"
            + "# 转向角 = 悬架收到**侧向红石强度**时轮子的偏转角（原版满信号 = ±30°）。\n"
            + "# 航速越高，允许的最大转角越小，开起来不至于高速急打方向。\n"
            + "steerLimit.enabled=true\n"
            + "\n"
            + "# clamp（默认）= 只限制：转角不超过表中值（注意原生满信号只有 30°，所以表里 >30° 的段\n"
            + "#                本来也够不到，等于低速不受限）；\n"
            + "# scale        = 按比例缩放整条转向曲线，使**满信号转角恰好等于表中值**\n"
            + "#                （低速段会放大到 45°，比原版转得更狠）。\n"
            + "steerLimit.mode=clamp\n"
            + "\n"
            + "# scale 模式的基准：原版满信号最大转角（度）。反编译 offroad 得 -信号/15 × 45° × 2/3 = 30°\n"
            + "steerLimit.nativeMaxAngle=30\n"
            + "\n"
            + "# 【限制强度】只缩放**压制的幅度**，不改变表的形状：\n"
            + "#     实际上限 = 原生角(30°) + (表中值 - 30°) x 本值\n"
            + "#   默认 1.0 = 完全按表中值；0.5 = 压制量减半；0 = 不限制。平时不用动。\n"
            + "steerLimit.strength=1.0\n"
            + "\n"
            + "# 【只要「底部」有红石输入就取消转向角限制】默认 true。底部 = 悬架正下方那一格 + 悬架底面：\n"
            + "#   ① 下方方块朝上输出红石（红石块 / 红石火把 / 拉杆 / 朝上的中继器比较器）\n"
            + "#   ② 下方那一格本身就是带电的红石线\n"
            + "#   ③ 线控（Drive By Wire）的线接在「悬架底面」或「下方那一格顶面」\n"
            + "# （不认「下方那一格被充能」—— 车里的红石线从它旁边经过会被误判成有输入）\n"
            + "steerLimit.bottomRedstoneOverride=true\n"
            + "\n"
            + "# 【线控的线网信号是否也算「底部通入」】默认 true。\n"
            + "# 线网值会做**活性校验**：world 通道（红石驱动的线）用当前真实红石实时重算；\n"
            + "# 遥控器按键查它在册的超时表，一松开就立刻按 0，还在册的按脉冲处理（见下一项）。\n"
            + "steerLimit.bottomRedstoneIncludeWire=true\n"
            + "\n"
            + "# 【线网脉冲最长持续时间（tick）】默认 100（5 秒）。\n"
            + "# 只作用于无法用真实红石实时验证的线网信号（遥控器按键等）：一次通入最多让转向角\n"
            + "# 豁免这么久，值再变化就重新计时。真实红石与 world 通道的线不受影响。\n"
            + "# 它的作用是保证「通入一次就永远取消限制」在任何情况下都不会发生。\n"
            + "steerLimit.wireLeaseTicks=100\n"
            + "\n"
            + "# 【航速(格/秒):最大转角(度)】表，逗号分隔；点之间**线性插值**，\n"
            + "# 第一个点之前恒定（0~5 恒 45°）、超过最后一个点保持不变。默认即你给的原始曲线。\n"
            + "steerLimit.angleTable=5:45,10:22.5,15:15,20:11.25,25:9,30:7.5,35:6.4,40:5.6,45:5,50:4.5\n"
            + "\n"
            + "# 【强行放置：无视物理结构（Sable 子世界）的碰撞判定】默认 true。\n"
            + "#   Sable 会拒绝「要放置的方块与别的物理结构相交」的放置 ⇒ 站在船上 / 贴着另一艘船时\n"
            + "#   方块放不下去。开启后：只要原版本身允许（点击的方块可替换、或往相邻面放），就不再被\n"
            + "#   那条结构相交判定拦下。没装 Sable 时是空操作；想恢复原样设 false。\n"
            + "place.forceOnStructure=true\n";
        // Written as UTF-8 so the non-ASCII comment lines are stored intact. Writing creates the
        // file, or replaces it if it appeared meanwhile.
        Files.writeString(file, content, StandardCharsets.UTF_8);
    }
}
