// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Has no health, effects or equipment, unlike Minecraft's LivingEntity.
 */
public class LivingEntity extends Entity {
    public LivingEntity(Level level, Vec3 position) {
        super(level, position);
    }
}
