/*
 * Checks that the server syncs the wash progress of nearby ruts to the client's
 * RainTrackClientCache, and that the client renderer draws one box per rut with an alpha taken
 * from its progress. A rig ruts three blocks, rain runs half the revert time, and the cache and
 * rendered vertices are inspected, then checked again after the wash ends. snapshot filtering by
 * radius and count is tested separately on tracks recorded directly.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.belvania.client.RainTrackClientCache;
import dev.belvania.world.ModBlocks;
import dev.belvania.world.RainRevert;

import host.Game;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 8: ServerLevel.tick syncs the wash progress to the client, whose renderer draws it. */
class WashProgressTest {

    @AfterEach
    void defaults() {
        Settings.use();
    }

    @Test
    void progressOfNearbyRutsReachesTheClientAndIsDrawnByProgress() {
        Settings.use("rollingEffect.dirtPathChance", "1", "rollingEffect.minIntervalTicks", "0",
                "rollingEffect.rainRevertTicks", "40", "rollingEffect.syncIntervalTicks", "5");
        Rig rig = new Rig(Blocks.GRASS_BLOCK.defaultBlockState(), "double_tire", 10).roll(20, 2).roll(0, 1);
        rig.game.server.setRaining(true);
        // Twenty rain ticks are half of the 40-tick revert time, with a sync every 5 ticks, so
        // each rut's progress lies strictly between 0 and 100.
        rig.roll(0, 20);
        RainRevert.View view = RainRevert.snapshot(rig.game.server, 0.5, 0.5, 96, 128);
        Map<Long, Byte> cache = RainTrackClientCache.tracks();
        assertEquals(3, cache.size());
        for (long p : view.positions()) {
            assertTrue(cache.get(p) > 0 && cache.get(p) < 100, "progress of " + BlockPos.of(p));
        }
        List<VertexConsumer.Vertex> drawn = rig.game.renderFrame().values().iterator().next();
        // Each rut is drawn as a box of 24 vertices: six faces of four vertices.
        assertEquals(3 * 24, drawn.size());
        Map<Integer, Integer> alphas = new HashMap<>();
        drawn.forEach(v -> alphas.merge(v.a, 1, Integer::sum));
        // Alpha is pct × 255 / 100 in integer math, so for example 50 gives 127.
        cache.values().forEach(pct -> assertTrue(alphas.containsKey(pct * 255 / 100)));
        for (VertexConsumer.Vertex v : drawn) {
            // Every vertex has no overlay, full brightness and a unit-length normal.
            assertEquals(List.of(OverlayTexture.NO_OVERLAY, LightTexture.FULL_BRIGHT, 1f),
                    List.of(v.overlay, v.light, v.nx * v.nx + v.ny * v.ny + v.nz * v.nz));
        }

        // Forty more ticks end the wash, and the renderer must not keep a box for a track that is
        // gone.
        rig.roll(0, 40);
        assertEquals(0, RainRevert.snapshot(rig.game.server, 0.5, 0.5, 96, 128).positions().length, "all washed");
        assertEquals(0, rig.game.renderFrame().values().stream().mapToInt(List::size).sum(), "no stale box");

        // With the overlay animation off, the renderer returns no buffers at all.
        Settings.use("rollingEffect.overlayAnimation", "false");
        assertTrue(rig.game.renderFrame().isEmpty());
    }

    @Test
    void snapshotKeepsTracksWithinTheRadiusUpToMaxCount() {
        Settings.use();
        Game game = new Game("snapshot", 4L, 0, 64, 0);
        // Tracks are recorded at x 0, 5 and 50. A radius of 10 around (0.5, 0.5) keeps the first
        // two, and a maxCount of 1 cuts the result to one.
        for (int x : new int[]{0, 5, 50}) {
            RainRevert.record(game.server, new BlockPos(x, 63, 0), Blocks.GRASS_BLOCK.defaultBlockState(), ModBlocks.rutState());
        }
        assertEquals(2, RainRevert.snapshot(game.server, 0.5, 0.5, 10, 100).positions().length);
        assertEquals(1, RainRevert.snapshot(game.server, 0.5, 0.5, 10, 1).positions().length);
    }
}
