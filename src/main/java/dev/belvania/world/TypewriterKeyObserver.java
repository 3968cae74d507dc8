package dev.belvania.world;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Best-effort read-only observer: records typewriter key-down/up events per channel. */
public final class TypewriterKeyObserver {
    private TypewriterKeyObserver() {}

    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");
    private static final Map<String, Long> HELD_UNTIL = new ConcurrentHashMap<>();
    private static final Set<String> KNOWN = ConcurrentHashMap.newKeySet();
    private static final Map<Class<?>, Method[]> ACCESSORS = new ConcurrentHashMap<>();
    private static volatile boolean sawAnyEvent = false;
    private static volatile String lastNote = null;
    private static int logCount = 0;
    private static final int LOG_MAX = 20;

    /** Record a key event exposing channel()/press(), read reflectively. */
    public static void observe(Object evt) {
        try {
            if (evt == null) return;
            Class<?> cls = evt.getClass();
            Method[] acc = ACCESSORS.get(cls);
            if (acc == null) {
                // Accessors are looked up once per event class and cached; a class without public
                // channel() or press() throws and is ignored by the outer catch.
                acc = new Method[]{cls.getMethod("channel"), cls.getMethod("press")};
                ACCESSORS.put(cls, acc);
            }
            Object channel = acc[0].invoke(evt);
            Object press = acc[1].invoke(evt);
            // Events whose accessors return other types are dropped before any state changes, so
            // sawAnyEvent stays false for them.
            if (!(channel instanceof String) || !(press instanceof Boolean)) return;
            String ch = (String) channel;
            boolean down = (Boolean) press;
            sawAnyEvent = true;
            KNOWN.add(ch);
            // "continuously held" = last event is key-down; each down sets an expiry so a missed release doesn't stick forever.
            HELD_UNTIL.put(ch, down ? System.currentTimeMillis() + holdMs() : 0L);
            lastNote = ch + (down ? " 按下" : " 松开");
            if (logCount < LOG_MAX) {
                logCount++;
                LOG.info("[aero_wheel_extra:DIAG][服务端] 旁听到打字机按键事件：{} → {}（该事件只用于判断「底部是否还通着」，不影响它自己的行为）", ch, down ? "按下(15)" : "松开(0)");
            }
        } catch (Throwable ignored) {
        }
    }

    /** Hold upper bound (ms): the steer-limit wire lease, at least 1s; 5s if the config can't be read. */
    private static long holdMs() {
        try {
            // Lease ticks are converted at 50 ms per tick; for example 40 ticks gives 2000 ms, and
            // anything below 20 ticks is raised to 1000 ms.
            return Math.max(1000L, RollingEffectConfig.steerLimitWireLeaseTicks * 50L);
        } catch (Throwable t) {
            return 5000L;
        }
    }

    public static boolean available() {
        return sawAnyEvent;
    }

    /** null = no event seen (can't judge); Boolean = currently "held down or not". */
    public static Boolean held(String channel) {
        // Returns null rather than false before any event, so callers can tell "no data" apart
        // from "not held".
        if (!sawAnyEvent) return null;
        if (!KNOWN.contains(channel)) return Boolean.FALSE;
        Long until = HELD_UNTIL.get(channel);
        if (until == null) return Boolean.FALSE;
        // The expiry is inclusive, so a key still counts as held at exactly its deadline.
        return System.currentTimeMillis() <= until ? Boolean.TRUE : Boolean.FALSE;
    }

    /** Human-readable description of a channel's event state. */
    public static String describe(String channel) {
        if (!sawAnyEvent) return "未旁听到任何按键事件（可能走的是另一条路）";
        if (!KNOWN.contains(channel)) return "旁听已生效，但从未见本通道被按下";
        Long until = HELD_UNTIL.get(channel);
        if (until == null || until <= 0) return "旁听到最近一次是「松开」";
        long remain = until - System.currentTimeMillis();
        return remain > 0 ? "旁听到最近一次是「按下」（安全上限还剩 " + (remain / 1000) + " 秒）" : "「按下」事件已超过安全上限";
    }

    public static String lastEvent() {
        return lastNote;
    }
}
