package com.qualevo.client.physics;

import com.qualevo.RagdollConfig;
import com.qualevo.client.render.RendererScaleProbe;
import com.qualevo.network.RagdollPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerDataHolder;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Physics ragdoll for exactly one dead entity.
 *
 * Built in one of two modes:
 * <ul>
 *   <li>{@link Mode#PARTS} — parts taken from the entity's renderer model. Humanoids map
 *       onto a fixed six-body joint tree; other models get an adaptive rigid-part tree
 *       (sizes from model geometry) where each part attaches to the nearest already
 *       attached part, either through a ball joint or a weld.</li>
 *   <li>{@link Mode#BOX} — a single box from the entity's bounding-box size, used when
 *       the renderer exposes no usable model parts.</li>
 * </ul>
 *
 * The bodies are solved at position level: joints, cones and twist limits, world
 * contacts and capsule self-collision are iterated each tick, then velocities are
 * derived from the resulting motion. A ragdoll that stays still long enough sleeps.
 */
public class Ragdoll {
    /** Despawn lifetime in ticks, read from config at spawn time. */
    private final int lifetimeTicks = RagdollConfig.lifetimeTicks();

    private static final double GRAVITY = -0.04;
    private static final double LINEAR_DAMPING = 0.98;
    private static final double ANGULAR_DAMPING = 0.85;
    /** Water drag — only applied while a part's center is submerged. */
    private static final double WATER_DAMPING = 0.92;
    /** Buoyancy per block of submersion depth. */
    private static final double BUOYANCY_PER_DEPTH = 0.4;
    /** Hard buoyancy cap. */
    private static final double BUOYANCY_MAX = 0.08;
    private static final double GROUND_FRICTION = 0.5;
    private static final double GROUND_ANGULAR_FRICTION = 0.5;
    /** Cap spawn-impulse speed (blocks/tick). */
    private static final double MAX_SPAWN_SPEED = 0.16;
    /** Explosion deaths fling parts harder (blocks/tick). */
    private static final double EXPLOSION_SPAWN_SPEED = 0.3;
    /** Hard velocity cap (blocks/tick). */
    private static final double MAX_SPEED = 0.9;
    /** Light spawn impulse cap for fish. */
    private static final double FISH_SPAWN_SPEED = 0.08;
    /** Contact sample box half-edge. */
    private static final double CONTACT_RADIUS = 0.05;
    /** Extra overlap allowed between capsule pairs on top of their rest-pose overlap. */
    private static final double SELF_COLLISION_SLACK = 0.02;
    /** Shared cone: limb swing around the joint. */
    private static final float DEFAULT_CONE = (float) Math.toRadians(50);
    /** Joints whose child hangs down get a narrower swing. */
    private static final float LEG_CONE = (float) Math.toRadians(30);
    /** Swing cone for fish joints. */
    private static final float FISH_CONE = (float) Math.toRadians(25);
    /** Parts below this fraction of the root body's volume are welded instead of jointed. */
    private static final double WELD_VOLUME_FRACTION = 0.03;

    // Body indices of the humanoid tree.
    private static final int TORSO = 0;
    /**
     * These must match the order of the array in buildHumanoid.
     */
    private static final int HEAD = 1;
    private static final int ARM_L = 2;
    private static final int ARM_R = 3;
    private static final int LEG_L = 4;
    private static final int LEG_R = 5;

    public final Level level;
    public final LivingEntity entity;
    public final Mode mode;
    /** Entity's main model texture; {@code null} when the renderer has no model. */
    public final ResourceLocation texture;
    /**
     * Render entries: there can be more than bodies (hat, player overlays), each pointing at one
     * body index.
     */
    public final List<RagdollLimb> limbs = new ArrayList<>();
    /** Mob variant layers (villager type/profession, drowned outer layer). */
    public final List<ResourceLocation> overlayTextures = new ArrayList<>();
    /** Held items, captured at construction (main/off hand preserved).
     * Only filled for humanoid models. */
    public ItemStack rightHandItem = ItemStack.EMPTY;
    public ItemStack leftHandItem = ItemStack.EMPTY;
    /** Which limb entries are the arms (for hand-item attachment). */
    public int rightArmEntryIndex = -1;
    /**
     * These stay -1 outside the humanoid path.
     */
    public int leftArmEntryIndex = -1;
    /** Entity body yaw at construction, in radians. */
    public final float initialYawRad;
    /** Model-to-world scale; 1.0 when unknown. */
    public final float scale;

    public final RigidBodyPart[] bodies;
    private final List<BallJoint> joints = new ArrayList<>();
    /** Fish: gentler spawn impulse, buoyancy, contacts and joint limits. */
    private final boolean gentleFish;
    /** Rigid attachments of small parts to a neighbor (no joint). */
    private final List<Weld> welds = new ArrayList<>();
    /** Per-body: true once welded to a parent (no joint, no contacts). */
    private boolean[] welded;
    /** Capsule approximation per body: axis, inner-segment half-length and radius,
     *  baked once from the part's half-extents. */
    private Vector3f[] capsuleAxis;
    private double[] capsuleHalfLen;
    private double[] capsuleRadius;
    /** Non-welded body pairs checked for self-collision. */
    private int[][] capsulePairs = new int[0][];
    /** Allowed overlap per pair: the rest-pose overlap plus a small slack. */
    private double[] capsuleAllowance = new double[0];
    public int age;
    private int sleepTicks;
    private boolean expired;

    /**
     * Builds the ragdoll from the entity's current model and applies the death impulse.
     */
    public Ragdoll(LivingEntity entity, byte type, Vec3 impulse, Vec3 sourcePos) {
        this.level = entity.level();
        this.entity = entity;
        this.initialYawRad = (float) Math.toRadians(entity.yBodyRot);
        this.gentleFish = entity instanceof AbstractFish;
        // Fire is cleared again every tick.
        entity.clearFire();
        entity.setSharedFlagOnFire(false);

        var renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        boolean liveRenderer = renderer instanceof LivingEntityRenderer<?, ?>;
        // Model-to-world scale for this mob instance (1 without a living renderer).
        this.scale = liveRenderer ? RendererScaleProbe.capture(renderer, entity) : 1.0F;
        Mode chosenMode = Mode.BOX;
        ResourceLocation chosenTexture = null;
        RigidBodyPart[] builtBodies = null;

        if (liveRenderer) {
            LivingEntityRenderer<?, ?> livingRenderer = (LivingEntityRenderer<?, ?>) renderer;
            EntityModel<?> entityModel = livingRenderer.getModel();
            chosenTexture = renderer.getTextureLocation(entity);

            if (entityModel instanceof HumanoidModel<?> humanoidModel) {
                chosenMode = Mode.PARTS;
                builtBodies = buildHumanoid(humanoidModel);
            } else if (!(entity instanceof Slime) && !entity.isBaby()) {
                // Slimes and non-humanoid babies keep the single bounding box.
                List<LimbExtractor.ExtractedLimb> extracted = LimbExtractor.extract(entityModel);
                // A model yielding fewer than two parts falls through to the single box.
                if (extracted.size() >= 2) {
                    chosenMode = Mode.PARTS;
                    builtBodies = buildFromExtracted(extracted);
                }
            }
        }

        if (builtBodies == null) {
            chosenMode = Mode.BOX;
            limbs.clear();
            // Any limbs or joints belong to a discarded tree.
            joints.clear();
            builtBodies = buildSingleBox();
        }

        this.mode = chosenMode;
        this.texture = chosenTexture;
        this.bodies = builtBodies;

        if (chosenMode == Mode.PARTS)
            collectOverlayTextures();
        // This must run after bodies and welded are set, and before any motion, so the rest-pose
        // overlap is measured in the spawn pose.
        bakeCapsules();
        applyImpulse(type, impulse, sourcePos);
    }

    /** Villager variant layers and the drowned outer layer, for the renderer. */
    private void collectOverlayTextures() {
        if (entity instanceof VillagerDataHolder holder) {
            String folder = entity instanceof ZombieVillager ? "zombie_villager" : "villager";
            VillagerData data = holder.getVillagerData();
            overlayTextures.add(layerTexture(folder, "type",
                BuiltInRegistries.VILLAGER_TYPE.getKey(data.getType())));
            VillagerProfession prof = data.getProfession();
            // Adults and non-jobless only.
            if (!entity.isBaby() && prof != VillagerProfession.NONE) {
                overlayTextures.add(layerTexture(folder, "profession",
                    BuiltInRegistries.VILLAGER_PROFESSION.getKey(prof)));
                String[] levels = {"stone", "iron", "gold", "emerald", "diamond"};
                // Clamping keeps the index within the five-entry array even for out-of-range
                // levels.
                int lv = Math.max(1, Math.min(5, data.getLevel()));
                overlayTextures.add(layerTexture(folder, "profession_level",
                    ResourceLocation.withDefaultNamespace(levels[lv - 1])));
            }
        }
        if (entity instanceof Drowned) {
            overlayTextures.add(ResourceLocation.withDefaultNamespace(
                "textures/entity/zombie/drowned_outer_layer.png"));
        }
    }

    /**
     * Example: folder villager, sub type and id minecraft:plains give
     * minecraft:textures/entity/villager/type/plains.png.
     */
    private static ResourceLocation layerTexture(String folder, String sub, ResourceLocation id) {
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
            "textures/entity/" + folder + "/" + sub + "/" + id.getPath() + ".png");
    }

    /** Body of half-extents hx/hy/hz and mass, placed at the local offset (ax,ay,az)
     *  rotated by rot0 and anchored at base. All scaled by the instance scale. No velocity. */
    private RigidBodyPart bodyAt(Quaternionf rot0, Vec3 base,
                                 double ax, double ay, double az, double hx, double hy, double hz,
                                 double mass) {
        double s = scale;
        Vector3f off = rot0.transform(
                new Vector3f((float) (ax * s), (float) (ay * s), (float) (az * s)), new Vector3f());
        return new RigidBodyPart(base.x + off.x, base.y + off.y, base.z + off.z, rot0,
                hx * s, hy * s, hz * s, mass);
    }

    /** Humanoid path: canonical 6-body tree from fixed humanoid geometry, scaled per
     * instance and oriented by the mob's body yaw. */
    private RigidBodyPart[] buildHumanoid(HumanoidModel<?> humanoidModel) {
        double s = scale;
        final Vec3 base = entity.position();
        // Mob yaw basis: model-local -> world.
        final Quaternionf rot0 = new Quaternionf().rotationY(-initialYawRad);
        // No humanoid body is ever welded. The array only has to match the body count.
        welded = new boolean[6];

        // Babies: body and limbs at half size, head at 0.75 and lowered.
        boolean baby = entity.isBaby();
        final double B = baby ? 0.5 : 1.0;
        final double H = baby ? 0.75 : 1.0;
        final double headY = baby ? -0.375 : 0.0;

        RigidBodyPart[] b = {
            bodyAt(rot0, base,  0, 1.126 * B, 0, 0.25 * B,          0.375 * B, 0.125 * B, 8.0), // TORSO
            bodyAt(rot0, base,  0, 1.75 * H + headY,  0, 0.24 * H,   0.24 * H,  0.24 * H,  4.0), // HEAD
            bodyAt(rot0, base,  0.3125 * B, 1.063 * B, 0, 0.115 * B, 0.375 * B, 0.115 * B, 4.0), // ARM_L
            bodyAt(rot0, base, -0.3125 * B, 1.063 * B, 0, 0.115 * B, 0.375 * B, 0.115 * B, 4.0), // ARM_R
            bodyAt(rot0, base,  0.119 * B,  0.375 * B, 0, 0.11 * B,  0.375 * B, 0.11 * B,  6.0), // LEG_L
            bodyAt(rot0, base, -0.119 * B,  0.375 * B, 0, 0.11 * B,  0.375 * B, 0.11 * B,  6.0), // LEG_R
        };

        // Joints in body-local space; anchors scale with the parts.
        Vector3f upT = new Vector3f(0, 1, 0);
        Vector3f dnT = new Vector3f(0, -1, 0);
        // bodyAt already scales the bodies, but joint anchors are passed raw, so they are scaled
        // here by scale times the baby factor.
        float B_ = (float) (s * B), H_ = (float) (s * H);
        float twistTight = (float) Math.toRadians(10);  // legs
        float twistLoose = (float) Math.toRadians(30);  // head, arms
        joints.add(new BallJoint(TORSO, HEAD, new Vector3f(0, 0.324f * B_, 0), new Vector3f(0, -0.3f * H_, 0),
            new Vector3f(upT), new Vector3f(upT), (float) Math.toRadians(40), twistLoose));
        joints.add(new BallJoint(TORSO, ARM_L, new Vector3f(0.3125f * B_, 0.25f * B_, 0), new Vector3f(0, 0.313f * B_, 0),
            new Vector3f(dnT), new Vector3f(dnT), (float) Math.toRadians(85), twistLoose));
        joints.add(new BallJoint(TORSO, ARM_R, new Vector3f(-0.3125f * B_, 0.25f * B_, 0), new Vector3f(0, 0.313f * B_, 0),
            new Vector3f(dnT), new Vector3f(dnT), (float) Math.toRadians(85), twistLoose));
        joints.add(new BallJoint(TORSO, LEG_L, new Vector3f(0.119f * B_, -0.375f * B_, 0), new Vector3f(0, 0.376f * B_, 0),
            new Vector3f(dnT), new Vector3f(dnT), (float) Math.toRadians(70), twistTight));
        joints.add(new BallJoint(TORSO, LEG_R, new Vector3f(-0.119f * B_, -0.375f * B_, 0), new Vector3f(0, 0.376f * B_, 0),
            new Vector3f(dnT), new Vector3f(dnT), (float) Math.toRadians(70), twistTight));

        // Rest render orientation: yaw rotation with the model's Z flip, expressed
        // relative to the body orientation.
        Quaternionf rw0 = new Quaternionf().rotationY((float) (Math.PI - initialYawRad)).rotateZ((float) Math.PI);
        // At spawn each body's rotation is rot0, so rot0 * baseLocal gives back rw0.
        Quaternionf baseLocal = new Quaternionf(rot0).conjugate().mul(rw0);

        List<ModelPart> noChildren = List.of();
        // Head with its hat overlay; each entry scaled by its matching factor.
        addEntry(humanoidModel.head, HEAD, 0, -0.249, 0, baseLocal, false, noChildren, H);
        addEntry(humanoidModel.hat, HEAD, 0, -0.249, 0, baseLocal, true, noChildren, H);
        addEntry(humanoidModel.body, TORSO, 0, 0.375, 0, baseLocal, false, noChildren, B);
        // Each index is recorded before its add, so it names the entry added next.
        leftArmEntryIndex = limbs.size();
        addEntry(humanoidModel.leftArm, ARM_L, 0, 0.313, 0, baseLocal, false, noChildren, B);
        rightArmEntryIndex = limbs.size();
        addEntry(humanoidModel.rightArm, ARM_R, 0, 0.313, 0, baseLocal, false, noChildren, B);
        addEntry(humanoidModel.leftLeg, LEG_L, 0, 0.376, 0, baseLocal, false, noChildren, B);
        addEntry(humanoidModel.rightLeg, LEG_R, 0, 0.376, 0, baseLocal, false, noChildren, B);

        // Held items by hand (main arm preserved).
        ItemStack mainHand = entity.getMainHandItem().copy();
        ItemStack offHand = entity.getOffhandItem().copy();
        // For a left-handed mob the main-hand item goes to the left arm.
        boolean mainIsRight = entity.getMainArm() == HumanoidArm.RIGHT;
        rightHandItem = mainIsRight ? mainHand : offHand;
        leftHandItem = mainIsRight ? offHand : mainHand;

        // Player outer layers are separate ModelParts; attach each as an overlay
        // on the body it covers.
        if (humanoidModel instanceof PlayerModel<?> playerModel) {
            // The sleeves are added after the arm indices were recorded, so those indices keep
            // pointing at the arms themselves.
            addEntry(playerModel.jacket, TORSO, 0, 0.375, 0, baseLocal, true, noChildren, B);
            addEntry(playerModel.leftSleeve, ARM_L, 0, 0.313, 0, baseLocal, true, noChildren, B);
            addEntry(playerModel.rightSleeve, ARM_R, 0, 0.313, 0, baseLocal, true, noChildren, B);
            addEntry(playerModel.leftPants, LEG_L, 0, 0.376, 0, baseLocal, true, noChildren, B);
            addEntry(playerModel.rightPants, LEG_R, 0, 0.376, 0, baseLocal, true, noChildren, B);
        }

        return b;
    }

    /** Limb entry at local pivot offset (lx,ly,lz) on the given body, scaled by the
     * instance scale times f, with the rest orientation {@code baseLocal}. */
    private void addEntry(ModelPart part, int body,
                          double lx, double ly, double lz,
                          Quaternionf baseLocal, boolean overlay, List<ModelPart> hiddenChildren,
                          double f) {
        double sf = scale * f;
        limbs.add(new RagdollLimb(part, hiddenChildren, body,
                new Vector3f((float) (lx * sf), (float) (ly * sf), (float) (lz * sf)),
                new Quaternionf(baseLocal), overlay, (float) sf));
    }

    /**
     * Adaptive rigid-part tree from extracted model parts. Each part becomes a body
     * whose world AABB covers its oriented geometry, centered on the geometry's
     * center; the root body is the one scoring highest on volume and closeness to
     * the entity's center.
     */
    private RigidBodyPart[] buildFromExtracted(List<LimbExtractor.ExtractedLimb> extracted) {
        int n = extracted.size();
        welded = new boolean[n];
        Vec3 base = entity.position();
        double s = scale;

        // Render orientation: yaw, then the model's Z flip, then the part's own rotation.
        Quaternionf yawRot = new Quaternionf().rotationY((float) (Math.PI - initialYawRad));
        Quaternionf flip = new Quaternionf().rotationZ((float) Math.PI);
        RigidBodyPart[] b = new RigidBodyPart[n];
        Vec3[] pivotWorld = new Vec3[n];
        Quaternionf identity = new Quaternionf();

        for (int i = 0; i < n; i++) {
            LimbExtractor.ExtractedLimb e = extracted.get(i);
            // The rightmost factor acts first: the part's own rotation, then the Z flip, then the
            // yaw.
            Quaternionf rw0 = new Quaternionf(yawRot).mul(flip).mul(e.rotModel);

            // Pivot: model coords shifted by the render offset, flipped and yawed into world.
            Vector3f pv = new Vector3f((float) (e.pivotModel.x * s),
                (float) ((e.pivotModel.y - 1.501) * s),
                (float) (e.pivotModel.z * s));
            // The pivot takes the same flip and yaw as rw0, without the part's own rotation.
            flip.transform(pv);
            yawRot.transform(pv);
            Vec3 pivot = base.add(pv.x, pv.y, pv.z);
            pivotWorld[i] = pivot;

            // Center follows the geometry's center.
            Vector3f off = rw0.transform(new Vector3f(
                (float) (e.localCenter.x * s), (float) (e.localCenter.y * s), (float) (e.localCenter.z * s)),
                new Vector3f());
            double cx = pivot.x + off.x, cy = pivot.y + off.y, cz = pivot.z + off.z;

            // World AABB of the oriented geometry box (component-wise |R| * half).
            double hxW = 0, hyW = 0, hzW = 0;
            // This sums the absolute world components of each rotated half-axis. Half-extents
            // (0.5, 0.1, 0.1) turned 45 degrees about Y give x and z of 0.5*0.707 + 0.1*0.707 ≈
            // 0.424, and y stays 0.1.
            for (int axis = 0; axis < 3; axis++) {
                double h = (axis == 0 ? e.halfExtents.x : axis == 1 ? e.halfExtents.y : e.halfExtents.z) * s;
                Vector3f v = new Vector3f(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0).mul((float) h);
                rw0.transform(v);
                hxW += Math.abs(v.x);
                hyW += Math.abs(v.y);
                hzW += Math.abs(v.z);
            }
            // The floor of 0.03 gives flat or zero-thickness geometry a usable collision and
            // capsule size.
            hxW = Math.max(0.03, hxW);
            hyW = Math.max(0.03, hyW);
            hzW = Math.max(0.03, hzW);
            // Mass is volume times scale cubed times 40, clamped to [0.5, 8]. A volume of 0.05 at
            // scale 1 gives 2.0. A volume of 0.25 would give 10 and is held at 8.
            double mass = Math.min(8.0, Math.max(0.5, e.volume * s * s * s * 40.0));
            // Every body starts unrotated with world-aligned half-extents. The part's real
            // orientation is held only by the limb entry's rw0.
            b[i] = new RigidBodyPart(cx, cy, cz, identity, hxW, hyW, hzW, mass);

            // The mesh rotates about the pivot while the body tracks its center.
            limbs.add(new RagdollLimb(e.part, e.hiddenNested, i,
                new Vector3f((float) (pivot.x - cx), (float) (pivot.y - cy), (float) (pivot.z - cz)),
                rw0, false, (float) s));
        }

        // Root = large AND central (distance from the mob center penalized).
        double[] vol = new double[n];
        for (int i = 0; i < n; i++) vol[i] = extracted.get(i).volume;
        // The center used for root scoring is at half the bounding-box height above the feet.
        double icx = base.x, icy = base.y + entity.getBbHeight() * 0.5, icz = base.z;
        int rootIdx = 0;
        // Starting below any possible score means a root is always chosen, and index 0 wins when
        // every volume is zero.
        double bestRoot = -1;
        for (int i = 0; i < n; i++) {
            double dx = b[i].x - icx, dy = b[i].y - icy, dz = b[i].z - icz;
            // The score falls with the square of (1 + 2*distance). A part of volume 1 at the
            // center scores 1. A part of volume 4 one block away scores 4/9 ≈ 0.44 and loses.
            double penalty = 1.0 + 2.0 * Math.sqrt(dx * dx + dy * dy + dz * dz);
            double score = vol[i] / (penalty * penalty);
            if (score > bestRoot) {
                bestRoot = score;
                rootIdx = i;
            }
        }

        buildJointTree(b, pivotWorld, rootIdx, vol);
        return b;
    }

    /** Spanning tree: repeatedly attach the unconnected part whose pivot is nearest to
     * a connected part (the root counts at a quarter of its squared distance). Parts
     * hanging off the root get a ball joint unless they are small, in which case they,
     * like parts hanging off any other part, are welded to their nearest connected part.
     * Fish attach every part to the root with a joint, in index order. */
    private void buildJointTree(RigidBodyPart[] b, Vec3[] pivotWorld, int rootIdx, double[] vol) {
        int n = b.length;
        boolean[] connected = new boolean[n];
        connected[rootIdx] = true;
        // Each pass connects exactly one part, so n - 1 passes connect them all.
        for (int added = 1; added < n; added++) {
            int child = -1, parent = rootIdx;
            double bestD = Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                if (connected[i]) continue;
                // Fish skip the distance search. The child is the first unconnected index and the
                // parent stays the root, so every fish part becomes a jointed child of the root.
                if (gentleFish) {
                    if (child < 0) child = i;
                    continue;
                }
                for (int p = 0; p < n; p++) {
                    if (!connected[p]) continue;
                    double d = distSqrPointBody(pivotWorld[i], b[p]);
                    // Squared distances are compared here, so quartering the root's value is the
                    // same as halving its real distance. A pivot 0.6 from the root and 0.4 from
                    // another part gives 0.09 against 0.16, so it attaches to the root.
                    if (p == rootIdx) d *= 0.25;
                    if (d < bestD) { bestD = d; child = i; parent = p; }
                }
            }
            connected[child] = true;
            RigidBodyPart pb = b[parent], cb = b[child];
            // Outside fish, only a part whose chosen parent is the root and whose volume is at
            // least 3% of the root's gets a ball joint. Everything else is welded. As a result,
            // every joint built here has the root as its parent.
            boolean weld = !gentleFish
                && (vol[child] < vol[rootIdx] * WELD_VOLUME_FRACTION || parent != rootIdx);
            if (weld) {
                // Weld to the connected part nearest to the child's pivot.
                int weldParent = parent;
                double nearestToChild = Double.MAX_VALUE;
                for (int p = 0; p < n; p++) {
                    if (!connected[p] || p == child) continue;
                    double d = distSqrPointBody(pivotWorld[child], b[p]);
                    if (d < nearestToChild) { nearestToChild = d; weldParent = p; }
                }
                pb = b[weldParent];
                // The offset is taken in world axes, but applyWelds rotates it by the parent's
                // orientation. The two agree only because every body in this tree starts with the
                // identity rotation.
                welded[child] = true;
                // Offset to the weld parent, snapshotted in world axes.
                welds.add(new Weld(weldParent, child,
                    new Vector3f((float) (cb.x - pb.x), (float) (cb.y - pb.y), (float) (cb.z - pb.z))));
                continue;
            }
            Vec3 pv = pivotWorld[child];
            Vector3f anchorP = new Vector3f((float) (pv.x - pb.x), (float) (pv.y - pb.y), (float) (pv.z - pb.z));
            Vector3f anchorC = new Vector3f((float) (pv.x - cb.x), (float) (pv.y - cb.y), (float) (pv.z - cb.z));
            // Axis: pivot to child center. Coincident points degrade to world -Y.
            Vector3f axis = new Vector3f((float) (cb.x - pv.x), (float) (cb.y - pv.y), (float) (cb.z - pv.z));
            if (axis.lengthSquared() < 1e-8f) axis.set(0, -1, 0); else axis.normalize();

            // Downward-hanging children (legs) get the narrow cone; others the default.
            float cone;
            float twist;
            // A y below -0.7 means the axis is within about 45.6 degrees of straight down.
            if (gentleFish) {
                cone = FISH_CONE;
                twist = (float) Math.toRadians(15);
            } else if (axis.y < -0.7f) {
                cone = LEG_CONE;
                twist = (float) Math.toRadians(10);
            } else {
                cone = DEFAULT_CONE;
                twist = (float) Math.toRadians(30);
            }
            // The same world-space axis is given for both bodies. This is valid because both start
            // unrotated.
            joints.add(new BallJoint(parent, child, anchorP, anchorC, new Vector3f(axis), new Vector3f(axis),
                cone, twist));
        }
    }

    /**
     * This measures to the body center only, ignoring its extents.
     */
    private static double distSqrPointBody(Vec3 p, RigidBodyPart b) {
        double dx = p.x - b.x, dy = p.y - b.y, dz = p.z - b.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Fallback: one box from the entity bounding box size, standing on its position. */
    private RigidBodyPart[] buildSingleBox() {
        welded = new boolean[1];
        Vec3 base = entity.position();
        // The floor of 0.1 keeps a box at least 0.2 wide and tall. The center sits hh above the
        // feet, so the box stands on the ground.
        double half = Math.max(entity.getBbWidth() * 0.5, 0.1);
        double hh = Math.max(entity.getBbHeight() * 0.5, 0.1);
        RigidBodyPart body = new RigidBodyPart(base.x, base.y + hh, base.z,
            new Quaternionf(), half, hh, half, 8.0);
        return new RigidBodyPart[]{body};
    }

    /**
     * Bake capsule-separation data from the half-extents: each body's longest axis,
     * a segment of 75% of that half-length and a radius of the mean of the other two
     * half-extents. Every pair of non-welded bodies is recorded with an allowance
     * equal to its rest-pose overlap plus slack, so the starting pose is never fought.
     */
    private void bakeCapsules() {
        int n = bodies.length;
        capsuleAxis = new Vector3f[n];
        capsuleHalfLen = new double[n];
        capsuleRadius = new double[n];
        for (int i = 0; i < n; i++) {
            RigidBodyPart b = bodies[i];
            double hx = b.hx, hy = b.hy, hz = b.hz;
            // Ties favor Y, then X. The adult torso (0.25, 0.375, 0.125) gets a Y axis with
            // half-length 0.28125 and radius 0.1875.
            if (hy >= hx && hy >= hz) {
                capsuleAxis[i] = new Vector3f(0, 1, 0);
                capsuleHalfLen[i] = hy * 0.75;
                capsuleRadius[i] = Math.max(0.04, (hx + hz) * 0.5);
            } else if (hx >= hz) {
                capsuleAxis[i] = new Vector3f(1, 0, 0);
                capsuleHalfLen[i] = hx * 0.75;
                capsuleRadius[i] = Math.max(0.04, (hy + hz) * 0.5);
            } else {
                capsuleAxis[i] = new Vector3f(0, 0, 1);
                capsuleHalfLen[i] = hz * 0.75;
                capsuleRadius[i] = Math.max(0.04, (hx + hy) * 0.5);
            }
        }
        // With a single body the pair and allowance arrays stay empty, and selfCollide returns at
        // once.
        if (n < 2) return;
        List<int[]> pairs = new ArrayList<>();
        List<Double> allow = new ArrayList<>();
        double[] st = new double[2];
        for (int i = 0; i < n; i++)
            for (int j = i + 1; j < n; j++) {
                // Welded bodies take part in no capsule pair. They also get no joints and no
                // contacts, since they are skipped in tick.
                if (welded[i] || welded[j]) continue;
                double dRest = capsuleDistance(i, j, st);
                // Example at scale 1: the torso capsule radius is 0.1875 and the arm's is 0.115,
                // with rest distance 0.3125. The allowance is 0.3025 - 0.3125 + 0.02 = 0.01.
                double a = Math.max(0.0, capsuleRadius[i] + capsuleRadius[j] - dRest + SELF_COLLISION_SLACK);
                pairs.add(new int[]{i, j});
                allow.add(a);
            }
        capsulePairs = pairs.toArray(new int[0][]);
        capsuleAllowance = new double[allow.size()];
        for (int i = 0; i < allow.size(); i++) capsuleAllowance[i] = allow.get(i);
    }

    private void applyImpulse(byte type, Vec3 impulse, Vec3 sourcePos) {
        RandomSource r = level.random;
        // Fish barely react to the killing blow.
        if (gentleFish) impulse = impulse.scale(0.2);
        // An explosion raises the speed cap. Fish always use the lowest cap, whatever the type.
        double maxSpeed = gentleFish ? FISH_SPAWN_SPEED
                        : type == RagdollPacket.TYPE_EXPLOSION ? EXPLOSION_SPAWN_SPEED : MAX_SPAWN_SPEED;

        // Part of the entity's current motion carries over.
        Vec3 inherited = entity.getDeltaMovement().scale(gentleFish ? 0.2 : 0.5);

        // Vertical spread: higher parts get a larger share of the impulse.
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (RigidBodyPart b : bodies) {
            minY = Math.min(minY, b.y);
            maxY = Math.max(maxY, b.y);
        }
        // The floor of 0.1 avoids dividing by zero for a single body, which then gets weight 0.6.
        // For an adult humanoid the span is 1.375: legs get 0.6, the head 1.4 and the torso about
        // 1.04.
        double span = Math.max(0.1, maxY - minY);

        double tumble = gentleFish ? 0.03 : type == RagdollPacket.TYPE_EXPLOSION ? 0.15 : 0.06;
        for (int bi = 0; bi < bodies.length; bi++) {
            if (welded[bi]) continue; // welded parts follow their parent
            RigidBodyPart b = bodies[bi];
            Vec3 v;
            if (type == RagdollPacket.TYPE_EXPLOSION) {
                // Explosion: radial shove away from the source with a small upward part,
                // randomized per part.
                double e = impulse.length();
                Vec3 dir = new Vec3(b.x, b.y, b.z).subtract(sourcePos);
                // 0.0025 is 0.05 squared. A part within 0.05 blocks of the source is sent straight
                // up.
                dir = dir.lengthSqr() < 0.0025 ? new Vec3(0, 1, 0) : dir.normalize();
                // Speed is scaled randomly between 75% and 125% of the impulse length, plus 10% of
                // it upward.
                v = dir.scale(e * (0.75 + 0.5 * r.nextDouble())).add(0, e * 0.1, 0);
            } else if (type == RagdollPacket.TYPE_FALL) {
                // Impulse plus random horizontal jitter per part.
                v = impulse.add((r.nextDouble() - 0.5) * 0.06, 0, (r.nextDouble() - 0.5) * 0.06);
            } else {
                // Weighted by height, with per-part jitter.
                double w = 0.6 + 0.8 * (b.y - minY) / span;
                double j = 1.0 + (r.nextDouble() - 0.5) * 0.16; // +-8% per-part jitter
                v = impulse.scale(w * j);
            }
            v = v.add(inherited);
            double sp = v.length();
            // The cap is applied after the inherited motion is added, so carried-over movement
            // cannot push a part past maxSpeed.
            if (sp > maxSpeed) v = v.scale(maxSpeed / sp);
            b.vx = v.x;
            b.vy = v.y;
            b.vz = v.z;
            // Spin on each axis is uniform in [-tumble, tumble].
            b.wx = (r.nextDouble() - 0.5) * 2 * tumble;
            b.wy = (r.nextDouble() - 0.5) * 2 * tumble;
            b.wz = (r.nextDouble() - 0.5) * 2 * tumble;
        }
    }

    public void tick() {
        age++;
        entity.clearFire();
        entity.setSharedFlagOnFire(false);
        // Age keeps counting while asleep, so the lifetime still expires. Once sleepTicks passes
        // 10, this early return skips the line that would reset it, so a sleeping ragdoll never
        // resumes simulation.
        if (age > lifetimeTicks) expired = true;
        // Expired or asleep: no simulation.
        if (expired || sleepTicks > 10) return;

        for (int i = 0; i < bodies.length; i++) {
            RigidBodyPart b = bodies[i];
            // Welded bodies are never integrated. Their position comes only from applyWelds.
            if (welded[i]) {
                // Welded parts are not integrated; keep prev == current.
                b.prevX = b.x; b.prevY = b.y; b.prevZ = b.z;
                b.prevRot.set(b.rot);
                continue;
            }
            double submerged = waterDepth(b.x, b.y, b.z);
            double gravity;
            double linDamp;
            // Net vertical acceleration is -0.04 plus min(0.08, 0.4*depth). At depth 0.1 it is 0,
            // which is neutral. From depth 0.2 on, including a full block, it is +0.04, so parts
            // float up. Fish get -0.008 at any depth.
            if (submerged >= 0) {
                linDamp = WATER_DAMPING;
                // Buoyancy grows with depth up to a cap; fish just sink slowly.
                gravity = gentleFish ? GRAVITY * 0.2 : GRAVITY + Math.min(BUOYANCY_MAX, submerged * BUOYANCY_PER_DEPTH);
            } else {
                linDamp = LINEAR_DAMPING;
                gravity = GRAVITY;
            }
            // Integration runs first, so clipCenter sees this tick's start and end positions.
            b.beginTick(gravity, linDamp, ANGULAR_DAMPING, MAX_SPEED);
            clipCenter(b);
        }
        // Welded parts are moved onto their parents before the solver passes and again after them.
        applyWelds();
        // Position-level solver iterations: joints every pass, world contacts every
        // other pass, self-collision twice.
        for (int it = 0; it < 6; it++) {
            // There are six passes. Contacts run on passes 0, 2 and 4, and self-collision on
            // passes 2 and 5.
            for (BallJoint j : joints) j.solvePosition(bodies);
            for (BallJoint j : joints) j.solveCone(bodies);
            for (BallJoint j : joints) j.solveTwist(bodies);
            if (it % 2 == 0) {
                for (int i = 0; i < bodies.length; i++) if (!welded[i]) solveContacts(bodies[i]);
            }
            if (it == 2 || it == 5)
                selfCollide();
        }
        // Final joint and contact pass.
        for (BallJoint j : joints) j.solvePosition(bodies);
        for (int i = 0; i < bodies.length; i++) if (!welded[i]) solveContacts(bodies[i]);
        // Drag any stretched joint back, then re-sync welded parts to their parents.
        for (BallJoint j : joints) j.clampStretch(bodies);
        // The solver moved the weld parents, so the children are snapped again before velocities
        // are derived.
        applyWelds();
        // Velocities are derived from this tick's motion.
        double energy = 0.0;
        // Energy is the largest squared speed of any body, with angular speed weighted by 0.04.
        // The threshold of 4e-6 means under 0.002 blocks/tick linear and under 0.01 rad/tick
        // angular. Eleven consecutive still ticks put the ragdoll to sleep.
        for (int i = 0; i < bodies.length; i++) {
            RigidBodyPart b = bodies[i];
            if (!welded[i]) b.deriveVelocities(GROUND_FRICTION, GROUND_ANGULAR_FRICTION);
            energy = Math.max(energy, Math.max(b.speedSqr(), b.angularSpeedSqr() * 0.04));
            // A body more than 16 blocks below the world's minimum build height ends the ragdoll.
            if (b.y < level.getMinBuildHeight() - 16.0) expired = true;
        }
        // Sleep only on whole-body stillness.
        sleepTicks = energy < 4e-6 ? sleepTicks + 1 : 0;
    }

    /** Snap every welded part to its parent's current pose, holding the snapshotted offset. */
    private void applyWelds() {
        for (Weld w : welds) {
            RigidBodyPart parent = bodies[w.parent()];
            RigidBodyPart b = bodies[w.child()];
            b.rot.set(parent.rot);
            Vector3f off = parent.rot.transform(new Vector3f(w.offset()), new Vector3f());
            b.x = parent.x + off.x;
            b.y = parent.y + off.y;
            b.z = parent.z + off.z;
        }
    }

    /** Water depth at a point: -1 when dry, 1 when the block above is also water,
     * otherwise the depth below the fluid surface of this block. */
    private double waterDepth(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        var fluid = level.getFluidState(pos);
        if (!fluid.is(FluidTags.WATER)) return -1;
        // A full water block with water above counts as depth 1, enough to hit the buoyancy cap.
        // Otherwise depth is measured from the body center to the fluid surface and is never
        // negative.
        if (level.getFluidState(pos.above()).is(FluidTags.WATER)) return 1.0;
        double fluidTop = pos.getY() + fluid.getHeight(level, pos);
        return Math.max(0, fluidTop - y);
    }

    /**
     * Tunnel backstop: ray-clip the body center from its previous to its current
     * position and stop it just off the hit face.
     */
    private void clipCenter(RigidBodyPart b) {
        // Slow parts are left to the contact solver; fish are always clipped.
        if (!gentleFish && b.speedSqr() < 0.2) return;
        // The threshold 0.2 on squared speed is about 0.447 blocks/tick. Slower parts rely on the
        // contact samples alone.
        Vec3 start = new Vec3(b.prevX, b.prevY, b.prevZ);
        Vec3 end = new Vec3(b.x, b.y, b.z);
        BlockHitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, entity));
        if (hit.getType() == HitResult.Type.BLOCK) {
            Vec3 normal = Vec3.atLowerCornerOf(hit.getDirection().getNormal());
            // Placing the center 0.15 off the hit face leaves the contact pass a shallow overlap
            // to resolve rather than a deep one.
            Vec3 safe = hit.getLocation().add(normal.scale(0.15));
            b.x = safe.x;
            b.y = safe.y;
            b.z = safe.z;
        }
    }

    /**
     * World collision via body-local contact samples rotated by the part's
     * orientation. Each sample is pushed out of overlapping block collision boxes
     * along the shortest axis. Upward pushes set {@code b.grounded}.
     */
    private void solveContacts(RigidBodyPart b) {
        Vector3f local = new Vector3f();
        for (Vector3f sample : b.contactSamples) {
            local.set(sample);
            b.rot.transform(local);
            double px = b.x + local.x;
            double py = b.y + local.y;
            double pz = b.z + local.z;
            // Fish use a larger sample cube of half-edge 0.08 against the usual 0.05.
            double half = gentleFish ? 0.08 : CONTACT_RADIUS;

            AABB sampleBox = new AABB(px - half, py - half, pz - half,
                px + half, py + half, pz + half);
            for (VoxelShape shape : level.getBlockCollisions(null, sampleBox)) {
                for (AABB box : shape.toAabbs()) {
                    Vec3 push = computePush(px, py, pz, half, box);
                    if (push == null) continue;
                    // Fish are never pushed downward; push them up onto the box instead.
                    if (gentleFish && push.y < 0) {
                        // The replacement push equals the Y penetration from above, which is
                        // positive whenever computePush returned a vector. That keeps mag above
                        // zero below.
                        push = new Vec3(0, box.maxY - (py - half), 0);
                    }
                    double mag = push.length();
                    double nx = push.x / mag;
                    double ny = push.y / mag;
                    double nz = push.z / mag;
                    double rx = px - b.x;
                    double ry = py - b.y;
                    double rz = pz - b.z;
                    double w = b.genInvMass(rx, ry, rz, nx, ny, nz);
                    if (w <= 0) continue;

                    // Dividing by the generalized inverse mass at the sample point makes the
                    // applied correction move that point by the full penetration depth along the
                    // normal.
                    double lambda = mag / w;
                    b.applyPositionalImpulse(rx, ry, rz, nx * lambda, ny * lambda, nz * lambda);
                    if (push.y > 0) b.grounded = true;
                    // Advance the sample so later boxes see the corrected position.
                    px += push.x;
                    py += push.y;
                    pz += push.z;
                }
            }
        }
    }

    /** Minimal-axis separation of a sample cube from an AABB, as the world-space push
     * vector. Null when not penetrating on every axis. */
    private static Vec3 computePush(double px, double py, double pz, double half, AABB b) {
        double dNegX = b.maxX - (px - half);
        double dPosX = px + half - b.minX;
        double dNegY = b.maxY - (py - half);
        double dPosY = py + half - b.minY;
        double dNegZ = b.maxZ - (pz - half);
        double dPosZ = pz + half - b.minZ;

        // Any non-penetrating axis means no contact with this box.
        if (dNegX <= 0 || dPosX <= 0 || dNegY <= 0 || dPosY <= 0 || dNegZ <= 0 || dPosZ <= 0) return null;

        // The comparisons use strict less-than, so ties go to the earliest axis in the order +X,
        // -X, +Y, -Y, +Z, -Z.
        double best = dNegX;
        int axis = 0;
        if (dPosX < best) { best = dPosX; axis = 1; }
        if (dNegY < best) { best = dNegY; axis = 2; }
        if (dPosY < best) { best = dPosY; axis = 3; }
        if (dNegZ < best) { best = dNegZ; axis = 4; }
        if (dPosZ < best) { best = dPosZ; axis = 5; }
        return switch (axis) {
            case 0 -> new Vec3(best, 0, 0);
            case 1 -> new Vec3(-best, 0, 0);
            case 2 -> new Vec3(0, best, 0);
            case 3 -> new Vec3(0, -best, 0);
            case 4 -> new Vec3(0, 0, best);
            default -> new Vec3(0, 0, -best);
        };
    }

    /**
     * Capsule-capsule separation between body pairs as a position constraint.
     * The baked allowance shrinks with age (down to 40%), so initial overlaps are
     * tolerated at first and gradually pushed apart.
     */
    private void selfCollide() {
        if (capsulePairs.length == 0) return;
        // The factor is 1.0 at age 0 and falls by 0.02 per tick, reaching its floor of 0.4 at age
        // 30.
        double fadeScale = Math.max(0.4, 1.0 - age * 0.02);
        double[] st = new double[2];
        Vector3f dA = new Vector3f(), dB = new Vector3f();
        for (int k = 0; k < capsulePairs.length; k++) {
            int i = capsulePairs[k][0], j = capsulePairs[k][1];
            RigidBodyPart a = bodies[i], b = bodies[j];
            double dMin = capsuleRadius[i] + capsuleRadius[j] - capsuleAllowance[k] * fadeScale;
            // A non-positive target distance means the remaining allowance covers both radii, so
            // the pair is not separated at all.
            if (dMin <= 0) continue;
            a.worldOffset(capsuleAxis[i], dA).mul((float) capsuleHalfLen[i]);
            b.worldOffset(capsuleAxis[j], dB).mul((float) capsuleHalfLen[j]);
            closestSegmentParams(a.x - dA.x, a.y - dA.y, a.z - dA.z, a.x + dA.x, a.y + dA.y, a.z + dA.z,
                b.x - dB.x, b.y - dB.y, b.z - dB.z, b.x + dB.x, b.y + dB.y, b.z + dB.z, st);
            // Each segment runs from center minus d to center plus d, so parameter 0..1 maps to
            // start + 2*d*param.
            double pAx = a.x - dA.x + 2 * dA.x * st[0], pAy = a.y - dA.y + 2 * dA.y * st[0], pAz = a.z - dA.z + 2 * dA.z * st[0];
            double pBx = b.x - dB.x + 2 * dB.x * st[1], pBy = b.y - dB.y + 2 * dB.y * st[1], pBz = b.z - dB.z + 2 * dB.z * st[1];
            double nx = pBx - pAx, ny = pBy - pAy, nz = pBz - pAz;
            double dist = Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (dist >= dMin) continue;
            if (dist < 1e-6) {
                // Segments touching: fall back to a vertical normal.
                nx = 0;
                ny = 1;
                nz = 0;
                dist = 0;
            } else {
                nx /= dist;
                ny /= dist;
                nz /= dist;
            }
            // At this point dist is below dMin, so the correction is the remaining gap to dMin.
            double corr = dMin - Math.min(dist, dMin);
            double raX = pAx - a.x, raY = pAy - a.y, raZ = pAz - a.z;
            double rbX = pBx - b.x, rbY = pBy - b.y, rbZ = pBz - b.z;
            double wa = a.genInvMass(raX, raY, raZ, nx, ny, nz), wb = b.genInvMass(rbX, rbY, rbZ, nx, ny, nz);
            double w = wa + wb;
            if (w <= 0) continue;
            double lambda = corr / w;
            // Equal and opposite corrections, split by each body's generalized inverse mass at its
            // contact point. The lighter or more freely turning side moves more.
            a.applyPositionalImpulse(raX, raY, raZ, -nx * lambda, -ny * lambda, -nz * lambda);
            b.applyPositionalImpulse(rbX, rbY, rbZ, nx * lambda, ny * lambda, nz * lambda);
        }
    }

    /** Distance between the capsule segments of bodies i and j in their current pose. */
    private double capsuleDistance(int i, int j, double[] st) {
        RigidBodyPart a = bodies[i], b = bodies[j];
        Vector3f dA = a.worldOffset(capsuleAxis[i], new Vector3f()).mul((float) capsuleHalfLen[i]);
        Vector3f dB = b.worldOffset(capsuleAxis[j], new Vector3f()).mul((float) capsuleHalfLen[j]);
        closestSegmentParams(a.x - dA.x, a.y - dA.y, a.z - dA.z, a.x + dA.x, a.y + dA.y, a.z + dA.z,
            b.x - dB.x, b.y - dB.y, b.z - dB.z, b.x + dB.x, b.y + dB.y, b.z + dB.z, st);
        double pAx = a.x - dA.x + 2 * dA.x * st[0], pAy = a.y - dA.y + 2 * dA.y * st[0], pAz = a.z - dA.z + 2 * dA.z * st[0];
        double pBx = b.x - dB.x + 2 * dB.x * st[1], pBy = b.y - dB.y + 2 * dB.y * st[1], pBz = b.z - dB.z + 2 * dB.z * st[1];
        double dx = pBx - pAx, dy = pBy - pAy, dz = pBz - pAz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Nearest points between segments P1-Q1 and P2-Q2; writes clamped (s,t) params,
     * handling the degenerate point cases. */
    private static void closestSegmentParams(double p1x, double p1y, double p1z, double q1x, double q1y, double q1z,
                                             double p2x, double p2y, double p2z, double q2x, double q2y, double q2z, double[] out) {
        double d1x = q1x - p1x, d1y = q1y - p1y, d1z = q1z - p1z;
        double d2x = q2x - p2x, d2y = q2y - p2y, d2z = q2z - p2z;
        double rX = p1x - p2x, rY = p1y - p2y, rZ = p1z - p2z;
        double a = d1x * d1x + d1y * d1y + d1z * d1z;
        double e = d2x * d2x + d2y * d2y + d2z * d2z;
        double f = d2x * rX + d2y * rY + d2z * rZ;
        double s, t, eps = 1e-9;
        // Here a and e are the squared segment lengths. Zero-length segments are treated as points
        // and clamped onto the other segment.
        if (a < eps && e < eps) {
            s = 0;
            t = 0;
        } else if (a < eps) {
            s = 0;
            t = clamp01(f / e);
        } else {
            double c = d1x * rX + d1y * rY + d1z * rZ;
            if (e < eps) {
                t = 0;
                s = clamp01(-c / a);
            } else {
                double b = d1x * d2x + d1y * d2y + d1z * d2z;
                // When the segments are near parallel the denominator vanishes and s falls back to
                // 0. t is then derived from that s.
                double denom = a * e - b * b;
                s = denom > eps ? clamp01((b * f - c * e) / denom) : 0;
                // If t leaves [0, 1] it is clamped, and s is recomputed for the clamped end so
                // both stay on their segments.
                t = (b * s + f) / e;
                if (t < 0) {
                    t = 0;
                    s = clamp01(-c / a);
                } else if (t > 1) {
                    t = 1;
                    s = clamp01((b - c) / a);
                }
            }
        }
        out[0] = s;
        out[1] = t;
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : Math.min(v, 1.0);
    }

    public boolean isExpired() {
        return expired;
    }

    public enum Mode { PARTS, BOX }

    /** A welded part: its pose is copied from the parent each tick, keeping the
     * offset it had at build time. */
    private record Weld(int parent, int child, Vector3f offset) {}
}
