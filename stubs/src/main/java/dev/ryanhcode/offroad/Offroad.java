// Stand-in for the Offroad mod's main class: its registrate (creative tab sections) and its wheel mount block.
package dev.ryanhcode.offroad;

import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlock;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Offroad {
    private static final SimulatedRegistrate REGISTRATE = new SimulatedRegistrate("offroad");
    public static final WheelMountBlock WHEEL_MOUNT = BuiltInRegistries.BLOCK.register(
            ResourceLocation.fromNamespaceAndPath("offroad", "wheel_mount"), new WheelMountBlock(BlockBehaviour.Properties.of()));

    private Offroad() {
    }

    public static SimulatedRegistrate getRegistrate() {
        return REGISTRATE;
    }
}
