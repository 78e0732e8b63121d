package com.qualevo.client;

import com.qualevo.RagdollConfig;
import com.qualevo.client.physics.Ragdoll;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks the active ragdolls on the client and drives the per-tick simulation.
 * All state is keyed by the underlying living entity's id.
 */
public class RagdollManager {

    /**
     * Iteration order is insertion order. Replacing the value for an id that is already present
     * keeps its old position, so it can still be evicted first.
     */
    private static final Map<Integer, Ragdoll> RAGDOLLS = new LinkedHashMap<>();

    /** Spawns (or hands over) a ragdoll for the given entity. */
    public static void handleSpawnPacket(int entityId, byte deathType,
                                         float ix, float iy, float iz,
                                         float sx, float sy, float sz) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // The entity may not be loaded on this client; the packet is then ignored.
        Entity entity = mc.level.getEntity(entityId);
        if (!(entity instanceof LivingEntity living)) {
            return;
        }

        RAGDOLLS.put(entityId, new Ragdoll(living, deathType,
                new Vec3(ix, iy, iz), new Vec3(sx, sy, sz)));

        // Enforce the configured cap: drop the oldest ragdolls first.
        // LinkedHashMap preserves insertion order, so the first keys are the oldest.
        int max = RagdollConfig.MAX_RAGDOLLS.get();
        // The cap is read on every spawn, so lowering it evicts several ragdolls at once.
        while (RAGDOLLS.size() > max) {
            var oldest = RAGDOLLS.values().iterator();
            oldest.next();
            oldest.remove();
        }

        // Hand over ownership: remove the entity from the world so the vanilla
        // death animation does not play. The local player is never removed.
        if (entity != mc.player) {
            // This runs after the Ragdoll has been built from the living entity.
            mc.level.removeEntity(entityId, Entity.RemovalReason.DISCARDED);
        }
    }

    /** Advances all active ragdolls and drops the ones that left or expired. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Removal goes through the iterator so entries can be dropped during iteration.
        Iterator<Ragdoll> it = RAGDOLLS.values().iterator();
        while (it.hasNext()) {
            Ragdoll ragdoll = it.next();
            // Drop stale ragdolls from another world/dimension.
            if (ragdoll.level != mc.level) {
                it.remove();
                continue;
            }
            ragdoll.tick();
            if (ragdoll.isExpired()) {
                it.remove();
            }
        }
    }

    /** Whether the given entity currently has a live ragdoll. */
    public static boolean hasRagdoll(int entityId) {
        return RAGDOLLS.containsKey(entityId);
    }

    /**
     * A live view of the map, not a copy.
     */
    public static Collection<Ragdoll> all() {
        return RAGDOLLS.values();
    }

    public static void clear() {
        RAGDOLLS.clear();
    }
}
