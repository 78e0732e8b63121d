// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Draws a living entity through its model, with one texture and the renderer's own scale. */
public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final M model;
    private final ResourceLocation texture;
    private final float scale;

    public LivingEntityRenderer(M model, ResourceLocation texture, float scale) {
        this.model = model;
        this.texture = texture;
        this.scale = scale;
    }

    public M getModel() {
        return model;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }

    /**
     * Posts RenderLivingEvent.Pre and draws nothing when it is cancelled. Else turns to the body's
     * yaw, flips into model space, applies the renderer's scale, and only then asks for the
     * buffer and draws the model.
     */
    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this)).isCanceled()) {
            return;
        }
        poseStack.pushPose();
        model.young = entity.isBaby();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entity.yBodyRot));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.scale(scale, scale, scale);
        poseStack.translate(0.0, -1.501, 0.0);
        VertexConsumer buffer = buffers.getBuffer(model.renderType(getTextureLocation(entity)));
        model.renderToBuffer(poseStack, buffer, light, OverlayTexture.NO_OVERLAY, -1);
        poseStack.popPose();
    }
}
