package com.qualevo.client.physics;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Extracts animatable limbs from any {@link EntityModel} without per-mob configuration.
 * <p>
 * Every {@link ModelPart} held by the model (discovered reflectively, see
 * {@link #collectCandidates}) is a candidate limb. Small candidates nested inside a much larger
 * container are folded into that container; the rest become limbs when they own any cubes.
 * <p>
 * For each limb the pivot and rotation of its transform chain are computed, along with a
 * bounding box, main direction, length, radius and volume of the cubes it owns.
 */
public final class LimbExtractor {
    /**
     * Models whose reflective scan yields more candidate parts than this are rejected outright,
     * and extract returns an empty list for them.
     */
    private static final int MAX_LIMBS = 40;

    /**
     * Keyed by concrete model class, so the reflective field scan runs once per class. The parts
     * themselves are read afresh on every call.
     */
    private static final Map<Class<?>, List<Field>> FIELD_CACHE = new HashMap<>();

    private LimbExtractor() {
    }

    /** Result of extraction. */
    public static final class ExtractedLimb {
        /** Visual node: its geometry carries the owned (non-nested-limb) cubes. */
        public ModelPart part;
        /** Other extracted limbs nested inside this limb's subtree. */
        public List<ModelPart> hiddenNested = new ArrayList<>();
        public Vec3 pivotModel;
        public Quaternionf rotModel;
        public Vec3 localDir;
        public Vec3 localCenter;
        public Vec3 halfExtents;
        public double length;
        public double radius;
        public double volume;
    }

    /**
     * The pose is relative to the owning candidate's pivot and takes block units, which are cube
     * pixel coordinates divided by 16.
     */
    private record PosedCube(ModelPart.Cube cube, Matrix4f pose) {
    }

    /** Total size-only volume of the given cubes, in cubic blocks. */
    private static double cubeVolume(List<PosedCube> cubes) {
        double v = 0.0;
        for (PosedCube pc : cubes) {
            ModelPart.Cube c = pc.cube();
            // Size-only volume (invariant under cube inflation)
            double dims = (c.maxX - c.minX) * (c.maxY - c.minY) * (c.maxZ - c.minZ);
            // Example: a 4x12x4 pixel cube is 192 / 4096, about 0.047 cubic blocks.
            v += dims / (16.0 * 16.0 * 16.0);
        }
        return v;
    }

    /**
     * Walks the part's cube tree with a fresh {@link PoseStack}, yielding every cube together with
     * its pose matrix relative to the part's own pivot (the part's pose is zeroed while visiting).
     */
    private static List<PosedCube> collectPosedCubes(ModelPart part) {
        List<PosedCube> out = new ArrayList<>();
        // The part's own offset and rotation are zeroed so poses come out relative to its pivot.
        // Children keep their poses, so nested cubes still carry their own offsets.
        PartPose retained = part.storePose();
        part.setPos(0.0F, 0.0F, 0.0F);
        part.setRotation(0.0F, 0.0F, 0.0F);
        // The matrix is copied so each record keeps its own transform rather than sharing the
        // stack's entry.
        part.visit(new PoseStack(), (pose, path, index, cube) -> out.add(new PosedCube(cube, new Matrix4f(pose.pose()))));
        // Restoring the pose leaves the model's current animation state as it was found.
        part.loadPose(retained);
        return out;
    }

    /**
     * Extracts the animatable limbs of a model instance. Returns an empty list when the number of
     * candidates is outside 2..{@value #MAX_LIMBS} or fewer than two limbs are found.
     * <p>
     * Purely geometric for nesting: a candidate belongs to the <em>innermost</em> candidate whose
     * subtree contains it.
     */
    public static List<ExtractedLimb> extract(EntityModel<?> model) {
        List<ModelPart> cands = collectCandidates(model);
        // Fewer than two candidates cannot form a jointed body.
        if (cands.size() < 2 || cands.size() > MAX_LIMBS) return List.of();

        // Identity-keyed maps and sets are used, so parts are compared by reference throughout.
        Map<ModelPart, Set<ModelPart>> subtree = new IdentityHashMap<>();
        Map<ModelPart, List<PosedCube>> cubes = new IdentityHashMap<>();
        for (ModelPart c : cands) {
            Set<ModelPart> s = Collections.newSetFromMap(new IdentityHashMap<>());
            c.getAllParts().forEach(s::add);
            subtree.put(c, s);
            cubes.put(c, collectPosedCubes(c));
        }
        Map<ModelPart, Double> cubeVol = new IdentityHashMap<>();
        for (ModelPart c : cands) cubeVol.put(c, cubeVolume(cubes.get(c)));

        // Innermost enclosing candidate per candidate (absent for top-level candidates)
        Map<ModelPart, ModelPart> enclosing = new IdentityHashMap<>();
        for (ModelPart c : cands) {
            ModelPart best = null;
            for (ModelPart a : cands) {
                if (a == c || !subtree.get(a).contains(c)) continue;
                // Among the strict containers, the one with the smallest subtree is the innermost.
                if (best == null || subtree.get(a).size() < subtree.get(best).size()) best = a;
            }
            if (best != null) enclosing.put(c, best);
        }
        // A candidate whose subtree volume is under 10% of its container's own volume (the
        // container's subtree minus its directly enclosed candidates) is folded into the container
        // instead of becoming a limb of its own.
        Map<ModelPart, Double> unnestedVol = new IdentityHashMap<>(cubeVol);
        for (ModelPart c : cands) {
            ModelPart container = enclosing.get(c);
            if (container != null) unnestedVol.put(container, unnestedVol.get(container) - cubeVol.get(c));
        }
        Set<ModelPart> folded = Collections.newSetFromMap(new IdentityHashMap<>());
        // Example: a container with subtree volume 1.0 directly encloses candidates of 0.2 and
        // 0.05, so its own volume is 0.75. The threshold is then 0.075, so 0.05 is folded and 0.2
        // stays a limb.
        for (ModelPart c : cands) {
            ModelPart container = enclosing.get(c);
            if (container != null && cubeVol.get(c) < unnestedVol.get(container) * 0.1) folded.add(c);
        }

        Map<ModelPart, ModelPart> parentMap = model instanceof HierarchicalModel<?> hm ? buildParentMap(hm.root()) : null;
        List<ExtractedLimb> limbs = new ArrayList<>();
        for (ModelPart c : cands) {
            if (folded.contains(c)) continue;
            // Cubes of nested candidates that are limbs themselves belong to those candidates;
            // cubes of folded candidates stay with this one
            List<ModelPart> nestedLimbs = new ArrayList<>();
            for (ModelPart n : cands) {
                // This collects candidates nested at any depth, not only direct children, so every
                // cube goes to the innermost limb that contains it.
                if (n != c && subtree.get(c).contains(n)) nestedLimbs.add(n);
            }
            Set<ModelPart.Cube> nestedCubes = new HashSet<>();
            // A folded candidate inside a nested limb still loses its cubes here, because that
            // limb's cube list already contains them.
            for (ModelPart n : nestedLimbs) {
                if (!folded.contains(n)) {
                    for (PosedCube pc : cubes.get(n)) nestedCubes.add(pc.cube());
                }
            }
            List<PosedCube> owned = new ArrayList<>();
            for (PosedCube pc : cubes.get(c)) {
                if (!nestedCubes.contains(pc.cube())) owned.add(pc);
            }
            if (owned.isEmpty()) continue; // pure waypoint or invisible group

            ExtractedLimb limb = new ExtractedLimb();
            limb.part = c;
            computeTransformChain(limb, c, cands, subtree, parentMap);
            computeGeometry(limb, owned);
            limbs.add(limb);
        }

        // Candidates with no owned cubes were skipped above, so the two-limb minimum is checked
        // again on the actual limbs.
        if (limbs.size() < 2) return List.of();

        // Record the other limbs that lie inside each limb's subtree
        for (ExtractedLimb limb : limbs) {
            Set<ModelPart> limbSubtree = subtree.get(limb.part);
            for (ExtractedLimb other : limbs) {
                // This includes limbs at any depth below, not only direct children.
                if (other != limb && limbSubtree.contains(other.part)) {
                    limb.hiddenNested.add(other.part);
                }
            }
        }
        return limbs;
    }

    /**
     * Collects every {@link ModelPart} held in the model's non-static fields (single parts, arrays
     * and lists) through the superclass chain, without duplicates.
     */
    private static List<ModelPart> collectCandidates(EntityModel<?> model) {
        List<Field> fields = FIELD_CACHE.computeIfAbsent(model.getClass(), LimbExtractor::findPartFields);
        List<ModelPart> out = new ArrayList<>();
        Set<ModelPart> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Field f : fields) {
            Object value;
            try {
                value = f.get(model);
            } catch (RuntimeException | ReflectiveOperationException ex) {
                continue;
            }
            // A part reachable through several fields or collections is listed once, in first-seen
            // field order.
            if (value instanceof ModelPart part) {
                if (seen.add(part)) out.add(part);
            } else if (value instanceof ModelPart[] array) {
                for (ModelPart p : array) {
                    if (p != null && seen.add(p)) out.add(p);
                }
            } else if (value instanceof List<?> list) {
                for (Object o : list) {
                    // Elements that are not ModelParts, including nulls, are ignored.
                    if (o instanceof ModelPart p && seen.add(p)) out.add(p);
                }
            }
        }
        return out;
    }

    private static List<Field> findPartFields(Class<?> modelClass) {
        List<Field> out = new ArrayList<>();
        // Inherited fields are included, and the walk stops before Object.
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                Class<?> type = f.getType();
                boolean partLike = ModelPart.class.isAssignableFrom(type)
                        || (type.isArray() && ModelPart.class.isAssignableFrom(type.getComponentType()))
                        || List.class.isAssignableFrom(type);
                if (!partLike) continue;
                try {
                    // setAccessible can throw when module rules deny access, and such fields are
                    // left out.
                    f.setAccessible(true);
                    out.add(f);
                } catch (RuntimeException ex) {
                    // field not accessible: skip it
                }
            }
        }
        return out;
    }

    /**
     * Builds the child -> parent edges of the actual hierarchy via tree-containment: every part's
     * direct parent is the smallest strict ancestor containing it in {@code getAllParts()}.
     */
    private static Map<ModelPart, ModelPart> buildParentMap(ModelPart root) {
        // This is quadratic in the number of parts. Only parts strictly below root get an entry,
        // and root itself never does.
        List<ModelPart> all = root.getAllParts().collect(Collectors.toList());
        Map<ModelPart, Set<ModelPart>> subtree = new IdentityHashMap<>();
        for (ModelPart p : all) {
            Set<ModelPart> s = Collections.newSetFromMap(new IdentityHashMap<>());
            p.getAllParts().forEach(s::add);
            subtree.put(p, s);
        }
        Map<ModelPart, ModelPart> parent = new IdentityHashMap<>();
        for (ModelPart p : all) {
            if (p == root) continue;
            ModelPart best = null;
            for (ModelPart q : all) {
                if (q == p || !subtree.get(q).contains(p)) continue;
                if (best == null || subtree.get(q).size() < subtree.get(best).size()) best = q;
            }
            if (best != null) parent.put(p, best);
        }
        return parent;
    }

    private static void computeTransformChain(ExtractedLimb limb, ModelPart c, List<ModelPart> cands,
                                              Map<ModelPart, Set<ModelPart>> subtree,
                                              Map<ModelPart, ModelPart> parentMap) {
        List<ModelPart> ancestors;
        // The real hierarchy is used only when c lies strictly below root. Otherwise the chain is
        // built from the candidates that contain c.
        if (parentMap != null && parentMap.containsKey(c)) {
            ancestors = new ArrayList<>();
            ModelPart cur = c;
            while (cur != null) {
                ancestors.add(cur);
                // Root has no entry, so the walk ends there with root included.
                if (!parentMap.containsKey(cur)) break;
                cur = parentMap.get(cur);
            }
            // Composition must run from root outward, so the leaf-first list is reversed.
            Collections.reverse(ancestors);
            composeChain(limb, ancestors);
            return;
        }
        // Fallback chain: the containing candidates, largest subtree first (outermost first), then
        // c. Non-candidate parts in between contribute no offset or rotation.
        ancestors = cands.stream()
                .filter(a -> a != c && subtree.get(a).contains(c))
                .sorted((a, b) -> Integer.compare(subtree.get(b).size(), subtree.get(a).size()))
                .collect(Collectors.toList());
        ancestors.add(c);
        composeChain(limb, ancestors);
    }

    private static void composeChain(ExtractedLimb limb, List<ModelPart> chain) {
        Quaternionf rot = new Quaternionf();
        Vector3f pivot = new Vector3f();
        for (ModelPart a : chain) {
            // Offsets are in pixels, so dividing by 16 gives blocks; for example, y = 24 becomes
            // 1.5. Each offset is rotated by the accumulated rotation of its ancestors before it
            // is added.
            Vector3f offset = new Vector3f(a.x / 16.0f, a.y / 16.0f, a.z / 16.0f);
            pivot.add(rot.transform(offset, new Vector3f()));
            // Unrotated parts skip the multiply. The Euler angles are combined in Z, Y, X order.
            if (a.xRot != 0.0f || a.yRot != 0.0f || a.zRot != 0.0f) {
                rot.mul(new Quaternionf().rotationZYX(a.zRot, a.yRot, a.xRot));
            }
        }
        limb.pivotModel = new Vec3(pivot.x, pivot.y, pivot.z);
        limb.rotModel = rot;
    }

    /** Bounding box, direction, length, radius and volume from the candidate's own posed cubes. */
    private static void computeGeometry(ExtractedLimb limb, List<PosedCube> owned) {
        // Max starts at -MAX_VALUE, not Double.MIN_VALUE, which is positive. The caller always
        // passes at least one cube, so the bounds end up finite.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        double volume = 0.0;

        Vector3f corner = new Vector3f();
        for (PosedCube pc : owned) {
            ModelPart.Cube c = pc.cube();
            // Bits 0, 1 and 2 of the index pick min or max on X, Y and Z, which covers all eight
            // corners.
            for (int i = 0; i < 8; i++) {
                corner.set(
                        ((i & 1) == 0 ? c.minX : c.maxX) / 16.0f,
                        ((i & 2) == 0 ? c.minY : c.maxY) / 16.0f,
                        ((i & 4) == 0 ? c.minZ : c.maxZ) / 16.0f);
                // Corners are transformed relative to the limb pivot, so the box is axis-aligned
                // in the pivot frame and encloses rotated cubes.
                pc.pose().transformPosition(corner);
                minX = Math.min(minX, corner.x);
                minY = Math.min(minY, corner.y);
                minZ = Math.min(minZ, corner.z);
                maxX = Math.max(maxX, corner.x);
                maxY = Math.max(maxY, corner.y);
                maxZ = Math.max(maxZ, corner.z);
            }
            // Size-only volume: inflation-invariant, in cubic blocks
            double dims = (c.maxX - c.minX) * (c.maxY - c.minY) * (c.maxZ - c.minZ);
            volume += dims / (16.0 * 16.0 * 16.0);
        }

        double cx = (minX + maxX) * 0.5;
        double cy = (minY + maxY) * 0.5;
        double cz = (minZ + maxZ) * 0.5;
        double hx = (maxX - minX) * 0.5;
        double hy = (maxY - minY) * 0.5;
        double hz = (maxZ - minZ) * 0.5;

        Vec3 center = new Vec3(cx, cy, cz);
        limb.localCenter = center;
        limb.halfExtents = new Vec3(hx, hy, hz);

        Vec3 dir;
        // 0.03 blocks is about half a pixel.
        if (center.length() < 0.03) {
            // Geometry centered on the pivot: use the longest axis as the direction
            if (hy >= hx && hy >= hz) dir = new Vec3(0, 1, 0);
            else if (hx >= hz) dir = new Vec3(1, 0, 0);
            else dir = new Vec3(0, 0, 1);
        } else {
            dir = center.normalize();
        }
        limb.localDir = dir;

        // Reach = distance to the furthest corner along the limb axis, floored for stubby limbs
        limb.length = Math.max(0.08, center.length() + hx * Math.abs(dir.x) + hy * Math.abs(dir.y) + hz * Math.abs(dir.z));

        // Collision radius = mean of the two smallest half-extents, clamped to [0.04, 0.3]
        double[] h = {hx, hy, hz};
        Arrays.sort(h);
        // With those half-extents, the two smallest are 0.125 and 0.125, so the radius is 0.125.
        limb.radius = Math.min(0.3, Math.max(0.04, (h[0] + h[1]) * 0.5));
        limb.volume = volume;
    }
}
