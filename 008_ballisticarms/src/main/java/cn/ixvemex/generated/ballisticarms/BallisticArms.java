/*
 * Registers the mod's sounds, guns, ammunition items and two projectile entity types into deferred
 * registers. The mod constructor attaches those registers to the mod event bus, so the entries are
 * created during loading. The item and entity factories run only when the registers fire, so the
 * holders can be resolved only after that point. A shared helper builds namespaced identifiers,
 * and activeGun decides which hand's gun counts as the one in use.
 */
package cn.ixvemex.generated.ballisticarms;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("ballistic_arms")
public final class BallisticArms {
    public static final String MOD_ID = "ballistic_arms";
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);

    /**
     * Builds an identifier in this mod's namespace, so rl("gunshot") yields
     * ballistic_arms:gunshot; the payload channel ids come from here too.
     */
    public static Identifier rl(String path) { return Identifier.fromNamespaceAndPath(MOD_ID, path); }

    /**
     * A variable-range event lets the hearing distance scale with playback volume instead of using
     * a fixed range.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GUNSHOT_SOUND = SOUNDS.register("gunshot", () -> SoundEvent.createVariableRangeEvent(rl("gunshot")));

    public static final DeferredHolder<SoundEvent, SoundEvent> RELOAD_SOUND = SOUNDS.register("reload", () -> SoundEvent.createVariableRangeEvent(rl("reload")));

    public static final DeferredHolder<SoundEvent, SoundEvent> DRY_FIRE_SOUND = SOUNDS.register("dry_fire", () -> SoundEvent.createVariableRangeEvent(rl("dry_fire")));

    /**
     * durability sets the stack's maximum damage, 420 here; the remaining constructor arguments
     * differ per gun and configure each GunItem.
     */
    public static final DeferredItem<Item> AK47 = ITEMS.registerItem("ak47", p -> new cn.ixvemex.generated.ballisticarms.GunItem(p.durability(420), 8.0f, 18, 0.0f, false, 30));

    public static final DeferredItem<Item> M4A1 = ITEMS.registerItem("m4a1", p -> new cn.ixvemex.generated.ballisticarms.GunItem(p.durability(520), 6.0f, 10, 0.0f, false, 30));

    public static final DeferredItem<Item> SCAR = ITEMS.registerItem("scar", p -> new cn.ixvemex.generated.ballisticarms.GunItem(p.durability(460), 10.0f, 14, 0.0f, false, 20));

    public static final DeferredItem<Item> DESERT_EAGLE = ITEMS.registerItem("desert_eagle", p -> new cn.ixvemex.generated.ballisticarms.GunItem(p.durability(180), 16.0f, 22, 0.0f, false, 7));

    public static final DeferredItem<Item> GLOCK18 = ITEMS.registerItem("glock18", p -> new cn.ixvemex.generated.ballisticarms.GunItem(p.durability(260), 5.0f, 8, 0.0f, false, 17));

    public static final DeferredItem<Item> RPG = ITEMS.registerItem("rpg", p -> new cn.ixvemex.generated.ballisticarms.GunItem(p.durability(40), 45.0f, 45, 5.0f, true, 1));

    public static final DeferredItem<Item> AWP = ITEMS.registerItem("awp", p -> new cn.ixvemex.generated.ballisticarms.GunItem(p.durability(90), 30.0f, 45, 0.0f, false, 5));

    public static final DeferredItem<Item> M24 = ITEMS.registerItem("m24", p -> new cn.ixvemex.generated.ballisticarms.GunItem(p.durability(120), 24.0f, 38, 0.0f, false, 5));

    public static final DeferredItem<Item> AMMO = ITEMS.registerItem("ammo", p -> new Item(p.stacksTo(64)));

    public static final DeferredItem<Item> BULLET = ITEMS.registerItem("bullet", p -> new Item(p.stacksTo(64)));

    public static final DeferredItem<Item> SHELL = ITEMS.registerItem("shell", p -> new Item(p.stacksTo(64)));

    /**
     * noSummon keeps the bullet out of the summon command. It gets a 0.2-block hitbox and is
     * tracked within 6 chunks, with its position synced to clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<cn.ixvemex.generated.ballisticarms.GunItem.BulletEntity>> BULLET_ENTITY_TYPE = ENTITY_TYPES.register("bullet",
            () -> EntityType.Builder.<cn.ixvemex.generated.ballisticarms.GunItem.BulletEntity>of(cn.ixvemex.generated.ballisticarms.GunItem.BulletEntity::new, MobCategory.MISC).noSummon().sized(0.2f, 0.2f).clientTrackingRange(6).updateInterval(1).build(ResourceKey.create(Registries.ENTITY_TYPE, rl("bullet"))));

    /**
     * Shells get a slightly larger hitbox, are tracked only within 4 chunks and are synced every 4
     * ticks, which sends fewer updates than bullets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<cn.ixvemex.generated.ballisticarms.GunItem.ShellEntity>> SHELL_ENTITY_TYPE = ENTITY_TYPES.register("shell",
            () -> EntityType.Builder.<cn.ixvemex.generated.ballisticarms.GunItem.ShellEntity>of(cn.ixvemex.generated.ballisticarms.GunItem.ShellEntity::new, MobCategory.MISC).noSummon().sized(0.25f, 0.25f).clientTrackingRange(4).updateInterval(4).build(ResourceKey.create(Registries.ENTITY_TYPE, rl("shell"))));

    /**
     * Lists all 11 items registered above in a fixed order. It must stay below those fields,
     * because static initialisers run top to bottom and List.of rejects nulls.
     */
    public static final List<DeferredItem<Item>> TAB_ITEMS = List.of(AK47, M4A1, SCAR, DESERT_EAGLE, GLOCK18, RPG, AWP, M24, AMMO, BULLET, SHELL);

    /**
     * NeoForge passes in the mod event bus; attaching each register here, during construction, is
     * what makes its entries exist once registration runs.
     */
    public BallisticArms(IEventBus modBus) {
        ITEMS.register(modBus);
        SOUNDS.register(modBus);
        ENTITY_TYPES.register(modBus);
    }

    /**
     * Returns true for the main hand when it holds a GunItem, and for the off hand only when it
     * holds one and the main hand is empty. With a sword in the main hand and a gun in the off
     * hand, both hands give false.
     */
    public static boolean activeGun(Player player, InteractionHand hand) {
        if (!(player.getItemInHand(hand).getItem() instanceof cn.ixvemex.generated.ballisticarms.GunItem)) return false;
        return hand == InteractionHand.MAIN_HAND || player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty();
    }

}
