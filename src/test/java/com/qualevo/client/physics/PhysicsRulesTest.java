/*
 * Tests the BallJoint and RigidBodyPart rules on bare pairs of equal cubes, with no world. It
 * covers closing a joint's gap, clamping stretch, the swing cone, the twist limit and how
 * velocities are derived, including ground friction.
 */
package com.qualevo.client.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class PhysicsRulesTest {

    /**
     * Each cube has the identity rotation, half-extents of 0.25 and sits on the x axis.
     */
    private static RigidBodyPart body(double x) {
        return new RigidBodyPart(x, 0.0, 0.0, new Quaternionf(), 0.25, 0.25, 0.25, 1.0);
    }

    /**
     * Measures from body 0's anchor at +0.5 to body 1's anchor at -0.5; the result is positive
     * when the two are apart.
     */
    private static double gap(RigidBodyPart[] b) {
        return (b[1].x - 0.5) - (b[0].x + 0.5);
    }

    @Test
    void aJointClosesItsGapSharedByMassAndHardLimitsStretch() {
        // The anchors start at 0.5 and 1.4 − 0.5 = 0.9, a gap of 0.4. Solving moves each body 0.2,
        // so body 0 ends at 0.2 and body 1 at 1.2.
        RigidBodyPart[] bodies = {body(0.0), body(1.4)};
        BallJoint joint = new BallJoint(0, 1, new Vector3f(0.5F, 0, 0), new Vector3f(-0.5F, 0, 0),
                new Vector3f(1, 0, 0), new Vector3f(1, 0, 0), 1.0F, 1.0F);
        joint.solvePosition(bodies);
        assertEquals(0.0, gap(bodies), 1e-6);
        assertEquals(0.2, bodies[0].x, 1e-6, "equal masses move half the gap each");

        // Moving the child 0.3 opens a 0.3 gap, and the clamp brings it back to 0.1 without moving
        // body 0 from 0.2.
        bodies[1].x += 0.3;
        joint.clampStretch(bodies);
        assertEquals(0.1, gap(bodies), 1e-6, "only the child is pulled back, to the stretch limit");
        assertEquals(0.2, bodies[0].x, 1e-6);
    }

    @Test
    void theConeTurnsAnOverSwungChildBackAndLeavesOneInsideAlone() {
        RigidBodyPart[] bodies = {body(0.0), body(0.0)};
        Vector3f down = new Vector3f(0, -1, 0);
        // The cone's half-angle is 30 degrees. A 20-degree tilt lies inside it and must come out
        // unchanged, while an 80-degree tilt must be turned back to between 25 and 45 degrees.
        BallJoint joint = new BallJoint(0, 1, new Vector3f(), new Vector3f(), down, down, (float) Math.toRadians(30), 1.0F);
        bodies[1].rot.rotationZ((float) Math.toRadians(20));
        joint.solveCone(bodies);
        assertEquals(new Quaternionf().rotationZ((float) Math.toRadians(20)), bodies[1].rot);

        bodies[1].rot.rotationZ((float) Math.toRadians(80));
        joint.solveCone(bodies);
        // Turns each body's down axis into world space; the acos of their dot product is the angle
        // between the two.
        Vector3f p = bodies[0].worldOffset(down, new Vector3f());
        Vector3f c = bodies[1].worldOffset(down, new Vector3f());
        double angle = Math.toDegrees(Math.acos(p.dot(c)));
        assertTrue(angle < 45.0 && angle > 25.0, "turned back toward 30 degrees: " + angle);
    }

    @Test
    void aChildTurnedAwayFromItsParentAtRestIsNotTwisted() {
        RigidBodyPart[] bodies = {body(0.0), body(0.0)};
        bodies[1].rot.rotationAxis((float) Math.toRadians(60), new Vector3f(1, 0, 1).normalize());
        Quaternionf rest = new Quaternionf(bodies[1].rot);
        Vector3f down = new Vector3f(0, -1, 0);
        // The child's rest axis is down expressed in its own turned frame, so its current pose is
        // exactly its rest pose and the 10-degree twist limit has nothing to correct.
        BallJoint joint = new BallJoint(0, 1, new Vector3f(), new Vector3f(), down,
                rest.transformInverse(new Vector3f(down)), 1.0F, (float) Math.toRadians(10));
        joint.solveTwist(bodies);
        assertEquals(rest, bodies[1].rot);
    }

    @Test
    void velocitiesComeFromTheTicksMotionAndGroundFrictionSpareTheFall() {
        RigidBodyPart b = body(0.0);
        b.vx = 0.1;
        b.vy = -0.2;
        b.beginTick(0.0, 1.0, 1.0, 10.0);
        b.applyDeltaRotation(0.0, 0.2, 0.0);
        // The 0.1 horizontal speed survives the tick, and the delta rotation of 0.2 about y reads
        // back as wy 0.2.
        b.deriveVelocities(0.5, 0.5);
        assertEquals(0.1, b.vx, 1e-9);
        assertEquals(0.2, b.wy, 1e-3);

        b.beginTick(0.0, 1.0, 1.0, 10.0);
        // Grounded halves horizontal speed from 0.1 to 0.05 but keeps the downward -0.2, so
        // friction never slows a fall.
        b.grounded = true;
        b.deriveVelocities(0.5, 0.5);
        assertEquals(0.05, b.vx, 1e-9, "grounded: horizontal speed halved");
        assertEquals(-0.2, b.vy, 1e-9, "grounded: falling speed kept");
    }
}
