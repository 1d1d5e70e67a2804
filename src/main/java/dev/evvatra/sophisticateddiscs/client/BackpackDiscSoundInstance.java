/*
 * A tickable positional sound that streams a disc's audio from its source string instead of from
 * bundled sound files. getStream opens and decodes the source on a background thread and skips
 * ahead by the start offset, so a listener who joins late hears the track at the server's
 * position. tick makes the sound follow the holding entity when a non-negative id is set, and it
 * stops the sound when music download is turned off. The started flag is set only from outside, by
 * the playback manager, once the sound manager reports the sound active.
 */
package dev.evvatra.sophisticateddiscs.client;

import com.motvard.customdiscs.Config;
import com.motvard.customdiscs.client.audio.AudioStreamFactory;
import com.motvard.customdiscs.client.audio.MusicSource;
import com.motvard.customdiscs.client.audio.PcmAudioStream;
import com.motvard.customdiscs.init.ModSounds;

import dev.evvatra.sophisticateddiscs.SophisticatedDiscs;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioInputStream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

final class BackpackDiscSoundInstance extends AbstractTickableSoundInstance {
    private final long playbackId;
    private int entityId;
    private final String source;
    private final long startOffsetMs;
    private boolean started;

    BackpackDiscSoundInstance(long playbackId, int entityId, double x, double y, double z,
                              String source, long startOffsetMs) {
        // Every instance uses the same TRACK_STREAM sound event; the audio itself comes from
        // getStream, not from that event's files.
        super(ModSounds.TRACK_STREAM.get(), SoundSource.RECORDS, SoundInstance.createUnseededRandom());
        this.playbackId = playbackId;
        this.entityId = entityId;
        this.source = source;
        // A negative offset is clamped to zero, so skipMillis then skips nothing.
        this.startOffsetMs = Math.max(0L, startOffsetMs);
        this.x = x;
        this.y = y;
        this.z = z;
        // Minecraft's linear attenuation reaches 16 blocks per unit of volume. For example,
        // maxAudibleDistance 64 gives volume 4.0, and any distance below 16 is clamped to volume
        // 1.0.
        this.volume = (float) Math.max(1.0D, Config.SERVER.maxAudibleDistance.get() / 16.0D);
        this.pitch = 1.0F;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        this.looping = false;
        this.relative = false;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping) {
        return CompletableFuture.supplyAsync(() -> {
            InputStream raw = null;
            AudioInputStream pcm = null;
            try {
                raw = MusicSource.open(source);
                pcm = AudioStreamFactory.openAsPcm(raw, source);
                skipMillis(pcm, startOffsetMs);
                return new PcmAudioStream(pcm);
            } catch (Exception e) {
                SophisticatedDiscs.LOGGER.error("Could not open backpack disc stream {}", source, e);
                try (InputStream openedRaw = raw; InputStream openedPcm = pcm) {
                    // Closes whichever streams were opened.
                } catch (IOException ignored) {
                }
                // Rethrowing as CompletionException makes the returned future complete
                // exceptionally instead of yielding a stream.
                throw new CompletionException(e);
            }
        }, Util.backgroundExecutor());
    }

    void setTarget(int entityId, double x, double y, double z) {
        this.entityId = entityId;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    long playbackId() {
        return playbackId;
    }

    boolean hasStarted() {
        return started;
    }

    void markStarted() {
        this.started = true;
    }

    @Override
    public void tick() {
        if (!Config.CLIENT.enableMusicDownload.get()) {
            stop();
            return;
        }
        // A negative entity id means a fixed position, set by the constructor or by setTarget.
        if (entityId < 0) return;
        Entity entity = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getEntity(entityId) : null;
        // If the entity isn't loaded on this client, the sound keeps its last known position.
        if (entity == null) return;
        x = entity.getX();
        y = entity.getY();
        z = entity.getZ();
    }

    // Discards the PCM data covering the first millis milliseconds so playback resumes in sync
    private static void skipMillis(AudioInputStream pcm, long millis) throws IOException {
        if (millis <= 0L) return;
        // The offset becomes whole frames first, then bytes, so the skip ends on a frame boundary.
        // For example, 1500 ms at 44100 Hz with 4-byte frames is 66150 frames, which is 264600
        // bytes.
        long bytesToSkip = (long) (millis / 1000.0 * pcm.getFormat().getSampleRate()) * pcm.getFormat().getFrameSize();
        byte[] buffer = new byte[64 * 1024];
        while (bytesToSkip > 0) {
            int read = pcm.read(buffer, 0, (int) Math.min(buffer.length, bytesToSkip));
            // A read of 0 or -1 ends the loop, so an offset past the end of the track leaves the
            // stream at its end instead of failing.
            if (read <= 0) break;
            bytesToSkip -= read;
        }
    }
}
