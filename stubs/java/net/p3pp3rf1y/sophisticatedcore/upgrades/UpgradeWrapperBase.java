// Stand-in for Sophisticated Core's UpgradeWrapperBase: an upgrade of one storage.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.UUID;

import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

public abstract class UpgradeWrapperBase {
    private final IStorageWrapper storageWrapper;

    protected UpgradeWrapperBase(IStorageWrapper storageWrapper) {
        this.storageWrapper = storageWrapper;
    }

    protected UUID storageUuid() {
        return storageWrapper.getContentsUuid().orElseThrow();
    }
}
