// Stand-in for Sophisticated Backpacks' BackpackWrapper: a backpack stack's storage, known by its contents UUID.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

public final class BackpackWrapper implements IStorageWrapper {
    public static final DataComponentType<UUID> CONTENTS_UUID = new DataComponentType<>();
    private final UUID contentsUuid;

    private BackpackWrapper(UUID contentsUuid) {
        this.contentsUuid = contentsUuid;
    }

    /** The wrapper of a stack that carries a contents UUID, else null. */
    public static BackpackWrapper fromStack(ItemStack stack) {
        UUID contentsUuid = stack.get(CONTENTS_UUID);
        return contentsUuid == null ? null : new BackpackWrapper(contentsUuid);
    }

    @Override
    public Optional<UUID> getContentsUuid() {
        return Optional.of(contentsUuid);
    }
}
