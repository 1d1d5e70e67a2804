// Stand-in for Custom Discs' PcmAudioStream: the game's AudioStream over decoded PCM.
package com.motvard.customdiscs.client.audio;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import net.minecraft.client.sounds.AudioStream;

public final class PcmAudioStream implements AudioStream {
    private final AudioInputStream pcm;

    public PcmAudioStream(AudioInputStream pcm) {
        this.pcm = pcm;
    }

    @Override
    public AudioFormat getFormat() {
        return pcm.getFormat();
    }

    /** Up to size bytes, whole frames only; an empty buffer at end of stream. */
    @Override
    public ByteBuffer read(int size) throws IOException {
        int frameSize = pcm.getFormat().getFrameSize();
        byte[] bytes = pcm.readNBytes(size - size % frameSize);
        return ByteBuffer.wrap(bytes);
    }

    @Override
    public void close() throws IOException {
        pcm.close();
    }
}
