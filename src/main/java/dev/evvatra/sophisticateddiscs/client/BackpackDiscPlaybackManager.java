/*
 * Keeps the client's backpack disc sounds, at most one per storage UUID. Play payloads create a
 * sound and replace any earlier one for that storage, and move payloads retarget it. Stop removes
 * one sound, while stopAll stops every sound without reporting. tick polls the sound manager to
 * notice when a sound that really began playing has ended, and it reports this to the server
 * together with the playback id.
 */
package dev.evvatra.sophisticateddiscs.client;

import com.motvard.customdiscs.Config;

import dev.evvatra.sophisticateddiscs.network.FinishBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.MoveBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.PlayBackpackDiscPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BackpackDiscPlaybackManager {
    private static final Map<UUID, BackpackDiscSoundInstance> ACTIVE = new ConcurrentHashMap<>();

    private BackpackDiscPlaybackManager() {
    }

    public static void play(PlayBackpackDiscPayload payload) {
        BackpackDiscSoundInstance sound = new BackpackDiscSoundInstance(
                payload.playbackId(), payload.entityId(),
                payload.position().x, payload.position().y, payload.position().z,
                payload.source(), payload.startOffsetMs());

        // put returns the sound it replaced; stopping that sound keeps a resent or restarted disc
        // from playing twice at once.
        BackpackDiscSoundInstance previous = ACTIVE.put(payload.storageUuid(), sound);
        if (previous != null) {
            Minecraft.getInstance().getSoundManager().stop(previous);
        }
        Minecraft.getInstance().getSoundManager().play(sound);
    }

    public static void stop(UUID storageUuid) {
        BackpackDiscSoundInstance sound = ACTIVE.remove(storageUuid);
        if (sound != null) {
            Minecraft.getInstance().getSoundManager().stop(sound);
        }
    }

    public static void move(MoveBackpackDiscPayload payload) {
        BackpackDiscSoundInstance sound = ACTIVE.get(payload.storageUuid());
        if (sound != null) {
            // Move payloads for unknown storage UUIDs are ignored; once retargeted, the sound
            // follows the entity in its own tick.
            sound.setTarget(payload.entityId(), payload.position().x, payload.position().y, payload.position().z);
        }
    }

    public static void stopAll() {
        ACTIVE.values().forEach(sound -> Minecraft.getInstance().getSoundManager().stop(sound));
        // Clearing the map before the next tick means none of these sounds ever trigger a finish
        // report.
        ACTIVE.clear();
    }

    public static void tick() {
        // Once a started sound is no longer active, tell the server the disc has finished, unless
        // turning off music download stopped it here
        ACTIVE.entrySet().removeIf(entry -> {
            BackpackDiscSoundInstance sound = entry.getValue();
            // A sound counts as started only after the sound manager has reported it active once.
            // A sound still waiting for its async stream is neither active nor started, so it
            // stays in the map.
            if (Minecraft.getInstance().getSoundManager().isActive(sound)) {
                sound.markStarted();
                return false;
            }
            if (!sound.hasStarted()) {
                return false;
            }
            if (Config.CLIENT.enableMusicDownload.get()) {
                PacketDistributor.sendToServer(
                        new FinishBackpackDiscPayload(entry.getKey(), sound.playbackId()));
            }
            // Returning true drops the entry whether or not a report was sent.
            return true;
        });
    }
}
