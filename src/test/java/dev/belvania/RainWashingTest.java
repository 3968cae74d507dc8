/*
 * Checks that rain turns recorded ruts back into ground. rutThenRain uses Rig to roll a heavy
 * structure over a grass strip in dry weather, then switches rain on and keeps ticking. Each test
 * first writes its settings through Settings.use, and the ground strip at y 63 is then read
 * through Rig.at. Block ticks placed by the rut itself are checked separately, in a bare world
 * with no structure.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belvania.world.ModBlocks;

import host.Game;

import net.countered.terrainslabs.block.ModSlabsMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 7: ServerLevel.tick washes recorded ruts in the rain; the rut blocks' own ticks do the same. */
class RainWashingTest {
    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState();

    @AfterEach
    void defaults() {
        // Rewriting the file with no pairs puts every key back to its default, so one test's
        // settings cannot carry into the next test.
        Settings.use();
    }

    /** Rolls ruts into x 0..2 in dry weather, stops on x 3, then lets it rain for the given ticks. */
    private static Rig rutThenRain(BlockState ground, boolean roofOverX1, int rainTicks) {
        // The structure weighs 11 (the mount plus 10 stone). At 20 blocks per second and 20 ticks
        // per second, each tick moves it one block, so three ticks cross x 0, 1 and 2 before the
        // zero-speed tick stops it.
        Rig rig = new Rig(ground, "double_tire", 10).roll(20, 3).roll(0, 1);
        // Stone at y 70 above x 1 puts that one column under a roof, so the rain check sees x 1 as
        // covered while x 0 and x 2 stay open.
        if (roofOverX1) rig.game.server.setBlock(new BlockPos(1, 70, 0), Blocks.STONE.defaultBlockState(), 3);
        rig.game.server.setRaining(true);
        // rainTicks counts only the wet ticks. The callers pass 22, which is two ticks past the
        // rainRevertTicks of 20 they set.
        return rig.roll(0, rainTicks);
    }

    @Test
    void openRainWashesRecordedRutsToDirtButNotUnderARoof() {
        // A chance of 1 makes every wheel contact leave a rut, and an interval of 0 lets
        // neighbouring blocks rut on consecutive ticks. rainRevertToDirt is left at its default,
        // which these assertions show turns washed ruts into dirt.
        Settings.use("rollingEffect.dirtPathChance", "1", "rollingEffect.minIntervalTicks", "0", "rollingEffect.rainRevertTicks", "20");
        Rig rig = rutThenRain(GRASS, true, 22);
        assertEquals(Blocks.DIRT, rig.at(0).getBlock());
        // Only the roofed column keeps its rut, although it was rolled in the same pass as its
        // neighbours.
        assertTrue(ModBlocks.isRut(rig.at(1)), "under the roof");
        assertEquals(Blocks.DIRT, rig.at(2).getBlock());
    }

    @Test
    void withoutRevertToDirtRutsReturnToTheBlockTheyWere() {
        Settings.use("rollingEffect.dirtPathChance", "1", "rollingEffect.minIntervalTicks", "0", "rollingEffect.rainRevertTicks", "20",
                "rollingEffect.rainRevertToDirt", "false");
        // With rainRevertToDirt false, the washed block equals the exact grass state recorded
        // before the rut was made.
        assertEquals(GRASS, rutThenRain(GRASS, false, 22).at(0));
    }

    @Test
    void ruttedDimensionsRainingSideBySideBothWash() {
        Settings.use("rollingEffect.dirtPathChance", "1", "rollingEffect.minIntervalTicks", "0", "rollingEffect.rainRevertTicks", "20",
                "rollingEffect.rainRevertToDirt", "false", "rollingEffect.revertScanIntervalTicks", "2");
        Rig a = new Rig(GRASS, "double_tire", 10).roll(20, 3).roll(0, 1);
        Rig b = new Rig(GRASS, "double_tire", 10).roll(20, 3).roll(0, 1);
        a.game.server.setRaining(true);
        b.game.server.setRaining(true);
        for (int i = 0; i < 22; i++) {
            a.game.tick();
            b.game.tick();
        }
        assertEquals(GRASS, a.at(0));
        assertEquals(GRASS, b.at(0));
    }

