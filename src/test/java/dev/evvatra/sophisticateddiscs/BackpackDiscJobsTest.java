/*
 * Each test starts a fresh StandInGame, types commands into it and checks what the server sent
 * each ServerPlayer, the lines the client SoundManager printed, and the server's SOUNDS map and
 * jukebox finish count. Both WAV tracks are written once per class into a temporary folder and
 * handed to the disc command by path. The printed list belongs to the single Minecraft instance,
 * so it carries over from test to test; setup clears it only after its own commands have run.
 */
package dev.evvatra.sophisticateddiscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvatra.sophisticateddiscs.network.FinishBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.MoveBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.PlayBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.StopBackpackDiscPayload;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.DiscHandlerRegistry;
import net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.ServerStorageSoundHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInGame;

/** Each job typed into the stand-in host. Tracks are 8 kHz mono 16-bit WAV: 50 ms a tick. */
class BackpackDiscJobsTest {
    /**
     * Expected start line in every test here: source RECORDS at the main player's spot (0, 64, 0),
     * with the volume expected for the setup's distance 64.
     */
    private static final String STARTED = "sound started: RECORDS at (0.0, 64.0, 0.0), volume 4.0";
    /**
     * Two reads: 2 × 800 bytes at 16 000 bytes a second is 100 ms, which is where every stop lands
     * after play and tick 2.
     */
    private static final String STOPPED = "sound stopped after 100 ms";
    @TempDir
    static Path folder;
    private static String twoSeconds;
    private static String halfSecond;
    private final List<String> sounds = Minecraft.getInstance().getSoundManager().printed;
    private StandInGame game;

    @BeforeAll
    static void writeTracks() throws Exception {
        twoSeconds = wav(2000);
        halfSecond = wav(500);
    }

