// Stand-in for Minecraft's Sound: the sound definition handed to getStream, unused by this mod.
package net.minecraft.client.resources.sounds;

public final class Sound {
}
