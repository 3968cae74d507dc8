// Stand-in for Drive By Wire's per-level map of controller timeouts: level → (position, key index) → value.
package edn.stratodonut.drivebywire.compat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public class WorldPairMap<V> {
    private final Map<LevelAccessor, Map<Pair<BlockPos, Integer>, V>> byLevel =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** The entries of this level (an empty map the first time). */
    public Map<Pair<BlockPos, Integer>, V> get(LevelAccessor level) {
        return byLevel.computeIfAbsent(level, l -> new LinkedHashMap<>());
    }
}
