/*
 * Checks that RollingEffectConfig clamps values read from the settings file. It also checks that
 * the file is reread only after its modification time changes, and that a rewrite keeping the old
 * time is ignored.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belvania.world.RollingEffectConfig;

import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 14: RollingEffectConfig.maybeReload() reads, clamps and rereads the properties file. */
class ConfigReloadTest {

    @AfterEach
    void defaults() {
        Settings.use();
    }

    @Test
    void fileIsReadClampedAndRereadOnlyWhenItsTimeChanges() throws Exception {
        // Out-of-range input: volume 7 clamps to 1.0 and an interval of -5 clamps to 0, while the
        // steering mode string passes as written.
        Settings.use("rollingEffect.soundVolume", "7", "rollingEffect.minIntervalTicks", "-5", "steerLimit.mode", "scale");
        assertEquals(1.0, RollingEffectConfig.soundVolume);
        assertEquals(0, RollingEffectConfig.minIntervalTicks);
        assertEquals("scale", RollingEffectConfig.steerLimitMode);

        FileTime time = Files.getLastModifiedTime(Settings.file());
        Files.writeString(Settings.file(), "rollingEffect.soundVolume=0.3\n");
        // Restoring the old time hides the new content from maybeReload, as the 300 calls below
        // show.
        Files.setLastModifiedTime(Settings.file(), time);
        for (int i = 0; i < 300; i++) RollingEffectConfig.maybeReload();
        assertEquals(1.0, RollingEffectConfig.soundVolume, "same time: not reread");

        Files.setLastModifiedTime(Settings.file(), FileTime.fromMillis(time.toMillis() + 500));
        int calls = 0;
        // The test allows up to 100 calls, so maybeReload may look at the file only every so many
        // calls. The cap of 200 ends the loop if it never rereads.
        while (RollingEffectConfig.soundVolume != 0.3 && calls < 200) {
            RollingEffectConfig.maybeReload();
            calls++;
        }
        assertTrue(calls >= 1 && calls <= 100, "reread within 100 calls, took " + calls);
    }
}
