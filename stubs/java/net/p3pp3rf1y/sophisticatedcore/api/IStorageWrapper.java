// Stand-in for Sophisticated Core's IStorageWrapper: a storage and its contents UUID.
package net.p3pp3rf1y.sophisticatedcore.api;

import java.util.Optional;
import java.util.UUID;

public interface IStorageWrapper {
    Optional<UUID> getContentsUuid();
}
