// Stand-in for Sophisticated Core's JukeboxUpgradeWrapper: holds a disc and plays it through the disc handlers.
package net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.p3pp3rf1y.sophisticatedcore.api.IDiscHandler;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

public class JukeboxUpgradeWrapper extends UpgradeWrapperBase {
    /** How often a disc handler reported its disc finished. */
    public final AtomicInteger finished = new AtomicInteger();
    private ItemStack disc = ItemStack.EMPTY;

    public JukeboxUpgradeWrapper(IStorageWrapper storageWrapper) {
        super(storageWrapper);
    }

    public ItemStack getDisc() {
        return disc;
    }

    public void setDisc(ItemStack disc) {
        this.disc = disc;
    }

    /** Plays the disc where the entity holding the storage is. */
    public void play(Entity entity) {
        IDiscHandler handler = handler();
        if (handler != null) {
            handler.playDisc((ServerLevel) entity.level(), entity.position(), storageUuid(), disc, entity.getId(), this::onFinished);
        }
    }

    /** Plays the disc of a storage placed as a block. */
    public void play(ServerLevel level, BlockPos position) {
        IDiscHandler handler = handler();
        if (handler != null) {
            handler.playDisc(level, position, storageUuid(), disc, this::onFinished);
        }
    }

    public void stop(LivingEntity entity) {
        ServerStorageSoundHandler.stopPlayingDisc(entity.level(), entity.position(), storageUuid());
    }

    /**
     * Empty in this stub, so a tick does nothing except what the mod's mixins, applied to this
     * class at boot, add to it.
     */
    public void tick(Entity entity, Level level, BlockPos position) {
    }

    /**
     * Also empty here, so removal does nothing unless a mixin adds to it.
     */
    public void onBeforeRemoved() {
    }

    private IDiscHandler handler() {
        for (IDiscHandler handler : DiscHandlerRegistry.getHandlers()) {
            if (handler.supports(disc)) {
                return handler;
            }
        }
        System.out.println("no disc handler");
        return null;
    }

    private void onFinished() {
        System.out.println("jukebox finished");
        finished.incrementAndGet();
    }
}
