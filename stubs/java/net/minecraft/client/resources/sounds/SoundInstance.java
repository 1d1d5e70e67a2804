// Stand-in for Minecraft's SoundInstance: a sound that hands the sound system its audio stream.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return new RandomSource();
    }

    CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping);

    enum Attenuation {
        NONE,
        LINEAR
    }
}
