/*
 * Checks how Drive By Wire signals decide the mount's bottom exemption. wiredRig connects a source
 * on a channel to the bottom face of the mount and stores a value, and exempt asks
 * SteerLimit.bottomPowered. The world channel counts only while its source block is powered.
 * Controller keys, gamepad axes and typewriter keys count while held, and other inputs count only
 * for a lease. WireSignal.at is also checked, as is the periodic correction of stored world values
 * from loaded source blocks.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belvania.world.SteerLimit;
import dev.belvania.world.TypewriterKeyObserver;
import dev.belvania.world.WireSignal;

import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity;

import edn.stratodonut.drivebywire.compat.LinkedControllerWireServerHandler;
import edn.stratodonut.drivebywire.compat.TweakedControllerWireServerHandler;
import edn.stratodonut.drivebywire.compat.WireRedstoneCompat;
import edn.stratodonut.drivebywire.wire.WireNetworkManager;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sparklezfish.drivebywire.typewriter.network.TypewriterHubKeyPacket;

/** Jobs 11 (Drive By Wire part), 22 and 23: wire signals under a mount, typewriter keys, world-channel refresh. */
class WireSignalTest {
    private static final BlockState LEVER_ON = Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true);
    private static final BlockState LEVER_OFF = Blocks.LEVER.defaultBlockState();

    @AfterEach
    void defaults() {
        Settings.use();
    }

    /** A rig whose mount's bottom face is wired from source on channel, which sends value. */
    private static Rig wiredRig(BlockPos source, String channel, int value) {
        // Writes the default settings before building the rig; a test that needs another setting
        // changes it after this call.
        Settings.use();
        Rig rig = new Rig(Blocks.GRASS_BLOCK.defaultBlockState(), "double_tire", 0);
        // Wires the source on the given channel into the downward face of the mount's plot.
        WireNetworkManager.connect(rig.game.server, source, channel, rig.plot, Direction.DOWN);
        WireNetworkManager.trySetSignalAt(rig.game.server, source, channel, value);
        return rig;
    }

    private static boolean exempt(Rig rig) {
        return SteerLimit.bottomPowered(rig.game.server, rig.plot);
    }

    @Test
    void worldChannelCountsOnlyWhileItsSourceBlockIsPowered() {
        BlockPos lever = new BlockPos(5, 64, 5);
        Rig rig = wiredRig(lever, "world", 15);
        rig.set(lever, LEVER_ON);
        assertTrue(exempt(rig));
        rig.set(lever, LEVER_OFF);
        // Switching the lever off clears the exemption, even though the wire still stores 15.
        assertFalse(exempt(rig), "the stored value is still 15, but the lever is off");
    }

    @Test
    void controllerKeysAndGamepadAxesCountWhileHeld() {
        BlockPos controller = new BlockPos(6, 64, 6);
        Rig rig = wiredRig(controller, "up", 0);
        // Key 0 is pressed on the "up" channel and counts until it is released.
        LinkedControllerWireServerHandler.receivePressed(rig.game.server, controller, 0, true);
        assertTrue(exempt(rig));
        LinkedControllerWireServerHandler.receivePressed(rig.game.server, controller, 0, false);
        assertFalse(exempt(rig));

        Rig gamepad = wiredRig(controller, "axis_left_x", 0);
        // A non-zero axis value counts and zero does not.
        TweakedControllerWireServerHandler.receiveAxis(gamepad.game.server, controller, 0, 9);
        assertTrue(exempt(gamepad));
        TweakedControllerWireServerHandler.receiveAxis(gamepad.game.server, controller, 0, 0);
        assertFalse(exempt(gamepad));
    }

    @Test
    void inputsNoTableCanJudgeCountOnlyForTheLease() throws Exception {
        BlockPos source = new BlockPos(7, 64, 7);
        Rig rig = wiredRig(source, "custom", 12);
        // A one-tick lease is set after the value was stored. The test then waits 150 ms without
        // ticking, longer than one 50 ms tick, and the unchanged value stops counting.
        Settings.use("steerLimit.wireLeaseTicks", "1");
        assertTrue(exempt(rig));
        Thread.sleep(150);
        assertFalse(exempt(rig), "value unchanged since the lease began");
    }

    @Test
    void typewriterKeysAreObservedAndCountWhileHeld() {
        BlockPos hub = new BlockPos(8, 64, 8);
        Rig rig = wiredRig(hub, "key_a", 15);
        // held returns null until a key event has been seen.
        assertNull(TypewriterKeyObserver.held("key_a"), "no key event seen yet");
        // Until a key event is observed, the typewriter block entity itself is asked.
        LinkedTypewriterBlockEntity typewriter = new LinkedTypewriterBlockEntity(hub, Blocks.STONE.defaultBlockState());
        // The typewriter block entity stands at the hub position and is marked powered and in use
        // before keys are pressed.
        rig.game.server.setBlockEntity(typewriter);
        typewriter.powered = true;
        typewriter.setInUse(true);
        typewriter.press(65);
        typewriter.press(66);
        assertTrue(exempt(rig), "key a held on the typewriter");
        // Releasing 65 clears the exemption, even with the other key still held.
        typewriter.release(65);
        assertFalse(exempt(rig), "only key b held, though the wire still holds 15 for key a");

        // Once a key packet has been seen, the observer's state decides, and describe reports a
        // pressed or a released word for the key.
        new TypewriterHubKeyPacket(hub, "key_a", true).handle(rig.game.player);
        assertTrue(TypewriterKeyObserver.held("key_a"));
        assertTrue(TypewriterKeyObserver.describe("key_a").contains("按下"));
        assertTrue(exempt(rig));
        new TypewriterHubKeyPacket(hub, "key_a", false).handle(rig.game.player);
        assertFalse(TypewriterKeyObserver.held("key_a"));
        assertTrue(TypewriterKeyObserver.describe("key_a").contains("松开"));
        assertFalse(exempt(rig));
    }

    @Test
    void signalAtIsTheLargerOfVanillaAndTheWire() {
        Rig rig = wiredRig(new BlockPos(9, 64, 9), "custom", 7);
        ServerLevel level = rig.game.server;
        // The wire alone gives 7. A redstone block at the plot raises the vanilla signal to 15,
        // and the larger value wins.
        assertEquals(7, WireSignal.at(level, rig.plot, Direction.DOWN));
        rig.set(rig.plot, Blocks.REDSTONE_BLOCK.defaultBlockState());
        assertEquals(15, WireSignal.at(level, rig.plot, Direction.DOWN));
    }

    @Test
    void everyFifthTickStoredWorldValuesAreCorrectedFromLoadedSourceBlocks() {
        Settings.use();
        Game game = new Game("wire_refresh", 2L, 0, 64, 0);
        BlockPos on = new BlockPos(1, 64, 1);
        BlockPos off = new BlockPos(3, 64, 1);
        BlockPos unloaded = new BlockPos(100, 64, 100);
        // Three levers, one of them in a chunk that is then unloaded. Each is wired on the world
        // channel to its own target at y 200, 201 and 202, with stored values opposite to the
        // lever states.
        game.server.setBlock(on, LEVER_ON, 3);
        game.server.setBlock(off, LEVER_OFF, 3);
        game.server.setBlock(unloaded, LEVER_ON, 3);
        game.server.setChunkLoaded(unloaded, false);
        int y = 200;
        for (BlockPos source : new BlockPos[]{on, off, unloaded}) {
            WireNetworkManager.connect(game.server, source, "world", new BlockPos(0, y++, 0), Direction.UP);
        }
        WireNetworkManager.trySetSignalAt(game.server, on, "world", 0);
        WireNetworkManager.trySetSignalAt(game.server, off, "world", 15);
        WireNetworkManager.trySetSignalAt(game.server, unloaded, "world", 0);
        // Four ticks leave the stored values unchanged. The fifth corrects the powered lever to 15
        // and the off lever to 0, and skips the unloaded one.
        for (int i = 0; i < 4; i++) game.tick();
        assertEquals(0, wire(game, 200), "not yet on the 4th tick");
        game.tick();
        assertEquals(15, wire(game, 200));
        assertEquals(0, wire(game, 201));
        assertEquals(0, wire(game, 202), "unloaded: left alone");
    }

    private static int wire(Game game, int y) {
        return WireRedstoneCompat.getSignalIncludingReverseWire(game.server, new BlockPos(0, y, 0), Direction.UP);
    }
}
