// Stand-in for Custom Discs' ModItems: the custom music disc item.
package com.motvard.customdiscs.init;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class ModItems {
    private static final Item CUSTOM_MUSIC_DISC_ITEM = new Item();
    public static final Supplier<Item> CUSTOM_MUSIC_DISC = () -> CUSTOM_MUSIC_DISC_ITEM;

    private ModItems() {
    }
}
