/*
 * Reads a redstone level for one block face, adding readings from the Drive By Wire wire network
 * through reflection only, so the game runs with or without that mod. `at` takes the larger of the
 * vanilla signal and the mod's compat reading. `live` goes through each input of the wire node on
 * that face. It trusts world-channel sources only by their current block output, and key channels
 * only when a controller timeout table or a linked typewriter confirms the key is held. Inputs it
 * cannot judge count only inside a short window, stored per face in `LEASE`. Every reflective
 * handle is looked up once on first use, and a failed lookup leaves it null, which sends callers
 * down the vanilla-only or "can't tell" paths.
 */
package dev.belvania.world;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Drive By Wire 线网信号的反射封装（避免对 DbW 的编译期依赖；未装则只看原版红石）。
 *
 * <p>{@link #at} 取原版信号与 DbW 兼容接口读数的最大值；{@link #live} 进一步读线网节点的各路输入，
 * 区分真实红石、控制器/打字机按键与判不了的来源，后者只在限时窗口内算数。
 */
public final class WireSignal {

    /**
     * Used only for the one-time detection message in `resolve` and for the detail lines written
     * by `logDetail`.
     */
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    /**
     * Fully qualified names that are looked up with `Class.forName`; if any class is missing, the
     * matching resolver reports failure instead of throwing.
     */
    private static final String COMPAT_CLASS = "edn.stratodonut.drivebywire.compat.WireRedstoneCompat";
    private static final String COMPAT_METHOD = "getSignalIncludingReverseWire";
    private static final String MGR_CLASS = "edn.stratodonut.drivebywire.wire.WireNetworkManager";
    private static final String NODE_CLASS = "edn.stratodonut.drivebywire.wire.graph.WireNetworkNode";
    private static final String FACE_CLASS = "edn.stratodonut.drivebywire.util.BlockFace";
    private static final String INPUT_KEY_CLASS = "edn.stratodonut.drivebywire.wire.graph.WireNetworkNode$InputKey";
    /**
     * Inputs on this channel are not trusted by their stored value; `probe` and `describe` re-read
     * the source block's real output through `worldTruth`.
     */
    private static final String WORLD_CHANNEL = "world";
    /**
     * `logDetail` counts lines but does not check this cap itself, so the limit holds only when
     * callers check `canLog` first.
     */
    private static final int LOG_MAX = 200;
    /**
     * Used only by `resolveTypewriter`; if either class is absent, typewriter detection stays off
     * and key channels the controllers don't recognise stay undetermined.
     */
    private static final String TW_CHANNELS_CLASS = "org.sparklezfish.drivebywire.typewriter.TypewriterChannels";
    private static final String TW_BE_CLASS = "dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity";

    /**
     * Set before the lookup is tried, so a failed lookup is never retried and `methodAt` stays
     * null for the rest of the run.
     */
    private static boolean resolved = false;
    private static Method methodAt = null; // null = 未检测到 DbW 兼容类（或线接口）
    /**
     * One-shot flag for `resolveLive`; afterwards a null `fieldNodes` tells the caller the node
     * details cannot be read.
     */
    private static boolean liveResolved = false;

    private WireSignal() {
    }

    /** 是否启用了 Drive By Wire 线信号接口（{@link #at} 是否比原版多看一个来源）。 */
    public static boolean available() {
        // The first call also runs the lookup and writes the detection log line.
        return resolve() != null;
    }

    /**
     * 返回 {@code max(原版信号, DbW 线网读数)}。
     */
    public static int at(final Level level, final BlockPos pos, final Direction direction) {
        // Stays 0 if reading the vanilla signal throws, so the wire reading alone can still decide
        // the result.
        int base = 0;
        try {
            base = level.getSignal(pos, direction);
        } catch (final Throwable ignored) {
            // 任何读取异常一律不改变原版结果
        }
        // The lookup runs once; later calls get the cached method or null.
        final Method method = resolve();
        if (method == null) {
            return base;
        }
        try {
            // `resolve` keeps only a static method, so a null receiver is correct here.
            final Object result = method.invoke(null, level, pos, direction);
            // A non-Integer result is ignored; otherwise the larger value wins, e.g. vanilla 3
            // with wire 12 gives 12, and wire 0 gives 3.
            if (result instanceof Integer) {
                final int wire = (Integer) result;
                if (wire > base) {
                    base = wire;
                }
            }
        } catch (final Throwable ignored) {
            // 反射异常一律不改变原版结果
        }
        return base;
    }

    // ---- 精确探测 ----

    /**
     * 按线网节点明细判定：原版/world 真实信号或确认按住的按键直接返回；判不了的按键输入只在尾帧窗口内算数；
     * 读不到明细时退回 {@link #at}，高出原版的部分同样限时。
     */
    public static int live(final Level level, final BlockPos underPos, final Direction scanDir, final long holdTicks) {
        // The block's own vanilla output at underPos for scanDir; it always counts, whatever the
        // wire node holds.
        final int real = vanillaReal(level, underPos, scanDir);
        int trueSignal = 0;
        int held = 0;
        int unknown = 0;
        boolean inspected = false;
        if (resolveLive()) {
            try {
                if (isInspectable(level)) {
                    // The arrays are filled with running maxima: each slot keeps the highest value
                    // either probe finds.
                    final int[] out = new int[5]; // [0]=真实信号, [1]=确认按住, [2]=判不了, [3]=节点存在
                    // Reads the node on the neighbouring block's face that points back, then the
                    // node on this block's own face, so a wire attached on either side of the
                    // boundary is seen.
                    probe(level, underPos.relative(scanDir), scanDir.getOpposite(), out);
                    probe(level, underPos, scanDir, out);
                    // Once the node table can be read, the decision rests on it even if neither
                    // face has a node; the `at` fallback is then not used.
                    inspected = true;
                    trueSignal = out[0];
                    held = out[1];
                    unknown = out[2];
                }
            } catch (final Throwable t) {
                inspected = false;
            }
        }
        // The key is computed on every path so that each path can clear or update this face's
        // lease.
        final long key = leaseKey(level, underPos, scanDir);
        if (inspected) {
            // A confirmed signal wins and removes the lease, so a later undetermined reading opens
            // a fresh window instead of reusing an old deadline.
            final int best = Math.max(real, Math.max(trueSignal, held));
            if (best > 0) {
                LEASE.remove(key);
                return best;
            }
            // Only undetermined key inputs are left, e.g. unknown 9 with holdTicks 4 returns 9 for
            // 200 ms after the value first appears, then 0.
            if (unknown > 0) {
                return lease(key, unknown, holdTicks);
            }
            LEASE.remove(key);
            return 0;
        }
        // This path runs when node details cannot be read. `at` already includes the vanilla
        // signal, and a value above `vanilla` can only come from the wire, so only that case is
        // time-limited.
        final int combined = at(level, underPos, scanDir);
        // Combines the block's own output with the level's signal into that side.
        final int vanilla = Math.max(real, level.getSignal(underPos, scanDir));
        if (combined > vanilla) {
            return lease(key, combined, holdTicks);
        }
        LEASE.remove(key);
        return vanilla;
    }

    /** 当前世界能否反射读到 DbW 线网节点表。 */
    private static boolean isInspectable(final Level level) {
        try {
            // Called only after `resolveLive` succeeded, so the manager and field handles are set
            // here.
            final Object manager = methodGetManager.invoke(null, level);
            return manager != null && fieldNodes.get(manager) instanceof Map;
        } catch (final Throwable t) {
            return false;
        }
    }

    private static long leaseKey(final Level level, final BlockPos underPos, final Direction scanDir) {
        // Packs position and scan side into one lease key; adding the ordinal (0–5) after
        // multiplying by 31 keeps the six sides of one block apart. The dimension hash, shifted by
        // 17 bits, usually gives the same position in another dimension a lease of its own.
        return (underPos.asLong() * 31L + scanDir.ordinal()) ^ ((long) level.dimension().location().hashCode() << 17);
    }

    /** 读数变化时重开尾帧窗口；窗口内返回读数，过期后返回 0。 */
    private static int lease(final long key, final int reading, final long holdTicks) {
        // Uses wall-clock milliseconds, so holdTicks is converted at the nominal 50 ms per tick
        // instead of counting game ticks.
        final long nowMs = System.currentTimeMillis();
        // For example, holdTicks 0 or a negative value gives 50 ms, and holdTicks 10 gives 500 ms.
        final long ttl = Math.max(50L, holdTicks * 50L); // 每 tick 50ms，至少 50ms
        long[] e = LEASE.get(key);
        if (e == null) {
            e = new long[]{Long.MIN_VALUE, 0L}; // [上次读数, 窗口截止毫秒]（Long.MIN_VALUE=未记录）
            LEASE.put(key, e);
        }
        // The window reopens only when the reading changes. For example, 7 first seen at t=0 with
        // a 200 ms ttl returns 7 until t=200, then 0 while it stays 7; a change to 8 reopens the
        // window.
        if (e[0] != reading) {
            e[0] = reading;
            e[1] = nowMs + ttl;
        }
        // The deadline is inclusive.
        return nowMs <= e[1] ? reading : 0;
    }

    /**
     * 收集某面节点的上游输入：world 通道取源方块真实信号填 out[0]；控制器/打字机确认按住的填 out[1]；
     * 判不了的按键输入填 out[2]；节点存在则 out[3]=1。
     */
    private static void probe(final Level level, final BlockPos underPos, final Direction scanDir, final int[] out) {
        try {
            // Exceptions are swallowed here, so an input that fails partway leaves `out` with
            // whatever earlier inputs already set.
            final Object manager = methodGetManager.invoke(null, level);
            if (manager == null) return;
            // Builds the same face value that keys the manager's node map.
            final Object face = methodFaceOf.invoke(null, underPos, scanDir);
            final Object nodes = fieldNodes.get(manager);
            if (!(nodes instanceof Map)) return;
            final Object node = ((Map<?, ?>) nodes).get(face);
            if (node == null) return;
            // Set as soon as the node exists, even if it has no usable inputs.
            out[3] = 1;
            final Object inputs = fieldInputs.get(node);
            if (!(inputs instanceof Map)) return;
            for (final Map.Entry<?, ?> e : ((Map<?, ?>) inputs).entrySet()) {
                final Object key = e.getKey();
                final Object value = e.getValue();
                // Skips null keys, non-Integer values and readings of zero or below, so only
                // active inputs are classified.
                if (key == null || !(value instanceof Integer)) continue;
                final int reading = (Integer) value;
                if (reading <= 0) continue;
                final Object srcPosLong = methodSourcePos.invoke(key);
                final Object channel = methodChannel.invoke(key);
                if (!(srcPosLong instanceof Long) || !(channel instanceof String)) continue;
                final long srcLong = (Long) srcPosLong;
                final String ch = (String) channel;
                // The stored reading is ignored here; if the source block is now off, this input
                // adds 0.
                if (WORLD_CHANNEL.equals(ch)) {
                    final int t = worldTruth(level, BlockPos.of(srcLong));
                    if (t > out[0]) out[0] = t;
                } else {
                    // 按键通道：先查控制器超时表
                    final Boolean ctrl = controllerHeld(level, srcLong, ch);
                    if (ctrl != null) {
                        if (ctrl && reading > out[1]) {
                            out[1] = reading;
                        }
                        continue;
                    }
                    // 不在控制器表里 —— 试打字机
                    final Boolean typed = typewriterHeld(level, srcLong, ch);
                    // The channel is neither a recognised controller channel nor a typewriter
                    // channel, or the typewriter state could not be read.
                    if (typed == null) {
                        // 判不了：单独记下，调用侧按尾帧窗口处理
                        if (reading > out[2]) out[2] = reading;
                        continue;
                    }
                    // A typewriter false, like a controller false, drops the reading.
                    if (typed && reading > out[1]) out[1] = reading; // 打字机按住 == 控制器按住
                }
            }
        } catch (final Throwable ignored) {
        }
    }

    /** 源方块的真实红石输出：信号源取其六面最大输出，否则取邻格对它的最大原版输出。 */
    private static int worldTruth(final Level level, final BlockPos underPos) {
        try {
            final BlockState state = level.getBlockState(underPos);
            // A signal source is judged by its strongest output over all six directions.
            if (state.isSignalSource()) {
                int best = 0;
                for (final Direction d : Direction.values()) {
                    final int s = state.getSignal(level, underPos, d);
                    if (s > best) best = s;
                }
                return best;
            }
            // A non-source block, such as a powered block, is judged by the strongest vanilla
            // signal its neighbours send into it.
            return vanillaBest(level, underPos);
        } catch (final Throwable ignored) {
            return 0;
        }
    }

    /** 该位置方块朝给定方向的原版红石输出。 */
    public static int vanillaReal(final Level level, final BlockPos underPos, final Direction scanDir) {
        try {
            // Asks the state at underPos itself for its output toward scanDir; this does not
            // include signals coming from neighbours.
            return level.getBlockState(underPos).getSignal(level, underPos, scanDir);
        } catch (final Throwable ignored) {
            return 0;
        }
    }

    /** 六个邻格对该位置的最大原版输出（满 15 提前返回）。 */
    public static int vanillaBest(final Level level, final BlockPos underPos) {
        try {
            int best = 0;
            for (final Direction d : Direction.values()) {
                // Asks each neighbour for its output toward direction d. Stops at 15, since no
                // signal can be higher.
                final int s = vanillaReal(level, underPos.relative(d), d);
                if (s >= 15) return 15;
                if (s > best) best = s;
            }
            return best;
        } catch (final Throwable ignored) {
            return 0;
        }
    }

    /**
     * 查控制器通道在 handler 超时表里是否存活（命中 = 按键仍被遥控器占用）。
     * 依次查询各 handler，通道命中即按该表判定。handler 未装 / 字段不对 / 通道不认识 → null。
     */
    private static Boolean controllerHeld(final Level level, final long sourcePos, final String channel) {
        // Order matters: the first handler that resolves and knows the channel decides, and button
        // channels are checked before axis channels.
        for (final ControllerHandler h : HANDLERS) {
            if (!h.resolve()) continue;
            int i = indexOf(h.buttons, channel);
            if (i >= 0) {
                // The position in the channel array is the integer matched against the second
                // element of the timeout keys.
                return h.hasTimeout(level, h.fButtonMap, sourcePos, i);
            }
            if (h.axes != null) {
                i = indexOf(h.axes, channel);
                if (i >= 0) {
                    return h.hasTimeout(level, h.fAxisMap, sourcePos, i);
                }
            }
        }
        return null;
    }

    /** ControllerWireServerHandler 的反射封装：按钮通道表与超时表，及可选的轴通道表与超时表。 */
    private static final class ControllerHandler {
        /**
         * Names of static fields on the handler class; the two axis names are null for a handler
         * that has no axes.
         */
        private final String className;
        private final String buttonChannelsField;
        private final String buttonMapField;
        private final String axisChannelsField;
        private final String axisMapField;
        /**
         * One-shot flag; after it is set, a null `buttons` means the handler is unusable.
         */
        private boolean resolved = false;
        private Class<?> cls;
        /**
         * The `get(LevelAccessor)` method of the button map's type; `hasTimeout` also uses it on
         * the axis map.
         */
        private Method methodGet;
        private Field fButtonMap;
        private Field fAxisMap;
        private Field fButtons;
        private Field fAxes;
        private String[] buttons;
        private String[] axes;

        ControllerHandler(final String className,
                           final String buttonChannelsField, final String buttonMapField,
                           final String axisChannelsField, final String axisMapField) {
            this.className = className;
            this.buttonChannelsField = buttonChannelsField;
            this.buttonMapField = buttonMapField;
            this.axisChannelsField = axisChannelsField;
            this.axisMapField = axisMapField;
        }

        boolean resolve() {
            // Later calls return the cached outcome without touching reflection again.
            if (resolved) return buttons != null;
            resolved = true;
            try {
                cls = Class.forName(className);
                fButtons = cls.getDeclaredField(buttonChannelsField);
                fButtons.setAccessible(true);
                // Static field, so it is read with a null receiver.
                buttons = (String[]) fButtons.get(null);
                fButtonMap = cls.getDeclaredField(buttonMapField);
                fButtonMap.setAccessible(true);
                // Resolved from the field's declared type, giving the per-level table that
                // `hasTimeout` reads.
                methodGet = fButtonMap.getType().getMethod("get", LevelAccessor.class);
                if (axisChannelsField != null) {
                    fAxes = cls.getDeclaredField(axisChannelsField);
                    fAxes.setAccessible(true);
                    axes = (String[]) fAxes.get(null);
                    fAxisMap = cls.getDeclaredField(axisMapField);
                    fAxisMap.setAccessible(true);
                }
            } catch (final Throwable ignored) {
                // Any failure, including one in the axis lookups after the buttons were read,
                // disables the whole handler.
                buttons = null;
            }
            return buttons != null;
        }

        /** 超时表里有 (源坐标, 通道序号) 即视为仍按着；读取失败返回 null。 */
        final Boolean hasTimeout(final Level level, final Field mapField, final long sourcePos, final int channelIndex) {
            try {
                // Static field, read with a null receiver.
                final Object backing = mapField.get(null);
                final Object active = methodGet.invoke(backing, level);
                // A non-Map result counts as released, not unknown.
                if (!(active instanceof Map)) return false;
                for (final Object k : ((Map<?, ?>) active).keySet()) {
                    if (k == null) continue;
                    // Each key is read reflectively through `getFirst`/`getSecond`, and the
                    // position is compared through `asLong` against the packed source position.
                    final Object f = k.getClass().getMethod("getFirst").invoke(k);
                    final Object s = k.getClass().getMethod("getSecond").invoke(k);
                    if (f instanceof BlockPos && s instanceof Integer
                            && ((BlockPos) f).asLong() == sourcePos && ((Integer) s) == channelIndex) return true;
                }
                return false;
            } catch (final Throwable ignored) {
                // A null result makes `controllerHeld` return null, so `probe` goes on to try the
                // typewriter for this channel.
                return null;
            }
        }
    }

    // ---- 打字机识别（LinkedTypewriterBlockEntity）----
    // typewriterHeld：true=按住（在用、已激活且按键表含本通道）；false=松开；null=解析不了/非打字机通道。
    private static boolean twResolved = false;
    /**
     * Handles filled by `resolveTypewriter`; `twCodeToChannel` maps key codes to channel names and
     * is checked against the pressed-key list.
     */
    private static Method twIsValid = null;
    private static Method twIsInUse = null;
    private static Method twPressedKeys = null;
    private static Field twPowered = null; // 方块实体的 powered 字段
    private static Class<?> twBeClass = null;
    private static Map<?, ?> twCodeToChannel = null;
    /** 最近一次 {@link #typewriterHeld} 给出的判定依据（成败/拿不到明细的原因），供「看线」说明给真人。 */
    private static volatile String lastTypewriterNote = null;

    private static Boolean typewriterHeld(final Level level, final long sourcePos, final String channel) {
        // Without the typewriter classes, every key channel that gets here stays undetermined.
        if (!resolveTypewriter()) return null;
        try {
            // False from `isValid` is turned into null, so `probe` records the reading as
            // undetermined.
            if (!(Boolean) twIsValid.invoke(null, channel)) return null; // 非打字机通道
            // 优先用 TypewriterKeyObserver 的实时判定；null=不可用，走下面的反射读取。
            lastTypewriterNote = TypewriterKeyObserver.describe(channel);
            // A non-null answer from the observer is used as-is, and the block entity is not read.
            final Boolean obs = TypewriterKeyObserver.held(channel);
            if (obs != null) return obs;
            final BlockEntity be = level.getBlockEntity(BlockPos.of(sourcePos));
            // The block at the source position is missing or is another kind of block entity.
            if (be == null || !twBeClass.isInstance(be)) {
                lastTypewriterNote = "找不到打字机方块实体";
                return null;
            }
            // 未激活时按键不会投递 → 视为已松开
            if (twPowered != null && !twPowered.getBoolean(be)) {
                lastTypewriterNote = "打字机未激活(powered=false) ⇒ 按键事件不被投递，滞留值按已松开处理";
                return false;
            }
            // Checked after `powered`, so an unpowered typewriter reads as released whoever is
            // using it.
            if (!(Boolean) twIsInUse.invoke(be)) {
                lastTypewriterNote = "没人在用（inUse=false）⇒ 视为已松开";
                return false;
            }
            final Object pressed = twPressedKeys.invoke(be);
            // A missing or empty key list gives null, and `live` then handles it with the lease
            // window.
            if (!(pressed instanceof List<?>) || ((List<?>) pressed).isEmpty()) {
                // 读不到按键表或表为空：判不了，交给调用侧按脉冲兜底
                lastTypewriterNote = "在用+激活但按键表为空 ⇒ 判不了（按脉冲兜底）";
                return null;
            }
            final List<?> keys = (List<?>) pressed;
            for (final Object k : keys) {
                // 键码映射到本通道 → 仍按着
                if (k instanceof Integer && channel.equals(twCodeToChannel.get(k))) {
                    lastTypewriterNote = "在用+激活，按键表含本通道 " + keys + " ⇒ 还按着";
                    return true;
                }
            }
            lastTypewriterNote = "在用+激活，但按键表 " + keys + " 不含本通道 ⇒ 已松开";
            return false;
        } catch (final Throwable t) {
            // Null sends the input down the undetermined path in `probe`.
            lastTypewriterNote = "读取失败 " + t.getClass().getSimpleName();
            return null;
        }
    }

    private static boolean resolveTypewriter() {
        // Later calls return the cached outcome.
        if (twResolved) return twIsValid != null;
        twResolved = true;
        try {
            final Class<?> ch = Class.forName(TW_CHANNELS_CLASS);
            // Looked up first; its being null is the single failure marker for the whole
            // typewriter lookup.
            twIsValid = ch.getMethod("isValid", String.class);
            // CODE_MAP 用 getDeclaredField + setAccessible 读取
            final Field fCodeMap = ch.getDeclaredField("CODE_MAP");
            fCodeMap.setAccessible(true);
            final Object cm = fCodeMap.get(null);
            // Left null if `CODE_MAP` is not a Map.
            if (cm instanceof Map<?, ?>) twCodeToChannel = (Map<?, ?>) cm;
            twBeClass = Class.forName(TW_BE_CLASS);
            twIsInUse = twBeClass.getMethod("isInUse");
            twPressedKeys = twBeClass.getMethod("getPressedKeys");
            // `getField` finds only public fields, unlike the `getDeclaredField` lookups used
            // elsewhere.
            final Field fp = twBeClass.getField("powered");
            fp.setAccessible(true);
            twPowered = fp;
        } catch (final Throwable t) {
            // Any failure turns typewriter detection off as a whole, even if some handles were
            // already set.
            twIsValid = null;
        }
        return twIsValid != null;
    }

    private static int indexOf(final String[] arr, final String needle) {
        // A null array, such as an absent axis table, or a null channel name means not found.
        if (arr == null || needle == null) return -1;
        for (int i = 0; i < arr.length; i++) if (needle.equals(arr[i])) return i;
        return -1;
    }

    /**
     * 线明细人话（供「看线」打印）：列出该面节点每路上游的源方块坐标、通道、瞬时读数与当前判定。
     */
    public static String describe(final Level level, final BlockPos underPos, final Direction scanDir) {
        // Walks the same node and inputs as `probe`, but lists every input, including zero and
        // non-Integer readings, which show as 0.
        if (!resolveLive()) return "（无法读取线网明细）";
        try {
            final Object manager = methodGetManager.invoke(null, level);
            if (manager == null) return "（无线网管理器）";
            final Object nodes = fieldNodes.get(manager);
            if (!(nodes instanceof Map)) return "（无线网节点）";
            final Object face = methodFaceOf.invoke(null, underPos, scanDir);
            final Object node = ((Map<?, ?>) nodes).get(face);
            if (node == null) return "（该面无节点）";
            final Object inputs = fieldInputs.get(node);
            if (!(inputs instanceof Map)) return "（无输入）";
            final StringBuilder sb = new StringBuilder();
            for (final Map.Entry<?, ?> e : ((Map<?, ?>) inputs).entrySet()) {
                final Object key = e.getKey();
                final Object value = e.getValue();
                if (key == null) continue;
                final Object srcPosLong = methodSourcePos.invoke(key);
                final Object channel = methodChannel.invoke(key);
                if (!(srcPosLong instanceof Long) || !(channel instanceof String)) continue;
                final long srcLong = (Long) srcPosLong;
                final String ch = (String) channel;
                // Readings are shown without the `reading <= 0` filter that `probe` applies.
                final int reading = (value instanceof Integer) ? (Integer) value : 0;
                sb.append("{src=").append(BlockPos.of(srcLong).toShortString())
                  .append(" ch=").append(ch)
                  .append(" v=").append(reading).append(" → ");
                if (WORLD_CHANNEL.equals(ch)) {
                    sb.append("真值").append(worldTruth(level, BlockPos.of(srcLong)));
                } else {
                    final Boolean ctrl = controllerHeld(level, srcLong, ch);
                    if (ctrl != null) {
                        sb.append(ctrl ? "遥控器在册(还按着)" : "遥控器已松开/滞留");
                    } else {
                        // Cleared so that a note left by an earlier input is not shown for this
                        // one.
                        lastTypewriterNote = null;
                        final Boolean tw = typewriterHeld(level, srcLong, ch);
                        // The typewriter note is shown beside each result so the reason for the
                        // verdict is visible.
                        sb.append(tw == null ? "未知通道"
                                + (lastTypewriterNote == null ? "" : "（打字机：" + lastTypewriterNote + "）")
                                : (tw ? "打字机还按着" : "打字机已松开/滞留") + "（" + lastTypewriterNote + "）");
                    }
                }
                sb.append("} ");
            }
            // Trim removes the trailing space after the last entry.
            return sb.length() == 0 ? "（空）" : sb.toString().trim();
        } catch (final Throwable t) {
            return "（明细读取失败：" + t.getClass().getSimpleName() + "）";
        }
    }

    /** 已打印的线网明细条数（上限 {@link #LOG_MAX}）。 */
    private static int logCount = 0;
    /** 是否还能打明细。 */
    public static boolean canLog() {
        // True until `logDetail` has been called `LOG_MAX` times.
        return logCount < LOG_MAX;
    }
    /** 打一条 DbW 线网明细。 */
    public static void logDetail(final String line) { logCount++; LOG.info("[aero_wheel_extra:DIAG][服务端] 线网明细：{}", line); }

    private static Method resolve() {
        // Returns the cached handle without retrying.
        if (resolved) {
            return methodAt;
        }
        resolved = true;
        try {
            final Class<?> compat = Class.forName(COMPAT_CLASS);
            final Method m = compat.getMethod(COMPAT_METHOD, Level.class, BlockPos.class, Direction.class);
            // Only a static method with the expected (Level, BlockPos, Direction) signature is
            // accepted; otherwise `methodAt` stays null and `at` returns vanilla only.
            if (Modifier.isStatic(m.getModifiers())) {
                m.setAccessible(true);
                methodAt = m;
            }
        } catch (final Throwable ignored) {
            methodAt = null;
        }
        // Written once per run, on the first lookup, whether detection succeeded or not.
        LOG.info("[aero_wheel_extra:DIAG] 线控兼容（Drive By Wire）{} ⇒ 底部红石判定{}线网信号",
                (methodAt == null ? "未检测到" : "已检测到"),
                (methodAt == null ? "不含" : "包含"));
        return methodAt;
    }

    private static boolean resolveLive() {
        if (liveResolved) {
            // Returns the cached outcome; `fieldNodes` stands for the whole set of handles.
            return fieldNodes != null;
        }
        liveResolved = true;
        try {
            // All six handles must resolve, since `probe`, `isInspectable` and `describe` each use
            // them without null checks.
            final Class<?> manager = Class.forName(MGR_CLASS);
            methodGetManager = manager.getMethod("get", Level.class);
            fieldNodes = manager.getDeclaredField("nodes");
            fieldNodes.setAccessible(true);
            methodFaceOf = Class.forName(FACE_CLASS).getMethod("of", BlockPos.class, Direction.class);
            fieldInputs = Class.forName(NODE_CLASS).getDeclaredField("inputs");
            fieldInputs.setAccessible(true);
            final Class<?> inputKey = Class.forName(INPUT_KEY_CLASS);
            methodSourcePos = inputKey.getMethod("sourcePos");
            methodChannel = inputKey.getMethod("channel");
        } catch (final Throwable ignored) {
            // Every handle is reset so that a partial lookup is never used.
            methodGetManager = null;
            fieldNodes = null;
            methodFaceOf = null;
            fieldInputs = null;
            methodSourcePos = null;
            methodChannel = null;
        }
        return fieldNodes != null;
    }

    /**
     * Written only by `resolveLive`, and non-null only after it has succeeded.
     */
    private static Method methodGetManager = null;
    private static Field fieldNodes = null;
    private static Method methodFaceOf = null;
    private static Field fieldInputs = null;
    private static Method methodSourcePos = null;
    private static Method methodChannel = null;

    /** leaseKey → {@code [上次读数, 窗口截止毫秒]}。 */
    private static final Map<Long, long[]> LEASE = new HashMap<>();

    /** 依次查询的控制器 handler。 */
    private static final ControllerHandler[] HANDLERS = new ControllerHandler[]{
            new ControllerHandler("edn.stratodonut.drivebywire.compat.LinkedControllerWireServerHandler",
                    "KEY_TO_CHANNEL", "TIMEOUT_MAP", null, null),
            new ControllerHandler("edn.stratodonut.drivebywire.compat.TweakedControllerWireServerHandler",
                    "BUTTON_TO_CHANNEL", "BUTTON_TIMEOUTS", "AXIS_TO_CHANNEL", "AXIS_TIMEOUTS"),
    };
}
