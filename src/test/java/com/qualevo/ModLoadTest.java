/*
 * Loads the mod with no config file, then checks the defaults it writes and the ragdoll spawn
 * payload's two paths: through the network registry to its handler, and through its stream codec
 * alone.
 */
package com.qualevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualevo.network.RagdollPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModLoadTest {

    @BeforeAll
    static void load() throws Exception {
        TestGame.load(null);
    }

    @Test
    void loadingWritesTheConfigWithItsThreeSettings() throws Exception {
        // The config file exists only because loading wrote it, since load(null) created none.
        String toml = Files.readString(TestGame.gameDir.resolve("config/qualevo.toml"));
        assertTrue(toml.contains("blacklist = []"), toml);
        assertTrue(toml.contains("max_ragdolls = 32"), toml);
        assertTrue(toml.contains("ragdoll_lifetime_seconds = 12"), toml);
        assertTrue(toml.contains("Maximum number of ragdoll bodies"), toml);
        // The lifetime in ticks is the default 12 seconds times 20, which is 240.
        assertEquals(240, RagdollConfig.lifetimeTicks());
    }

    @Test
    void thePayloadIsRegisteredAndSurvivesItsBytes() {
        RagdollPacket sent = new RagdollPacket(300, RagdollPacket.TYPE_EXPLOSION, 0.1F, 0.2F, -0.3F, 1.5F, 64.0F, -2.0F);
        ByteBuf bytes = NetworkRegistry.encode(sent);
        List<Runnable> queued = new ArrayList<>();
        // Reading the bytes hands the payload to the registered handler, which queues the spawn.
        NetworkRegistry.receive(bytes, queued::add);
        // Exactly one queued runnable shows that the registered handler ran once and deferred the
        // spawn instead of doing it at once.
        assertEquals(1, queued.size());

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        RagdollPacket.STREAM_CODEC.encode(buf, sent);
        RagdollPacket read = RagdollPacket.STREAM_CODEC.decode(buf);
        // The codec round trip must return every field unchanged, in constructor order;
        // TYPE_EXPLOSION reads back as 3.
        assertEquals(List.of(300, 3, 0.1F, 0.2F, -0.3F, 1.5F, 64.0F, -2.0F), List.of(read.entityId, (int) read.type,
                read.ix, read.iy, read.iz, read.sx, read.sy, read.sz));
    }
}
