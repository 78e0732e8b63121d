/*
 * Builds Ragdoll objects directly from a spawned mob's client copy, with no packet involved, and
 * checks what the constructor derives. It covers held items placed by the main arm, body sizes set
 * by age and renderer scale, overlay textures chosen from villager data, and starting speeds
 * capped by the cause of death and the kind of mob.
 */
package com.qualevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualevo.client.physics.Ragdoll;
import com.qualevo.client.physics.RigidBodyPart;
import com.qualevo.network.RagdollPacket;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerDataHolder;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** How a ragdoll is built from the client's copy of a mob. */
class RagdollBuildTest {

    @BeforeAll
    static void load() throws Exception {
        TestGame.load(null);
    }

    /**
     * Each call starts a fresh world, takes the last entity spawned and anchors the ragdoll at
     * that mob's own position.
     */
    private static Ragdoll build(String spawn, byte type, Vec3 impulse) {
        Main game = TestGame.world();
        game.run("spawn " + spawn);
        LivingEntity mob = (LivingEntity) TestGame.lastEntity();
        return new Ragdoll(mob, type, impulse, mob.position());
    }

    @Test
    void heldItemsFollowTheMainArm() {
        Ragdoll right = build("zombie holding iron_sword", RagdollPacket.TYPE_MELEE, Vec3.ZERO);
        assertEquals("minecraft:iron_sword", right.rightHandItem.getItem().id().toString());
        assertTrue(right.leftHandItem.isEmpty());
        // The same sword held by a left-handed zombie must land on the left arm and leave the
        // right arm empty.
        Ragdoll left = build("zombie left holding iron_sword", RagdollPacket.TYPE_MELEE, Vec3.ZERO);
        assertEquals("minecraft:iron_sword", left.leftHandItem.getItem().id().toString());
        assertTrue(left.rightHandItem.isEmpty());
    }

    @Test
    void babiesGetHalfSizeBodiesAndTheGiantSixTimes() {
        // A zombie's first body has a half-height of 0.375; a baby halves it to 0.1875, and the
        // giant's scale of 6 multiplies it to 2.25.
        assertEquals(0.375, build("zombie", RagdollPacket.TYPE_GENERIC, Vec3.ZERO).bodies[0].hy, 1e-6);
        assertEquals(0.1875, build("zombie baby", RagdollPacket.TYPE_GENERIC, Vec3.ZERO).bodies[0].hy, 1e-6);
        Ragdoll giant = build("giant", RagdollPacket.TYPE_GENERIC, Vec3.ZERO);
        assertEquals(6.0F, giant.scale, 1e-4);
        assertEquals(0.375 * 6, giant.bodies[0].hy, 1e-4);
    }

    @Test
    void variantLayersFollowTypeProfessionLevelAndAge() {
        Main game = TestGame.world();
        game.run("spawn villager");
        LivingEntity villager = (LivingEntity) TestGame.lastEntity();
        ((VillagerDataHolder) villager).setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.FARMER, 9));
        // Layers come out in order: type, then profession, then profession level, and level 9
        // gives the diamond level name.
        assertEquals(List.of("type/plains", "profession/farmer", "profession_level/diamond"),
                layers(new Ragdoll(villager, RagdollPacket.TYPE_GENERIC, Vec3.ZERO, Vec3.ZERO), "villager"));

        game.run("spawn zombie_villager baby");
        LivingEntity baby = (LivingEntity) TestGame.lastEntity();
        ((VillagerDataHolder) baby).setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.FARMER, 2));
        // The baby zombie villager gets only its type layer; its farmer profession and level 2 add
        // nothing.
        assertEquals(List.of("type/plains"), layers(new Ragdoll(baby, RagdollPacket.TYPE_GENERIC, Vec3.ZERO, Vec3.ZERO), "zombie_villager"));

        // A drowned carries no villager data, yet it still gets its one outer layer.
        assertEquals(List.of("minecraft:textures/entity/zombie/drowned_outer_layer.png"),
                build("drowned", RagdollPacket.TYPE_GENERIC, Vec3.ZERO).overlayTextures.stream().map(Object::toString).toList());
    }

    /**
     * Strips the folder prefix and the .png suffix from each texture, and fails the test if any
     * texture lies outside that folder.
     */
    private static List<String> layers(Ragdoll ragdoll, String folder) {
        String prefix = "minecraft:textures/entity/" + folder + "/";
        return ragdoll.overlayTextures.stream().map(t -> {
            assertTrue(t.toString().startsWith(prefix) && t.toString().endsWith(".png"), t.toString());
            return t.toString().substring(prefix.length(), t.toString().length() - 4);
        }).toList();
    }

    @Test
    void spawnSpeedIsCappedByCauseAndFishBarelyReact() {
        // An impulse of 1 a tick is far above every cap, so the speed measured afterwards is the
        // cap or less.
        Vec3 hard = new Vec3(1.0, 0.0, 0.0);
        // Melee caps at 0.16; an explosion allows more, up to 0.3; a cod hit by the same blast
        // stays at 0.08 or less.
        assertTrue(maxSpeed(build("zombie", RagdollPacket.TYPE_MELEE, hard)) <= 0.16 + 1e-9);
        double blast = maxSpeed(build("zombie", RagdollPacket.TYPE_EXPLOSION, hard));
        assertTrue(blast > 0.16);
        assertTrue(blast <= 0.3 + 1e-9);
        assertTrue(maxSpeed(build("cod", RagdollPacket.TYPE_EXPLOSION, hard)) <= 0.08 + 1e-9);
    }

    private static double maxSpeed(Ragdoll ragdoll) {
        double max = 0;
        for (RigidBodyPart b : ragdoll.bodies) {
            max = Math.max(max, Math.sqrt(b.speedSqr()));
        }
        return max;
    }
}
