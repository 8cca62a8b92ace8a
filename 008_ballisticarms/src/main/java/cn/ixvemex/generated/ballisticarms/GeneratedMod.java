/*
 * Registers firearm items, ammunition items, two projectile entity types and three sound events
 * under one namespace, then wires server networking and player input hooks to the GunItem logic.
 * Items and entity types are registered by static initializers when the class loads, before
 * onInitialize runs. onInitialize registers three client-to-server payloads whose receivers find a
 * GunItem in the sender's hands and call its reload, fire or aiming methods. Aiming state lives in
 * GunItem and is cleared on disconnect. Four attack and use callbacks return early for GunItem
 * stacks when world.method_8608() is true.
 */
package cn.ixvemex.generated.ballisticarms;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class GeneratedMod implements ModInitializer {
    /**
     * Namespace shared by every identifier built in this class: sounds, items, entity types and
     * their registry keys.
     */
    public static final String MOD_ID = "ballistic_arms";

    /**
     * Sound events are created from identifiers only; this class does not register them.
     */
    public static final class_3414 GUNSHOT_SOUND = class_3414.method_47908(class_2960.method_60655(MOD_ID, "gunshot"));
    public static final class_3414 RELOAD_SOUND = class_3414.method_47908(class_2960.method_60655(MOD_ID, "reload"));
    public static final class_3414 DRY_FIRE_SOUND = class_3414.method_47908(class_2960.method_60655(MOD_ID, "dry_fire"));

    /**
     * Static fields initialize in declaration order at class load, so each gun is registered as
     * soon as GunItem is first referenced here. settings(id) and register(id) must receive the
     * same id, because the settings carry the registry key: "ak47" becomes ballistic_arms:ak47 for
     * both.
     */
    public static final class_1792 AK47 = register("ak47", new GunItem(settings("ak47").method_7895(420), 8.0f, 18, 0.0f, false, 30));
    public static final class_1792 M4A1 = register("m4a1", new GunItem(settings("m4a1").method_7895(520), 6.0f, 10, 0.0f, false, 30));
    public static final class_1792 SCAR = register("scar", new GunItem(settings("scar").method_7895(460), 10.0f, 14, 0.0f, false, 20));
    public static final class_1792 DESERT_EAGLE = register("desert_eagle", new GunItem(settings("desert_eagle").method_7895(180), 16.0f, 22, 0.0f, false, 7));
    public static final class_1792 GLOCK18 = register("glock18", new GunItem(settings("glock18").method_7895(260), 5.0f, 8, 0.0f, false, 17));
    /**
     * The RPG is the only gun passing true and a nonzero fourth argument (5.0f), and the only one
     * with 1 as its last argument.
     */
    public static final class_1792 RPG = register("rpg", new GunItem(settings("rpg").method_7895(40), 45.0f, 45, 5.0f, true, 1));
    public static final class_1792 AWP = register("awp", new GunItem(settings("awp").method_7895(90), 30.0f, 45, 0.0f, false, 5));
    public static final class_1792 M24 = register("m24", new GunItem(settings("m24").method_7895(120), 24.0f, 38, 0.0f, false, 5));

    /**
     * Ammunition items are plain class_1792 instances with no custom behavior of their own.
     */
    public static final class_1792 AMMO = register("ammo", new class_1792(settings("ammo").method_7889(64)));
    public static final class_1792 BULLET = register("bullet", new class_1792(settings("bullet").method_7889(64)));
    public static final class_1792 SHELL = register("shell", new class_1792(settings("shell").method_7889(64)));

    /**
     * The id "bullet" is also used by the BULLET item, but this entry goes into
     * class_7923.field_41177 rather than the item registry field_41178.
     */
    public static final class_1299<GunItem.BulletEntity> BULLET_ENTITY_TYPE = registerEntityType(
            "bullet",
            class_1299.class_1300.method_5903(GunItem.BulletEntity::new, class_1311.field_17715)
                    .method_63006()
                    .method_17687(0.2f, 0.2f)
                    .method_27299(6)
                    .method_27300(1)
                    .method_5904()
    );

    public static final class_1299<GunItem.ShellEntity> SHELL_ENTITY_TYPE = registerEntityType(
            "shell",
            class_1299.class_1300.method_5903(GunItem.ShellEntity::new, class_1311.field_17715)
                    .method_63006()
                    .method_17687(0.25f, 0.25f)
                    .method_27299(4)
                    .method_27300(4)
                    .method_5904()
    );

    /**
     * The key is built first because builder.method_5905 needs it to build the type. The same key
     * is then used for registration, so the built type and its registry entry always agree.
     */
    private static <T extends class_1297> class_1299<T> registerEntityType(String id, class_1299.class_1300<T> builder) {
        class_5321<class_1299<?>> key = class_5321.method_29179(class_7924.field_41266, class_2960.method_60655(MOD_ID, id));
        return class_2378.method_39197(class_7923.field_41177, key, builder.method_5905(key));
    }

    /**
     * Returns fresh settings whose registry key is set from the id. Callers chain further setters
     * onto the result before constructing the item.
     */
    private static class_1792.class_1793 settings(String id) {
        return new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(MOD_ID, id)));
    }

    /**
     * Registers under MOD_ID:id and returns the same item, so each static field holds the
     * registered instance.
     */
    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, id), item);
    }

    @Override
    public void onInitialize() {
        // Payload types are registered before the receivers below that handle them.
        PayloadTypeRegistry.playC2S().register(ReloadPayload.TYPE, ReloadPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(FirePayload.TYPE, FirePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AimPayload.TYPE, AimPayload.CODEC);

        // The payload itself is not read. A gun in the main hand takes precedence, and the early
        // return keeps a second gun in the off hand from reloading in the same request.
        ServerPlayNetworking.registerGlobalReceiver(ReloadPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            class_1799 main = player.method_6047();
            class_1792 mainItem = main.method_7909();
            if (mainItem instanceof GunItem gun) {
                gun.reloadGun(player, main);
                return;
            }
            class_1799 off = player.method_6079();
            class_1792 offItem = off.method_7909();
            if (offItem instanceof GunItem offGun) {
                offGun.reloadGun(player, off);
            }
        });

        // The hand constant passed to fire matches the stack that was checked: field_5808 for the
        // main stack and field_5810 for the off stack.
        ServerPlayNetworking.registerGlobalReceiver(FirePayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            class_1799 main = player.method_6047();
            class_1792 mainItem = main.method_7909();
            if (mainItem instanceof GunItem gun) {
                gun.fire(player.method_51469(), player, class_1268.field_5808);
                return;
            }
            class_1799 off = player.method_6079();
            class_1792 offItem = off.method_7909();
            if (offItem instanceof GunItem offGun) {
                offGun.fire(player.method_51469(), player, class_1268.field_5810);
            }
        });

        // Turning aiming on requires a GunItem in either hand. Turning it off is always accepted,
        // so aiming can still be cleared after the gun has been swapped away.
        ServerPlayNetworking.registerGlobalReceiver(AimPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            boolean holdingGun = player.method_6047().method_7909() instanceof GunItem || player.method_6079().method_7909() instanceof GunItem;
            if (payload.aiming()) {
                if (holdingGun) {
                    GunItem.setAiming(player, true);
                }
            } else {
                GunItem.setAiming(player, false);
            }
        });

        // Aiming state is keyed by the player's method_5667 value; removing it here keeps entries
        // from outliving the connection.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            GunItem.clearAiming(handler.field_14140.method_5667());
        });
        // The group key comes from method_60656("combat"), not MOD_ID. Entries are appended in the
        // order of these calls.
        ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("combat"))).register(entries -> {
            entries.method_45421(AK47);
            entries.method_45421(M4A1);
            entries.method_45421(SCAR);
            entries.method_45421(DESERT_EAGLE);
            entries.method_45421(GLOCK18);
            entries.method_45421(RPG);
            entries.method_45421(AWP);
            entries.method_45421(M24);
            entries.method_45421(AMMO);
            entries.method_45421(BULLET);
            entries.method_45421(SHELL);
        });

        // The attack hooks check only the stack in the given hand. They return field_5814 when
        // world.method_8608() is true and that stack is a GunItem, and field_5811 otherwise.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            if (world.method_8608() && player.method_5998(hand).method_7909() instanceof GunItem) {
                return class_1269.field_5814;
            } else {
                return class_1269.field_5811;
            }
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.method_8608() && player.method_5998(hand).method_7909() instanceof GunItem) {
                return class_1269.field_5814;
            } else {
                return class_1269.field_5811;
            }
        });

        // The use hooks go through activeGun instead, so a gun in the off hand counts only when
        // the main hand is empty.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (world.method_8608() && activeGun(player, hand)) {
                return class_1269.field_5814;
            } else {
                return class_1269.field_5811;
            }
        });

        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.method_8608() && activeGun(player, hand)) {
                return class_1269.field_5814;
            } else {
                return class_1269.field_5811;
            }
        });
    }

    /**
     * Returns true for a GunItem in hand field_5808, or for a GunItem in any other hand only when
     * the main stack's method_7960 is true. Example: a gun in the off hand while the main hand
     * holds some other stack gives false, so the use hooks return field_5811.
     */
    private static boolean activeGun(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!(stack.method_7909() instanceof GunItem)) {
            return false;
        }
        return hand == class_1268.field_5808 || player.method_6047().method_7960();
    }
}
