// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.CodModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PigModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** The renderer of each entity type; types without one are not drawn. */
public class EntityRenderDispatcher {
    /**
     * Types without a renderer get this one, which draws nothing; the game's getRenderer gives
     * null for them instead.
     */
    private static final EntityRenderer<Entity> NOOP = new EntityRenderer<>() {
        @Override
        public ResourceLocation getTextureLocation(Entity entity) {
            return null;
        }
    };

    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /**
     * The game builds its renderers on a resource reload, not here, and picks the player's
     * renderer by skin model rather than this one wide-skin entry.
     */
    public EntityRenderDispatcher() {
        renderers.put(EntityType.ZOMBIE, humanoid("zombie/zombie", 1.0F));
        renderers.put(EntityType.GIANT, humanoid("zombie/zombie", 6.0F));
        renderers.put(EntityType.DROWNED, humanoid("zombie/drowned", 1.0F));
        renderers.put(EntityType.ZOMBIE_VILLAGER, humanoid("zombie_villager/zombie_villager", 1.0F));
        renderers.put(EntityType.PLAYER, new LivingEntityRenderer<>(
                new PlayerModel<>(new ModelPart(List.of(), PlayerModel.createMesh())), texture("player/wide/steve"), 1.0F));
        renderers.put(EntityType.VILLAGER, new LivingEntityRenderer<>(new VillagerModel<>(), texture("villager/villager"), 1.0F));
        renderers.put(EntityType.PIG, new LivingEntityRenderer<>(new PigModel<>(), texture("pig/pig"), 1.0F));
        renderers.put(EntityType.COD, new LivingEntityRenderer<>(new CodModel<>(), texture("fish/cod"), 1.0F));
        renderers.put(EntityType.SLIME, new LivingEntityRenderer<>(new SlimeModel<>(), texture("slime/slime"), 1.0F));
    }

    private static LivingEntityRenderer<?, ?> humanoid(String texture, float scale) {
        return new LivingEntityRenderer<>(new HumanoidModel<>(new ModelPart(List.of(), HumanoidModel.createMesh(0.0F))),
                texture(texture), scale);
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.withDefaultNamespace("textures/entity/" + path + ".png");
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.getOrDefault(entity.getType(), NOOP);
    }

    /** Draws the entity at (x, y, z) from the camera, as the level renderer does. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        poseStack.pushPose();
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        // Only the model is drawn; the game's dispatcher also draws the shadow, fire and, when
        // shown, hitboxes.
        renderer.render(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.popPose();
    }
}
