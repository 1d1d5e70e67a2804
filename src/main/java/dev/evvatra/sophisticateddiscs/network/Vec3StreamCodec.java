package dev.evvatra.sophisticateddiscs.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

/**
 * A position on the wire is its x, y and z as three doubles, in that order.
 */
public final class Vec3StreamCodec implements StreamCodec<ByteBuf, Vec3> {
    public static final Vec3StreamCodec INSTANCE = new Vec3StreamCodec();

    private Vec3StreamCodec() {
    }

    @Override
    public void encode(ByteBuf buffer, Vec3 position) {
        buffer.writeDouble(position.x);
        buffer.writeDouble(position.y);
        buffer.writeDouble(position.z);
    }

    @Override
    public Vec3 decode(ByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }
}
