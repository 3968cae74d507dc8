// Stand-in for Drive By Wire's shared controller-to-wire logic: a held key/axis keeps its channel's value until released or timed out.
package edn.stratodonut.drivebywire.compat;

import java.util.Iterator;
import java.util.Map;

import edn.stratodonut.drivebywire.wire.WireNetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

final class ControllerWireTimeouts {
    /** Ticks a press stays live without being sent again. */
    static final int TIMEOUT_TICKS = 20;

    private ControllerWireTimeouts() {
    }

    /**
     * Sets channel index of the controller at pos to value on the wire: a value above 0 (re)starts its timeout, 0 ends
     * it. Indexes outside channels are ignored.
     */
    static void set(Level level, WorldPairMap<Integer> timeouts, String[] channels, BlockPos pos, int index, int value) {
        if (index < 0 || index >= channels.length) {
            return;
        }
        Pair<BlockPos, Integer> key = new Pair<>(pos.immutable(), index);
        if (value > 0) {
            timeouts.get(level).put(key, TIMEOUT_TICKS);
        } else {
            timeouts.get(level).remove(key);
        }
        WireNetworkManager.trySetSignalAt(level, pos, channels[index], Math.max(0, value));
    }

    /** Counts this level's timeouts down one tick; each that runs out is removed and its channel set back to 0. */
    static void tick(Level level, WorldPairMap<Integer> timeouts, String[] channels) {
        Iterator<Map.Entry<Pair<BlockPos, Integer>, Integer>> it = timeouts.get(level).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Pair<BlockPos, Integer>, Integer> e = it.next();
            int left = e.getValue() - 1;
            if (left > 0) {
                e.setValue(left);
            } else {
                it.remove();
                WireNetworkManager.trySetSignalAt(level, e.getKey().getFirst(), channels[e.getKey().getSecond()], 0);
            }
        }
    }
}
