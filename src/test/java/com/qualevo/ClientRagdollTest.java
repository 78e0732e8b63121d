/*
 * Each test starts a fresh world with TestGame.world(), which clears RagdollManager, so no ragdoll
 * carries over between tests. Mobs are spawned and killed through the game's command strings, and
 * TestGame.kill ends with one client tick, so the ragdoll already exists before a test runs its
 * own ticks. The tests then check the bodies RagdollManager holds, mostly through their mean
 * position, and the vertices one frame draws, counted per render type and texture.
 */
package com.qualevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualevo.client.RagdollManager;
import com.qualevo.client.physics.Ragdoll;
import com.qualevo.client.physics.RigidBodyPart;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client side as the loaded mod joins it: ticks, water, the void, frames and logout. */
class ClientRagdollTest {

    @BeforeAll
    static void load() throws Exception {
        // A null config writes no file, so the mod runs on its defaults: a 240-tick lifetime and
        // no blacklist.
        TestGame.load(null);
    }

    /** Vertices drawn in one frame, by render type name and texture. */
    private static Map<String, Integer> frame(Main game) {
        // Batches that share a render type and texture are summed by merge, so each key holds the
        // total across all batches; a frame that draws nothing gives an empty map.
        Map<String, Integer> drawn = new HashMap<>();
        for (MultiBufferSource.Batch b : game.frame(1.0F)) {
            drawn.merge(b.type.name() + " " + b.type.texture(), b.vertices, Integer::sum);
        }
        return drawn;
    }

    @Test
    void ticksMoveARagdollUntilItRestsOnTheFloor() {
        Main game = TestGame.world();
        Ragdoll ragdoll = TestGame.ragdoll(TestGame.kill(game, "zombie", "melee"));
        // 100 ticks plus the kill's one stays under the 240-tick default lifetime, so the ragdoll
        // is still held when it is checked.
        game.run("tick 100");
        assertTrue(TestGame.meanPosition(ragdoll).x > 0.3, "pushed east, away from the attacker");
        // Every body, not only the mean, must sit on the floor and move slower than 0.03 a tick,
        // since 0.03 squared is 9e-4.
        for (RigidBodyPart b : ragdoll.bodies) {
            assertTrue(b.y > 64.0 && b.y < 65.6, "resting on the stone top at 64: " + b.y);
            assertTrue(b.speedSqr() < 9e-4, "come to rest, from about 0.1 a tick");
        }
    }

    @Test
    void inThePoolItFloatsUp() {
        Main game = TestGame.world();
        // Spawning at x 10, y 61 puts the zombie in the pool, below the floor top at 64.
        Ragdoll ragdoll = TestGame.ragdoll(TestGame.kill(game, "zombie 10 61 0", "generic"));
        double start = TestGame.meanPosition(ragdoll).y;
        game.run("tick 40");
        double end = TestGame.meanPosition(ragdoll).y;
        // A rise of more than 0.8 that stays under 65 shows it floated up without being thrown
        // clear of the water.
        assertTrue(end > start + 0.8 && end < 65.0, start + " -> " + end);
    }

    @Test
    void pastTheEdgeItFallsAndExpiresBelowTheWorld() {
        Main game = TestGame.world();
        int id = TestGame.kill(game, "zombie 20 64 0", "generic");
        game.run("tick 100");
        assertTrue(TestGame.meanPosition(TestGame.ragdoll(id)).y < 30.0);
        // Well before the 240-tick lifetime, it is gone below the minimum build height.
        game.run("tick 130");
        // 100 + 130 ticks plus the kill's one make 231, under the 240-tick lifetime, so only
        // falling below the world can have removed it.
        assertNull(TestGame.ragdoll(id));
    }

    @Test
    void aPacketForAnEntityTheClientDoesNotHaveIsIgnored() {
        Main game = TestGame.world();
        game.run("spawn zombie");
        Entity copy = TestGame.lastEntity();
        // With the client's copy removed before the hurt, the spawn packet names an id the client
        // level no longer holds.
        Minecraft.getInstance().level.removeEntity(copy.getId(), Entity.RemovalReason.DISCARDED);
        game.run("hurt melee 30");
        // The tick lets any queued spawn run, so an empty manager afterwards shows that no ragdoll
        // was built.
        game.run("tick");
        assertTrue(RagdollManager.all().isEmpty());
    }

    @Test
    void aFrameDrawsPartsWithTheHeldItemOrOneBox() {
        Main game = TestGame.world();
        TestGame.kill(game, "zombie holding iron_sword", "melee");
        // Six parts of eight corners in the cutout type, the hat as an overlay, the sword on the arm.
        assertEquals(Map.of("entity_cutout_no_cull minecraft:textures/entity/zombie/zombie.png", 48,
                "entity_translucent minecraft:textures/entity/zombie/zombie.png", 8,
                "entity_cutout_no_cull minecraft:textures/item/iron_sword.png", 8), frame(game));

        // The villager draws each cube once in its base texture and once in its plains type layer,
        // so the two counts must be equal.
        game = TestGame.world();
        Ragdoll villager = TestGame.ragdoll(TestGame.kill(game, "villager", "melee"));
        Map<String, Integer> drawn = frame(game);
        assertEquals(Ragdoll.Mode.PARTS, villager.mode);
        int body = drawn.get("entity_cutout_no_cull minecraft:textures/entity/villager/villager.png");
        assertEquals(body, drawn.get("entity_cutout_no_cull minecraft:textures/entity/villager/type/plains.png"));
        // The model's 10 cubes each drawn once, though nested limbs share one tree.
        assertEquals(10 * 8, body);

        // The pig has six limbs yet draws 7 cubes of 8 corners, 56 vertices, all in its one
        // texture.
        game = TestGame.world();
        Ragdoll pig = TestGame.ragdoll(TestGame.kill(game, "pig", "melee"));
        assertEquals(Ragdoll.Mode.PARTS, pig.mode);
        assertEquals(6, pig.limbs.size());
        assertEquals(Map.of("entity_cutout_no_cull minecraft:textures/entity/pig/pig.png", 7 * 8), frame(game));

        // A slime and a baby pig fall back to BOX mode, and a single map key shows the whole body
        // used one render type and texture.
        for (String boxed : new String[] {"slime", "pig baby"}) {
            game = TestGame.world();
            Ragdoll box = TestGame.ragdoll(TestGame.kill(game, boxed, "melee"));
            assertEquals(Ragdoll.Mode.BOX, box.mode, boxed);
            assertEquals(1, frame(game).size(), boxed + " drawn through its renderer");
        }
    }

    @Test
    void theDeadLocalPlayerIsDrawnOnce() {
        Main game = TestGame.world();
        int id = TestGame.kill(game, "player", "melee");
        assertNotNull(Minecraft.getInstance().level.getEntity(id), "the local player is never removed");
        assertNotNull(TestGame.ragdoll(id));
        // 48 vertices are six cubes of eight corners; if the kept player entity were drawn beside
        // its ragdoll, the count would double to 96.
        assertEquals(48, frame(game).get("entity_cutout_no_cull minecraft:textures/entity/player/wide/steve.png"));
    }

    @Test
    void logoutLeavesNoRagdoll() {
        Main game = TestGame.world();
        TestGame.kill(game, "zombie", "melee");
        game.run("logout");
        // After logout the frame map is empty, so neither the ragdoll nor anything else is drawn.
        assertTrue(RagdollManager.all().isEmpty());
        assertTrue(frame(game).isEmpty());
    }
}
