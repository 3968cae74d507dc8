// Stand-in for Minecraft's sound manager: holds the playing sounds, ticks the tickable ones, drops finished ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (sound.getVolume() <= 0 && !sound.canStartSilent()) return;
        active.add(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    /** The sounds playing now; a one-shot sound plays until the next tick. */
    public List<SoundInstance> getActive() {
        return List.copyOf(active);
    }

    public void tick() {
        for (SoundInstance s : new ArrayList<>(active)) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) active.remove(s);
            } else {
                active.remove(s);
            }
        }
    }
}
