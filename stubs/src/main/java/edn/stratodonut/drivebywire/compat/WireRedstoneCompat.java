// Stand-in for Drive By Wire's WireRedstoneCompat: the redstone signal at a face including what wires feed into it.
package edn.stratodonut.drivebywire.compat;

import edn.stratodonut.drivebywire.util.BlockFace;
import edn.stratodonut.drivebywire.wire.WireNetworkManager;
import edn.stratodonut.drivebywire.wire.graph.WireNetworkNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public final class WireRedstoneCompat {
    private WireRedstoneCompat() {
    }

    /** The larger of the vanilla signal and the strongest wire input at the face (pos, direction). */
    public static int getSignalIncludingReverseWire(Level level, BlockPos pos, Direction direction) {
        WireNetworkNode node = WireNetworkManager.get(level).getNode(BlockFace.of(pos, direction));
        int wire = node == null ? 0 : node.getSignal();
        return Math.max(wire, level.getSignal(pos, direction));
    }
}
