package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.data.BladeRuntimeData;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;

import net.minecraft.world.item.ItemStack;

public final class CabinetData {
    /**
     * A cabinet without the component reads as the empty record and never as null.
     */
    public static CabinetContents get(ItemStack cabinet) {
        CabinetContents value = cabinet.get(ModComponents.CABINET_CONTENTS.get());
        return value == null ? CabinetContents.EMPTY : value;
    }
    /**
     * Writes to an empty stack are dropped.
     */
    public static void set(ItemStack cabinet, CabinetContents value) {
        if (!cabinet.isEmpty()) cabinet.set(ModComponents.CABINET_CONTENTS.get(), value);
    }
    /**
     * Same rule for blade runtime data: a missing component reads as the empty record, and writes
     * to an empty stack are dropped.
     */
    public static BladeRuntimeData bladeRuntime(ItemStack blade) {
        BladeRuntimeData value = blade.get(ModComponents.BLADE_RUNTIME.get());
        return value == null ? BladeRuntimeData.EMPTY : value;
    }
    public static void setBladeRuntime(ItemStack blade, BladeRuntimeData value) {
        if (!blade.isEmpty()) blade.set(ModComponents.BLADE_RUNTIME.get(), value);
    }
    private CabinetData() {}
}
