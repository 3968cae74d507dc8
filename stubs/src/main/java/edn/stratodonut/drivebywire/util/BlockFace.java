// Stand-in for Drive By Wire's BlockFace: one side of one block, the key a wire node is stored under.
package edn.stratodonut.drivebywire.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockFace(BlockPos pos, Direction face) {
    public static BlockFace of(BlockPos pos, Direction face) {
        return new BlockFace(pos.immutable(), face);
    }
}
