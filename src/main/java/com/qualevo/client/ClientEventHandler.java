package com.qualevo.client;

import com.qualevo.QualeVo;
import com.qualevo.client.physics.Ragdoll;
import com.qualevo.client.render.RagdollRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Client side of the ragdolls: advances them every tick, draws them after the entities, hides the
 * ordinary body of an entity that has one, and forgets them all on logout.
 */
@EventBusSubscriber(modid = QualeVo.MODID, value = Dist.CLIENT)
public class ClientEventHandler {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        RagdollManager.tick();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        Vec3 camera = event.getCamera().getPosition();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        for (Ragdoll ragdoll : RagdollManager.all()) {
            RagdollRenderer.render(ragdoll, event.getPoseStack(), buffers, camera, partialTick);
        }
        buffers.endBatch();
    }

    /**
     * The local player is never removed, so without this its ordinary body is drawn beside its
     * ragdoll. The ragdoll's own renders set renderingRagdoll and still draw.
     */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (!RagdollRenderer.renderingRagdoll && RagdollManager.hasRagdoll(event.getEntity().getId())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        RagdollManager.clear();
    }
}
