// Stand-in for Minecraft's scheduled tick list: one pending tick per position and block.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class LevelTicks<T> {
    public record ScheduledTick<T>(BlockPos pos, T type, long triggerTick) {
    }

    private final Map<List<Object>, ScheduledTick<T>> pending = new LinkedHashMap<>();

    public boolean hasScheduledTick(BlockPos pos, T type) {
        return pending.containsKey(List.of(pos, type));
    }

    public void schedule(ScheduledTick<T> tick) {
        pending.putIfAbsent(List.of(tick.pos(), tick.type()), tick);
    }

    /** Removes and returns the ticks due at or before now, in the order they were scheduled. */
    public List<ScheduledTick<T>> takeDue(long now) {
        // Minecraft orders due ticks by trigger tick and priority instead.
        List<ScheduledTick<T>> due = new ArrayList<>();
        for (Iterator<ScheduledTick<T>> it = pending.values().iterator(); it.hasNext(); ) {
            ScheduledTick<T> t = it.next();
            if (t.triggerTick() <= now) {
                due.add(t);
                it.remove();
            }
        }
        return due;
    }
}
