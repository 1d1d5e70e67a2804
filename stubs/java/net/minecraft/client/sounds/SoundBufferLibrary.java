// Stand-in for Minecraft's SoundBufferLibrary: the buffer cache handed to getStream, unused by this mod.
package net.minecraft.client.sounds;

public final class SoundBufferLibrary {
}
