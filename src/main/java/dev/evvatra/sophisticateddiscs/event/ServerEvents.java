/*
 * Hooks two game-bus tick events to keep backpack disc playback in step with the world on the
 * server. After each server level tick it calls SophisticatedBackpacksCompat.stopStale. After each
 * entity tick it checks whether the entity is a dropped item holding a backpack, and if so passes
 * that backpack's storage UUID, the item's position and its entity id to
 * SophisticatedBackpacksCompat.updatePosition.
 */
package dev.evvatra.sophisticateddiscs.event;

import dev.evvatra.sophisticateddiscs.compat.SophisticatedBackpacksCompat;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "sophisticateddiscs", bus = EventBusSubscriber.Bus.GAME)
public final class ServerEvents {
    private ServerEvents() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels fire this event too, so the pattern match limits the call to server
        // levels.
        if (event.getLevel() instanceof ServerLevel level) {
            SophisticatedBackpacksCompat.stopStale(level);
        }
    }

    @SubscribeEvent
    public static void onItemEntityTick(EntityTickEvent.Post event) {
        // Every ticking entity reaches this handler, so anything that is not an item entity in a
        // server level returns early.
        if (!(event.getEntity() instanceof ItemEntity itemEntity) || !(itemEntity.level() instanceof ServerLevel level)) {
            return;
        }

        // Nothing is sent for items that are not backpacks or that have no contents UUID, since
        // the Optional is then empty.
        getBackpackUuid(itemEntity.getItem()).ifPresent(storageUuid ->
                SophisticatedBackpacksCompat.updatePosition(
                        level,
                        storageUuid,
                        itemEntity.position(),
                        itemEntity.getId()
                ));
    }

    // Sophisticated Backpacks is accessed reflectively so it stays an optional dependency.
    private static Optional<UUID> getBackpackUuid(ItemStack stack) {
        try {
            Class<?> wrapperType = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper");
            Method fromStack = wrapperType.getMethod("fromStack", ItemStack.class);
            Object wrapper = fromStack.invoke(null, stack);
            // isInstance returns false for null as well as for any other type, so an unexpected
            // result from fromStack becomes an empty Optional.
            if (!wrapperType.isInstance(wrapper)) {
                return Optional.empty();
            }

            Method getContentsUuid = wrapperType.getMethod("getContentsUuid");
            @SuppressWarnings("unchecked")
            Optional<UUID> storageUuid = (Optional<UUID>) getContentsUuid.invoke(wrapper);
            return storageUuid;
        } catch (ReflectiveOperationException ignored) {
            return Optional.empty();
        }
    }
}
