// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no inventory or game profile, unlike Minecraft's Player.
 */
public class Player extends LivingEntity {
    public Player(Level level, Vec3 position) {
        super(level, position);
    }
}
