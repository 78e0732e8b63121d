package com.qualevo.client.physics;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Constrains two rigid bodies at an anchor point while allowing a cone of
 * rotation plus a limited twist.
 */
public class BallJoint {

    /** Maximum allowed distance between the two anchors (stretch limit). */
    private static final double MAX_STRETCH = 0.10;

    /**
     * Indices into the bodies array passed to every solve method.
     */
    public final int parent;
    public final int child;

    /** Anchor in each body's local space (relative to the body center). */
    private final Vector3f anchorParent;
    private final Vector3f anchorChild;

    /** Attachment axis in each body's local space. */
    private final Vector3f axisParent;
    private final Vector3f axisChild;

    private final float maxSwing;
    private final float maxTwist;

    /** Perpendicular to the axis, used to measure twist around the axis. */
    private final Vector3f twistRef;
    /** The same reference in the child's local frame, turned as the parent axis turns onto the child axis. */
    private final Vector3f twistRefChild;

    public BallJoint(int parent, int child, Vector3f anchorParent, Vector3f anchorChild,
                     Vector3f axisParent, Vector3f axisChild, float maxSwing, float maxTwist) {
        this.parent = parent;
        this.child = child;
        this.anchorParent = anchorParent;
        this.anchorChild = anchorChild;
        this.axisParent = axisParent;
        this.axisChild = axisChild;
        this.maxSwing = maxSwing;
        this.maxTwist = maxTwist;

        // The helper must not be near-parallel to the axis, or the cross product would be near
        // zero.
        Vector3f helper = Math.abs(axisParent.y) < 0.9f
                ? new Vector3f(0, 1, 0)
                : new Vector3f(1, 0, 0);
        // Built from the parent axis; the child's copy is carried into the child frame so that the
        // rest pose measures no twist.
        this.twistRef = new Vector3f(axisParent).cross(helper).normalize();
        this.twistRefChild = new Quaternionf().rotationTo(axisParent, axisChild).transform(new Vector3f(twistRef));
    }

    /**
     * Position constraint: the world anchors of the two bodies must coincide.
     * The full gap is corrected each call; stretch is hard-limited afterwards
     * by {@link #clampStretch}.
     */
    public void solvePosition(RigidBodyPart[] bodies) {
        RigidBodyPart pb = bodies[parent];
        RigidBodyPart cb = bodies[child];

        Vector3f rp = pb.worldOffset(anchorParent, new Vector3f());
        Vector3f rc = cb.worldOffset(anchorChild, new Vector3f());

        // Constraint vector: parent world anchor minus child world anchor.
        double cx = (pb.x + rp.x) - (cb.x + rc.x);
        double cy = (pb.y + rp.y) - (cb.y + rc.y);
        double cz = (pb.z + rp.z) - (cb.z + rc.z);
        double dist = Math.sqrt(cx * cx + cy * cy + cz * cz);
        if (dist < 1e-9) {
            return;
        }

        // Full separation distributed by mass.
        double nx = cx / dist, ny = cy / dist, nz = cz / dist;
        // Generalized inverse masses along n, including each body's rotational response.
        double wp = pb.genInvMass(rp.x, rp.y, rp.z, nx, ny, nz);
        double wc = cb.genInvMass(rc.x, rc.y, rc.z, nx, ny, nz);
        double w = wp + wc;
        // Both bodies are immovable along n, so there is nothing to correct.
        if (w <= 0.0) {
            return;
        }

        // Closes the whole gap. With equal weights, each anchor moves half of dist.
        double lambda = dist / w;
        pb.applyPositionalImpulse(rp.x, rp.y, rp.z, -nx * lambda, -ny * lambda, -nz * lambda);
        cb.applyPositionalImpulse(rc.x, rc.y, rc.z, nx * lambda, ny * lambda, nz * lambda);
    }

