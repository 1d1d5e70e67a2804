// Stand-in for Minecraft's SoundEvent: the sound a sound instance names.
package net.minecraft.sounds;

public final class SoundEvent {
}
