// Stand-in for Minecraft's Entity: an id, a level, a position and a UUID.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Construction adds the entity to its level's list here, unlike Minecraft, where an entity joins a
 * level only when it is added, as by addFreshEntity.
 */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    private Vec3 position;

    public Entity(Level level, Vec3 position) {
        this.level = level;
        this.position = position;
        level.entities.add(this);
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }
}
