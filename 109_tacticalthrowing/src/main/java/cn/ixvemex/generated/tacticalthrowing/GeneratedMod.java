/*
 * Registers one item, tactical_throwing:generated_item, through a static field initializer; the
 * entry-point hook is empty.
 */
package cn.ixvemex.generated.tacticalthrowing;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "tactical_throwing";

    /**
     * Runs at class initialization; MOD_ID forms the namespace of the registry id.
     */
    public static final class_1792 GENERATED_ITEM = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, "generated_item"), new class_1792(new class_1792.class_1793()));

    @Override
    public void onInitialize() {
    }
}
