/*
 * Registers a plate item under the mod's namespace. At startup it also registers the
 * server-to-client plate sync payload, adds the item to an item group, and hooks two player
 * events: joining sends the stored plate value with no event, and respawning refills the plate to
 * full.
 */
package cn.ixvemex.generated.mod28daf3d7;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "mod_28daf3d7";

    public static final class_1792 BULLETPROOF_PLATE = class_2378.method_10230(
        class_7923.field_41178,
        class_2960.method_60655(MOD_ID, "bulletproof_plate"),
        new BulletproofPlateItem(new class_1792.class_1793().method_7889(64))
    );

    @Override
    public void onInitialize() {
        // Registered first so the payload type is known before the join or respawn hooks send it.
        PayloadTypeRegistry.playS2C().register(PlateSyncPayload.ID, PlateSyncPayload.CODEC);
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(group -> group.method_45421(BULLETPROOF_PLATE));
        ServerPlayerEvents.JOIN.register(player -> PlateManager.sync(player, PlateManager.EVENT_NONE));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> PlateManager.reset(newPlayer));
    }
}
