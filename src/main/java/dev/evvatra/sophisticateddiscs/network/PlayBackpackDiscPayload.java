/*
 * Describes one playback to start: the storage, a playback id, the entity and position it belongs
 * to, a source string, a title and a start offset in milliseconds. The hand-written codec encodes
 * the seven fields in declaration order, and the decoder reads them back in the same order. handle
 * queues BackpackDiscPlaybackManager.play on the main thread.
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

public record PlayBackpackDiscPayload(
        UUID storageUuid,
        long playbackId,
        int entityId,
        Vec3 position,
        String source,
        String title,
        long startOffsetMs
) implements CustomPacketPayload {
    public static final Type<PlayBackpackDiscPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sophisticateddiscs", "play_backpack_disc"));
    /**
     * The encoder and decoder are separate lambdas, so they must be kept in step. Adding or
     * reordering a field in one and not the other shifts every later read.
     */
    public static final StreamCodec<ByteBuf, PlayBackpackDiscPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                UuidStreamCodec.INSTANCE.encode(buffer, payload.storageUuid);
                ByteBufCodecs.VAR_LONG.encode(buffer, payload.playbackId);
                ByteBufCodecs.VAR_INT.encode(buffer, payload.entityId);
                Vec3StreamCodec.INSTANCE.encode(buffer, payload.position);
                // Each string is written as a length prefix followed by its UTF-8 bytes, so source
                // and title can be any length the codec accepts without fixed padding.
                ByteBufCodecs.STRING_UTF8.encode(buffer, payload.source);
                ByteBufCodecs.STRING_UTF8.encode(buffer, payload.title);
                ByteBufCodecs.VAR_LONG.encode(buffer, payload.startOffsetMs);
            },
            buffer -> new PlayBackpackDiscPayload(
                    UuidStreamCodec.INSTANCE.decode(buffer),
                    ByteBufCodecs.VAR_LONG.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    Vec3StreamCodec.INSTANCE.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.VAR_LONG.decode(buffer)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PlayBackpackDiscPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> BackpackDiscPlaybackManager.play(payload));
    }
}
