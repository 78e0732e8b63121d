// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.Entity;

/** Body, head, nose and flat fins under one root; the tail fin is also held on its own. */
public class CodModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart tailFin;

    public CodModel() {
        tailFin = ModelPart.build(PartPose.offset(0, 22, 7), Map.of(), new ModelPart.Cube(0, -2, 0, 0, 4, 4, 0));
        root = new ModelPart(List.of(), Map.of(
                "body", ModelPart.build(PartPose.offset(0, 22, 0), Map.of(), new ModelPart.Cube(-1, -2, 0, 2, 4, 7, 0)),
                "head", ModelPart.build(PartPose.offset(0, 22, 0), Map.of(), new ModelPart.Cube(-1, -2, -3, 2, 4, 3, 0)),
                "nose", ModelPart.build(PartPose.offset(0, 22, -3), Map.of(), new ModelPart.Cube(-1, -2, -1, 2, 3, 1, 0)),
                "top_fin", ModelPart.build(PartPose.offset(0, 20, 0), Map.of(), new ModelPart.Cube(0, -1, 0, 0, 1, 6, 0)),
                "tail_fin", tailFin));
    }

    @Override
    public ModelPart root() {
        return root;
    }
}
