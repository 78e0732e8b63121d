// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws an item as a flat sprite one pixel thick and half a block wide, in the item's texture. */
public class ItemRenderer {
    private static final ModelPart SPRITE = ModelPart.build(PartPose.ZERO, Map.of(),
            new ModelPart.Cube(-4, -4, -0.5F, 8, 8, 1, 0));

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                             PoseStack poseStack, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        ResourceLocation id = stack.getItem().id();
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png");
        SPRITE.render(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), light, overlay);
    }
}
