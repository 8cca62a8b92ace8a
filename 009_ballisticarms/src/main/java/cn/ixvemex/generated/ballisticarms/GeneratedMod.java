/*
 * Registers eight gun items and one ammo item under the "ballistic_arms" namespace as static
 * fields, so they are created and registered when the class first loads. On initialization it adds
 * all nine items to one creative item group. It also hooks both attack events so that a left click
 * at a block or an entity while holding a GunItem calls GunItem.fire and returns a fixed result.
 * Any other held item gets field_5811 instead. GunItem reads the AMMO field back to find and use
 * up ammunition.
 */
package cn.ixvemex.generated.ballisticarms;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "ballistic_arms";

    /**
     * After the settings come damage, cooldown in ticks, explosion radius and the explosive flag;
     * only RPG passes true, so its 5F is the only radius ever read.
     */
    public static final class_1792 AK47 = register("ak47", new GunItem(new class_1792.class_1793().method_7895(420), 8F, 18, 0F, false));
    public static final class_1792 M4A1 = register("m4a1", new GunItem(new class_1792.class_1793().method_7895(520), 6F, 10, 0F, false));
    public static final class_1792 SCAR = register("scar", new GunItem(new class_1792.class_1793().method_7895(460), 10F, 14, 0F, false));
    public static final class_1792 DESERT_EAGLE = register("desert_eagle", new GunItem(new class_1792.class_1793().method_7895(180), 16F, 22, 0F, false));
    public static final class_1792 GLOCK18 = register("glock18", new GunItem(new class_1792.class_1793().method_7895(260), 5F, 8, 0F, false));
    public static final class_1792 RPG = register("rpg", new GunItem(new class_1792.class_1793().method_7895(40), 45F, 45, 5F, true));
    public static final class_1792 AWP = register("awp", new GunItem(new class_1792.class_1793().method_7895(90), 30F, 45, 0F, false));
    public static final class_1792 M24 = register("m24", new GunItem(new class_1792.class_1793().method_7895(120), 24F, 38, 0F, false));
    /**
     * GunItem matches inventory stacks against this exact field to check for and consume
     * ammunition.
     */
    public static final class_1792 AMMO = register("ammo", new class_1792(new class_1792.class_1793().method_7889(64)));

    /**
     * The id is namespaced by MOD_ID, so "ak47" becomes ballistic_arms:ak47; the same item is
     * returned so each field can hold it.
     */
    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, id), item);
    }

    @Override
    public void onInitialize() {
        // Items are added in the order listed, which sets their order within the group.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(entries -> {
            entries.method_45421(AK47);
            entries.method_45421(M4A1);
            entries.method_45421(SCAR);
            entries.method_45421(DESERT_EAGLE);
            entries.method_45421(GLOCK18);
            entries.method_45421(RPG);
            entries.method_45421(AWP);
            entries.method_45421(M24);
            entries.method_45421(AMMO);
        });

        // Left-clicking with a gun fires it instead of attacking or breaking.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) ->
                player.method_5998(hand).method_7909() instanceof GunItem gunItem
                        ? shootResult(gunItem, world, player, hand)
                        : class_1269.field_5811);
        // Mirrors the block hook so that hitting an entity with a gun also fires it; a gun result
        // skips the normal attack.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) ->
                player.method_5998(hand).method_7909() instanceof GunItem gunItem
                        ? shootResult(gunItem, world, player, hand)
                        : class_1269.field_5811);
    }

    /**
     * The result is fixed even when fire returns early because of a running cooldown or missing
     * ammo, so a blocked shot still ends the click without an attack.
     */
    private static class_1269 shootResult(GunItem gunItem, class_1937 world, class_1657 player, class_1268 hand) {
        gunItem.fire(world, player, hand);
        return class_1269.field_5814;
    }
}