    /** Hard-clamps the separation between the two anchors to {@link #MAX_STRETCH}. */
    public void clampStretch(RigidBodyPart[] bodies) {
        RigidBodyPart pb = bodies[parent];
        RigidBodyPart cb = bodies[child];
        Vector3f rp = pb.worldOffset(anchorParent, new Vector3f());
        Vector3f rc = cb.worldOffset(anchorChild, new Vector3f());

        double cx = (pb.x + rp.x) - (cb.x + rc.x);
        double cy = (pb.y + rp.y) - (cb.y + rc.y);
        double cz = (pb.z + rp.z) - (cb.z + rc.z);
        double dist = Math.sqrt(cx * cx + cy * cy + cz * cz);
        if (dist <= MAX_STRETCH) {
            return;
        }
        // Moves only the child, along C, until the gap equals MAX_STRETCH. Example: dist 0.3 gives
        // f = 2/3, so the child moves 0.2 toward the parent.
        double f = (dist - MAX_STRETCH) / dist;
        cb.x += cx * f;
        cb.y += cy * f;
        cb.z += cz * f;
        // Shifting prev by the same amount leaves x - prevX unchanged.
        cb.prevX += cx * f;
        cb.prevY += cy * f;
        cb.prevZ += cz * f;
    }

    /** Cone constraint: keeps the two axes within {@link #maxSwing} radians. */
    public void solveCone(RigidBodyPart[] bodies) {
        RigidBodyPart pb = bodies[parent];
        RigidBodyPart cb = bodies[child];

        Vector3f pa = pb.worldOffset(axisParent, new Vector3f());
        Vector3f ca = cb.worldOffset(axisChild, new Vector3f());

        // Clamped because rounding can push the dot product just outside [-1, 1], where acos
        // returns NaN.
        float dot = Math.max(-1f, Math.min(1f, pa.dot(ca)));
        float angle = (float) Math.acos(dot);
        if (angle <= maxSwing) {
            return;
        }

        // Axis of the error rotation and how far it turns back into the cone.
        // The correction is split with fixed gains: most goes to the child,
        // a small part to the parent.
        Vector3f fix = new Vector3f(ca).cross(pa);
        float len = fix.length();
        // The axes are parallel or antiparallel. Antiparallel axes exceed any cone but get no
        // correction here.
        if (len < 1e-6f) {
            return;
        }
        fix.div(len);
        float restore = angle - maxSwing;
        // The gains sum to 1, so the two rotations together cover the whole excess angle.
        float gainChild = 0.85f;
        float gainParent = 0.15f;

        cb.applyDeltaRotation(fix.x * restore * gainChild, fix.y * restore * gainChild,
                fix.z * restore * gainChild);
        pb.applyDeltaRotation(-fix.x * restore * gainParent, -fix.y * restore * gainParent,
                -fix.z * restore * gainParent);
    }

    /** Twist constraint: limits rotation around the attachment axis. */
    public void solveTwist(RigidBodyPart[] bodies) {
        RigidBodyPart pb = bodies[parent];
        RigidBodyPart cb = bodies[child];

        Vector3f axis = pb.worldOffset(axisParent, new Vector3f());

        Vector3f refP = pb.worldOffset(twistRef, new Vector3f());
        Vector3f refC = cb.worldOffset(twistRefChild, new Vector3f());

        // Project both reference vectors onto the plane perpendicular to the axis.
        refP.sub(new Vector3f(axis).mul(refP.dot(axis)));
        refC.sub(new Vector3f(axis).mul(refC.dot(axis)));
        float lp = refP.length();
        float lc = refC.length();
        // The reference is nearly parallel to the axis, so the twist angle is undefined.
        if (lp < 1e-4f || lc < 1e-4f) {
            return;
        }
        refP.div(lp);
        refC.div(lc);

        float dot = Math.max(-1f, Math.min(1f, refP.dot(refC)));
        float angle = (float) Math.acos(dot);
        if (angle <= maxTwist) {
            return;
        }

        // Sign of the twist error around the axis: (refP × refC) points along
        // the axis when the child is twisted positively relative to the parent,
        // so the child is rotated back the opposite way.
        Vector3f cross = new Vector3f(refP).cross(refC);
        float sign = cross.dot(axis) >= 0f ? 1f : -1f;
        // Only the excess beyond maxTwist is restored. Example: maxTwist 0.5 and angle 0.8 give
        // 0.3, split as 0.255 for the child and 0.045 for the parent.
        float restore = (angle - maxTwist) * sign;
        float gainChild = 0.85f;
        float gainParent = 0.15f;

        cb.applyDeltaRotation(-axis.x * restore * gainChild, -axis.y * restore * gainChild,
                -axis.z * restore * gainChild);
        pb.applyDeltaRotation(axis.x * restore * gainParent, axis.y * restore * gainParent,
                axis.z * restore * gainParent);
    }
}
