// Stand-in for Minecraft's placement context, with the structure check Sable adds to canPlace in the game.
package net.minecraft.world.item.context;

import dev.ryanhcode.sable.Sable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    private final BlockPos clickedPos;
    private final boolean replaceClicked;

    /** replaceClicked: the clicked block itself is replaced (e.g. grass), rather than the block beside it. */
    public BlockPlaceContext(Level level, BlockPos clickedPos, boolean replaceClicked) {
        this.level = level;
        this.clickedPos = clickedPos;
        this.replaceClicked = replaceClicked;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getClickedPos() {
        return clickedPos;
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }

    public boolean canPlace() {
        boolean replaceable = replaceClicked || level.getBlockState(clickedPos).canBeReplaced(this);
        return replaceable && !Sable.HELPER.intersectsStructure(level, clickedPos);
    }
}
