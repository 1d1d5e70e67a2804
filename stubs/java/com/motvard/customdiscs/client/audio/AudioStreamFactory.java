// Stand-in for Custom Discs' AudioStreamFactory: decodes a source to 16-bit signed PCM with javax.sound.sampled.
package com.motvard.customdiscs.client.audio;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class AudioStreamFactory {
    private AudioStreamFactory() {
    }

    public static AudioInputStream openAsPcm(InputStream raw, String source) throws IOException, UnsupportedAudioFileException {
        AudioInputStream decoded = AudioSystem.getAudioInputStream(raw);
        AudioFormat format = decoded.getFormat();
        if (format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED && format.getSampleSizeInBits() == 16) {
            return decoded;
        }
        AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16,
                format.getChannels(), format.getChannels() * 2, format.getSampleRate(), false);
        return AudioSystem.getAudioInputStream(pcm, decoded);
    }
}
