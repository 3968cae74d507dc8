/*
 * Checks what a wheel does to the block under it during the physics tick: ruts on grass and
 * farmland, sandstone from sand, slab shapes, the rain chance, the load threshold and the
 * cooldown. Chances are set to 0 or 1 so that each outcome is fixed. Each test builds a rig of
 * chosen mass and tire and reads the ground strip. grassSteps counts grass step sounds, which show
 * that the wheel read the block even when no rut forms.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belvania.world.ModBlocks;
import dev.belvania.world.RainRevert;

import java.util.Arrays;

import net.countered.terrainslabs.block.ModSlabsMap;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 6: a wheel's physics tick reads the block under it, and the mod rolls ruts into it. */
class TerrainRollingTest {
    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState();

    @AfterEach
    void defaults() {
        Settings.use();
    }

    private static long grassSteps(Rig rig) {
        // Counts active instances of the grass step sound, played whether or not a rut forms.
        return rig.game.minecraft.getSoundManager().getActive().stream()
                .filter(s -> s.getLocation().equals(SoundEvents.GRASS_STEP.getLocation())).count();
    }

    @Test
    void heavyStructureLeavesRecordedRutsAndLightOneOnlyMakesTheStepSound() {
        Settings.use("rollingEffect.dirtPathChance", "1", "rollingEffect.minIntervalTicks", "0");
        // At one block per tick, five ticks cross x 0 to 4 with a structure of mass 11.
        Rig heavy = new Rig(GRASS, "double_tire", 10).roll(20, 5);
        for (int x = 0; x < 5; x++) {
            assertTrue(ModBlocks.isRut(heavy.at(x)), "x=" + x);
        }
        // A snapshot around x 2.5 with radius 10 and room for 100 tracks must list every rutted
        // block by its packed BlockPos.asLong key.
        long[] recorded = RainRevert.snapshot(heavy.game.server, 2.5, 0.5, 10, 100).positions();
        for (int x = 0; x < 5; x++) {
            long key = new BlockPos(x, 63, 0).asLong();
            assertTrue(Arrays.stream(recorded).anyMatch(p -> p == key), "recorded x=" + x);
        }
        assertTrue(grassSteps(heavy) >= 5);

        // A structure of mass 1 leaves the grass as it was but still plays the step sounds.
        Rig light = new Rig(GRASS, "double_tire", 0).roll(20, 5);
        for (int x = 0; x < 5; x++) {
            assertEquals(GRASS, light.at(x));
        }
        assertTrue(grassSteps(light) >= 5);
    }

    @Test
    void farmlandIsRuttedOnlyBySmallWheels() {
        Settings.use("rollingEffect.dirtPathChance", "1");
        // The rig stands still on x 0 for two ticks. Only the small tire ruts farmland, while the
        // regular tire leaves it as it is.
        assertTrue(ModBlocks.isRut(new Rig(Blocks.FARMLAND.defaultBlockState(), "double_small_tire", 10).roll(0, 2).at(0)));
        assertEquals(Blocks.FARMLAND, new Rig(Blocks.FARMLAND.defaultBlockState(), "double_tire", 10).roll(0, 2).at(0).getBlock());
    }

    @Test
    void sandTurnsToSandstoneAndRedSandOnlyWhenEnabled() {
        Settings.use("rollingEffect.sandstoneChance", "1");
        assertEquals(Blocks.SANDSTONE, new Rig(Blocks.SAND.defaultBlockState(), "double_tire", 10).roll(0, 2).at(0).getBlock());
        // Red sand also converts by default, and the next use turns convertRedSand off.
        assertEquals(Blocks.RED_SANDSTONE, new Rig(Blocks.RED_SAND.defaultBlockState(), "double_tire", 10).roll(0, 2).at(0).getBlock());
        Settings.use("rollingEffect.sandstoneChance", "1", "rollingEffect.convertRedSand", "false");
        assertEquals(Blocks.RED_SAND, new Rig(Blocks.RED_SAND.defaultBlockState(), "double_tire", 10).roll(0, 2).at(0).getBlock());
    }

    @Test
    void terrainSlabsGrassSlabBecomesARutSlabOfTheSameShape() {
        Settings.use("rollingEffect.dirtPathChance", "1");
        BlockState slab = ModSlabsMap.getSlabForBlock(Blocks.GRASS_BLOCK).defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.TOP).setValue(SlabBlock.WATERLOGGED, true);
        BlockState rolled = new Rig(slab, "double_tire", 10).roll(0, 2).at(0);
        // The rolled slab must be a rut slab that keeps the top type and the waterlogging.
        assertTrue(ModBlocks.isRutSlab(rolled));
        assertEquals(SlabType.TOP, rolled.getValue(SlabBlock.TYPE));
        assertTrue(rolled.getValue(SlabBlock.WATERLOGGED));
    }

    @Test
    void rainOnTheBlockUsesTheRainChance() {
        // The dry chance is 0 and the rain chance is 1, so only the wet rig ruts.
        Settings.use("rollingEffect.dirtPathChance", "0", "rollingEffect.dirtPathChanceRain", "1");
        assertEquals(GRASS, new Rig(GRASS, "double_tire", 10).roll(0, 2).at(0));
        Rig wet = new Rig(GRASS, "double_tire", 10);
        wet.game.server.setRaining(true);
        assertTrue(ModBlocks.isRut(wet.roll(0, 2).at(0)));
    }

    @Test
    void loadThresholdIsTheRadiusCapacityElseMinMassPerWheel() {
        // Radius 2 carries 6 + 2 × 1.5 = 9 per wheel; this structure puts 7 on its wheel.
        Settings.use("rollingEffect.dirtPathChance", "1");
        // A load of 7 stays under the capacity of 9, so the grass is not rutted.
        assertEquals(GRASS, new Rig(GRASS, "double_monstrous_tire", 6).roll(0, 2).at(0));
        // Without the radius capacity, the threshold falls back to minMassPerWheel, which a load
        // of 7 passes.
        Settings.use("rollingEffect.dirtPathChance", "1", "rollingEffect.loadCapacityByRadius", "false");
        assertTrue(ModBlocks.isRut(new Rig(GRASS, "double_monstrous_tire", 6).roll(0, 2).at(0)));
    }

    @Test
    void aBlockFiresOnceAndTheCooldownSpacesTheEffects() {
        Settings.use("rollingEffect.dirtPathChance", "0");
        // Standing on one block for six ticks plays the effect only once.
        assertEquals(1, grassSteps(new Rig(GRASS, "double_tire", 10).roll(0, 6)));
        Settings.use("rollingEffect.dirtPathChance", "1", "rollingEffect.minIntervalTicks", "3");
        // With a 3-tick cooldown at one block per tick, ruts land on x 0, 4 and 8: each effect is
        // followed by three quiet blocks.
        Rig rig = new Rig(GRASS, "double_tire", 10).roll(20, 9);
        for (int x = 0; x < 9; x++) {
            assertEquals(x % 4 == 0, ModBlocks.isRut(rig.at(x)), "x=" + x);
        }
    }
}
