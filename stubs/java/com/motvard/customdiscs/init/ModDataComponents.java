// Stand-in for Custom Discs' ModDataComponents: the disc data component.
package com.motvard.customdiscs.init;

import com.motvard.customdiscs.component.CustomDiscData;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

public final class ModDataComponents {
    private static final DataComponentType<CustomDiscData> DISC_DATA_TYPE = new DataComponentType<>();
    public static final Supplier<DataComponentType<CustomDiscData>> DISC_DATA = () -> DISC_DATA_TYPE;

    private ModDataComponents() {
    }
}
