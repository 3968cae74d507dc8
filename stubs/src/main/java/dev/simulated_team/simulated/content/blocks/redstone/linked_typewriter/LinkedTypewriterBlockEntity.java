// Stand-in for Simulated's linked typewriter block entity: whether it is powered and in use, and which keys are held on it.
package dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LinkedTypewriterBlockEntity extends BlockEntity {
    /** Activated: only then are its key events sent on. */
    public boolean powered;
    private boolean inUse;
    private final Set<Integer> pressedKeys = new LinkedHashSet<>();

    public LinkedTypewriterBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public boolean isInUse() {
        return inUse;
    }

    /** A player starts or stops typing on it; stopping lets go of every held key. */
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
        if (!inUse) {
            pressedKeys.clear();
        }
    }

    /** Key codes held down now, in the order they were pressed. */
    public List<Integer> getPressedKeys() {
        return new ArrayList<>(pressedKeys);
    }

    /** A key goes down; ignored while nobody is using the typewriter. */
    public void press(int code) {
        if (inUse) {
            pressedKeys.add(code);
        }
    }

    public void release(int code) {
        pressedKeys.remove(code);
    }
}
