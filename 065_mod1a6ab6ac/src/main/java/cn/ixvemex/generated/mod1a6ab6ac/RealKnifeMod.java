/*
 * Registers the mod's items and entity types and attaches them, with the effects register, to the
 * mod event bus. It then subscribes the static handler classes to the game event bus. The
 * DeferredItem and DeferredHolder fields are only filled once the loader fires registration for
 * the registers attached in the constructor, so they must not be resolved before then. Client-only
 * listeners sit behind a physical-side check, so they are subscribed only on the client.
 */
package cn.ixvemex.generated.mod1a6ab6ac;

import cn.ixvemex.generated.mod1a6ab6ac.ability.BurstMode;
import cn.ixvemex.generated.mod1a6ab6ac.ability.ChibakuTensei;
import cn.ixvemex.generated.mod1a6ab6ac.ability.Executions;
import cn.ixvemex.generated.mod1a6ab6ac.ability.ReleaseMode;
import cn.ixvemex.generated.mod1a6ab6ac.client.KnifeClientEntities;
import cn.ixvemex.generated.mod1a6ab6ac.client.ModClientEvents;
import cn.ixvemex.generated.mod1a6ab6ac.client.ModKeyBindings;
import cn.ixvemex.generated.mod1a6ab6ac.client.StyleHud;
import cn.ixvemex.generated.mod1a6ab6ac.effect.ModEffects;
import cn.ixvemex.generated.mod1a6ab6ac.entity.GasterBlasterEntity;
import cn.ixvemex.generated.mod1a6ab6ac.entity.ThrownKnifeEntity;
import cn.ixvemex.generated.mod1a6ab6ac.event.DeterminationSet;
import cn.ixvemex.generated.mod1a6ab6ac.event.GasterSystem;
import cn.ixvemex.generated.mod1a6ab6ac.event.KillCounter;
import cn.ixvemex.generated.mod1a6ab6ac.event.LocketEvents;
import cn.ixvemex.generated.mod1a6ab6ac.item.MyLocketItem;
import cn.ixvemex.generated.mod1a6ab6ac.item.PurificationWaterItem;
import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;
import cn.ixvemex.generated.mod1a6ab6ac.network.ModNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod 入口：注册物品、实体、效果，并挂载各事件处理类。
 */
@Mod(RealKnifeMod.MOD_ID)
public final class RealKnifeMod {

    public static final String MOD_ID = "mod_1a6ab6ac";

    /**
     * Entries added here are only suppliers; each item is built when the register is attached and
     * registration runs.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MOD_ID);

    /**
     * Registered as "mod_1a6ab6ac:real_knife"; calling get() on the holder before item
     * registration has run does not yield an item.
     */
    public static final DeferredItem<Item> REAL_KNIFE = ITEMS.register(
            "real_knife",
            () -> new RealKnifeItem(new Item.Properties()));

    /**
     * 挂坠物品。
     */
    public static final DeferredItem<Item> MY_LOCKET = ITEMS.register(
            "my_locket",
            MyLocketItem::new);

    /**
     * 净化之水物品。
     */
    public static final DeferredItem<Item> PURIFICATION_WATER = ITEMS.register(
            "purification_water",
            () -> new PurificationWaterItem(new Item.Properties()));

    /**
     * Holds both entity types below; like ITEMS, it does nothing until it is attached to the mod
     * bus in the constructor.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);

    /**
     * 抛出的小刀实体注册。
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownKnifeEntity>> THROWN_KNIFE =
            ENTITY_TYPES.register(
                    "thrown_knife",
                    () -> EntityType.Builder
                            .<ThrownKnifeEntity>of(ThrownKnifeEntity::new, MobCategory.MISC)
                            .sized(0.35F, 0.35F)
                            .clientTrackingRange(4)
                            .updateInterval(10)
                            .fireImmune()
                            .build("thrown_knife"));

    /**
     * Gaster Blaster 实体注册。
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GasterBlasterEntity>> GASTER_BLASTER =
            ENTITY_TYPES.register(
                    "gaster_blaster",
                    () -> EntityType.Builder
                            .of(GasterBlasterEntity::new, MobCategory.MISC)
                            .sized(0.9F, 0.9F)
                            .clientTrackingRange(10)
                            .updateInterval(2)
                            .fireImmune()
                            .build("gaster_blaster"));

    /**
     * The loader passes in the mod-specific bus; the registers and mod-bus listeners must be
     * attached during this construction, before registration events fire.
     */
    public RealKnifeMod(IEventBus modBus) {
        // Without these register calls the deferred entries are never created, and every holder
        // above stays empty.
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        // Registering the class object subscribes its static @SubscribeEvent methods to mod-bus
        // events.
        modBus.register(ModNetwork.class);

        // Game-bus registrations from here on also use class objects, so only static
        // @SubscribeEvent methods are picked up.
        NeoForge.EVENT_BUS.register(KillCounter.class);

        NeoForge.EVENT_BUS.register(GasterSystem.class);

        NeoForge.EVENT_BUS.register(LocketEvents.class);

        NeoForge.EVENT_BUS.register(DeterminationSet.class);

        // ChibakuTensei advances its running instances only through its server-tick handler, so
        // without this line a started instance would never progress.
        NeoForge.EVENT_BUS.register(ChibakuTensei.class);
        NeoForge.EVENT_BUS.register(Executions.class);
        NeoForge.EVENT_BUS.register(ReleaseMode.class);
        // BurstMode relies on these handlers for its periodic resync and for clearing players on
        // death or logout.
        NeoForge.EVENT_BUS.register(BurstMode.class);

        // Only on the physical client: the four classes inside are subscribed nowhere else, so on
        // a dedicated server they are never registered by this constructor.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // These two go on the mod bus and the next two on the game bus, matching the kinds of
            // event each class listens for.
            modBus.register(ModKeyBindings.class);
            modBus.register(KnifeClientEntities.class);
            // 仅客户端：客户端事件与 HUD
            NeoForge.EVENT_BUS.register(ModClientEvents.class);
            NeoForge.EVENT_BUS.register(StyleHud.class);
        }
    }
}
