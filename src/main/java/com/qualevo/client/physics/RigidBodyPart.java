package com.qualevo.client.physics;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A rigid cuboid body with an orientation quaternion and linear and angular velocity.
 * <p>
 * Advanced tick-by-tick as: {@code beginTick} (gravity, damping, speed clamp, integration, clear
 * grounded), then position corrections via {@link #applyPositionalImpulse}, then
 * {@code deriveVelocities}, which computes {@code v = x - startX} and
 * {@code w = log(q_final * conj(q_start)) * 2} from the tick-start pose and applies ground friction
 * to grounded bodies.
 * <p>
 * Contact points are sampled on the surface of the box, roughly {@link #SPACING} apart with two to
 * four samples per axis.
 */
public class RigidBodyPart {

    // ---- Pose ----
    public double x, y, z;
    public final Quaternionf rot = new Quaternionf();
    // ---- Velocities ----
    public double vx, vy, vz;
    public double wx, wy, wz;
    // ---- Pose at the start of the tick ----
    public double prevX, prevY, prevZ;
    public final Quaternionf prevRot = new Quaternionf();

    // ---- Intermediate pose ----
    private double startX, startY, startZ; // copy of x,y,z at the start of the tick
    private final Quaternionf startRot = new Quaternionf(); // copy of rot at the start of the tick

    // ---- Geometry: half-dimensions for contact sampling ----
    public final double hx, hy, hz;

    // ---- Inertia: inverse mass and inverse principal-axes inertia ----
    public final double invMass;
    private final double invIxx, invIyy, invIzz;

    // ---- Collision flags ----
    public boolean grounded;

    // ---- Contact sampling points ----
    public final Vector3f[] contactSamples;

    public RigidBodyPart(double x, double y, double z, Quaternionf initialRot,
                         double hx, double hy, double hz, double mass) {
        this.x = x; this.y = y; this.z = z;
        this.rot.set(initialRot);
        this.prevRot.set(initialRot);
        this.startRot.set(initialRot);
        // All three pose snapshots start equal to the initial pose.
        this.prevX = this.startX = x; this.prevY = this.startY = y; this.prevZ = this.startZ = z;
        this.hx = hx; this.hy = hy; this.hz = hz;
        // Mass must be non-zero, since both the inverse mass and the inverse inertia divide by it.
        this.invMass = 1.0 / mass;
        // Inertia tensor of a full cuboid, side length = 2*h
        double dx = 2.0 * hx, dy = 2.0 * hy, dz = 2.0 * hz;
        // Example: mass 1 with half-extents (0.25, 0.5, 0.25) gives sides 0.5, 1 and 0.5, so
        // invIxx = 12 / 1.25 = 9.6. If two half-extents are zero, one of these divides by zero.
        this.invIxx = 12.0 / (mass * (dy * dy + dz * dz));
        this.invIyy = 12.0 / (mass * (dx * dx + dz * dz));
        this.invIzz = 12.0 / (mass * (dx * dx + dy * dy));
        this.contactSamples = buildContactSamples(hx, hy, hz);
    }

    // Target spacing between contact samples; at most four samples per axis
    private static final double SPACING = 0.5;

    private static Vector3f[] buildContactSamples(double hx, double hy, double hz) {
        int nx = samplesForExtent(hx);
        int ny = samplesForExtent(hy);
        int nz = samplesForExtent(hz);
        // Keep the surface shell of the grid
        List<Vector3f> pts = new ArrayList<>();
        for (int ix = 0; ix < nx; ix++) {
            for (int iy = 0; iy < ny; iy++) {
                for (int iz = 0; iz < nz; iz++) {
                    // Interior grid points are dropped. A 2x2x2 grid keeps all 8 corners, and a
                    // 4x4x4 grid keeps 64 - 8 = 56 points.
                    boolean shell = (ix == 0 || ix == nx - 1)
                            || (iy == 0 || iy == ny - 1)
                            || (iz == 0 || iz == nz - 1);
                    if (shell) {
                        pts.add(new Vector3f(
                                (float) (-hx + 2 * hx * ix / (nx - 1)),
                                (float) (-hy + 2 * hy * iy / (ny - 1)),
                                (float) (-hz + 2 * hz * iz / (nz - 1))));
                    }
                }
            }
        }
        return pts.toArray(new Vector3f[0]);
    }

    private static int samplesForExtent(double h) {
        // Examples: h = 0.25 gives 2, h = 0.5 gives 3, and h = 1 gives 5, which is capped to 4.
        return Math.max(2, Math.min(4, (int) Math.ceil(2.0 * h / SPACING) + 1));
    }

    /** Snapshot the prev pose, apply gravity, damping and the speed clamp, snapshot the start pose,
     * integrate position and rotation, and clear {@link #grounded}. */
    public void beginTick(double gravity, double drag, double angularDamp, double maxSpeed) {
        prevX = x; prevY = y; prevZ = z;
        prevRot.set(rot);
        // Velocities are per tick: gravity adds directly to vy, and positions advance by v with no
        // time step.
        vy += gravity;
        vx *= drag; vy *= drag; vz *= drag;
        wx *= angularDamp; wy *= angularDamp; wz *= angularDamp;
        double sp2 = vx * vx + vy * vy + vz * vz;
        // Only linear speed is clamped. For example, with maxSpeed 1 and speed 2, v is scaled by
        // 0.5. Angular velocity is never clamped.
        if (sp2 > maxSpeed * maxSpeed) {
            double s = maxSpeed / Math.sqrt(sp2);
            vx *= s; vy *= s; vz *= s;
        }
        // This is taken after the velocity changes and before integration, so deriveVelocities
        // measures the tick's full motion, including position corrections.
        startX = x; startY = y; startZ = z;
        startRot.set(rot);
        // Position integration
        x += vx; y += vy; z += vz;
        // Quaternion integration: q += 0.5 * (omega * q)
        applyDeltaRotation(wx, wy, wz);
        // The contact pass must set this before deriveVelocities for ground friction to apply.
        grounded = false;
    }

    /** Derive {@code v = x - startX} and {@code w = log(q_final * conj(q_start)) * 2} from the pose
     * change since {@code beginTick} (dt = one tick), then, when grounded, scale the horizontal
     * velocity by {@code groundFriction} and the angular velocity by {@code angularGroundFriction}. */
    public void deriveVelocities(double groundFriction, double angularGroundFriction) {
        vx = x - startX; vy = y - startY; vz = z - startZ;
        // q_delta = q_final * conj(q_start)
        Quaternionf qd = new Quaternionf(rot).mul(new Quaternionf(startRot).conjugate());
        // q and -q are the same rotation, so flipping to w >= 0 takes the short arc and keeps the
        // angle within pi.
        if (qd.w < 0) qd.set(-qd.x, -qd.y, -qd.z, -qd.w);
        double vn = Math.sqrt((double) qd.x * qd.x + (double) qd.y * qd.y + (double) qd.z * qd.z);
        // A near-zero rotation would divide by vn, so it is treated as no spin.
        if (vn < 1e-9) {
            wx = wy = wz = 0;
        } else {
            // Example: 90 degrees about Y gives qd = (0, 0.707, 0, 0.707), so the angle is pi/2
            // and wy = pi/2.
            double angle = 2.0 * Math.atan2(vn, qd.w);
            double s = angle / vn;
            wx = qd.x * s;
            wy = qd.y * s;
            wz = qd.z * s;
        }
        if (grounded) {
            // vy is left alone, so ground friction never slows falling or bouncing.
            vx *= groundFriction;
            vz *= groundFriction;
            wx *= angularGroundFriction;
            wy *= angularGroundFriction;
            wz *= angularGroundFriction;
        }
    }

    /** Multiply {@code rot} by the delta quaternion {@code (1, 0.5*dwx, 0.5*dwy, 0.5*dwz)} and normalize. */
    public void applyDeltaRotation(double dwx, double dwy, double dwz) {
        float qx = rot.x, qy = rot.y, qz = rot.z, qw = rot.w;
        // Hamilton product: delta * q
        double nx = dwx * qw + dwy * qz - dwz * qy;
        double ny = -dwx * qz + dwy * qw + dwz * qx;
        double nz = dwx * qy - dwy * qx + dwz * qw;
        double nw = -dwx * qx - dwy * qy - dwz * qz;
        rot.set((float) (qx + 0.5 * nx), (float) (qy + 0.5 * ny), (float) (qz + 0.5 * nz),
                (float) (qw + 0.5 * nw));
        rot.normalize();
    }

    /** {@code invMass + (R^-1 (r×n))^T I^-1 (R^-1 (r×n))} — the generalized inverse mass of a contact
     * point along {@code n}, with {@code r} being the body-origin-to-contact offset. */
    public double genInvMass(double rx, double ry, double rz, double nx, double ny, double nz) {
        double cx = ry * nz - rz * ny, cy = rz * nx - rx * nz, cz = rx * ny - ry * nx;
        // Local inertia: transform the world cross product into body space
        Vector3f local = new Vector3f((float) cx, (float) cy, (float) cz);
        // The inverse inertia is diagonal in body axes, so the arm cross product is taken into
        // body space first.
        rot.transformInverse(local);
        double angular = (double) local.x * local.x * invIxx + (double) local.y * local.y * invIyy
                + (double) local.z * local.z * invIzz;
        return invMass + angular;
    }

    /** Apply a positional impulse at body-origin-to-contact offset {@code r}: shift the origin by
     * impulse * invMass; the rotation changes by {@code r x impulse} multiplied by the world-space
     * inverse inertia ({@code R * I^-1 * R^-1}). */
    public void applyPositionalImpulse(double rx, double ry, double rz, double ix, double iy, double iz) {
        // Positions move directly with no velocity change; velocities are recovered later by
        // deriveVelocities.
        x += ix * invMass;
        y += iy * invMass;
        z += iz * invMass;
        // torque = r x impulse; world-space inverse inertia (R * I^-1 * R^-1)
        double tx = ry * iz - rz * iy, ty = rz * ix - rx * iz, tz = rx * iy - ry * ix;
        Vector3f t = new Vector3f((float) tx, (float) ty, (float) tz);
        rot.transformInverse(t);
        t.set((float) (t.x * invIxx), (float) (t.y * invIyy), (float) (t.z * invIzz));
        rot.transform(t);
        applyDeltaRotation(t.x, t.y, t.z);
    }

    /** World offset of a local-space offset after applying this body's quaternion. */
    public Vector3f worldOffset(Vector3f localOffset, Vector3f dest) {
        dest.set(localOffset);
        rot.transform(dest);
        return dest;
    }

    /** Squared linear speed. */
    public double speedSqr() { return vx * vx + vy * vy + vz * vz; }

    /** Squared angular speed. */
    public double angularSpeedSqr() { return wx * wx + wy * wy + wz * wz; }
}
