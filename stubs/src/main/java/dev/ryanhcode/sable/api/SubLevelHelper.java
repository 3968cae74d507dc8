// Stand-in for Sable's sub-level helper: which structures (sub-levels) each level holds, and how they connect.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class SubLevelHelper {
    private final Map<Level, List<SubLevel>> byLevel = new IdentityHashMap<>();

    public void add(SubLevel subLevel) {
        byLevel.computeIfAbsent(subLevel.getLevel(), l -> new ArrayList<>()).add(subLevel);
    }

    public List<SubLevel> getAll(Level level) {
        return byLevel.getOrDefault(level, List.of());
    }

    /** The sub-level whose plot holds pos, or null. */
    public SubLevel getContaining(Level level, BlockPos pos) {
        for (SubLevel s : getAll(level)) {
            if (s.getPlot().contains(pos)) return s;
        }
        return null;
    }

    /** Whether a block at world position pos would overlap a structure of the level. */
    public boolean intersectsStructure(Level level, BlockPos pos) {
        for (SubLevel s : getAll(level)) {
            if (s.occupiesWorldBlock(pos)) return true;
        }
        return false;
    }

    /** The sub-level and every sub-level joined to it, directly or through others. */
    public static Collection<SubLevel> getConnectedChain(SubLevel subLevel) {
        Set<SubLevel> chain = new LinkedHashSet<>();
        List<SubLevel> todo = new ArrayList<>(List.of(subLevel));
        while (!todo.isEmpty()) {
            SubLevel s = todo.remove(todo.size() - 1);
            if (chain.add(s)) todo.addAll(s.joined());
        }
        return new ArrayList<>(chain);
    }
}
