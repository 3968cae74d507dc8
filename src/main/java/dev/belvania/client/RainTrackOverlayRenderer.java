/*
 * Draws a see-through dirt cube over each cached rut at render time. register hooks
 * onRenderLevelStage onto the game event bus. Once translucent blocks are drawn, that listener
 * reloads the config if needed, reads the cache snapshot and emits one slightly enlarged box for
 * each rut whose client block is still rut-like. Wash progress becomes vertex alpha, so the layer
 * fades in as progress rises. Vertices are placed relative to the camera the event supplies.
 */
package dev.belvania.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.belvania.world.ModBlocks;
import dev.belvania.world.RollingEffectConfig;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * 车轮印冲刷动画：在每个缓存的车轮印上画一层半透明泥土，透明度随冲刷进度（0~100）增加。
 */
public final class RainTrackOverlayRenderer {
    private static final ResourceLocation DIRT = ResourceLocation.withDefaultNamespace("textures/block/dirt.png");
    /** 盒子比方块略大，避免与方块表面闪烁。 */
    private static final float GROW = 0.002f;
    /** 每个面四个角在单位立方体上的坐标（x, y, z），六个面依次排列。 */
    private static final int[][] FACES = {
            {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0}, // 上
            {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1}, // 下
            {0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0}, // 北
            {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1}, // 南
            {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0}, // 西
            {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}, // 东
    };
    /** 六个面各自的法线，顺序同 FACES。 */
    private static final int[][] NORMALS = {{0, 1, 0}, {0, -1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
    /**
     * Texture corner for each of a face's four vertices, by vertex index. Every face uses the same
     * order, so the whole dirt texture covers each face.
     */
    private static final float[][] UV = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

    private RainTrackOverlayRenderer() {
    }

    /** 客户端启动时调用：挂到 NeoForge 游戏总线的世界渲染阶段事件。 */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(RainTrackOverlayRenderer::onRenderLevelStage);
    }

    private static void onRenderLevelStage(final RenderLevelStageEvent event) {
        // The listener receives every render stage. Only this stage draws, so the boxes are
        // emitted once rather than at each stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // The reload comes before the flag check, so a changed config file can turn the animation
        // on or off while playing.
        RollingEffectConfig.maybeReload();
        if (!RollingEffectConfig.overlayAnimation) return;
        final Map<Long, Byte> tracks = RainTrackClientCache.tracks();
        if (tracks.isEmpty()) return;
        final ClientLevel level = Minecraft.getInstance().level;
        final Vec3 cam = event.getCamera().getPosition();
        final VertexConsumer buffer = Minecraft.getInstance().renderBuffers().bufferSource()
                .getBuffer(RenderType.entityTranslucent(DIRT));
        for (final Map.Entry<Long, Byte> e : tracks.entrySet()) {
            // The long key is unpacked back to a block position. Below, progress is clamped to
            // 0..100 and then scaled with integer division: 55 gives 55*255/100 = 140, 1 gives 2,
            // and a negative byte gives 0, which is skipped.
            final BlockPos pos = BlockPos.of(e.getKey());
            // 进度 0 → 全透明，100 → 不透明
            final int alpha = Math.max(0, Math.min(100, e.getValue())) * 255 / 100;
            // 服务端不再同步已冲刷完的车轮印，缓存可能过期：只画客户端世界里仍是车轮印的位置
            if (alpha == 0 || !ModBlocks.isRutLike(level.getBlockState(pos))) continue;
            // Block coordinates minus the camera position. Subtracting in double before narrowing
            // to float keeps the offsets small and precise far from the origin.
            drawBox(buffer, (float) (pos.getX() - cam.x), (float) (pos.getY() - cam.y), (float) (pos.getZ() - cam.z), alpha);
        }
    }

    private static void drawBox(final VertexConsumer buffer, final float x, final float y, final float z, final int alpha) {
        // The edge length is 1 + 2*GROW = 1.004, so with the -GROW start each axis runs from
        // -0.002 to 1.002 around the block.
        final float size = 1 + 2 * GROW;
        for (int f = 0; f < FACES.length; f++) {
            final int[] face = FACES[f];
            for (int i = 0; i < 4; i++) {
                // Each 0 or 1 in the face row picks the near or far edge of the grown box on that
                // axis. White colour and full brightness keep the texture evenly lit, so only
                // alpha varies between ruts.
                buffer.addVertex(x - GROW + face[i * 3] * size, y - GROW + face[i * 3 + 1] * size, z - GROW + face[i * 3 + 2] * size)
                        .setColor(255, 255, 255, alpha)
                        .setUv(UV[i][0], UV[i][1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]);
            }
        }
    }
}
