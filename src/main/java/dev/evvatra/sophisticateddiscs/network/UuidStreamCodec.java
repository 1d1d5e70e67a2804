package dev.evvatra.sophisticateddiscs.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;

/**
 * A UUID on the wire is its most significant long followed by its least significant long.
 */
public final class UuidStreamCodec implements StreamCodec<ByteBuf, UUID> {
    public static final UuidStreamCodec INSTANCE = new UuidStreamCodec();

    private UuidStreamCodec() {
    }

    @Override
    public void encode(ByteBuf buffer, UUID uuid) {
        buffer.writeLong(uuid.getMostSignificantBits());
        buffer.writeLong(uuid.getLeastSignificantBits());
    }

    @Override
    public UUID decode(ByteBuf buffer) {
        return new UUID(buffer.readLong(), buffer.readLong());
    }
}
