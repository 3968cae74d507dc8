package dev.belvania;

import dev.belvania.sound.BogeySoundConfig;
import dev.belvania.world.RollingEffectConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

/** Sets the mod's settings the way a player does: by saving config/aero_wheel_extra.properties. */
public final class Settings {
    /**
     * Written on every save, so a test that changed the table gets it back from the next use().
     */
    public static final String DEFAULT_TABLE = "5:45,10:22.5,15:15,20:11.25,25:9,30:7.5,35:6.4,40:5.6,45:5,50:4.5";
    private static long stamp = 1_700_000_000_000L;

    private Settings() {
    }

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("aero_wheel_extra.properties");
    }

    /** Saves the file with these key/value pairs (every other key at its default) and lets both configs pick it up. */
    public static void use(String... keyValues) {
        ModPack.load();
        Properties p = new Properties();
        // Set before the given pairs, so a caller's steerLimit.angleTable overrides it.
        p.setProperty("steerLimit.angleTable", DEFAULT_TABLE);
        // Pairs are read as key, value. An odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        try {
            Files.createDirectories(file().getParent());
            try (Writer w = Files.newBufferedWriter(file())) {
                p.store(w, null);
            }
            // Each save gets a modification time one second later than the last, so every save
            // looks newer even when written within the same millisecond.
            Files.setLastModifiedTime(file(), FileTime.fromMillis(stamp += 1000));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Repeated 101 times so that a single call is not relied on to pick up the file.
        for (int i = 0; i < 101; i++) {
            RollingEffectConfig.maybeReload();
            BogeySoundConfig.maybeReload();
        }
    }
}
