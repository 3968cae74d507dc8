package dev.belvania;

import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

/** A fresh world: a strip of ground along x at y 63, and a structure of one east-facing wheel mount under stone. */
final class Rig {
    /**
     * Counts rigs built so far. Both the world name and the plot take their index from it.
     */
    private static int worlds;

    /** Where the structure's plot starts; each rig has its own, as the mod keys some state by block position. */
    final BlockPos plot = new BlockPos(2_000_000 + 16 * worlds, 64, 0);
    final Game game;
    final ServerSubLevel body;
    final WheelMountBlockEntity mount;

    Rig(BlockState ground, String tire, int extra) {
        // A null tire name gives an empty stack, which builds a mount without a tire.
        this(ground, tire == null ? ItemStack.EMPTY : new ItemStack(ModPack.item(BelvaNiaMod.MODID, tire)), extra);
    }

    /** extra: stone blocks stacked on the mount, so the structure weighs 1 + extra. */
    Rig(BlockState ground, ItemStack tire, int extra) {
        ModPack.load();
        game = new Game("rig_" + worlds++, 5L, 0.5, 64, 0.5);
        // The strip from x -2 to 39 covers every roll in these tests. Only z 0 is ground.
        for (int x = -2; x < 40; x++) {
            game.server.setBlock(new BlockPos(x, 63, 0), ground, 3);
        }
        // The structure is 1 wide, 1 + extra high and 1 deep, posed at world (0, 64, 0).
        body = game.addStructure(plot, new BlockPos(1, 1 + extra, 1), new Vector3d(0, 64, 0));
        mount = game.placeWheelMount(plot, Direction.EAST, tire);
        for (int i = 1; i <= extra; i++) {
            game.server.setBlock(plot.above(i), Blocks.STONE.defaultBlockState(), 3);
        }
    }

    /** Rolls east at speed (blocks per second) for the given ticks. */
    Rig roll(double speed, int ticks) {
        // The velocity is set once for the whole run. Each tick is 1/20 s, so a speed of 20 moves
        // one block per tick.
        body.velocity().set(speed, 0, 0);
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
        return this;
    }

    void set(BlockPos pos, BlockState state) {
        game.server.setBlock(pos, state, 3);
    }

    BlockState at(int x) {
        // Reads the ground row at y 63, z 0, where the wheel runs.
        return game.server.getBlockState(new BlockPos(x, 63, 0));
    }
}
