/*
 * Sets up the shared test game once per JVM. Its static initializer empties the game directory,
 * captures the mod's log lines into LOG and asks the host to load the mod. The callback passed to
 * the host registers extra items under other mods' ids and one block under othermod:hanging_lamp.
 * Tests call the empty load() only to trigger that initializer, which Java runs once, before they
 * look up items or read LOG.
 */
package dev.belvania;

import host.HostExample;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/** The test JVM's game: the mod loaded once by the host, with the other mods' items a modpack would add. */
public final class ModPack {
    /**
     * Relative to the working directory, and wiped at startup so each run starts from an empty
     * game folder.
     */
    public static final Path GAME_DIR = Path.of("target", "test-game");
    /** Every line the mod logged since the JVM started. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    static {
        // Runs before the appender is attached and the mod loads, so nothing from an earlier run
        // is left when the mod starts.
        deleteTree(GAME_DIR);
        // Filter and layout are null and exceptions are ignored. Only the formatted message text
        // is kept, without level or logger name.
        AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                LOG.add(event.getMessage().getFormattedMessage());
            }
        };
        // Started before it is attached, so it accepts the first event. The cast assumes Log4j
        // core backs the API logger.
        capture.start();
        ((Logger) LogManager.getLogger(BelvaNiaMod.MODID)).addAppender(capture);
        HostExample.loadMod(GAME_DIR, () -> {
            for (String id : List.of("create:cogwheel", "create:large_cogwheel", "createdeco:brass_hull",
                    "create:red_valve_handle", "create:fluid_valve", "aero_no_horizon:small_simple_wheel_part",
                    "railways:locometal_flywheel", "dndecor:brass_cogwheel", "dndecor:brass_large_cogwheel",
                    "dndecor:iron_industrial_cogwheel", "dndecor:iron_large_industrial_cogwheel", "dndecor:steel_flywheel",
                    "dndecor:steel_crushing_wheel", "dndecor:copper_boiler", "minecraft:oak_log", "minecraft:oak_wood",
                    "bits_n_bobs:small_flanged_cogwheel", "aero_no_horizon:suspension_track",
                    "aero_no_horizon:med_suspension_track", "aero_no_horizon:large_suspension_track",
                    "aero_no_horizon:phys_track", "aero_no_horizon:med_phys_track", "aero_no_horizon:large_phys_track",
                    "tracks:suspension_track", "tracks:drive_track")) {
                // Each id is split at the colon into namespace and path, and each gets a plain
                // Item with default properties.
                BuiltInRegistries.ITEM.register(ResourceLocation.tryBuild(id.split(":")[0], id.split(":")[1]), new Item(new Item.Properties()));
            }
            // No collision and needs support below: the kind of block the floating test expects to
            // place in mid-air and survive losing its support.
            BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("othermod", "hanging_lamp"),
                    new Block(BlockBehaviour.Properties.of().noCollission().needsSupportBelow()));
        });
    }

    private ModPack() {
    }

    /** Loads the game (once). */
    public static void load() {
    }

    /**
     * Unregistered ids give the registry's default entry, which the tests expect to be air.
     */
    public static Item item(String namespace, String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    public static void deleteTree(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order visits children before their parents, so files and subfolders are
            // deleted before their folder. A failed delete is ignored.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // Rethrown unchecked so it can leave the stream lambda and the static initializer,
            // neither of which allows checked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
