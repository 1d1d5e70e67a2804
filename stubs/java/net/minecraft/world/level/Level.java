// Stand-in for Minecraft's Level: game time and the entities in it.
package net.minecraft.world.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.Entity;

public class Level {
    public final List<Entity> entities = new CopyOnWriteArrayList<>();
    public long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    public Entity getEntity(int id) {
        return entities.stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }
}
