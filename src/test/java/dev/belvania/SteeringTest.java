/*
 * Checks the speed-based yaw limit on a wheel mount and the exemption that applies when the
 * mount's bottom is powered. steering builds a light rig with a redstone block on the mount's
 * south side and rolls it at 12 blocks per second, so the angle table is read at a known speed.
 * Yaw is compared in degrees, rounded to three decimals. The exemption tests also follow the
 * server report through SteerExemptSync into the client's SteerExemptClientCache and the
 * client-side mount.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belvania.client.SteerExemptClientCache;
import dev.belvania.net.SteerExemptPayload;
import dev.belvania.net.SteerExemptSync;
import dev.belvania.world.SteerLimit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 10 and 11: the yaw return hooks, and the bottom exemption reported by the mount's tick. */
class SteeringTest {
    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState();

    @AfterEach
    void defaults() {
        // Restores the default settings file after each test.
        Settings.use();
    }

    /** A mount with full redstone on its right, rolling east at 12 blocks/s for the given ticks. */
    private static Rig steering(int ticks) {
        Rig rig = new Rig(GRASS, "double_tire", 0);
        // With the limit off, this full signal turns the mount to -30°, the unlimited yaw used
        // throughout these assertions.
        rig.set(rig.plot.relative(Direction.SOUTH), Blocks.REDSTONE_BLOCK.defaultBlockState());
        return rig.roll(12, ticks);
    }

    private static double degrees(double radians) {
        // Rounding to 0.001° absorbs floating error from the radian conversion, so for example
        // -19.4999999 compares equal to -19.5.
        return Math.round(Math.toDegrees(radians) * 1000) / 1000.0;
    }

    @Test
    void yawIsLimitedByTheTableAtTheMeasuredSpeed() {
        Settings.use();
        // 12 blocks/s lies between 10:22.5 and 15:15 → 19.5°.
        Rig rig = steering(10);
        // Interpolated: 22.5 + (12 − 10) / (15 − 10) × (15 − 22.5) = 19.5. The computed, chasing
        // and lerped yaw all report the limit.
        assertEquals(-19.5, degrees(rig.mount.computeYaw()));
        assertEquals(-19.5, degrees(rig.mount.getChasingYaw()));
        assertEquals(-19.5, degrees(rig.mount.getLerpedYaw(0.5)));

        // In scale mode the full 30° is scaled by the limit over nativeMaxAngle: 30 × 19.5 / 45 =
        // 13.
        Settings.use("steerLimit.mode", "scale", "steerLimit.nativeMaxAngle", "45");
        rig = steering(10);
        assertEquals(-13.0, degrees(rig.mount.computeYaw()), "30 × 19.5 / 45");
        assertEquals(-13.0, degrees(rig.mount.getChasingYaw()), "chasing is only clamped");

        // Each use rewrites the whole file, so mode is back at its default here. A strength of 0.5
        // moves only half way from 30 toward the 19.5 limit.
        Settings.use("steerLimit.strength", "0.5");
        assertEquals(-24.75, degrees(steering(10).mount.computeYaw()), "30 + (19.5 - 30) × 0.5");
    }

