// Stand-in of the game's main class (Minecraft 1.21.1), not the game: a host that plays the game's
// part for the mods it loads: a server level and a client sharing one small terrain, driven by one
// command a line on standard input.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Commands: spawn &lt;type&gt; [x y z] [baby] [left] [holding &lt;item&gt;], hurt &lt;cause&gt; &lt;damage&gt;,
 * tick [n], frame [partialTick], logout.
 */
public final class Main {
    static {
        // The game's bootstrap: making the entity types fills their registry.
        EntityType.ZOMBIE.getWidth();
    }

    /**
     * In the game the server and client levels hold their own chunks and are kept in step by
     * packets; here the server level and the client level are both built on this one map.
     */
    private final Map<BlockPos, BlockState> terrain = new HashMap<>();
    private final Level server = new Level(terrain, false);
    private final Minecraft client = new Minecraft();
    private LivingEntity last;

    /**
     * Stone from y=56 to 63 for -16 &lt;= x, z &lt; 16, with a pool of water 3 deep at
     * 8 &lt;= x &lt; 12, -2 &lt;= z &lt; 2; nothing else down to the minimum build height.
     */
    public Main() {
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) {
                for (int y = 56; y < 64; y++) {
                    boolean pool = x >= 8 && x < 12 && z >= -2 && z < 2 && y >= 61;
                    server.setBlockAndUpdate(new BlockPos(x, y, z), pool ? Blocks.WATER : Blocks.STONE);
                }
            }
        }
        client.level = new ClientLevel(terrain);
    }

    /**
     * The game's Main reads launch options from its arguments and opens the client; this one
     * ignores them, loads the mods found under the working directory for the client side, then
     * runs each line of standard input as a command until input ends.
     */
    public static void main(String[] args) throws Exception {
        for (ModContainer mod : ModLoader.load(Path.of("").toAbsolutePath(), Dist.CLIENT)) {
            System.out.println("loaded mod " + mod.getModId());
        }
        Main game = new Main();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            game.run(line);
        }
    }

    /** Runs one command; a bad one prints one error line. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "spawn" -> spawn(words);
                case "hurt" -> hurt(words);
                case "tick" -> tick(words.length > 1 ? (int) number(words, 1) : 1);
                case "frame" -> frame(words.length > 1 ? (float) number(words, 1) : 1.0F);
                // In the game this event comes when the client leaves a world and carries its
                // player and connection; here the command posts it bare, with nothing torn down.
                case "logout" -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                default -> throw new IllegalArgumentException("unknown command " + words[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    private static double number(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("missing number after " + words[index - 1]);
        }
        try {
            return Double.parseDouble(words[index]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + words[index]);
        }
    }

    /** A mob on the server and its copy, with the same id, on the client. */
    private void spawn(String[] words) {
        ResourceLocation id = words.length > 1 ? ResourceLocation.tryParse(words[1]) : null;
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
        if (type == null || !(type.create(server) instanceof LivingEntity mob)) {
            throw new IllegalArgumentException("unknown mob type " + (words.length > 1 ? words[1] : ""));
        }
        int i = 2;
        double x = 0.0, y = 64.0, z = 0.0;
        if (words.length > 2 && words[2].matches("-?[0-9.]+")) {
            x = number(words, 2);
            y = number(words, 3);
            z = number(words, 4);
            i = 5;
        }
        boolean baby = false, left = false;
        ItemStack held = ItemStack.EMPTY;
        for (; i < words.length; i++) {
            switch (words[i]) {
                case "baby" -> baby = true;
                case "left" -> left = true;
                case "holding" -> {
                    ResourceLocation item = i + 1 < words.length ? ResourceLocation.tryParse(words[++i]) : null;
                    if (item == null) {
                        throw new IllegalArgumentException("holding needs an item id");
                    }
                    held = new ItemStack(new Item(item));
                }
                default -> throw new IllegalArgumentException("unknown word " + words[i]);
            }
        }
        // In the game the client copy is made from a spawn packet that carries the server's id;
        // here the host makes it itself, copies the id, and sets position, age, handedness and
        // held item on both sides by hand.
        LivingEntity copy = type == EntityType.PLAYER ? new LocalPlayer(client.level) : (LivingEntity) type.create(client.level);
        copy.setId(mob.getId());
        for (LivingEntity e : List.of(mob, copy)) {
            e.setPos(x, y, z);
            e.setBaby(baby);
            e.setLeftHanded(left);
            e.setItemInHand(InteractionHand.MAIN_HAND, held.copy());
        }
        server.addFreshEntity(mob);
        client.level.addEntity(copy);
        if (copy instanceof LocalPlayer player) {
            client.player = player;
        }
        last = mob;
        System.out.println("spawned " + id + " " + mob.getId());
    }

    /** Hurts the last spawned mob on the server. */
    private void hurt(String[] words) {
        if (last == null) {
            throw new IllegalArgumentException("nothing spawned");
        }
        String cause = words.length > 1 ? words[1] : "";
        float damage = (float) number(words, 2);
        Vec3 at = last.position();
        DamageSource source = switch (cause) {
            case "melee" -> {
                Entity zombie = attacker(at.x - 1.0, at);
                yield new DamageSource(DamageTypes.MOB_ATTACK, zombie, zombie, null);
            }
            case "projectile" -> {
                Arrow arrow = EntityType.ARROW.create(server);
                arrow.setPos(at.x - 0.5, at.y + last.getBbHeight() * 0.5, at.z);
                arrow.setDeltaMovement(new Vec3(3.0, 0.0, 0.0));
                yield new DamageSource(DamageTypes.ARROW, arrow, attacker(at.x - 5.0, at), null);
            }
            case "explosion" -> new DamageSource(DamageTypes.EXPLOSION, null, null, at.add(-1.5, 0.0, 0.0));
            case "fall" -> new DamageSource(DamageTypes.FALL, null, null, null);
            case "cactus" -> new DamageSource(DamageTypes.CACTUS, null, null,
                    Vec3.atLowerCornerOf(BlockPos.containing(at.x + 1.0, at.y, at.z)).add(0.5, 0.5, 0.5));
            case "generic" -> new DamageSource(DamageTypes.GENERIC, null, null, null);
            default -> throw new IllegalArgumentException("unknown cause " + cause);
        };
        boolean hurt = last.hurt(source, damage);
        System.out.printf("hurt %d by %s: %s, health %.1f%n", last.getId(), cause, hurt ? "hit" : "no effect", last.getHealth());
    }

    private Entity attacker(double x, Vec3 at) {
        Entity zombie = EntityType.ZOMBIE.create(server);
        zombie.setPos(x, at.y, at.z);
        return zombie;
    }

    /** Client ticks, then one line per live ragdoll. */
    private void tick(int ticks) {
        for (int t = 0; t < ticks; t++) {
            client.tick();
        }
        try {
            printRagdolls();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read the ragdolls: " + e, e);
        }
    }

    /**
     * The game does not know the mod's ragdolls; the host reads them off the loaded mod by
     * reflection, as a debugger would, through their public fields.
     */
    private void printRagdolls() throws ReflectiveOperationException {
        Class<?> manager = Class.forName("com.qualevo.client.RagdollManager", true,
                Thread.currentThread().getContextClassLoader());
        Collection<?> ragdolls = (Collection<?>) manager.getMethod("all").invoke(null);
        System.out.println("ragdolls: " + ragdolls.size());
        for (Object ragdoll : ragdolls) {
            LivingEntity entity = (LivingEntity) field(ragdoll, "entity");
            Object[] bodies = (Object[]) field(ragdoll, "bodies");
            double[] mean = new double[4];
            for (Object body : bodies) {
                mean[0] += (double) field(body, "x") / bodies.length;
                mean[1] += (double) field(body, "y") / bodies.length;
                mean[2] += (double) field(body, "z") / bodies.length;
                mean[3] += Math.sqrt((double) body.getClass().getMethod("speedSqr").invoke(body)) / bodies.length;
            }
            System.out.printf("  %d %s mode=%s bodies=%d limbs=%d overlays=%s items=%s,%s scale=%.2f age=%s expired=%s"
                            + " inLevel=%b pos=(%.2f, %.2f, %.2f) speed=%.4f%n",
                    entity.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), field(ragdoll, "mode"),
                    bodies.length, ((List<?>) field(ragdoll, "limbs")).size(), field(ragdoll, "overlayTextures"),
                    item(field(ragdoll, "rightHandItem")), item(field(ragdoll, "leftHandItem")), field(ragdoll, "scale"),
                    field(ragdoll, "age"), ragdoll.getClass().getMethod("isExpired").invoke(ragdoll),
                    client.level.getEntity(entity.getId()) != null, mean[0], mean[1], mean[2], mean[3]);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        return owner.getClass().getField(name).get(owner);
    }

    private static String item(Object stack) {
        return ((ItemStack) stack).isEmpty() ? "-" : ((ItemStack) stack).getItem().id().toString();
    }

    /**
     * One frame: each client entity through its renderer, then the AFTER_ENTITIES stage. Prints
     * what was drawn per render type, with bounds in world coordinates.
     */
    public List<MultiBufferSource.Batch> frame(float partialTick) {
        MultiBufferSource.BufferSource buffers = client.renderBuffers().bufferSource();
        buffers.takeDrawn();
        Vec3 camera = client.player != null ? client.player.position().add(0.0, 1.62, 0.0) : new Vec3(0.0, 70.0, -8.0);
        PoseStack poseStack = new PoseStack();
        for (Entity entity : client.level.entitiesForRendering()) {
            Vec3 p = entity.position();
            client.getEntityRenderDispatcher().render(entity, p.x - camera.x, p.y - camera.y, p.z - camera.z, 0.0F,
                    partialTick, poseStack, buffers, LevelRenderer.getLightColor(client.level, BlockPos.containing(p.x, p.y, p.z)));
        }
        buffers.endBatch();
        // The game's event also carries the level renderer, matrices and frustum; here it gets
        // only the stage, the pose stack, a camera at the chosen eye point, and a partial tick
        // that ignores its flag.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack,
                new Camera(camera), runsNormally -> partialTick));
        List<MultiBufferSource.Batch> drawn = buffers.takeDrawn();
        System.out.println("frame: " + drawn.size() + " batches");
        for (MultiBufferSource.Batch batch : drawn) {
            System.out.printf("  %s %s vertices=%d from (%.2f, %.2f, %.2f) to (%.2f, %.2f, %.2f)%n",
                    batch.type.name(), batch.type.texture(), batch.vertices,
                    batch.min[0] + camera.x, batch.min[1] + camera.y, batch.min[2] + camera.z,
                    batch.max[0] + camera.x, batch.max[1] + camera.y, batch.max[2] + camera.z);
        }
        return drawn;
    }
}
