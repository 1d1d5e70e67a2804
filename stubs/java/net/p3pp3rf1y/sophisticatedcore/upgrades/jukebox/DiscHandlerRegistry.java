// Stand-in for Sophisticated Core's DiscHandlerRegistry: the disc handlers, in the order they are asked.
package net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.p3pp3rf1y.sophisticatedcore.api.IDiscHandler;

public final class DiscHandlerRegistry {
    private static final List<IDiscHandler> HANDLERS = new CopyOnWriteArrayList<>();

    private DiscHandlerRegistry() {
    }

    public static List<IDiscHandler> getHandlers() {
        return HANDLERS;
    }
}
