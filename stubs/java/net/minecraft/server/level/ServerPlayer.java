// Stand-in for Minecraft's ServerPlayer: a named player and the payloads that reached it.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final String name;
    public final List<CustomPacketPayload> received = new CopyOnWriteArrayList<>();

    public ServerPlayer(ServerLevel level, String name, Vec3 position) {
        super(level, position);
        this.name = name;
    }
}
