// Stand-in for Minecraft's buffer source: collects the vertices drawn per render type instead of drawing them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, VertexConsumer.Collected> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new VertexConsumer.Collected());
        }

        /** Ends the frame: hands back what was drawn per render type and starts empty. */
        public Map<RenderType, List<VertexConsumer.Vertex>> endBatch() {
            Map<RenderType, List<VertexConsumer.Vertex>> drawn = new LinkedHashMap<>();
            buffers.values().forEach(VertexConsumer.Collected::checkLast);
            buffers.forEach((t, c) -> drawn.put(t, new ArrayList<>(c.vertices)));
            buffers.clear();
            return drawn;
        }
    }
}