    private static String wav(int millis) throws Exception {
        Path file = folder.resolve(millis + ".wav");
        // At 8000 frames a second of 2 bytes each, a millisecond is 8 frames and 16 bytes; 500 ms
        // gives 4000 frames in 8000 zero bytes of silence.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[millis * 16]),
                new AudioFormat(8000, 16, 1, true, false), millis * 8), AudioFileFormat.Type.WAVE, file.toFile());
        return file.toString();
    }

    @BeforeEach
    void newGame() {
        game = new StandInGame();
        run("music on", "distance 64");
        sounds.clear();
    }

    private void run(String... commands) {
        for (String command : commands) {
            game.run(command);
        }
    }

    private static <T> List<T> received(ServerPlayer player, Class<T> type) {
        return player.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void startRegistersFourPayloadsAndTheDiscHandlerFirst() {
        assertEquals("2", PayloadRegistrar.TO_CLIENT.get(PlayBackpackDiscPayload.TYPE).version());
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(StopBackpackDiscPayload.TYPE) && PayloadRegistrar.TO_CLIENT.containsKey(MoveBackpackDiscPayload.TYPE));
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(FinishBackpackDiscPayload.TYPE));
        assertEquals("SophisticatedDiscsHandler", DiscHandlerRegistry.getHandlers().get(0).toString());
    }

    @Test
    void playReachesPlayersInRangeOnly() {
        // At x = 65 this player is one block past the 64-block distance set in setup, so it must
        // count as out of range.
        ServerPlayer far = new ServerPlayer(game.level, "Far", new Vec3(65, 64, 0));
        run("disc " + twoSeconds + " Two Seconds", "play");
        long id = received(game.player, PlayBackpackDiscPayload.class).get(0).playbackId();
        assertEquals(List.of(new PlayBackpackDiscPayload(game.storageUuid, id, game.player.getId(), new Vec3(0, 64, 0),
                twoSeconds, "Two Seconds", 0)), game.player.received);
        assertEquals(List.of(), far.received);
        assertTrue(ServerStorageSoundHandler.SOUNDS.containsKey(game.storageUuid));
    }

    @Test
    void discsWithoutDataOrOfOtherKindsPlayNothing() {
        run("blank", "play", "vanilla", "play", "tick 3");
        assertEquals(List.of(), game.player.received);
        assertTrue(!ServerStorageSoundHandler.SOUNDS.containsKey(game.storageUuid));
    }

    @Test
    void playerWalkingIntoRangeStartsAtTheCurrentOffset() {
        ServerPlayer late = new ServerPlayer(game.level, "Late", new Vec3(200, 64, 0));
        run("disc " + twoSeconds, "play", "tick 15");
        late.setPos(10, 64, 0);
        run("tick");
        // Traced: 15 ticks after play plus the tick that finds the player in range make 16 ticks
        // of 50 ms, 800 ms; the first listener must not get a second play.
        assertEquals(800L, received(late, PlayBackpackDiscPayload.class).get(0).startOffsetMs());
        assertEquals(1, received(game.player, PlayBackpackDiscPayload.class).size());
    }

    @Test
    void soundFollowsItsEntityAndMovesWhenTheBackpackChangesHands() {
        run("disc " + twoSeconds, "play", "tick 2", "walk 3 64 0", "tick");
        assertTrue(sounds.contains("sound moved to (3.0, 64.0, 0.0)"));
        run("drop", "tick", "place 5 64 5", "tick", "place 6 64 5", "tick 2");
        List<MoveBackpackDiscPayload> moves = received(game.player, MoveBackpackDiscPayload.class);
        assertEquals(3, moves.size());
        assertTrue(moves.get(0).entityId() > game.player.getId());
        // A placed backpack is sent with entity id -1 and the block's centre, 5, 64, 5 plus 0.5 on
        // each axis.
        assertEquals(new MoveBackpackDiscPayload(game.storageUuid, -1, new Vec3(5.5, 64.5, 5.5)), moves.get(1));
        assertEquals(new Vec3(6.5, 64.5, 5.5), moves.get(2).position());
    }

    @Test
    void stopReachesListenersAndPlayersInRange() {
        ServerPlayer listener = new ServerPlayer(game.level, "Listener", new Vec3(10, 64, 0));
        ServerPlayer stranger = new ServerPlayer(game.level, "Stranger", new Vec3(300, 64, 0));
        run("disc " + twoSeconds, "play", "tick 2");
        listener.setPos(400, 64, 0);
        run("stop");
        // Both counts are non-negative, so the product is 1 only when each player got exactly one
        // stop; the listener gets it even after walking to x = 400.
        assertEquals(1, received(listener, StopBackpackDiscPayload.class).size() * received(game.player, StopBackpackDiscPayload.class).size());
        assertEquals(List.of(), stranger.received);
        assertEquals(List.of(STARTED, STOPPED), sounds);
    }

    @Test
    void playbackWithoutPositionUpdatesStopsAfterTenTicks() {
        run("disc " + twoSeconds, "drop", "play", "tick");
        // The dropped backpack leaves the level unannounced, as when its chunk unloads.
        game.level.entities.removeIf(entity -> entity != game.player);
        run("tick 10");
        assertEquals(0, received(game.player, StopBackpackDiscPayload.class).size());
        // Ten ticks without position updates are not enough; the stop must come on the eleventh.
        run("tick");
        assertEquals(1, received(game.player, StopBackpackDiscPayload.class).size());
    }

    @Test
    void swappingInAnOrdinaryDiscStopsTheCustomOne() {
        run("disc " + twoSeconds, "play", "tick", "vanilla", "tick");
        assertEquals(1, received(game.player, StopBackpackDiscPayload.class).size());
    }

    @Test
    void removingTheUpgradeStopsPlayback() {
        run("disc " + twoSeconds, "play", "tick", "remove");
        assertEquals(1, received(game.player, StopBackpackDiscPayload.class).size());
    }

    @Test
    void trackEndIsReportedOnceAndFinishesTheJukebox() {
        // Half a second is 10 reads; the end shows only when the eleventh read comes back empty,
        // so no finish may have arrived yet.
        run("disc " + halfSecond, "play", "tick 10");
        assertEquals(0, game.jukebox.finished.get());
        // The five extra ticks check that the end is reported once: the count stays at 1 and the
        // storage leaves SOUNDS.
        run("tick", "tick 5");
        assertEquals(List.of(STARTED, "sound ended after 500 ms"), sounds);
        assertEquals(1, game.jukebox.finished.get());
        assertTrue(!ServerStorageSoundHandler.SOUNDS.containsKey(game.storageUuid));
    }

    @Test
    void finishWithAnOldPlaybackIdOrFromOutOfRangeIsIgnored() {
        run("disc " + halfSecond, "play");
        long first = received(game.player, PlayBackpackDiscPayload.class).get(0).playbackId();
        run("play");
        PacketDistributor.sendToServer(new FinishBackpackDiscPayload(game.storageUuid, first));
        // At x = 100 the player is out of range of the dropped backpack; the client still plays
        // the track out and reports its end, which the server must ignore.
        run("drop", "walk 100 64 0", "tick 15");
        assertTrue(sounds.contains("sound ended after 500 ms"));
        assertEquals(0, game.jukebox.finished.get());
        assertTrue(ServerStorageSoundHandler.SOUNDS.containsKey(game.storageUuid));
    }

    @Test
    void clientSkipsTheOffsetAndANewPlayReplacesTheSound() {
        run("disc " + twoSeconds, "drop", "walk 100 64 0", "play", "tick 29", "walk 0 64 0", "tick 11");
        // Traced: 29 ticks plus the tick of walking back make 30 ticks, 1500 ms; the client skips
        // them, so only the last 500 ms is read and counted.
        assertEquals(1500L, received(game.player, PlayBackpackDiscPayload.class).get(0).startOffsetMs());
        assertEquals(List.of(STARTED, "sound ended after 500 ms"), sounds);
        sounds.clear();
        run("pickup", "play", "tick 2", "play", "tick 41");
        // The second play stops the first sound after two ticks and starts a fresh one, which runs
        // 40 ticks, 2000 ms, and ends on the 41st; each played-out sound finishes the jukebox
        // once.
        assertEquals(List.of(STARTED, STOPPED, STARTED, "sound ended after 2000 ms"), sounds);
        assertEquals(2, game.jukebox.finished.get());
    }

    @Test
    void turningMusicDownloadOffStopsTheSoundOnItsNextTick() {
        run("disc " + twoSeconds, "play", "tick 2", "music off");
        assertEquals(List.of(STARTED), sounds);
        // The stop comes on the next tick, at 100 ms, and sends no finish, so the server keeps the
        // storage in SOUNDS.
        run("tick", "tick 40");
        assertEquals(List.of(STARTED, STOPPED), sounds);
        assertEquals(0, game.jukebox.finished.get());
        assertTrue(ServerStorageSoundHandler.SOUNDS.containsKey(game.storageUuid));
    }

    @Test
    void logoutStopsEverySound() {
        run("disc " + twoSeconds, "play", "tick 2", "logout", "tick 40");
        assertEquals(List.of(STARTED, STOPPED), sounds);
    }

    @Test
    void sourceThatCannotBeOpenedSendsNoFinish() {
        // The file is never written, so the stream fails to open; the sound system drops such a
        // channel without printing, and no finish follows.
        run("disc " + folder.resolve("missing.wav"), "play", "tick 40");
        assertEquals(List.of(), sounds);
        assertTrue(ServerStorageSoundHandler.SOUNDS.containsKey(game.storageUuid));
    }

    @Test
    void moveForAnUnknownStorageIsDropped() {
        PacketDistributor.sendToPlayer(game.player, new MoveBackpackDiscPayload(UUID.randomUUID(), 1, new Vec3(1, 2, 3)));
        run("tick");
        assertEquals(List.of(), sounds);
    }
}
