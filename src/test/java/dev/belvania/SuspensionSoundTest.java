/*
 * Checks the looping suspension sound that the client wheel mount plays while it rolls. loops
 * collects the active looping instances from the client's sound manager. Each test sets the sound
 * options through Settings, rolls a light rig at chosen speeds, and then inspects the count,
 * position and pitch of the loops and when they stop.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belvania.sound.BogeySoundConfig;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 13: the client wheel mount's tick drives a looping suspension sound. */
class SuspensionSoundTest {

    @AfterEach
    void defaults() {
        Settings.use();
    }

    private static List<SoundInstance> loops(Rig rig) {
        // Only looping instances are kept, which leaves out one-shot sounds such as ground steps.
        return rig.game.minecraft.getSoundManager().getActive().stream().filter(SoundInstance::isLooping).toList();
    }

    @Test
    void aFastWheelPlaysOneLoopThatFollowsItsSpeedAndStopsWhenItHalts() {
        // A stop delay of 2 ticks lets eight ticks at rest end the loop well within the test.
        Settings.use("bogeySound.stopDelayTicks", "2", "bogeySound.smoothing", "1");
        Rig rig = new Rig(Blocks.GRASS_BLOCK.defaultBlockState(), "double_tire", 0).roll(12, 1);
        assertEquals(List.of(), loops(rig), "the first tick only records the angle");
        rig.roll(12, 4);
        assertEquals(1, loops(rig).size());
        SoundInstance loop = loops(rig).get(0);
        assertEquals(SoundEvents.MINECART_RIDING.getLocation(), loop.getLocation());
        // The loop sits at the centre of the mount block: plot x + 0.5, y 64.5 and z 0.5.
        assertEquals(List.of(rig.plot.getX() + 0.5, 64.5, 0.5), List.of(loop.getX(), loop.getY(), loop.getZ()));
        float pitchAt12 = loop.getPitch();
        // The same instance is kept, and rolling at double speed raises its pitch.
        rig.roll(24, 3);
        assertTrue(loop.getPitch() > pitchAt12, "faster: higher");

        rig.roll(0, 8);
        assertEquals(List.of(), loops(rig), "stopped after the quiet updates");
    }

    @Test
    void disablingTheSoundStopsEveryLoop() {
        Settings.use("bogeySound.smoothing", "1");
        Rig rig = new Rig(Blocks.GRASS_BLOCK.defaultBlockState(), "double_tire", 0).roll(12, 3);
        assertEquals(1, loops(rig).size());
        // Turning the sound off mid-run removes loops that are already playing, not just new ones.
        Settings.use("bogeySound.enabled", "false", "bogeySound.smoothing", "1");
        rig.roll(12, 3);
        assertEquals(List.of(), loops(rig));
    }

    @Test
    void missingFileIsWrittenWithDefaultsAndValuesAreClamped() throws Exception {
        // The file is deleted and maybeReload is called repeatedly, as Settings.use does, until a
        // fresh file is written with defaults such as minRpm 32.
        Files.delete(Settings.file());
        for (int i = 0; i < 100; i++) BogeySoundConfig.maybeReload();
        assertTrue(Files.readString(Settings.file()).contains("bogeySound.minRpm=32"));
        // Each value is outside its range, and the assertions below give the bound it is clamped
        // to, for example volume 9 → 4 and stopDelayTicks 500 → 200.
        Settings.use("bogeySound.volume", "9", "bogeySound.pitchMin", "0.1", "bogeySound.speedHalf", "0.001",
                "bogeySound.stopDelayTicks", "500");
        assertEquals(4.0, BogeySoundConfig.volume);
        assertEquals(0.5, BogeySoundConfig.pitchMin);
        assertEquals(0.02, BogeySoundConfig.speedHalf);
        assertEquals(200, BogeySoundConfig.stopDelayTicks);
    }
}
