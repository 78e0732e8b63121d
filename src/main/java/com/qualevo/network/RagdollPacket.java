/*
 * Carries a ragdoll spawn from server to client as an entity id, a damage type byte and six
 * floats. The codec writes the id as a varint, then the byte, then the floats in field order, and
 * reads them back in that same order into the constructor. On receipt, handle passes every field
 * unchanged to RagdollManager.handleSpawnPacket through the context's work queue.
 */
package com.qualevo.network;

import com.qualevo.QualeVo;
import com.qualevo.client.RagdollManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: spawn a ragdoll for an entity, with two vectors and a
 * type byte telling what kind of damage caused it.
 */
public class RagdollPacket implements CustomPacketPayload {

    /**
     * Type codes travel as one byte, and nothing here checks that a received value is one of these
     * five.
     */
    public static final byte TYPE_GENERIC = 0;
    public static final byte TYPE_MELEE = 1;
    public static final byte TYPE_PROJECTILE = 2;
    public static final byte TYPE_EXPLOSION = 3;
    public static final byte TYPE_FALL = 4;

    public static final Type<RagdollPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(QualeVo.MODID, "ragdoll"));

    /**
     * Writer and reader must keep the same field order; changing one alone shifts every later
     * value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RagdollPacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> {
            buf.writeVarInt(packet.entityId);
            buf.writeByte(packet.type);
            buf.writeFloat(packet.ix);
            buf.writeFloat(packet.iy);
            buf.writeFloat(packet.iz);
            buf.writeFloat(packet.sx);
            buf.writeFloat(packet.sy);
            buf.writeFloat(packet.sz);
        },
        buf -> new RagdollPacket(buf.readVarInt(), buf.readByte(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat())
    );

    public final int entityId;
    public final byte type;
    public final float ix, iy, iz;
    public final float sx, sy, sz;

    public RagdollPacket(int entityId, byte type, float ix, float iy, float iz, float sx, float sy, float sz) {
        this.entityId = entityId;
        this.type = type;
        this.ix = ix;
        this.iy = iy;
        this.iz = iz;
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public static void handle(RagdollPacket packet, IPayloadContext ctx) {
        // The spawn is queued with enqueueWork instead of running while the packet is handled.
        ctx.enqueueWork(() -> RagdollManager.handleSpawnPacket(
            packet.entityId, packet.type, packet.ix, packet.iy, packet.iz, packet.sx, packet.sy, packet.sz
        ));
    }

    @Override
    public Type<RagdollPacket> type() {
        return TYPE;
    }
}
