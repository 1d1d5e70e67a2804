/*
 * Round-trips each of the four payloads through its STREAM_CODEC and requires an equal record back
 * with no bytes left over.
 */
package dev.evvatra.sophisticateddiscs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.evvatra.sophisticateddiscs.network.FinishBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.MoveBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.PlayBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.StopBackpackDiscPayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    /**
     * The two halves differ, so writing or reading them in swapped order would fail the round
     * trip.
     */
    private static final UUID STORAGE = new UUID(0x0123456789ABCDEFL, -2L);

    private static <T> void assertRoundTrip(StreamCodec<ByteBuf, T> codec, T payload) {
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, payload);
        assertEquals(payload, codec.decode(buffer));
        // Catches an encoder that writes more than its decoder reads, which equality alone would
        // miss.
        assertEquals(0, buffer.readableBytes());
    }

    @Test
    void everyPayloadKeepsEveryFieldOnTheWire() {
        // Edge values: a negative entity id, a negative and a very large coordinate, and a source
        // with a space and a title whose UTF-8 byte count exceeds its character count.
        assertRoundTrip(PlayBackpackDiscPayload.STREAM_CODEC, new PlayBackpackDiscPayload(
                STORAGE, 300L, -1, new Vec3(0.5, -64.5, 1e9), "https://example.invalid/a b.ogg", "Tïtle", 1_500L));
        assertRoundTrip(StopBackpackDiscPayload.STREAM_CODEC, new StopBackpackDiscPayload(STORAGE));
        assertRoundTrip(MoveBackpackDiscPayload.STREAM_CODEC, new MoveBackpackDiscPayload(STORAGE, -1, new Vec3(-3.5, 70.5, 12.5)));
        assertRoundTrip(FinishBackpackDiscPayload.STREAM_CODEC, new FinishBackpackDiscPayload(STORAGE, Long.MAX_VALUE));
    }
}
