// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.Entity;

/** Head with hat and nose, robed body, folded arms and two legs, under one root. */
public class VillagerModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart hat;
    private final ModelPart nose;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * The game's villager model gets a baked root part; this one builds its parts itself, with no
     * texture offsets and no rim under the hat.
     */
    public VillagerModel() {
        ModelPart.Cube skull = new ModelPart.Cube(-4, -10, -4, 8, 10, 8, 0);
        hat = ModelPart.build(PartPose.ZERO, Map.of(), new ModelPart.Cube(-4, -10, -4, 8, 10, 8, 0.5F));
        nose = ModelPart.build(PartPose.offset(0, -2, 0), Map.of(), new ModelPart.Cube(-1, -1, -6, 2, 4, 2, 0));
        head = ModelPart.build(PartPose.ZERO, Map.of("hat", hat, "nose", nose), skull);
        ModelPart body = ModelPart.build(PartPose.ZERO, Map.of(), new ModelPart.Cube(-4, 0, -3, 8, 12, 6, 0),
                new ModelPart.Cube(-4, 0, -3, 8, 18, 6, 0.5F));
        ModelPart arms = ModelPart.build(PartPose.offsetAndRotation(0, 3, -1, -0.75F, 0, 0), Map.of(),
                new ModelPart.Cube(-8, -2, -2, 4, 8, 4, 0), new ModelPart.Cube(4, -2, -2, 4, 8, 4, 0),
                new ModelPart.Cube(-4, 2, -2, 8, 4, 4, 0));
        rightLeg = ModelPart.build(PartPose.offset(-2, 12, 0), Map.of(), new ModelPart.Cube(-2, 0, -2, 4, 12, 4, 0));
        leftLeg = ModelPart.build(PartPose.offset(2, 12, 0), Map.of(), new ModelPart.Cube(-2, 0, -2, 4, 12, 4, 0));
        root = new ModelPart(List.of(), Map.of("head", head, "body", body, "arms", arms,
                "right_leg", rightLeg, "left_leg", leftLeg));
    }

    @Override
    public ModelPart root() {
        return root;
    }
}
