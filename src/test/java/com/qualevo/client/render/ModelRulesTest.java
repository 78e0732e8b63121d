/*
 * Checks two model rules with no world. LimbExtractor must pick the right limbs from a villager
 * model and none from a slime model. RendererScaleProbe must read the scale a renderer applies
 * before it first asks for a buffer, and fall back to 1 when it cannot.
 */
package com.qualevo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.qualevo.client.physics.LimbExtractor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class ModelRulesTest {

    @Test
    void smallNestedPartsFoldIntoTheirContainerAndALoneRootGivesNoLimbs() throws Exception {
        // The fields are read by reflection so the expected list compares the very ModelPart
        // objects the extractor returns.
        VillagerModel<LivingEntity> model = new VillagerModel<>();
        Map<String, ModelPart> fields = new HashMap<>();
        for (String name : List.of("root", "head", "hat", "nose", "rightLeg", "leftLeg")) {
            var field = VillagerModel.class.getDeclaredField(name);
            field.setAccessible(true);
            fields.put(name, (ModelPart) field.get(model));
        }
        List<LimbExtractor.ExtractedLimb> limbs = LimbExtractor.extract(model);
        List<ModelPart> parts = limbs.stream().map(l -> l.part).toList();
        assertEquals(List.of("root", "head", "hat", "rightLeg", "leftLeg").stream().map(fields::get).toList(), parts,
                "the nose is under a tenth of the head and folds into it");
        // The head's z half-extent is 10/32: its cubes span z -6 to 4, ten pixels, and half of
        // that is five sixteenths of a block.
        LimbExtractor.ExtractedLimb head = limbs.get(1);
        // The hat is a limb of its own, yet it is also listed as hidden and nested under the head.
        assertEquals(List.of(fields.get("hat")), head.hiddenNested);
        // The skull spans z -4..4 pixels; the folded nose's cubes stay with the head, out to z -6.
        assertEquals(10.0 / 32.0, head.halfExtents.z, 1e-6);

        // The slime model has only a root, which gives an empty limb list.
        assertTrue(LimbExtractor.extract(new SlimeModel<>()).isEmpty());
    }

    @Test
    void theProbeFindsTheScaleSetBeforeTheFirstBufferAndFallsBackToOne() {
        Level level = new Level(new HashMap<>(), true);
        EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
        LivingEntity giant = EntityType.GIANT.create(level);
        LivingEntity babyZombie = EntityType.ZOMBIE.create(level);
        babyZombie.setBaby(true);
        // The giant's renderer scales by 6 before it asks for a buffer, so the probe reads 6.
        assertEquals(6.0F, RendererScaleProbe.capture(dispatcher.getRenderer(giant), giant), 1e-4);
        assertEquals(1.0F, RendererScaleProbe.capture(dispatcher.getRenderer(babyZombie), babyZombie), 1e-4,
                "a baby is shrunk inside the model, after the buffer is asked for");

        // This renderer scales by 3 and then throws before asking for any buffer, so the probe
        // must fall back to 1 and still clear renderingRagdoll.
        EntityRenderer<LivingEntity> broken = new EntityRenderer<>() {
            @Override
            public ResourceLocation getTextureLocation(LivingEntity entity) {
                return null;
            }

            @Override
            public void render(LivingEntity e, float yaw, float pt, PoseStack stack, MultiBufferSource buffers, int light) {
                stack.scale(3.0F, 3.0F, 3.0F);
                throw new IllegalStateException("broken renderer");
            }
        };
        assertEquals(1.0F, RendererScaleProbe.capture(broken, giant));
        assertTrue(!RagdollRenderer.renderingRagdoll, "the flag is cleared after a failed probe");
    }
}
