/*
 * Checks the wheel mount's physics tick: grip as changed by the block material and by rain, and
 * the push that helps a small wheel climb a step. grip sets the weather, runs one tick and reads
 * the mount's grip. climbPush gives a cogwheel a tire of chosen radius, optionally builds a step
 * and a block above it, and reads the body velocity after one tick.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 9 and 12: the wheel mount's physics tick with the friction wrap and the climb assist applied. */
class WheelPhysicsTest {
    private static final BlockState ICE = Blocks.ICE.defaultBlockState();
    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState();

    @AfterEach
    void defaults() {
        Settings.use();
    }

    private static double grip(Rig rig, boolean rain) {
        // Grip is taken during the tick, so the weather must be set before rolling.
        rig.game.server.setRaining(rain);
        rig.roll(0, 1);
        return rig.mount.getGrip();
    }

    @Test
    void flangedCogwheelsHoldOnIceAndRainScalesTheRealFriction() {
        Settings.use();
        ItemStack flanged = new ItemStack(ModPack.item("bits_n_bobs", "small_flanged_cogwheel"));
        // A flanged cogwheel on ice holds 0.91 while a tire slides at 0.1. Rain scales the
        // material grip by 0.4, so the flanged wheel on ice in rain gets 0.91 × 0.4.
        assertEquals(0.91, grip(new Rig(ICE, flanged, 0), false), 1e-9);
        assertEquals(0.1, grip(new Rig(ICE, "double_tire", 0), false), 1e-9);
        assertEquals(0.4, grip(new Rig(GRASS, "double_tire", 0), true), 1e-9);
        assertEquals(0.91 * 0.4, grip(new Rig(ICE, flanged, 0), true), 1e-9);

        Rig roofed = new Rig(GRASS, "double_tire", 0);
        // Stone at y 80 above x 0 shelters the wheel, so rain leaves the grip at 1.0.
        roofed.set(new BlockPos(0, 80, 0), Blocks.STONE.defaultBlockState());
        assertEquals(1.0, grip(roofed, true), 1e-9);
        // A rain multiplier of 1.0 removes the rain effect on open ground.
        Settings.use("rollingEffect.rainGripMultiplier", "1.0");
        assertEquals(1.0, grip(new Rig(GRASS, "double_tire", 0), true), 1e-9);
    }

    private static Vector3d climbPush(float radius, boolean step, boolean blockAboveStep) {
        ItemStack cog = new ItemStack(ModPack.item("create", "cogwheel"));
        cog.set(OffroadDataComponents.TIRE, new TireLike(radius, new Vec3(90, 0, 0), Vec3.ZERO, Optional.empty()));
        // Three stone blocks on the mount make a structure of mass 4.
        Rig rig = new Rig(GRASS, cog, 3);
        BlockPos front = rig.plot.relative(Direction.EAST);
        if (step) rig.set(front, Blocks.STONE.defaultBlockState());
        if (blockAboveStep) rig.set(front.above(2), Blocks.STONE.defaultBlockState());
        rig.roll(0, 1);
        return rig.body.velocity();
    }

    @Test
    void smallWheelsArePushedUpAndForwardOntoAStep() {
        // mass 4: 4 × 320 up and 4 × 320 × 0.55 east, over one step of 1/20 s on a body of mass 4.
        Vector3d v = climbPush(0.5f, true, false);
        // 4 × 320 × 0.55 over 1/20 s on mass 4 gives 8.8 east; the upward part gives 16.
        assertEquals(320 * 0.55 / 20, v.x, 1e-9);
        assertEquals(320.0 / 20, v.y, 1e-9);
        // No push for a radius of 0.6, for a step with a block two above it, or with air ahead.
        assertEquals(new Vector3d(), climbPush(0.6f, true, false), "radius 0.6");
        assertEquals(new Vector3d(), climbPush(0.5f, true, true), "block above the step");
        assertEquals(new Vector3d(), climbPush(0.5f, false, false), "air ahead");
    }
}
