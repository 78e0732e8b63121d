// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

/** Head, hat, body, two arms and two legs, 32 pixels tall from the top of the head to the feet. */
public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        super(16.0F);
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** The parts, grown by the given number of pixels when drawn. */
    public static Map<String, ModelPart> createMesh(float grow) {
        Map<String, ModelPart> parts = new HashMap<>();
        parts.put("head", part(PartPose.ZERO, -4, -8, -4, 8, 8, 8, grow));
        parts.put("hat", part(PartPose.ZERO, -4, -8, -4, 8, 8, 8, grow + 0.5F));
        parts.put("body", part(PartPose.ZERO, -4, 0, -2, 8, 12, 4, grow));
        parts.put("right_arm", part(PartPose.offset(-5, 2, 0), -3, -2, -2, 4, 12, 4, grow));
        parts.put("left_arm", part(PartPose.offset(5, 2, 0), -1, -2, -2, 4, 12, 4, grow));
        parts.put("right_leg", part(PartPose.offset(-1.9F, 12, 0), -2, 0, -2, 4, 12, 4, grow));
        parts.put("left_leg", part(PartPose.offset(1.9F, 12, 0), -2, 0, -2, 4, 12, 4, grow));
        return parts;
    }

    static ModelPart part(PartPose pose, float x, float y, float z, float w, float h, float d, float grow) {
        return ModelPart.build(pose, Map.of(), new ModelPart.Cube(x, y, z, w, h, d, grow));
    }

    @Override
    protected Iterable<ModelPart> headParts() {
        return List.of(head);
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
    }
}
