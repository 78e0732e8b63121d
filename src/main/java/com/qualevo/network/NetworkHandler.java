package com.qualevo.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the mod's payloads on the mod-bus setup event: the ragdoll spawn packet goes from the
 * server to the client.
 */
public class NetworkHandler {

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(RagdollPacket.TYPE, RagdollPacket.STREAM_CODEC, RagdollPacket::handle);
    }
}
