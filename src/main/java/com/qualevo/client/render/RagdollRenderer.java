package com.qualevo.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.qualevo.client.physics.Ragdoll;
import com.qualevo.client.physics.RagdollLimb;
import com.qualevo.client.physics.RigidBodyPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a simulated ragdoll, either part by part from the model's own parts
 * or as one box through the entity's regular renderer. Nested parts listed as
 * hidden are switched off while a limb is drawn, and held items are drawn at
 * the arm limbs with the third-person hand transforms.
 */
public class RagdollRenderer {

    /**
     * Set while a renderer is drawing a simulated body, so renderers can
     * tell a ragdoll render apart from a normal one.
     */
    public static boolean renderingRagdoll = false;

    /**
     * Draws one frame of the ragdoll between its previous and current physics step, with
     * partialTick as the blend factor, relative to the camera position.
     */
    public static void render(Ragdoll ragdoll, PoseStack poseStack, MultiBufferSource bufferSource,
                              Vec3 cameraPos, float partialTick) {
        switch (ragdoll.mode) {
            case PARTS -> renderParts(ragdoll, poseStack, bufferSource, cameraPos, partialTick);
            case BOX -> renderBox(ragdoll, poseStack, bufferSource, cameraPos, partialTick);
        }
    }

    private static void renderParts(Ragdoll ragdoll, PoseStack poseStack,
                                    MultiBufferSource bufferSource, Vec3 cameraPos, float pt) {
        // Limbs flagged as overlay use the translucent type; every other limb uses the cutout
        // type. Each overlay texture is then drawn over every limb with the same geometry and
        // pose.
        RenderType baseType = RenderType.entityCutoutNoCull(ragdoll.texture);
        RenderType baseTranslucent = RenderType.entityTranslucent(ragdoll.texture);
        RenderType[] overlays = new RenderType[ragdoll.overlayTextures.size()];
        for (int i = 0; i < overlays.length; i++) {
            overlays[i] = RenderType.entityCutoutNoCull(ragdoll.overlayTextures.get(i));
        }

        for (RagdollLimb limb : ragdoll.limbs) {
            RigidBodyPart body = ragdoll.bodies[limb.body];
            // Blend from the previous step toward the current one: pt 0 gives the previous state,
            // 1 the current. For example, prevX 10, x 12, pt 0.25 gives 10.5.
            Quaternionf q = new Quaternionf(body.prevRot).slerp(body.rot, pt);
            double bx = body.prevX + (body.x - body.prevX) * pt;
            double by = body.prevY + (body.y - body.prevY) * pt;
            double bz = body.prevZ + (body.z - body.prevZ) * pt;
            // Offsets move with the body rotation, so parts follow their
            // simulated body instead of fixed rest-pose points.
            Vector3f off = q.transform(new Vector3f(limb.localOffset), new Vector3f());
            double ox = bx + off.x;
            double oy = by + off.y;
            double oz = bz + off.z;
            Quaternionf finalRot = new Quaternionf(q).mul(limb.baseRot);

            poseStack.pushPose();
            poseStack.translate(ox - cameraPos.x, oy - cameraPos.y, oz - cameraPos.z);
            poseStack.mulPose(finalRot);
            poseStack.scale(limb.renderScale, limb.renderScale, limb.renderScale);

            // Keep each hidden child's own visibility so it is restored exactly afterwards, not
            // forced back on.
            boolean[] nestedVis = new boolean[limb.hiddenNested.size()];
            for (int i = 0; i < nestedVis.length; i++) {
                ModelPart child = limb.hiddenNested.get(i);
                nestedVis[i] = child.visible;
                child.visible = false;
            }

            int light = sampleLight(ragdoll.level, ox, oy, oz);
            // render() already composes the part's current pose onto the stack;
            // park it at the identity so the pose is not applied twice, and put
            // it back afterwards.
            PartPose savedPose = limb.part.storePose();
            limb.part.setPos(0, 0, 0);
            limb.part.setRotation(0, 0, 0);

            // The base texture is drawn first, then the overlays in list order on the same
            // geometry.
            limb.part.render(poseStack, bufferSource.getBuffer(limb.overlay ? baseTranslucent : baseType), light, OverlayTexture.NO_OVERLAY);
            for (RenderType overlay : overlays) {
                limb.part.render(poseStack, bufferSource.getBuffer(overlay), light, OverlayTexture.NO_OVERLAY);
            }

            // The ModelPart is the model's own, so its pose and nested visibility must be put back
            // before the next limb or the entity's normal render sees the ragdoll state.
            limb.part.loadPose(savedPose);

            for (int i = 0; i < nestedVis.length; i++) {
                limb.hiddenNested.get(i).visible = nestedVis[i];
            }
            poseStack.popPose();
        }

        // Held items follow the arm limbs.
        renderHeldItem(ragdoll, poseStack, bufferSource, cameraPos, pt,
            ragdoll.rightArmEntryIndex, ragdoll.rightHandItem, false);
        renderHeldItem(ragdoll, poseStack, bufferSource, cameraPos, pt,
            ragdoll.leftArmEntryIndex, ragdoll.leftHandItem, true);
    }

