// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

/** The humanoid with the skin's outer layer: jacket, sleeves and pants, a quarter pixel out. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;

    /**
     * The game's player model also takes a flag for slim three-pixel arms and holds ear and cloak
     * parts; this one has neither.
     */
    public PlayerModel(ModelPart root) {
        super(root);
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
        jacket = root.getChild("jacket");
    }

    public static Map<String, ModelPart> createMesh() {
        Map<String, ModelPart> parts = HumanoidModel.createMesh(0.0F);
        parts.put("left_sleeve", part(PartPose.offset(5, 2, 0), -1, -2, -2, 4, 12, 4, 0.25F));
        parts.put("right_sleeve", part(PartPose.offset(-5, 2, 0), -3, -2, -2, 4, 12, 4, 0.25F));
        parts.put("left_pants", part(PartPose.offset(1.9F, 12, 0), -2, 0, -2, 4, 12, 4, 0.25F));
        parts.put("right_pants", part(PartPose.offset(-1.9F, 12, 0), -2, 0, -2, 4, 12, 4, 0.25F));
        parts.put("jacket", part(PartPose.ZERO, -4, 0, -2, 8, 12, 4, 0.25F));
        return parts;
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat,
                leftSleeve, rightSleeve, leftPants, rightPants, jacket);
    }
}
