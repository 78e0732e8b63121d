// Stand-in of the NeoForge 21.1 class, not NeoForge: only what QualeVo and the host call.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * Sends the payloads to every player that tracks the entity. Here one client, the host's, is
     * connected and tracks every entity: it gets the bytes of each packet.
     */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
                                                          CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        sendTo(client, payload);
        for (CustomPacketPayload other : payloads) {
            sendTo(client, other);
        }
    }

    private static void sendTo(Minecraft client, CustomPacketPayload payload) {
        var bytes = NetworkRegistry.encode(payload);
        if (client != null && client.level != null) {
            NetworkRegistry.receive(bytes, client::tell);
        }
    }
}
