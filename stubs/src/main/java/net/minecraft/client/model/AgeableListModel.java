// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/**
 * A model of head parts and body parts. A young one is drawn smaller here: the head at 3/4 and
 * the body at half, both kept standing on the feet.
 */
public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    private final float babyHeadYOffset;

    protected AgeableListModel(float babyHeadYOffset) {
        this.babyHeadYOffset = babyHeadYOffset;
    }

    protected abstract Iterable<ModelPart> headParts();

    protected abstract Iterable<ModelPart> bodyParts();

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        poseStack.pushPose();
        if (young) {
            poseStack.scale(0.75F, 0.75F, 0.75F);
            poseStack.translate(0.0, babyHeadYOffset / 16.0F, 0.0);
        }
        headParts().forEach(part -> part.render(poseStack, buffer, light, overlay));
        poseStack.popPose();
        poseStack.pushPose();
        if (young) {
            poseStack.scale(0.5F, 0.5F, 0.5F);
            poseStack.translate(0.0, 1.5, 0.0);
        }
        bodyParts().forEach(part -> part.render(poseStack, buffer, light, overlay));
        poseStack.popPose();
    }
}
