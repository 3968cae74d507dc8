// Stand-in for Drive By Wire's WireNetworkManager: per-level wires, the value each source sends per channel, and the nodes they feed.
package edn.stratodonut.drivebywire.wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import edn.stratodonut.drivebywire.util.BlockFace;
import edn.stratodonut.drivebywire.wire.graph.WireNetworkNode;
import edn.stratodonut.drivebywire.wire.graph.WireNetworkNode.InputKey;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class WireNetworkManager {
    private static final Map<Level, WireNetworkManager> MANAGERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<BlockFace, WireNetworkNode> nodes = new LinkedHashMap<>();
    /** Source position (asLong) → channel → the value that source last sent. */
    private final Map<Long, Map<String, Integer>> sourceValues = new LinkedHashMap<>();
    private final List<Wire> wires = new ArrayList<>();

    /** One laid wire: from a source on a channel to a target face. */
    private record Wire(InputKey source, BlockFace target) {
    }

    /** The manager of this level, created on first use. */
    public static WireNetworkManager get(Level level) {
        return MANAGERS.computeIfAbsent(level, l -> new WireNetworkManager());
    }

    /** Stores the value the source at pos sends on channel and passes it to every face wired from there. */
    public static void trySetSignalAt(Level level, BlockPos pos, String channel, int value) {
        WireNetworkManager manager = get(level);
        long source = pos.asLong();
        manager.sourceValues.computeIfAbsent(source, k -> new LinkedHashMap<>()).put(channel, value);
        InputKey key = new InputKey(source, channel);
        for (Wire wire : manager.wires) {
            if (wire.source().equals(key)) {
                manager.nodes.get(wire.target()).setInput(key, value);
            }
        }
    }

    /**
     * Lays a wire from the source at sourcePos, channel, to the given face of targetPos. The face's node is made if
     * missing and starts with the source's stored value on that channel (0 if none).
     */
    public static void connect(Level level, BlockPos sourcePos, String channel, BlockPos targetPos, Direction targetFace) {
        WireNetworkManager manager = get(level);
        InputKey key = new InputKey(sourcePos.asLong(), channel);
        BlockFace face = BlockFace.of(targetPos, targetFace);
        Wire wire = new Wire(key, face);
        if (!manager.wires.contains(wire)) {
            manager.wires.add(wire);
        }
        Map<String, Integer> stored = manager.sourceValues.get(key.sourcePos());
        Integer value = stored == null ? null : stored.get(channel);
        manager.nodes.computeIfAbsent(face, f -> new WireNetworkNode()).setInput(key, value == null ? 0 : value);
    }

    /** The node at face, or null when no wire ends there. */
    public WireNetworkNode getNode(BlockFace face) {
        return nodes.get(face);
    }
}
