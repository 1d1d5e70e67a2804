/*
 * Injects into the jukebox upgrade wrapper so that custom-disc playback follows the storage it
 * plays from. On stop, on each tick and before removal, it reads the storage UUID through
 * reflection and hands it to SophisticatedBackpacksCompat. Stop and removal call stop. A tick
 * calls stop when the current disc is not ModItems.CUSTOM_MUSIC_DISC, and otherwise calls
 * updatePosition. Unlike the lookup in the event handler, reflection failures here throw
 * IllegalStateException.
 */
package dev.evvatra.sophisticateddiscs.mixin;

import com.motvard.customdiscs.init.ModItems;

import dev.evvatra.sophisticateddiscs.compat.SophisticatedBackpacksCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap = false, the target class and the injected method names are used exactly as written
 * rather than through Minecraft name remapping.
 */
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.JukeboxUpgradeWrapper", remap = false)
public abstract class JukeboxUpgradeWrapperMixin {
    @Inject(method = "stop", at = @At("HEAD"), remap = false)
    private void sophisticateddiscs$stopCustomDisc(LivingEntity entity, CallbackInfo callbackInfo) {
        // The level check keeps the stop on the server side, and this overload also passes the
        // entity's position.
        if (entity.level() instanceof ServerLevel level) {
            getStorageUuid(this).ifPresent(storageUuid -> SophisticatedBackpacksCompat.stop(level, entity.position(), storageUuid));
        }
    }

    @Inject(method = "tick", at = @At("TAIL"), remap = false)
    private void sophisticateddiscs$updateSoundPosition(Entity entity, Level level, BlockPos position, CallbackInfo callbackInfo) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        getStorageUuid(this).ifPresent(storageUuid -> {
            // The tick injection runs after the original tick body, so the stop call is repeated
            // on every tick where the disc is not the custom disc.
            if (!isCustomDisc(this)) {
                SophisticatedBackpacksCompat.stop(storageUuid);
                return;
            }

            // With no entity, the sound is placed at the centre of the block, so position (3, 64,
            // -2) gives (3.5, 64.5, -1.5), and -1 is passed as the entity id.
            SophisticatedBackpacksCompat.updatePosition(
                    serverLevel,
                    storageUuid,
                    entity != null ? entity.position() : Vec3.atCenterOf(position),
                    entity != null ? entity.getId() : -1
            );
        });
    }

    @Inject(method = "onBeforeRemoved", at = @At("HEAD"), remap = false)
    private void sophisticateddiscs$stopWhenRemoved(CallbackInfo callbackInfo) {
        // This callback has no entity or level, so removal stops by UUID alone.
        getStorageUuid(this).ifPresent(SophisticatedBackpacksCompat::stop);
    }

    /**
     * getDeclaredField does not search further up, so this relies on the runtime class directly
     * extending the class that declares storageWrapper.
     */
    private static Optional<UUID> getStorageUuid(Object wrapper) {
        try {
            // The storage wrapper is a private field of the upgrade wrapper's superclass.
            Field storageWrapperField = wrapper.getClass().getSuperclass().getDeclaredField("storageWrapper");
            // Without setAccessible, the get below would throw IllegalAccessException on the
            // private field.
            storageWrapperField.setAccessible(true);
            Object storageWrapper = storageWrapperField.get(wrapper);

            // The method is looked up on the storage wrapper's runtime class, so any storage type
            // that exposes a public getContentsUuid works here.
            Method getContentsUuid = storageWrapper.getClass().getMethod("getContentsUuid");
            @SuppressWarnings("unchecked")
            Optional<UUID> storageUuid = (Optional<UUID>) getContentsUuid.invoke(storageWrapper);
            return storageUuid;
        } catch (ReflectiveOperationException e) {
            // Failures are rethrown unchecked, so a reflection mismatch surfaces from the injected
            // stop, tick or removal call instead of being ignored.
            throw new IllegalStateException("Could not read Sophisticated Backpacks storage UUID", e);
        }
    }

    private static boolean isCustomDisc(Object wrapper) {
        try {
            Method getDisc = wrapper.getClass().getMethod("getDisc");
            // The returned value is cast to ItemStack and its item is compared with the registered
            // custom disc.
            return ((ItemStack) getDisc.invoke(wrapper)).is(ModItems.CUSTOM_MUSIC_DISC.get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read Sophisticated Backpacks active disc", e);
        }
    }
}
