/*
 * Sends the mod's payloads to the player of a test Game so that they reach the client handlers. It
 * also checks the roll step sound: where it plays, its volume and pitch, its reach, and when it is
 * muted. game() applies Settings.use() before building each Game, and played lists the client's
 * active sounds.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belvania.client.RainTrackClientCache;
import dev.belvania.client.SteerExemptClientCache;
import dev.belvania.net.RainTrackSyncPayload;
import dev.belvania.net.RollStepSoundPayload;
import dev.belvania.net.RollStepSoundSync;
import dev.belvania.net.SteerExemptPayload;

import host.Game;

import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 5 and 15: the mod's payloads through their codecs to the client, and the roll step sound. */
class NetworkTest {
    /**
     * A grass block position. Its centre, -6.5, 63.5, 20.5, is where the step sound is expected.
     */
    private static final BlockPos GRASS = new BlockPos(-7, 63, 20);

    @AfterEach
    void defaults() {
        Settings.use();
    }

    private static Game game() {
        Settings.use();
        return new Game("network", 3L, 0.5, 64, 0.5);
    }

    private static List<SoundInstance> played(Game game) {
        return game.minecraft.getSoundManager().getActive();
    }

    @Test
    void payloadsSentToAPlayerReachTheClientHandlers() {
        Game game = game();
        // 42L was not made from a BlockPos, yet it still arrives unchanged, because the cache
        // keeps raw longs.
        long[] positions = {new BlockPos(-5, 63, 7).asLong(), new BlockPos(100, -20, -300).asLong(), 42L};
        PacketDistributor.sendToPlayer(game.player, new RainTrackSyncPayload(positions, new byte[]{0, 55, 100}));
        // Map equality ignores order. The bytes 0, 55 and 100 cover both ends of the progress
        // range and a middle value.
        assertEquals(Map.of(positions[0], (byte) 0, positions[1], (byte) 55, positions[2], (byte) 100), RainTrackClientCache.tracks());

        BlockPos mount = new BlockPos(-12, 70, -3);
        PacketDistributor.sendToPlayer(game.player, new SteerExemptPayload(mount, true));
        assertTrue(SteerExemptClientCache.isExempt(mount));
        // A false payload removes the entry, so the mount is exempt only between the two packets.
        PacketDistributor.sendToPlayer(game.player, new SteerExemptPayload(mount, false));
        assertFalse(SteerExemptClientCache.isExempt(mount));

        // The block state id tells the client which block's step sound to play, here grass.
        PacketDistributor.sendToPlayer(game.player, new RollStepSoundPayload(GRASS, Block.getId(Blocks.GRASS_BLOCK.defaultBlockState())));
        SoundInstance step = played(game).get(0);
        assertEquals(SoundEvents.GRASS_STEP.getLocation(), step.getLocation());
        // The sound sits at the block centre, each coordinate plus 0.5.
        assertEquals(List.of(-6.5, 63.5, 20.5), List.of(step.getX(), step.getY(), step.getZ()));
    }

    @Test
    void rollStepSoundReachesPlayersWithin48BlocksAtTheConfiguredVolume() {
        Game game = game();
        int grass = Block.getId(Blocks.GRASS_BLOCK.defaultBlockState());
        // 47 blocks along x from the block centre, inside the 48-block reach the test name gives.
        game.player.setPos(GRASS.getX() + 0.5 + 47, 63.5, GRASS.getZ() + 0.5);
        RollStepSoundSync.send(game.server, GRASS, grass);
        assertEquals(1, played(game).size());
        SoundInstance step = played(game).get(0);
        // 0.15 is the volume under the settings game() applies. Pitch may vary only from 0.9 to
        // 1.1.
        assertEquals(0.15f, step.getVolume(), 1e-6);
        assertTrue(step.getPitch() >= 0.9f && step.getPitch() <= 1.1f);

        game.player.setPos(GRASS.getX() + 0.5 + 49, 63.5, GRASS.getZ() + 0.5);
        RollStepSoundSync.send(game.server, GRASS, grass);
        // Still one sound: the first one stays active, and the send from 49 blocks away adds none.
        assertEquals(1, played(game).size(), "49 blocks away");
    }

    @Test
    void rollStepSoundIsSilentWhenMutedOrSentFromTheClient() {
        Game game = game();
        int grass = Block.getId(Blocks.GRASS_BLOCK.defaultBlockState());
        // Sending from the client level plays nothing.
        RollStepSoundSync.send(game.client, GRASS, grass);
        assertEquals(0, played(game).size(), "client level");
        Settings.use("rollingEffect.soundEnabled", "false");
        RollStepSoundSync.send(game.server, GRASS, grass);
        // Zero volume mutes the sound as well. The final count of zero covers both muted sends.
        Settings.use("rollingEffect.soundVolume", "0");
        RollStepSoundSync.send(game.server, GRASS, grass);
        assertEquals(0, played(game).size(), "muted");
    }
}
