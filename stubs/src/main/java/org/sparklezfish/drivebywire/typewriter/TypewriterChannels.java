// Stand-in for the Drive By Wire typewriter add-on's channel table: keyboard key codes and the wire channel each types on.
package org.sparklezfish.drivebywire.typewriter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TypewriterChannels {
    /** Key code (GLFW numbering) → channel: A..Z (65..90) → key_a..key_z, space (32) → key_space. */
    private static final Map<Integer, String> CODE_MAP;

    static {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (char c = 'a'; c <= 'z'; c++) {
            map.put(65 + (c - 'a'), "key_" + c);
        }
        map.put(32, "key_space");
        CODE_MAP = Collections.unmodifiableMap(map);
    }

    private TypewriterChannels() {
    }

    /** Whether channel is one a typewriter key sends on. */
    public static boolean isValid(String channel) {
        return channel != null && CODE_MAP.containsValue(channel);
    }
}
