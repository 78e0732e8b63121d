// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.Entity;

/** The inner cube with eyes and mouth, one root part. */
public class SlimeModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root = new ModelPart(List.of(), Map.of("cube", ModelPart.build(PartPose.ZERO, Map.of(),
            new ModelPart.Cube(-3, 17, -3, 6, 6, 6, 0), new ModelPart.Cube(-3.25F, 18, -3.5F, 2, 2, 2, 0),
            new ModelPart.Cube(1.25F, 18, -3.5F, 2, 2, 2, 0), new ModelPart.Cube(0, 21, -3.5F, 1, 1, 1, 0))));

    @Override
    public ModelPart root() {
        return root;
    }
}
