/*
 * Loads each class that the mod's mixins target after ModPack has started the game. It then checks
 * by reflection that the handler methods were merged in and that the wheel mount block entity
 * gained the AirborneAware interface. Last, it checks that the agent recorded no failures.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belvania.duck.AirborneAware;

import host.agent.MixinAgent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The agent applies every mixin of the mod's config to its target, as the loader would. */
class MixinAgentTest {

    @Test
    void everyTargetLoadsWithItsMixinsAndNoFailure() throws Exception {
        ModPack.load();
        // One handler suffix per target class. The wheel mount carries several handlers, and the
        // rest of them are checked further below.
        Map<String, String> handlerByTarget = Map.of(
                "dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity", "aeroWheelExtra$climbAssist",
                "net.minecraft.server.level.ServerLevel", "awx$rainRevertTracks",
                "net.minecraft.world.item.BlockItem", "aeroWheelExtra$forcePlaceOnStructure",
                "net.minecraft.world.level.block.state.BlockBehaviour$BlockStateBase", "aeroWheelExtra$allowFloating",
                "dev.qwxon.tracks.content.blocks.sable_track.SableTrackPart", "belvaNia$fromStack",
                "org.sparklezfish.drivebywire.typewriter.network.TypewriterHubKeyPacket", "$observeTypewriterKey",
                "net.minecraft.client.gui.screens.TitleScreen", "aeroWheelExtra$clientProbe",
                "net.createmod.catnip.config.ui.SubMenuConfigScreen", "awe$skipRedundantClientWrite",
                "dev.ryanhcode.sable.api.SubLevelHelper", "aeroWheelExtra$expandChain");
        for (Map.Entry<String, String> e : handlerByTarget.entrySet()) {
            // Class.forName loads the class, so whatever the agent does to it on load has happened
            // before the check.
            Class<?> target = Class.forName(e.getKey());
            // endsWith rather than equals, since Mixin may rename merged handler methods with a
            // prefix.
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().endsWith(e.getValue())),
                    e.getKey() + " lacks " + e.getValue());
        }
        List<String> wheelMount = Arrays.stream(Class.forName(
                "dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity").getDeclaredMethods())
                .map(m -> m.getName()).toList();
        // Eight more handlers the wheel mount must carry besides climbAssist: friction, terrain
        // roll, airborne sync, sound and three yaw limits.
        for (String handler : List.of("aeroWheelExtra$captureSelf", "aeroWheelExtra$adjustFriction", "aeroWheelExtra$terrainRoll",
                "awx$syncAirborneFromClient", "awx$playBogeySound", "aeroWheelExtra$limitTargetYaw",
                "aeroWheelExtra$limitChasingYaw", "aeroWheelExtra$limitLerpedYaw")) {
            assertTrue(wheelMount.stream().anyMatch(n -> n.endsWith(handler)), handler);
        }
        // An interface added by mixin shows up through ordinary reflection, so isAssignableFrom
        // proves it was applied.
        assertTrue(AirborneAware.class.isAssignableFrom(
                Class.forName("dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity")));
        // Checked last, after every target above has loaded, so a failure from any of them is
        // caught.
        assertEquals(List.of(), MixinAgent.FAILURES);
    }
}
