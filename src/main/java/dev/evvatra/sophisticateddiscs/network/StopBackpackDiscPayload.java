/*
 * Carries only a storage UUID and, once queued onto the main thread, passes it to
 * BackpackDiscPlaybackManager.stop.
 */
package dev.evvatra.sophisticateddiscs.network;

import dev.evvatra.sophisticateddiscs.client.BackpackDiscPlaybackManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StopBackpackDiscPayload(UUID storageUuid) implements CustomPacketPayload {
    public static final Type<StopBackpackDiscPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sophisticateddiscs", "stop_backpack_disc"));
    /**
     * Because map wraps UuidStreamCodec directly, the payload's wire form is exactly the UUID's
     * encoding, with no extra fields.
     */
    public static final StreamCodec<ByteBuf, StopBackpackDiscPayload> STREAM_CODEC = UuidStreamCodec.INSTANCE.map(StopBackpackDiscPayload::new, StopBackpackDiscPayload::storageUuid);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StopBackpackDiscPayload payload, IPayloadContext context) {
        // enqueueWork keeps the manager call on the main thread rather than the network thread.
        context.enqueueWork(() -> BackpackDiscPlaybackManager.stop(payload.storageUuid()));
    }
}
