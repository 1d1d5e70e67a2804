package dev.evvatra.sophisticateddiscs.event;

import dev.evvatra.sophisticateddiscs.client.BackpackDiscPlaybackManager;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "sophisticateddiscs", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Each client tick reports the sounds that have run out as finished.
        BackpackDiscPlaybackManager.tick();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Leaving the world stops every backpack sound, since the server can no longer stop them.
        BackpackDiscPlaybackManager.stopAll();
    }
}
