// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.Entity;

public class PigModel<T extends Entity> extends QuadrupedModel<T> {
    /**
     * The game's pig model gets a baked root part; this one builds its parts itself, with no
     * texture offsets.
     */
    public PigModel() {
        super(createBodyLayer(), 12.0F);
    }

    private static ModelPart createBodyLayer() {
        return new ModelPart(List.of(), Map.of(
                "head", ModelPart.build(PartPose.offset(0, 12, -6), Map.of(), new ModelPart.Cube(-4, -4, -8, 8, 8, 8, 0),
                        new ModelPart.Cube(-2, 0, -9, 4, 3, 1, 0)),
                "body", ModelPart.build(PartPose.offsetAndRotation(0, 11, 2, (float) Math.PI / 2, 0, 0), Map.of(),
                        new ModelPart.Cube(-5, -10, -7, 10, 16, 8, 0)),
                "right_hind_leg", leg(-3, 7),
                "left_hind_leg", leg(3, 7),
                "right_front_leg", leg(-3, -5),
                "left_front_leg", leg(3, -5)));
    }

    private static ModelPart leg(float x, float z) {
        return ModelPart.build(PartPose.offset(x, 18, z), Map.of(), new ModelPart.Cube(-2, 0, -2, 4, 6, 4, 0));
    }
}
