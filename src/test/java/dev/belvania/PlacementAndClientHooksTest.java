/*
 * Checks the mod's placement and client hooks, each test in its own Game. Blocks float in mid-air
 * while two-part blocks still break, and placement beside a structure is forced by the
 * place.forceOnStructure setting. Track items map to track parts, and the camera chain is widened
 * only on the render thread. The config screen skips its save on this mod's server page, and a
 * title screen probe logs once. Tests start from Settings.use(), and the after-each hook applies
 * it again.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.qwxon.tracks.content.blocks.sable_track.SableTrackPart;
import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import host.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.createmod.catnip.config.ui.ConfigScreen;
import net.createmod.catnip.config.ui.SubMenuConfigScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 16-21: the hooks on block states, block items, track parts, the camera chain, Catnip's screen and the title screen. */
class PlacementAndClientHooksTest {
    /**
     * Ground-level position. The block under test goes one above it.
     */
    private static final BlockPos GROUND = new BlockPos(0, 63, 0);

    @AfterEach
    void defaults() {
        Settings.use();
    }

    /** Sets block on a stone, removes the stone with a neighbour update, and gives what is left. */
    private static Block afterLosingSupport(Game game, Block block) {
        // Flag 3 notifies neighbours and sends the change to clients, so replacing the stone with
        // air makes the block above check whether it survives.
        game.server.setBlock(GROUND, Blocks.STONE.defaultBlockState(), 3);
        game.server.setBlock(GROUND.above(), block.defaultBlockState(), 3);
        game.server.setBlock(GROUND, Blocks.AIR.defaultBlockState(), 3);
        return game.server.getBlockState(GROUND.above()).getBlock();
    }

    /** Places the block's item in mid-air, the way a player does. */
    private static InteractionResult placeInAir(Game game, Block block) {
        // Placement at y 100 with nothing around, as a player clicking into empty air. A fresh
        // BlockItem wraps the block under test.
        return new BlockItem(block, new Item.Properties()).place(new BlockPlaceContext(game.server, new BlockPos(0, 100, 0), false));
    }

    @Test
    void attachmentsAndOtherModsBlocksFloatButMultiBlockHalvesStillBreak() {
        Settings.use();
        Game game = new Game("floating", 1L, 0, 64, 0);
        Block modLamp = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("othermod", "hanging_lamp"));
        // A lantern, the hanging lamp ModPack registers with needsSupportBelow, and a door. Each
        // must place in air and stay when its stone is removed.
        for (Block floating : List.of(Blocks.LANTERN, modLamp, Blocks.OAK_DOOR)) {
            // Cleared first so the spot is empty for every placement, whatever the previous round
            // left there.
            game.server.setBlock(new BlockPos(0, 100, 0), Blocks.AIR.defaultBlockState(), 3);
            assertEquals(InteractionResult.SUCCESS, placeInAir(game, floating));
            assertEquals(floating, game.server.getBlockState(new BlockPos(0, 100, 0)).getBlock());
            assertEquals(floating, afterLosingSupport(game, floating));
        }
        // Beds and tall grass are two-block pieces. Neither may place in mid-air, and each still
        // drops when its support goes.
        for (Block half : List.of(Blocks.RED_BED, Blocks.TALL_GRASS)) {
            game.server.setBlock(new BlockPos(0, 100, 0), Blocks.AIR.defaultBlockState(), 3);
            assertEquals(InteractionResult.FAIL, placeInAir(game, half));
            assertEquals(Blocks.AIR, afterLosingSupport(game, half));
        }
        // A lone door set two above ground and then removed must leave the block below it as air.
        game.server.setBlock(GROUND.above(2), Blocks.OAK_DOOR.defaultBlockState(), 3);
        game.server.setBlock(GROUND.above(2), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(Blocks.AIR, game.server.getBlockState(GROUND.above()).getBlock(), "the door's upper half is gone");
        game.server.setBlock(GROUND.above(), Blocks.STONE.defaultBlockState(), 3);
        // A solid block above a dirt path still stops it surviving, the vanilla rule the hooks
        // must leave alone.
        assertFalse(Blocks.DIRT_PATH.defaultBlockState().canSurvive(game.server, GROUND), "vanilla rule kept");
    }

    private static InteractionResult place(Game game, BlockPos pos) {
        // Places dirt path through its BlockItem at the given position, as a player would.
        return ((BlockItem) Items.DIRT_PATH).place(new BlockPlaceContext(game.server, pos, false));
    }