    @Test
    void sandstoneRutsStayUnlessRainRevertSand() {
        Settings.use("rollingEffect.sandstoneChance", "1", "rollingEffect.minIntervalTicks", "0", "rollingEffect.rainRevertTicks", "20");
        // Without rainRevertSand, even 40 rain ticks (twice the revert time) leave the sandstone
        // in place.
        assertEquals(Blocks.SANDSTONE, rutThenRain(Blocks.SAND.defaultBlockState(), false, 40).at(0).getBlock());
        Settings.use("rollingEffect.sandstoneChance", "1", "rollingEffect.minIntervalTicks", "0", "rollingEffect.rainRevertTicks", "20",
                "rollingEffect.rainRevertSand", "true");
        // The same run with rainRevertSand on returns the block to sand after 22 ticks.
        assertEquals(Blocks.SAND, rutThenRain(Blocks.SAND.defaultBlockState(), false, 22).at(0).getBlock());
    }

    @Test
    void rutSlabWashesToTheDirtSlabOfTheSameShape() {
        Settings.use("rollingEffect.dirtPathChance", "1", "rollingEffect.minIntervalTicks", "0", "rollingEffect.rainRevertTicks", "20");
        // The ground is a top, waterlogged grass slab from the terrain slabs mod, so the test can
        // check that the wash keeps both properties.
        BlockState slab = ModSlabsMap.getSlabForBlock(Blocks.GRASS_BLOCK).defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.TOP).setValue(SlabBlock.WATERLOGGED, true);
        BlockState washed = rutThenRain(slab, false, 22).at(0);
        assertEquals(ModSlabsMap.getSlabForBlock(Blocks.DIRT), washed.getBlock());
        assertEquals(SlabType.TOP, washed.getValue(SlabBlock.TYPE));
        assertTrue(washed.getValue(SlabBlock.WATERLOGGED));
    }

    @Test
    void aPlacedRutChecksItselfAndGetsALostTickBackOnARandomTick() {
        Settings.use("rollingEffect.rainRevertTicks", "20");
        // This bare world has no tracks recorded by rolling. Any wash here must come from the rut
        // block's own scheduled tick, which placing it with setBlock has to schedule.
        Game game = new Game("rut_ticks", 9L, 0, 64, 0);
        BlockPos pos = new BlockPos(4, 63, 4);
        game.server.setBlock(pos, ModBlocks.rutState(), 3);
        assertTrue(game.server.getBlockTicks().hasScheduledTick(pos, ModBlocks.RUT.get()));
        // After 21 dry ticks (one past the 20-tick revert time) the rut stays, and it must have
        // scheduled its next check.
        for (int i = 0; i < 21; i++) game.tick();
        assertTrue(ModBlocks.isRut(game.server.getBlockState(pos)), "dry: stays");
        assertTrue(game.server.getBlockTicks().hasScheduledTick(pos, ModBlocks.RUT.get()), "dry: rescheduled");

        // Draining every due tick simulates a lost scheduled tick. The raised random tick speed
        // lets a random tick reach the rut and reschedule it.
        game.server.getBlockTicks().takeDue(Long.MAX_VALUE);
        game.server.randomTickSpeed = 4096;
        game.tick();
        assertTrue(game.server.getBlockTicks().hasScheduledTick(pos, ModBlocks.RUT.get()), "random tick restores the check");

        // Random ticks are switched off so that the wash below can only come from the restored
        // scheduled tick. Once the rut turns to dirt, no further tick stays scheduled.
        game.server.randomTickSpeed = 0;
        game.server.setRaining(true);
        for (int i = 0; i < 21; i++) game.tick();
        assertEquals(Blocks.DIRT, game.server.getBlockState(pos).getBlock());
        assertFalse(game.server.getBlockTicks().hasScheduledTick(pos, ModBlocks.RUT.get()));
    }
}
