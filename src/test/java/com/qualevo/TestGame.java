package com.qualevo;

import com.qualevo.client.RagdollManager;
import com.qualevo.client.physics.Ragdoll;
import com.qualevo.client.physics.RigidBodyPart;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Loads the mod into the stand-in game as its loader does, once per test JVM (each test class
 * runs in its own), in a fresh game folder; each test then plays in a fresh world.
 */
final class TestGame {
    static Path gameDir;

    private TestGame() {}

    /** Loads the mod; a non-null config is written to config/qualevo.toml first. */
    static void load(String config) throws Exception {
        gameDir = Files.createTempDirectory(Files.createDirectories(Path.of("target", "games")), "game");
        if (config != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/qualevo.toml"), config);
        }
        ModLoader.load(gameDir, Dist.CLIENT);
    }

    static Main world() {
        RagdollManager.clear();
        return new Main();
    }

    /** Spawns a mob with the host's command, kills it with a cause and runs one client tick. */
    static int kill(Main game, String spawn, String cause) {
        game.run("spawn " + spawn);
        int id = lastEntity().getId();
        game.run("hurt " + cause + " 30");
        game.run("tick");
        return id;
    }

    static Entity lastEntity() {
        Entity last = null;
        for (Entity e : Minecraft.getInstance().level.entitiesForRendering()) {
            last = e;
        }
        return last;
    }

    static Ragdoll ragdoll(int id) {
        return RagdollManager.all().stream().filter(r -> r.entity.getId() == id).findFirst().orElse(null);
    }

    static Vec3 meanPosition(Ragdoll ragdoll) {
        return mean(ragdoll, b -> new Vec3(b.x, b.y, b.z));
    }

    static Vec3 meanVelocity(Ragdoll ragdoll) {
        return mean(ragdoll, b -> new Vec3(b.vx, b.vy, b.vz));
    }

    private static Vec3 mean(Ragdoll ragdoll, Function<RigidBodyPart, Vec3> of) {
        Vec3 sum = Vec3.ZERO;
        for (RigidBodyPart b : ragdoll.bodies) {
            sum = sum.add(of.apply(b));
        }
        return sum.scale(1.0 / ragdoll.bodies.length);
    }
}
