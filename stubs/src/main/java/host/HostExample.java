// Stand-in host part: loads the mod as the NeoForge loader would, then runs a small scene and prints what changed.
package host;

import dev.belvania.BelvaNiaMod;
import dev.belvania.world.ModBlocks;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.joml.Vector3d;

/**
 * Loads this single mod by posting the loader's registration events on a mod bus it builds itself,
 * then runs a short driving scene and prints what it finds. Unlike NeoForge's loader, it discovers
 * no other mods and reads neoforge.mods.toml by scanning lines rather than parsing TOML.
 */
public final class HostExample {
    /** The client's resource pack list. */
    public static final PackRepository PACKS = new PackRepository();
    private static IEventBus modBus;

    private HostExample() {
    }

    /**
     * Loads the mod once per JVM, in the loader's order: mods.toml, mod container, mod bus, the mod's constructor,
     * registry events (vanilla first, then otherMods' items and blocks), default components, payloads, pack finders.
     */
    public static synchronized void loadMod(Path gameDir, Runnable otherMods) {
        // Only the first call loads anything; later calls return here, and their gameDir and
        // otherMods are ignored.
        if (modBus != null) return;
        FMLPaths.setGameDir(gameDir);
        Map<String, String> mod = readModsToml();
        ModList.get().add(new ModContainer(new IModInfo(mod.get("modId"), new DefaultArtifactVersion(mod.get("version")))));
        modBus = BusBuilder.builder().build();
        // Vanilla content is registered when the game boots, before any mod.
        Blocks.AIR.defaultBlockState();
        Items.AIR.components();
        otherMods.run();
        new BelvaNiaMod(modBus);
        modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new ModifyDefaultComponentsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, PACKS));
    }

    /** The [[mods]] entry of META-INF/neoforge.mods.toml: its key = "value" lines (modId, version, ...). */
    private static Map<String, String> readModsToml() {
        Map<String, String> values = new HashMap<>();
        try (InputStream in = HostExample.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml");
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String section = "";
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("[")) section = line;
                int eq = line.indexOf('=');
                if ("[[mods]]".equals(section) && eq > 0 && line.endsWith("\"")) {
                    // Only lines ending in a double quote are kept, so unquoted values such as
                    // numbers or booleans, and lines with a trailing comment, are skipped where a
                    // TOML parser would read them. Several [[mods]] tables would merge into one
                    // map, with later keys overwriting earlier ones.
                    values.put(line.substring(0, eq).trim(), line.substring(line.indexOf('"') + 1, line.length() - 1));
                }
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("No readable META-INF/neoforge.mods.toml", e);
        }
        return values;
    }

    /** A box on wheel mounts with double tires drives east over grass in the rain, stops, and the rain washes its ruts. */
    public static void main(String[] args) {
        loadMod(Path.of("run"), () -> { });
        System.out.println("== Offroad creative tab, section offroad:offroad: "
                + dev.ryanhcode.offroad.Offroad.getRegistrate().getExtraItems(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("offroad", "offroad")));
        for (String id : new String[]{"double_small_tire", "double_tire", "double_large_tire", "double_monstrous_tire"}) {
            var item = BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(BelvaNiaMod.MODID, id));
            System.out.println("== " + id + ": " + item.getClass().getSimpleName() + " "
                    + new ItemStack(item).get(dev.ryanhcode.offroad.index.OffroadDataComponents.TIRE));
        }
        System.out.println("== packs: " + PACKS.getAvailablePacks() + " selected " + PACKS.getSelectedIds());

        Game game = new Game("overworld", 1L, 10, 64, 10);
        game.server.setRaining(true);
        for (int x = -4; x < 48; x++) {
            for (int z = -2; z < 9; z++) {
                game.server.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }
        BlockPos plot = new BlockPos(1_000_000, 64, 0);
        ServerSubLevel body = game.addStructure(plot, new BlockPos(4, 3, 7), new Vector3d(0, 64, 0));
        for (BlockPos p : body.getPlot().positions()) {
            if (p.getY() > plot.getY()) game.server.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        }
        ItemStack tire = new ItemStack(BelvaNiaMod.DOUBLE_TIRE.get());
        WheelMountBlockEntity front = null;
        for (int[] xz : new int[][]{{0, 0}, {3, 0}, {0, 5}, {3, 5}}) {
            WheelMountBlockEntity m = game.placeWheelMount(plot.offset(xz[0], 0, xz[1]), Direction.EAST, tire);
            if (xz[0] == 3 && xz[1] == 0) front = m;
        }
        // Full redstone on the right of both front wheels: steer fully to one side.
        game.server.setBlock(plot.offset(3, 0, 1), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        game.server.setBlock(plot.offset(3, 0, 6), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);

        body.velocity().set(12, 0, 0);
        for (int t = 1; t <= 40; t++) game.tick();
        System.out.printf("== after 40 ticks at 12 blocks/s in the rain: %d ruts, front wheel steers %.1f° (full signal is 30°), "
                        + "%d suspension sound(s) playing, %d overlay vertices drawn%n",
                countRuts(game), Math.toDegrees(front.computeYaw()),
                game.minecraft.getSoundManager().getActive().stream().filter(s -> s.isLooping()).count(),
                game.renderFrame().values().stream().mapToInt(java.util.List::size).sum());
        body.velocity().set(0, 0, 0);
        int before = countRuts(game);
        for (int t = 41; t <= 300; t++) game.tick();
        System.out.printf("== stopped, 260 more ticks of rain: %d of %d ruts washed back to dirt, %d left, %d overlay vertices drawn%n",
                before - countRuts(game), before, countRuts(game),
                game.renderFrame().values().stream().mapToInt(java.util.List::size).sum());
    }

    private static int countRuts(Game game) {
        int n = 0;
        for (int x = -4; x < 48; x++) {
            for (int z = -2; z < 9; z++) {
                if (ModBlocks.isRutLike(game.server.getBlockState(new BlockPos(x, 63, z)))) n++;
            }
        }
        return n;
    }
}
