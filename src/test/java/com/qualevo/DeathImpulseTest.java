package com.qualevo;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualevo.client.RagdollManager;
import com.qualevo.client.physics.Ragdoll;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** A mob killed on the server reaches the client as a ragdoll pushed the way it died. */
class DeathImpulseTest {
    /** Mean body velocity of each new ragdoll, read after the spawn and before its first step. */
    private static final Map<Integer, Vec3> START = new HashMap<>();

    @BeforeAll
    static void load() throws Exception {
        TestGame.load(null);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ClientTickEvent.Post.class, event -> {
            for (Ragdoll r : RagdollManager.all()) {
                START.putIfAbsent(r.entity.getId(), TestGame.meanVelocity(r));
            }
        });
    }

    /** Expected sign of the starting velocity per axis: 1, -1, or 0 for a small value. */
    @ParameterizedTest
    @CsvSource({
        "melee,      1,  1, 0",   // away from the attacker to the west, with a lift
        "projectile, 1,  1, 0",   // along the arrow flying east
        "explosion,  1,  1, 0",   // away from the blast at the feet to the west
        "fall,       0, -1, 0",   // down
        "cactus,    -1,  1, 0",   // away from the cactus block to the east, whose centre is lower
        "generic,    0,  1, 0",   // a gentle lift
    })
    void eachCauseGivesARagdollPushedItsWay(String cause, int x, int y, int z) {
        Main game = TestGame.world();
        int id = TestGame.kill(game, "zombie", cause);
        assertNotNull(TestGame.ragdoll(id), "no ragdoll for " + cause);
        assertNull(Minecraft.getInstance().level.getEntity(id), "the body was handed over to the ragdoll");
        Vec3 v = START.get(id);
        double[] got = {v.x, v.y, v.z};
        int[] want = {x, y, z};
        for (int a = 0; a < 3; a++) {
            String msg = cause + " axis " + a + " velocity " + v;
            if (want[a] == 0) {
                assertTrue(Math.abs(got[a]) < 0.03, msg);
            } else {
                assertTrue(got[a] * want[a] > 0.005, msg);
            }
        }
    }

    @Test
    void theDragonAndTheWitherGiveNoRagdoll() {
        Main game = TestGame.world();
        for (String mob : new String[] {"ender_dragon", "wither"}) {
            int id = TestGame.kill(game, mob, "melee");
            assertNull(TestGame.ragdoll(id), mob);
            assertNotNull(Minecraft.getInstance().level.getEntity(id), mob);
        }
    }
}
