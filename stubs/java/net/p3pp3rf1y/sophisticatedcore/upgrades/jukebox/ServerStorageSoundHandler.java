// Stand-in for Sophisticated Core's ServerStorageSoundHandler: the storages whose jukebox sound is kept alive.
package net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ServerStorageSoundHandler {
    /** Keep-alive deadline (game time) by storage UUID. */
    public static final Map<UUID, Long> SOUNDS = new ConcurrentHashMap<>();

    private ServerStorageSoundHandler() {
    }

    /**
     * The level and onStop arguments are ignored and only the deadline is kept, so nothing here
     * ever runs onStop.
     */
    public static void putSoundInfo(ServerLevel level, UUID storageUuid, Runnable onStop, Vec3 position, long finishTime) {
        SOUNDS.put(storageUuid, finishTime);
        System.out.println("keep-alive set for " + storageUuid + " at " + position);
    }

    public static void stopPlayingDisc(Level level, Vec3 position, UUID storageUuid) {
        if (SOUNDS.remove(storageUuid) != null) {
            System.out.println("keep-alive cleared for " + storageUuid);
        }
    }
}