    @Test
    void noLimitWhenDisabledUnmeasuredAirborneOrPoweredBelow() {
        // With the limit disabled, the full -30° passes through.
        Settings.use("steerLimit.enabled", "false");
        assertEquals(-30.0, degrees(steering(10).mount.computeYaw()));
        Settings.use();
        // Zero ticks means no speed sample has been measured yet, so no limit is applied.
        assertEquals(-30.0, degrees(steering(0).mount.computeYaw()), "first speed sample");

        Rig airborne = steering(10);
        // Clears the whole ground strip, then one more tick lets the mount find nothing beneath
        // it.
        for (int x = -2; x < 40; x++) airborne.set(new BlockPos(x, 63, 0), Blocks.AIR.defaultBlockState());
        airborne.roll(12, 1);
        assertEquals(-30.0, degrees(airborne.mount.computeYaw()), "airborne");

        Rig powered = steering(10);
        // A redstone block directly under the mount's plot exempts it from the limit.
        powered.set(powered.plot.below(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        assertEquals(-30.0, degrees(powered.mount.computeYaw()), "powered below");
    }

    @Test
    void angleTableIsSortedSkipsMalformedPairsAndANumberErrorDisablesIt() {
        // The pairs "bad" and "5" are skipped and the rest are sorted to 10:20,20:10. At 12 this
        // gives 20 + (2 / 10) × (10 − 20) = 18.
        Settings.use("steerLimit.angleTable", "20:10,bad,5,10:20");
        assertEquals(-18.0, degrees(steering(10).mount.computeYaw()), "10:20 → 20:10 at 12 blocks/s");
        // "x" fails to parse as a number, which disables the whole table instead of dropping just
        // that pair.
        Settings.use("steerLimit.angleTable", "10:20,20:x");
        assertEquals(-30.0, degrees(steering(10).mount.computeYaw()));
    }

    @Test
    void redstoneUnderTheMountIsSyncedToAPlayerBesideTheStructureWhoseClientIsThenNotLimited() {
        Settings.use();
        // Places the player beside the structure's world position, within range of the exemption
        // sync.
        Rig rig = steering(3);
        Vector3d world = rig.body.logicalPose().position();
        rig.game.player.setPos(world.x, 64, 3.5);
        rig.set(rig.plot.below(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        // Two ticks give the mount's server tick time to report the exemption and for the client
        // cache to receive it. The client mount then applies no limit.
        rig.roll(12, 2);
        assertTrue(SteerExemptClientCache.isExempt(rig.plot));
        assertTrue(SteerLimit.bottomPowered(rig.game.client, rig.plot));
        assertEquals(-30.0, degrees(rig.game.clientMount(rig.plot).computeYaw()));

        // Clearing the redstone is reported the same way, and the client returns to the 19.5°
        // limit.
        rig.set(rig.plot.below(), Blocks.AIR.defaultBlockState());
        rig.roll(12, 2);
        assertFalse(SteerExemptClientCache.isExempt(rig.plot));
        assertFalse(SteerLimit.bottomPowered(rig.game.client, rig.plot));
        assertEquals(-19.5, degrees(rig.game.clientMount(rig.plot).computeYaw()));

        rig.set(rig.plot.below(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        // With the player 200 blocks away, the new exemption is not delivered, so the cache keeps
        // the false value from before.
        rig.game.player.setPos(world.x + 200, 64, 0.5);
        rig.roll(12, 2);
        assertFalse(SteerExemptClientCache.isExempt(rig.plot), "200 blocks from the structure");
    }

    @Test
    void aLitTorchOrPoweredWireBelowCountsButANeighbouringPowerSourceDoesNot() {
        Settings.use("steerLimit.bottomRedstoneIncludeWire", "false");
        Rig rig = steering(3);
        // A lit torch under the mount counts as powered, while an unlit one does not.
        rig.set(rig.plot.below(), Blocks.REDSTONE_TORCH.defaultBlockState());
        assertTrue(SteerLimit.bottomPowered(rig.game.server, rig.plot));
        rig.set(rig.plot.below(), Blocks.REDSTONE_TORCH.defaultBlockState().setValue(RedstoneTorchBlock.LIT, false));
        assertFalse(SteerLimit.bottomPowered(rig.game.server, rig.plot), "unlit torch");
        // Wire at power 9 under the mount also counts here.
        rig.set(rig.plot.below(), Blocks.REDSTONE_WIRE.defaultBlockState().setValue(RedStoneWireBlock.POWER, 9));
        assertTrue(SteerLimit.bottomPowered(rig.game.server, rig.plot));
        rig.set(rig.plot.below(), Blocks.STONE.defaultBlockState());
        // This redstone block sits beside the stone under the mount, not beneath the mount itself,
        // so it must not count.
        rig.set(rig.plot.below().relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState());
        assertFalse(SteerLimit.bottomPowered(rig.game.server, rig.plot));
    }

    @Test
    void unchangedStateIsResentOnlyAfter40Ticks() {
        Settings.use();
        Rig rig = new Rig(GRASS, "double_tire", 0);
        BlockPos pos = new BlockPos(3, 64, 3);
        // The first report reaches the client cache. The direct payload then overwrites the cache
        // with false, so the cache shows whether a later report is actually resent.
        SteerExemptSync.report(rig.game.server, pos, true, "test");
        assertTrue(SteerExemptClientCache.isExempt(pos));
        PacketDistributor.sendToPlayer(rig.game.player, new SteerExemptPayload(pos, false));
        SteerExemptSync.report(rig.game.server, pos, true, "test");
        assertFalse(SteerExemptClientCache.isExempt(pos), "unchanged within 40 ticks: not resent");
        // After 40 ticks the unchanged state is sent again.
        rig.roll(0, 40);
        SteerExemptSync.report(rig.game.server, pos, true, "test");
        assertTrue(SteerExemptClientCache.isExempt(pos), "resent after 40 ticks");

    }
}
