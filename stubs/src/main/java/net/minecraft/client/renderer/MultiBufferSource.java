// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Collects vertices per render type; endBatch draws them, which here means recording them. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Batch> pending = new LinkedHashMap<>();
        private final Map<RenderType, Batch> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, Batch::new);
        }

        public void endBatch() {
            pending.forEach((type, batch) -> drawn.merge(type, batch, Batch::include));
            pending.clear();
        }

        /** What was drawn since the last call; what was never ended is dropped. */
        public List<Batch> takeDrawn() {
            List<Batch> out = new ArrayList<>(drawn.values());
            drawn.clear();
            pending.clear();
            return out;
        }
    }

    /** The vertices of one render type: how many and their bounds. */
    final class Batch implements VertexConsumer {
        public final RenderType type;
        public int vertices;
        public final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        public final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

        Batch(RenderType type) {
            this.type = type;
        }

        Batch include(Batch other) {
            vertices += other.vertices;
            for (int a = 0; a < 3; a++) {
                min[a] = Math.min(min[a], other.min[a]);
                max[a] = Math.max(max[a], other.max[a]);
            }
            return this;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            float[] p = {x, y, z};
            for (int a = 0; a < 3; a++) {
                min[a] = Math.min(min[a], p[a]);
                max[a] = Math.max(max[a], p[a]);
            }
            return this;
        }

        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
