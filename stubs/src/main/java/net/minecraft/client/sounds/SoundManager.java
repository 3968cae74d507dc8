// Stand-in for Minecraft's sound manager: holds the playing sounds, ticks the tickable ones, drops finished ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    /** How long a one-shot sound plays (ticks). */
    private static final int ONE_SHOT_TICKS = 20;

    private final List<SoundInstance> active = new ArrayList<>();
    private final Map<SoundInstance, Integer> ticksLeft = new HashMap<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (sound.getVolume() <= 0 && !sound.canStartSilent()) return;
        active.add(sound);
        // Fixed 20 ticks here; Minecraft keeps a one-shot sound until its audio ends.
        if (!(sound instanceof TickableSoundInstance)) ticksLeft.put(sound, ONE_SHOT_TICKS);
    }

    /** The sounds playing now. */
    public List<SoundInstance> getActive() {
        return List.copyOf(active);
    }

    public void tick() {
        for (SoundInstance s : new ArrayList<>(active)) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) active.remove(s);
            } else if (ticksLeft.merge(s, -1, Integer::sum) <= 0) {
                ticksLeft.remove(s);
                active.remove(s);
            }
        }
    }
}
