/*
 * Carries a storage UUID, an entity id and a position, encoded in that order by UuidStreamCodec, a
 * varint and Vec3StreamCodec. On receipt, the whole payload goes to
 * BackpackDiscPlaybackManager.move.
 */
package dev.evvatra.sophisticateddiscs.network;

import dev.evvatra.sophisticateddiscs.client.BackpackDiscPlaybackManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MoveBackpackDiscPayload(UUID storageUuid, int entityId, Vec3 position) implements CustomPacketPayload {
    public static final Type<MoveBackpackDiscPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sophisticateddiscs", "move_backpack_disc"));
    /**
     * Negative entity ids such as -1 still round-trip through VAR_INT, but they take the full five
     * bytes, while small positive ids take fewer.
     */
    public static final StreamCodec<ByteBuf, MoveBackpackDiscPayload> STREAM_CODEC = StreamCodec.composite(
            UuidStreamCodec.INSTANCE, MoveBackpackDiscPayload::storageUuid,
            ByteBufCodecs.VAR_INT, MoveBackpackDiscPayload::entityId,
            Vec3StreamCodec.INSTANCE, MoveBackpackDiscPayload::position,
            MoveBackpackDiscPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MoveBackpackDiscPayload payload, IPayloadContext context) {
        // enqueueWork moves the manager call off the network thread and onto the main thread.
        context.enqueueWork(() -> BackpackDiscPlaybackManager.move(payload));
    }
}
