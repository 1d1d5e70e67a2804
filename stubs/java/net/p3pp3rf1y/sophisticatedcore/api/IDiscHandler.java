// Stand-in for Sophisticated Core's IDiscHandler: plays the discs it supports for a storage.
package net.p3pp3rf1y.sophisticatedcore.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public interface IDiscHandler {
    boolean supports(ItemStack disc);

    void playDisc(ServerLevel level, BlockPos position, UUID storageUuid, ItemStack disc, Runnable onFinished);

    void playDisc(ServerLevel level, Vec3 position, UUID storageUuid, ItemStack disc, int entityId, Runnable onFinished);
}
