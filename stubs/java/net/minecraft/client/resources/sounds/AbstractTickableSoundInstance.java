// Stand-in for Minecraft's AbstractTickableSoundInstance: the fields a sound sets, and stopping.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundSource source;
    protected double x;
    protected double y;
    protected double z;
    protected float volume;
    protected float pitch;
    protected SoundInstance.Attenuation attenuation;
    protected boolean looping;
    protected boolean relative;
    private boolean stopped;

    /**
     * Ignores the event and random, unlike Minecraft, whose constructor also keeps the event's
     * location and the random.
     */
    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.source = source;
    }

    public abstract void tick();

    protected final void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public SoundSource getSource() {
        return source;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getVolume() {
        return volume;
    }
}
