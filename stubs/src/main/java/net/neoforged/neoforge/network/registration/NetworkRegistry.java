// Stand-in of the NeoForge 21.1 class, not NeoForge: only what QualeVo and the host call.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The registered payloads; turns a payload into bytes and bytes back into a handled payload. */
public final class NetworkRegistry {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        void handle(RegistryFriendlyByteBuf buf, IPayloadContext context) {
            handler.handle(codec.decode(buf), context);
        }
    }

    private static final Map<ResourceLocation, Entry<?>> PLAY_TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (PLAY_TO_CLIENT.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /** The bytes of a packet: the payload's id as a length-prefixed string, then the payload. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> ByteBuf encode(T payload) {
        ResourceLocation id = payload.type().id();
        Entry<T> entry = (Entry<T>) PLAY_TO_CLIENT.get(id);
        if (entry == null) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered: it may not be sent");
        }
        ByteBuf bytes = Unpooled.buffer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes);
        byte[] name = id.toString().getBytes(StandardCharsets.UTF_8);
        buf.writeVarInt(name.length);
        bytes.writeBytes(name);
        entry.codec().encode(buf, payload);
        return bytes;
    }

    /** Reads a packet on the receiving side and hands its payload to the registered handler. */
    public static void receive(ByteBuf bytes, IPayloadContext context) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes);
        int size = bytes.readableBytes();
        byte[] name = new byte[buf.readVarInt()];
        bytes.readBytes(name);
        ResourceLocation id = ResourceLocation.tryParse(new String(name, StandardCharsets.UTF_8));
        Entry<?> entry = PLAY_TO_CLIENT.get(id);
        if (entry == null) {
            throw new UnsupportedOperationException("Received unknown payload " + id);
        }
        // This stub prints the id and size of each received payload to standard output, unlike
        // NeoForge, which does not print every packet.
        System.out.println("payload " + id + " " + size + " bytes");
        // In this stub the handler runs at once on the caller's thread, straight after encoding,
        // unlike NeoForge, where the bytes first travel over the player's network connection.
        entry.handle(buf, context);
        if (bytes.isReadable()) {
            throw new IllegalStateException("Payload " + id + " left " + bytes.readableBytes() + " bytes unread");
        }
    }
}
