// Stand-in for Minecraft's sound system: it streams each sound's PCM in game time, 1/20 s a client tick.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.world.phys.Vec3;

public class SoundManager {
    private final Map<AbstractTickableSoundInstance, Channel> channels = new ConcurrentHashMap<>();
    /** Every line this sound system printed, oldest first. */
    public final List<String> printed = new CopyOnWriteArrayList<>();

    public void play(AbstractTickableSoundInstance sound) {
        // Calls getStream with null buffers and sound, where Minecraft's sound engine passes its
        // buffer library and the resolved sound.
        channels.put(sound, new Channel(sound.getStream(null, null, false)));
    }

    public void stop(AbstractTickableSoundInstance sound) {
        Channel channel = channels.remove(sound);
        if (channel != null) {
            channel.stream.thenAccept(SoundManager::close);
            print("sound stopped after " + channel.millisPlayed() + " ms");
        }
    }

    /** A sound is active from when its stream has opened until it ends or is stopped. */
    public boolean isActive(AbstractTickableSoundInstance sound) {
        Channel channel = channels.get(sound);
        return channel != null && channel.stream.isDone() && !channel.stream.isCompletedExceptionally();
    }

    public void tick() {
        channels.forEach((sound, channel) -> {
            AudioStream stream;
            // Blocks the tick up to 10 seconds for the stream, whereas Minecraft's engine opens
            // streams asynchronously and keeps ticking.
            try {
                // Game time stands still while a stream opens, so every run hears the same ticks.
                stream = channel.stream.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                channels.remove(sound);
                return;
            }
            sound.tick();
            if (sound.isStopped()) {
                stop(sound);
                return;
            }
            Vec3 position = new Vec3(sound.getX(), sound.getY(), sound.getZ());
            if (channel.position == null) {
                channel.bytesPerSecond = (long) stream.getFormat().getFrameRate() * stream.getFormat().getFrameSize();
                print("sound started: " + sound.getSource() + " at " + position + ", volume " + sound.getVolume());
            } else if (!channel.position.equals(position)) {
                print("sound moved to " + position);
            }
            channel.position = position;
            try {
                ByteBuffer pcm = stream.read((int) (channel.bytesPerSecond / 20));
                channel.bytesPlayed += pcm.remaining();
                if (pcm.hasRemaining()) {
                    return;
                }
            } catch (IOException e) {
                print("sound could not be read: " + e);
            }
            channels.remove(sound);
            close(stream);
            print("sound ended after " + channel.millisPlayed() + " ms");
        });
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    private static void close(AudioStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
            // The stream is dropped either way.
        }
    }

    private static final class Channel {
        private final CompletableFuture<AudioStream> stream;
        private Vec3 position;
        private long bytesPerSecond;
        private long bytesPlayed;

        private Channel(CompletableFuture<AudioStream> stream) {
            this.stream = stream;
        }

        private long millisPlayed() {
            return bytesPerSecond == 0 ? 0 : bytesPlayed * 1000 / bytesPerSecond;
        }
    }
}
