/*
 * Server side of backpack disc playback. On common setup it builds a reflective proxy for the
 * backpack library's disc handler interface and inserts it first in that library's handler list,
 * so custom music discs are routed to play here. Each playback lives in PLAYBACKS under its
 * storage UUID with a fresh playback id. play and updatePosition send play payloads to players
 * coming into range, each player once, and updatePosition also sends move payloads when the
 * followed target changes. stop, finish and stopStale end playbacks; a keep-alive entry registered
 * with the library's sound handler is cleared only by finish.
 */
package dev.evvatra.sophisticateddiscs.compat;

import com.motvard.customdiscs.Config;
import com.motvard.customdiscs.component.CustomDiscData;
import com.motvard.customdiscs.init.ModDataComponents;
import com.motvard.customdiscs.init.ModItems;

import dev.evvatra.sophisticateddiscs.SophisticatedDiscs;
import dev.evvatra.sophisticateddiscs.network.MoveBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.PlayBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.StopBackpackDiscPayload;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SophisticatedBackpacksCompat {
    /**
     * Keyed by storage UUID; a new play for the same storage replaces the old entry.
     */
    private static final Map<UUID, Playback> PLAYBACKS = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and only increase, so a finish report that carries an older id no longer
     * matches a replaced playback.
     */
    private static final AtomicLong NEXT_PLAYBACK_ID = new AtomicLong();

    private SophisticatedBackpacksCompat() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(SophisticatedBackpacksCompat::onCommonSetup);
    }

    private static void onCommonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers registration to the main thread, after the parallel setup phase.
        event.enqueueWork(SophisticatedBackpacksCompat::registerDiscHandler);
    }

    private static void registerDiscHandler() {
        try {
            ClassLoader loader = SophisticatedBackpacksCompat.class.getClassLoader();
            // If the backpack library is absent, forName throws ClassNotFoundException, which is
            // rethrown below as IllegalStateException and fails setup.
            Class<?> handlerType = Class.forName(
                    "net.p3pp3rf1y.sophisticatedcore.api.IDiscHandler", true, loader);
            Class<?> registryType = Class.forName(
                    "net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.DiscHandlerRegistry", true, loader);
            // The proxy answers by method name only, so overloads that share a name get the same
            // answer.
            Object handler = Proxy.newProxyInstance(loader, new Class<?>[]{handlerType}, (proxy, method, args) ->
                    switch (method.getName()) {
                        // supports claims only stacks of the custom music disc item.
                        case "supports" -> ((ItemStack) args[0]).is(ModItems.CUSTOM_MUSIC_DISC.get());
                        case "playDisc" -> {
                            // The six-argument overload carries the holding entity's id before the callback
                            play((ServerLevel) args[0], args[1], (UUID) args[2], (ItemStack) args[3],
                                    args.length == 6 ? (int) args[4] : -1,
                                    (Runnable) args[args.length - 1]);
                            yield null;
                        }
                        // The remaining queries get fixed answers: no song info and no random
                        // disc, size 0, and a length of 24000 ticks, which is 20 minutes at 20
                        // ticks per second.
                        case "getSongInfo", "getRandomDisc" -> Optional.empty();
                        case "getMusicDiscSize" -> 0;
                        case "getMusicLengthInTicks" -> Optional.of(24000);
                        case "toString" -> "SophisticatedDiscsHandler";
                        // Object methods also reach this handler and are answered by identity; any
                        // other method name throws.
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "equals" -> proxy == args[0];
                        default -> throw new UnsupportedOperationException(method.toString());
                    });
            @SuppressWarnings("unchecked")
            List<Object> handlers = (List<Object>) registryType.getMethod("getHandlers").invoke(null);
            // Index 0 places this handler ahead of the handlers registered earlier.
            handlers.add(0, handler);
            SophisticatedDiscs.LOGGER.info("Registered Custom Discs with Sophisticated Backpacks jukebox upgrades");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Sophisticated Backpacks did not expose its jukebox disc API", e);
        }
    }

    private static void play(ServerLevel level, Object location, UUID storageUuid, ItemStack disc,
                             int entityId, Runnable onFinished) {
        CustomDiscData data = disc.get(ModDataComponents.DISC_DATA.get());
        // A disc without disc data is ignored: nothing is stored, and its onFinished is never
        // called.
        if (data == null) {
            return;
        }

        // A block position is centred; any other location must already be a Vec3, or the cast
        // throws.
        Vec3 position = location instanceof BlockPos pos ? Vec3.atCenterOf(pos) : (Vec3) location;
        long playbackId = NEXT_PLAYBACK_ID.incrementAndGet();
        Playback playback = new Playback(level, position, entityId, playbackId, onFinished,
                data.source(), data.title());
        PLAYBACKS.put(storageUuid, playback);
        // Registers an entry in the library's sound handler with a no-op callback and
        // Long.MAX_VALUE; the real onFinished stays in the Playback and runs only from finish.
        registerKeepAlive(level, storageUuid, position);
        syncNearbyPlayers(storageUuid, playback);
    }

    public static void stop(ServerLevel level, Vec3 fallbackPosition, UUID storageUuid) {
        // Without a stored playback, the fallback position alone decides who receives the stop.
        Playback playback = PLAYBACKS.remove(storageUuid);
        Vec3 position = playback != null ? playback.position : fallbackPosition;
        double radius = Config.effectiveBroadcastRadius();
        double radiusSq = radius * radius;
        StopBackpackDiscPayload payload = new StopBackpackDiscPayload(storageUuid);
        for (ServerPlayer player : level.players()) {
            // Earlier recipients get the stop even after leaving the radius, so no client keeps
            // playing; && binds tighter than ||.
            if (playback != null && playback.recipients.contains(player.getUUID())
                    || player.position().distanceToSqr(position) <= radiusSq) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    public static void stop(UUID storageUuid) {
        Playback playback = PLAYBACKS.get(storageUuid);
        if (playback != null) {
            // Uses the stored level and position; nothing is sent for an unknown UUID.
            stop(playback.level, playback.position, storageUuid);
        }
    }

    public static void finish(UUID storageUuid, long playbackId, Player player) {
        Playback playback = PLAYBACKS.get(storageUuid);
        // A report counts only if it matches the current playback id and comes from a player in
        // the playback's level within the broadcast radius.
        if (playback == null || playback.playbackId != playbackId || player.level() != playback.level) {
            return;
        }
        double radius = Config.effectiveBroadcastRadius();
        if (player.position().distanceToSqr(playback.position) > radius * radius) {
            return;
        }
        // The two-argument remove succeeds only while the entry is still this playback, so of two
        // valid reports only the first runs onFinished.
        if (PLAYBACKS.remove(storageUuid, playback)) {
            clearKeepAlive(playback.level, playback.position, storageUuid);
            playback.onFinished.run();
        }
    }

    public static void updatePosition(ServerLevel level, UUID storageUuid, Vec3 position, int entityId) {
        Playback playback = PLAYBACKS.get(storageUuid);
        if (playback == null || playback.level != level) {
            return;
        }
        playback.lastUpdateTick = level.getGameTime();
        // Example: the same id 5 on both sides is unchanged even if the entity moved, since
        // clients track it themselves. Both -1 is unchanged only when the position is equal. Any
        // change of id counts as changed.
        boolean targetUnchanged = playback.entityId == entityId
                && (entityId >= 0 || playback.position.equals(position));
        playback.position = position;
        // The position is stored and new nearby players are synced on every update, even when the
        // target is unchanged.
        syncNearbyPlayers(storageUuid, playback);

        if (targetUnchanged) {
            return;
        }

        // Move payloads go only to players currently in range; clients without that sound ignore
        // them.
        playback.entityId = entityId;
        double radius = Config.effectiveBroadcastRadius();
        double radiusSq = radius * radius;
        MoveBackpackDiscPayload payload = new MoveBackpackDiscPayload(storageUuid, entityId, position);
        for (ServerPlayer player : level.players()) {
            if (player.position().distanceToSqr(position) <= radiusSq) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    // Stops playbacks in this level that have not received a position update for more than 10 ticks
    public static void stopStale(ServerLevel level) {
        long currentTick = level.getGameTime();
        PLAYBACKS.entrySet().removeIf(entry -> {
            Playback playback = entry.getValue();
            // Example: with the last update at tick 100, the playback is kept through tick 110 and
            // stopped from tick 111.
            if (playback.level != level || currentTick - playback.lastUpdateTick <= 10L) {
                return false;
            }
            // stop removes the entry from the map itself, so the predicate returns false.
            stop(level, playback.position, entry.getKey());
            return false;
        });
    }

    private static void syncNearbyPlayers(UUID storageUuid, Playback playback) {
        double radius = Config.effectiveBroadcastRadius();
        double radiusSq = radius * radius;
        // The offset is elapsed game ticks times 50 ms. For example, a player arriving 200 ticks
        // after the start gets 10000 ms, and the client skips the first 10 seconds.
        long offsetMs = Math.max(0L, (playback.level.getGameTime() - playback.startedAtTick) * 50L);
        PlayBackpackDiscPayload payload = new PlayBackpackDiscPayload(storageUuid,
                playback.playbackId, playback.entityId, playback.position, playback.source,
                playback.title, offsetMs);
        for (ServerPlayer player : playback.level.players()) {
            if (player.position().distanceToSqr(playback.position) > radiusSq
                    || !playback.recipients.add(player.getUUID())) {
                continue;
            }
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    private static void registerKeepAlive(ServerLevel level, UUID storageUuid, Vec3 position) {
        try {
            Class<?> handlerType = Class.forName(
                    "net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.ServerStorageSoundHandler");
            handlerType.getMethod("putSoundInfo", ServerLevel.class, UUID.class,
                            Runnable.class, Vec3.class, long.class)
                    .invoke(null, level, storageUuid, (Runnable) () -> {
                    }, position, Long.MAX_VALUE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not register Sophisticated Backpacks jukebox keep-alive", e);
        }
    }

    private static void clearKeepAlive(ServerLevel level, Vec3 position, UUID storageUuid) {
        try {
            Class<?> handlerType = Class.forName(
                    "net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.ServerStorageSoundHandler");
            handlerType.getMethod("stopPlayingDisc", Level.class, Vec3.class, UUID.class)
                    .invoke(null, level, position, storageUuid);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not clear Sophisticated Backpacks jukebox keep-alive", e);
        }
    }

    /**
     * updatePosition changes position, entityId and lastUpdateTick in place; the other fields are
     * fixed when play creates the playback.
     */
    private static final class Playback {
        private final ServerLevel level;
        private final long playbackId;
        private final Runnable onFinished;
        private final String source;
        private final String title;
        private final long startedAtTick;
        /**
         * Holds the players already sent the play payload; entries are only ever added.
         */
        private final Set<UUID> recipients = ConcurrentHashMap.newKeySet();
        private Vec3 position;
        private int entityId;
        private long lastUpdateTick;

        private Playback(ServerLevel level, Vec3 position, int entityId, long playbackId,
                         Runnable onFinished, String source, String title) {
            this.level = level;
            this.position = position;
            this.entityId = entityId;
            this.playbackId = playbackId;
            this.onFinished = onFinished;
            this.source = source;
            this.title = title;
            this.startedAtTick = level.getGameTime();
            // Setting lastUpdateTick at creation gives a new playback 10 ticks before stopStale
            // can end it without any updates.
            this.lastUpdateTick = level.getGameTime();
        }
    }
}
