package com.qualevo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Finds the scale a renderer applies to an entity by observation: one guarded
 * render call against a discarding MultiBufferSource records the product of
 * every scale() call made before the first buffer is requested. Non-uniform
 * axes fold into a cube root. Results outside a plausible range, and any
 * failure, give 1.0.
 */
public final class RendererScaleProbe {

    /**
     * Drops every vertex, so the probe render draws nothing.
     */
    private static final VertexConsumer DISCARD = new VertexConsumer() {
        @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    };

    private RendererScaleProbe() {}

    /** Net body scale the renderer applies; 1.0 when unknown or implausible. */
    public static float capture(EntityRenderer<? super LivingEntity> renderer, LivingEntity entity) {
        // Any exception or error thrown by the renderer gives the 1.0 fallback.
        try {
            Probe probe = new Probe();
            RagdollRenderer.renderingRagdoll = true;
            try {
                // The light value is full brightness. It has no effect because all vertices are
                // discarded.
                renderer.render(entity, 0.0F, 1.0F, probe.stack, probe.buffers, 0xF000F0);
            } finally {
                RagdollRenderer.renderingRagdoll = false;
            }
            double product = probe.product;
            // Bounds are exclusive. Zero and NaN fail the test and give 1.0.
            if (product > 0.05 && product < 20.0) {
                return (float) product;
            }
        } catch (Throwable ignored) {
            // identity fallback
        }
        return 1.0F;
    }

    private static final class Probe {
        // Recording stops once the renderer asks for its first buffer; only
        // scale() calls made before that count.
        boolean stopped;
        double product = 1.0;
        final PoseStack stack = new PoseStack() {
            @Override
            public void scale(float x, float y, float z) {
                if (!stopped) {
                    // Each call counts as the cube root of its volume, so scale(2,2,2) and
                    // scale(1,1,8) both count as 2. The sign is dropped, so a mirroring
                    // scale(-1,1,1) counts as 1.
                    product *= Math.cbrt(Math.abs((double) x * y * z));
                }
                super.scale(x, y, z);
            }
        };
        final MultiBufferSource buffers = renderType -> {
            // The first buffer request marks the start of drawing. Later scale() calls are
            // per-part and are not counted.
            stopped = true;
            return DISCARD;
        };
    }
}
