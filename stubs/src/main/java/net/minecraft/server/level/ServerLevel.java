// Stand-in for Minecraft's ServerLevel: the game tick (scheduled, random and block entity ticks), players and sounds.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.ticks.LevelTicks;

public class ServerLevel extends Level {
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Game rule randomTickSpeed: random ticks per 4096 blocks per tick. */
    public int randomTickSpeed = 3;
    /** The client level of this integrated game, which receives block changes sent with flag 2. */
    private Level clientMirror;

    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
    }

    public void setClientMirror(Level client) {
        this.clientMirror = client;
    }

    /**
     * hasTimeLeft is ignored here; Minecraft passes it on to chunk ticking.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (LevelTicks.ScheduledTick<Block> t : blockTicks.takeDue(gameTime)) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.type())) state.tick(this, t.pos(), random);
        }
        for (Map.Entry<Long, BlockState> e : new ArrayList<>(blocks.entrySet())) {
            if (e.getValue().isRandomlyTicking() && random.nextInt(4096) < randomTickSpeed) {
                BlockPos pos = BlockPos.of(e.getKey());
                if (getBlockState(pos) == e.getValue()) e.getValue().randomTick(this, pos, random);
            }
        }
        tickBlockEntities();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        // Writes the state straight into the client level with flags 0, where Minecraft sends
        // clients a block update packet.
        if (changed && (flags & 2) != 0 && clientMirror != null) clientMirror.setBlock(pos, state, 0);
        return changed;
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(new LevelTicks.ScheduledTick<>(pos, block, gameTime + delay));
    }

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** Heard by the client of every player within 16 blocks (more for louder sounds). */
    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0f, volume);
        double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
        Minecraft mc = Minecraft.getInstance();
        for (ServerPlayer p : players) {
            if (p != except && p.distanceToSqr(x, y, z) <= range * range && mc != null && mc.level != null) {
                mc.level.playLocalSound(x, y, z, sound, source, volume, pitch, false);
                // Plays once on this JVM's client and stops, where Minecraft sends the sound to
                // each player in range other than except.
                return;
            }
        }
    }
}
