/*
 * Writes a config before the mod loads and checks each of its three settings in a fresh world: the
 * blacklist, the cap on how many ragdolls are kept and their lifetime.
 */
package com.qualevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualevo.client.RagdollManager;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The three settings, read from config/qualevo.toml as a player would set them. */
class ConfiguredRulesTest {

    @BeforeAll
    static void load() throws Exception {
        // Of the three blacklist entries, only the exact lowercase id survives; the capitalised id
        // and the number 7 are dropped when the list is read.
        TestGame.load("""
                blacklist = ["minecraft:villager", "Minecraft:Zombie", 7]
                max_ragdolls = 2
                ragdoll_lifetime_seconds = 1
                """);
    }

    @Test
    void aBlacklistedMobGivesNoRagdollAndInvalidEntriesAreDropped() {
        assertEquals(List.of("minecraft:villager"), RagdollConfig.BLACKLIST.get());
        Main game = TestGame.world();
        assertNull(TestGame.ragdoll(TestGame.kill(game, "villager", "melee")));
        assertNotNull(TestGame.ragdoll(TestGame.kill(game, "zombie 3 64 0", "melee")));
    }

    @Test
    void maxRagdollsDropsTheOldest() {
        Main game = TestGame.world();
        int first = TestGame.kill(game, "zombie 0 64 0", "generic");
        int second = TestGame.kill(game, "zombie 3 64 0", "generic");
        int third = TestGame.kill(game, "zombie 6 64 0", "generic");
        // With a cap of 2, the third kill evicts the first, and the two that remain keep their
        // kill order.
        assertEquals(List.of(second, third), RagdollManager.all().stream().map(r -> r.entity.getId()).toList());
        assertNull(TestGame.ragdoll(first));
    }

    @Test
    void aRagdollExpiresAfterItsLifetime() {
        Main game = TestGame.world();
        int id = TestGame.kill(game, "zombie", "generic");
        // The kill's own tick plus 19 make 20 ticks, exactly one second; the ragdoll is still held
        // then and is gone one tick later.
        game.run("tick 19");
        assertNotNull(TestGame.ragdoll(id), "20 ticks is one second");
        game.run("tick");
        assertNull(TestGame.ragdoll(id));
    }
}
