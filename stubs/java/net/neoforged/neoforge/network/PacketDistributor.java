// Stand-in for NeoForge's PacketDistributor: each payload crosses as bytes through its registered codec.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Delivery is in-process and synchronous: each payload is encoded and decoded at once, and its
 * handler runs before the send call returns, unlike NeoForge's delivery over the network
 * connection.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        System.out.println("server -> " + player.name + ": " + payload);
        send(PayloadRegistrar.TO_CLIENT, payload, player.received, player == Minecraft.getInstance().player ? player : null);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        System.out.println("client -> server: " + payload);
        send(PayloadRegistrar.TO_SERVER, payload, new ArrayList<>(), Minecraft.getInstance().player);
    }

    /** Encodes and decodes the payload, then hands it to the receiving handler when there is one. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> registrations,
                                                            T payload, List<CustomPacketPayload> inbox, Player handler) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) registrations.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Payload type " + payload.type().id() + " is not registered for this direction");
        }
        ByteBuf buffer = Unpooled.buffer();
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        inbox.add(received);
        if (handler != null) {
            registration.handler().handle(received, new IPayloadContext() {
                @Override
                public void enqueueWork(Runnable work) {
                    // Runs the work at once on the calling thread, where NeoForge queues it for
                    // the main thread.
                    work.run();
                }

                @Override
                public Player player() {
                    return handler;
                }
            });
        }
    }
}
