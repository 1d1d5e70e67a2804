/*
 * Mod entry point: the constructor wires the backpack jukebox compatibility into the mod event bus
 * and adds the listener that declares this mod's network payloads. Three payloads go from server
 * to client (play, stop, move) and one goes from client to server (finish).
 */
package dev.evvatra.sophisticateddiscs;

import com.mojang.logging.LogUtils;

import dev.evvatra.sophisticateddiscs.compat.SophisticatedBackpacksCompat;
import dev.evvatra.sophisticateddiscs.network.FinishBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.MoveBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.PlayBackpackDiscPayload;
import dev.evvatra.sophisticateddiscs.network.StopBackpackDiscPayload;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(SophisticatedDiscs.MOD_ID)
public final class SophisticatedDiscs {
    public static final String MOD_ID = "sophisticateddiscs";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SophisticatedDiscs(IEventBus modEventBus) {
        SophisticatedBackpacksCompat.register(modEventBus);
        // registerPayloads runs when NeoForge fires RegisterPayloadHandlersEvent on the mod bus,
        // before any connection uses these payloads.
        modEventBus.addListener(SophisticatedDiscs::registerPayloads);
    }

    private static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // NeoForge checks this version string on both sides when it negotiates the channel, so
        // client and server must register the same payload set under the same version.
        PayloadRegistrar registrar = event.registrar("2");
        registrar.playToClient(
                PlayBackpackDiscPayload.TYPE,
                PlayBackpackDiscPayload.STREAM_CODEC,
                (payload, context) -> PlayBackpackDiscPayload.handle(payload, context)
        );
        registrar.playToClient(
                StopBackpackDiscPayload.TYPE,
                StopBackpackDiscPayload.STREAM_CODEC,
                (payload, context) -> StopBackpackDiscPayload.handle(payload, context)
        );
        registrar.playToClient(
                MoveBackpackDiscPayload.TYPE,
                MoveBackpackDiscPayload.STREAM_CODEC,
                (payload, context) -> MoveBackpackDiscPayload.handle(payload, context)
        );
        // Finish is the only payload a client sends; it reports that the client's local sound for
        // a playback has ended.
        registrar.playToServer(
                FinishBackpackDiscPayload.TYPE,
                FinishBackpackDiscPayload.STREAM_CODEC,
                (payload, context) -> FinishBackpackDiscPayload.handle(payload, context)
        );
    }
}
