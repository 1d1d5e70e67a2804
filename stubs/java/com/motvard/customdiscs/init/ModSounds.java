// Stand-in for Custom Discs' ModSounds: the sound event of a streamed track.
package com.motvard.customdiscs.init;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    private static final SoundEvent TRACK_STREAM_EVENT = new SoundEvent();
    public static final Supplier<SoundEvent> TRACK_STREAM = () -> TRACK_STREAM_EVENT;

    private ModSounds() {
    }
}