    @Test
    void placementRefusedOnlyForTouchingAStructureIsForcedWhenEnabled() {
        Settings.use();
        Game game = new Game("force_place", 1L, 0, 64, 0);
        // A 2x2x2 structure placed by its last argument at 10, 64, 10. The positions below are
        // chosen relative to that point.
        game.addStructure(new BlockPos(3_000_000, 64, 0), new BlockPos(2, 2, 2), new Vector3d(10, 64, 10));
        // 11, 65, 11 touches the structure, yet placement succeeds because forcing is on under
        // Settings.use().
        assertEquals(InteractionResult.SUCCESS, place(game, new BlockPos(11, 65, 11)));
        assertEquals(Blocks.DIRT_PATH, game.server.getBlockState(new BlockPos(11, 65, 11)).getBlock());
        game.server.setBlock(new BlockPos(10, 64, 10), Blocks.STONE.defaultBlockState(), 3);
        // Forcing does not bypass ordinary rules: a spot already holding stone still fails.
        assertEquals(InteractionResult.FAIL, place(game, new BlockPos(10, 64, 10)), "not replaceable");
        assertEquals(InteractionResult.SUCCESS, place(game, new BlockPos(20, 64, 20)), "away from the structure");
        Settings.use("place.forceOnStructure", "false");
        // With forcing off, a spot next to the structure is refused again.
        assertEquals(InteractionResult.FAIL, place(game, new BlockPos(10, 65, 11)));
    }

    @Test
    void aeroNoHorizonTracksMapToTrackPartsAndTheTracksModKeepsItsOwn() {
        ModPack.load();
        // The medium suspension track maps to LARGE_SUSPENSION, while the medium phys track maps
        // to plain DRIVE.
        Map<String, SableTrackPart> expected = Map.of("suspension_track", SableTrackPart.SUSPENSION,
                "med_suspension_track", SableTrackPart.LARGE_SUSPENSION, "large_suspension_track", SableTrackPart.LARGE_SUSPENSION,
                "phys_track", SableTrackPart.DRIVE, "med_phys_track", SableTrackPart.DRIVE, "large_phys_track", SableTrackPart.LARGE_DRIVE);
        expected.forEach((path, part) -> assertEquals(part, SableTrackPart.fromStack(new ItemStack(ModPack.item("aero_no_horizon", path))), path));
        // The tracks mod's own item still resolves to its part, and an unrelated item gives null.
        assertEquals(SableTrackPart.DRIVE, SableTrackPart.fromStack(new ItemStack(ModPack.item("tracks", "drive_track"))));
        assertNull(SableTrackPart.fromStack(new ItemStack(ModPack.item("create", "cogwheel"))));
    }

    @Test
    void onTheRenderThreadTheCameraChainHoldsEveryClientStructure() throws Exception {
        Game game = new Game("camera", 1L, 0, 64, 0);
        for (int i = 0; i < 3; i++) {
            // Three single-block structures. They all appear in the client level, which getAll
            // then lists.
            game.addStructure(new BlockPos(3_000_000 + 10 * i, 64, 0), new BlockPos(1, 1, 1), new Vector3d(i * 5, 64, 0));
        }
        List<SubLevel> client = Sable.HELPER.getAll(game.client);
        // Only the first two are joined, so the plain chain holds two while the widened one holds
        // all three.
        client.get(0).join(client.get(1));
        // On the test's own thread, the chain comes back as every client structure in getAll
        // order.
        assertEquals(client, List.copyOf(SubLevelHelper.getConnectedChain(client.get(0))));
        // A common-pool thread is not the render thread, so the chain stays the joined pair.
        Collection<SubLevel> elsewhere = CompletableFuture.supplyAsync(() -> SubLevelHelper.getConnectedChain(client.get(0))).get();
        assertEquals(client.subList(0, 2), List.copyOf(elsewhere));
    }

    @Test
    void thisModsServerPageSkipsThePerValueSaveOtherPagesSave() throws Exception {
        Path file = ModPack.GAME_DIR.resolve("page.properties");
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.define("flag", false);
        ModConfigSpec spec = builder.build();
        Files.writeString(file, "flag=false\n");
        spec.load(file);
        // Each row holds the mod id, the config type, and whether saving should write flag=true to
        // the file. Only this mod's SERVER page skips the write.
        String[][] pages = {{"aero_wheel_extra", "SERVER", "false"}, {"create", "SERVER", "true"}, {"aero_wheel_extra", "CLIENT", "true"}};
        for (String[] page : pages) {
            // The file is reset each round so that a write from the previous page cannot satisfy
            // the next check.
            Files.writeString(file, "flag=false\n");
            // Set before each screen is built, so every page is made under its own mod id.
            ConfigScreen.modID = page[0];
            SubMenuConfigScreen screen = new SubMenuConfigScreen(ModConfig.Type.valueOf(page[1]), spec);
            screen.change("flag", true);
            // The check reads the file rather than the spec, so only a real write counts.
            screen.saveChanges();
            assertEquals(Boolean.parseBoolean(page[2]), Files.readString(file).contains("flag=true"), String.join(" ", page));
        }
    }

    @Test
    void theTitleScreenProbeLogsOnce() {
        ModPack.load();
        // Two screens, one log line: the probe must report only the first construction.
        new TitleScreen();
        new TitleScreen();
        // LOG holds lines from the whole JVM run, so the count covers every TitleScreen built in
        // any test.
        assertEquals(1, ModPack.LOG.stream().filter(l -> l.contains("CLIENT side mixin WORKS (TitleScreen hooked)")).count());
    }
}