    /**
     * Draws a hand item at the given arm limb with the item's third-person
     * hand transform. Does nothing when there is no arm limb or no item.
     */
    private static void renderHeldItem(Ragdoll ragdoll, PoseStack poseStack,
                                       MultiBufferSource bufferSource, Vec3 cameraPos, float pt,
                                       int entryIndex, ItemStack stack, boolean leftArm) {
        // A negative index means there is no arm limb to draw at; an empty stack draws nothing.
        if (entryIndex < 0 || stack.isEmpty()) {
            return;
        }
        // Same transform as the limb in renderParts, so the item stays on the arm as drawn.
        RagdollLimb limb = ragdoll.limbs.get(entryIndex);
        RigidBodyPart body = ragdoll.bodies[limb.body];
        Quaternionf q = new Quaternionf(body.prevRot).slerp(body.rot, pt);
        double bx = body.prevX + (body.x - body.prevX) * pt;
        double by = body.prevY + (body.y - body.prevY) * pt;
        double bz = body.prevZ + (body.z - body.prevZ) * pt;
        Vector3f off = q.transform(new Vector3f(limb.localOffset), new Vector3f());
        double ox = bx + off.x;
        double oy = by + off.y;
        double oz = bz + off.z;

        poseStack.pushPose();
        poseStack.translate(ox - cameraPos.x, oy - cameraPos.y, oz - cameraPos.z);
        poseStack.mulPose(new Quaternionf(q).mul(limb.baseRot));
        poseStack.scale(limb.renderScale, limb.renderScale, limb.renderScale);
        // Turn from the arm frame into the held-item frame and move the grip
        // to the hand, mirrored sideways for the left arm.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // Offsets are in the scaled limb frame: 1/16 is one model pixel sideways, 0.125 is two
        // pixels and -0.625 is ten.
        poseStack.translate(leftArm ? -1.0f / 16.0f : 1.0f / 16.0f, 0.125, -0.625);
        Minecraft.getInstance().getItemRenderer().renderStatic(ragdoll.entity, stack,
            leftArm ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
            leftArm, poseStack, bufferSource, ragdoll.level,
            sampleLight(ragdoll.level, ox, oy, oz), OverlayTexture.NO_OVERLAY, ragdoll.entity.getId());
        poseStack.popPose();
    }

    /**
     * Light at the given point; steps up at most three blocks out of solid
     * blocks so points inside a block are not drawn dark.
     */
    private static int sampleLight(Level level, double x, double y, double z) {
        BlockPos c = BlockPos.containing(x, y, z);
        // At most three steps up (up = 0, 1, 2). If the block three above is still solid, its
        // light is used anyway.
        for (int up = 0; up < 3 && level.getBlockState(c).isSolidRender(level, c); up++) {
            c = c.above();
        }
        return LevelRenderer.getLightColor(level, c);
    }

    private static void renderBox(Ragdoll ragdoll, PoseStack poseStack,
                                  MultiBufferSource bufferSource, Vec3 cameraPos, float pt) {
        // Box mode uses only the first body for the whole entity.
        RigidBodyPart body = ragdoll.bodies[0];
        Quaternionf q = new Quaternionf(body.prevRot).slerp(body.rot, pt);
        double bx = body.prevX + (body.x - body.prevX) * pt;
        double by = body.prevY + (body.y - body.prevY) * pt;
        double bz = body.prevZ + (body.z - body.prevZ) * pt;

        // Rigid body origin is bbox center; offset to the entity's feet.
        Vector3f footOffset = q.transform(new Vector3f(0, (float) -body.hy, 0), new Vector3f());

        LivingEntity e = ragdoll.entity;
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderer<? super LivingEntity> er = dispatcher.getRenderer(e);

        poseStack.pushPose();
        poseStack.translate(bx + footOffset.x - cameraPos.x, by + footOffset.y - cameraPos.y, bz + footOffset.z - cameraPos.z);
        poseStack.mulPose(q);
        // Spawn yaw goes inside the body rotation, so the model keeps the heading it had when it
        // became a ragdoll.
        poseStack.mulPose(Axis.YP.rotation(ragdoll.initialYawRad));

        // Keeps the renderer's usual per-entity offset, as a normal entity render would.
        Vec3 offset = er.getRenderOffset(e, pt);
        poseStack.translate(offset.x, offset.y, offset.z);

        int light = sampleLight(ragdoll.level, bx, by, bz);

        // With deathTime and hurtTime cleared, the renderer adds no death tilt or hurt tint on top
        // of the simulated pose. The finally block restores both, and clears the flag, even if
        // render throws.
        int oldDeathTime = e.deathTime;
        int oldHurtTime = e.hurtTime;
        e.deathTime = 0;
        e.hurtTime = 0;
        renderingRagdoll = true;
        try {
            // Yaw 0, since the facing is already on the stack.
            er.render(e, 0.0f, pt, poseStack, bufferSource, light);
        } finally {
            renderingRagdoll = false;
            e.deathTime = oldDeathTime;
            e.hurtTime = oldHurtTime;
        }

        poseStack.popPose();
    }
}
