/*
 * Registers one lamp item per mode and wires up the server events. Deaths run the bonus drop
 * check, and the end of each world's tick runs BeamEffects.tick. Both lamps are added to an item
 * group, and joining players get the two lamp recipes unlocked.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.server.MinecraftServer;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "generated_mod";
    /**
     * Registered while the class initializes, before onInitialize runs.
     */
    public static final class_1792 EXPANSION_LAMP = register("expansion_lamp", new BeamLampItem(BeamLampItem.Mode.EXPAND));
    public static final class_1792 SHRINKING_LAMP = register("shrinking_lamp", new BeamLampItem(BeamLampItem.Mode.SHRINK));

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, id), item);
    }

    @Override
    public void onInitialize() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> BeamEffects.addBonusDropIfMarked(entity, source));
        // Fires once per server world, which is why BeamEffects.tick skips targets that are in
        // other worlds.
        ServerTickEvents.END_WORLD_TICK.register(BeamEffects::tick);
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
            entries.method_45421(EXPANSION_LAMP);
            entries.method_45421(SHRINKING_LAMP);
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> unlockLampRecipes(handler.field_14140, server));
    }

    /**
     * Looks up the recipes by the same ids as the items. Missing recipes are skipped, and nothing
     * is sent to the player when neither is found.
     */
    private static void unlockLampRecipes(class_3222 player, MinecraftServer server) {
        List<class_8786<?>> recipes = new ArrayList<>();
        server.method_3772().method_8130(class_2960.method_60655(MOD_ID, "expansion_lamp")).ifPresent(recipes::add);
        server.method_3772().method_8130(class_2960.method_60655(MOD_ID, "shrinking_lamp")).ifPresent(recipes::add);
        if (!recipes.isEmpty()) {
            player.method_7254(recipes);
        }
    }
}
