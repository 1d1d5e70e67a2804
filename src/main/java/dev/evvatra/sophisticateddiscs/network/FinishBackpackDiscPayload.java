/*
 * Carries a storage UUID and a playback id. On receipt, it reports them together with the
 * context's player to SophisticatedBackpacksCompat.finish. The codec writes the UUID through
 * UuidStreamCodec and the id as a variable-length long. handle defers the call with enqueueWork so
 * that it runs on the main game thread rather than the network thread.
 */
package dev.evvatra.sophisticateddiscs.network;

import dev.evvatra.sophisticateddiscs.compat.SophisticatedBackpacksCompat;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FinishBackpackDiscPayload(UUID storageUuid, long playbackId) implements CustomPacketPayload {
    public static final Type<FinishBackpackDiscPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sophisticateddiscs", "finish_backpack_disc"));
    /**
     * Fields are written and read in the order listed, UUID first and then playbackId, and both
     * ends must share this order.
     */
    public static final StreamCodec<ByteBuf, FinishBackpackDiscPayload> STREAM_CODEC = StreamCodec.composite(
            UuidStreamCodec.INSTANCE, FinishBackpackDiscPayload::storageUuid,
            ByteBufCodecs.VAR_LONG, FinishBackpackDiscPayload::playbackId,
            FinishBackpackDiscPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FinishBackpackDiscPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> SophisticatedBackpacksCompat.finish(payload.storageUuid(), payload.playbackId(), context.player()));
    }
}
