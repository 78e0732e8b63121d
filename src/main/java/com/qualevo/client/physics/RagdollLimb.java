package com.qualevo.client.physics;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One simulated limb: a model part driven by a rigid body, with its pivot offset and rest rotation.
 */
public class RagdollLimb {
    public final ModelPart part;
    /** Model parts nested under this limb. May be empty. */
    public final List<ModelPart> hiddenNested;
    public final int body;
    /** Pivot offset from the rigid-body origin. */
    public final Vector3f localOffset;
    /** Rest orientation of the part. */
    public final Quaternionf baseRot;
    /** Whether {@link #part} is drawn as an overlay. */
    public final boolean overlay;
    public final float renderScale;

    public RagdollLimb(ModelPart part, List<ModelPart> hiddenNested, int body, Vector3f localOffset,
                       Quaternionf baseRot, boolean overlay, float renderScale) {
        this.part = part;
        // The list, offset vector and rotation are stored by reference, not copied. Changing them
        // afterwards changes this limb.
        this.hiddenNested = hiddenNested;
        this.body = body;
        this.localOffset = localOffset;
        this.baseRot = baseRot;
        this.overlay = overlay;
        this.renderScale = renderScale;
    }
}
