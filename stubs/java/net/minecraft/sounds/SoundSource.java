// Stand-in for Minecraft's SoundSource: the sound category this mod uses.
package net.minecraft.sounds;

public enum SoundSource {
    RECORDS
}
