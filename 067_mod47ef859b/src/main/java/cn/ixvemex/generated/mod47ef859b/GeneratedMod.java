/*
 * Serves as the NeoForge mod entry point. It declares deferred registers for items, entity types
 * and one creative tab, and in its constructor binds them and other registries to the mod event
 * bus. It then subscribes itself to the game event bus, where its handlers pass events on to
 * static ability and manager classes. That covers per-player work after each player tick,
 * per-level and per-server work after each server tick, client state pushes on login, state copies
 * on clone, and per-player cleanup on logout. Holders resolve only after their register has been
 * attached to the bus and registration has run, so every get() here sits inside a deferred
 * supplier or lambda.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Used as the namespace of all three deferred registers and as the prefix of each entity
     * type's builder id.
     */
    public static final String MOD_ID = "mod_47ef859b";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * Each supplier runs only when the item registry fires, not at class load. The first four
     * items receive a fresh Item.Properties, while the last six use a no-argument constructor
     * reference, so those classes build their own properties.
     */
    public static final DeferredHolder<Item, EaSwordItem> EA_SWORD = ITEMS.register(
            "ea_sword", () -> new EaSwordItem(new Item.Properties()));
    public static final DeferredHolder<Item, EaKeyItem> EA_KEY = ITEMS.register(
            "ea_key", () -> new EaKeyItem(new Item.Properties()));
    public static final DeferredHolder<Item, ExcaliburItem> EXCALIBUR = ITEMS.register(
            "excalibur", () -> new ExcaliburItem(new Item.Properties()));
    public static final DeferredHolder<Item, ArthurianRecordsItem> ARTHUR_RECORDS = ITEMS.register(
            "records_of_king_arthur", () -> new ArthurianRecordsItem(new Item.Properties()));
    public static final DeferredHolder<Item, RhongomyniadItem> RHONGOMYNIAD = ITEMS.register(
            "rhongomyniad", RhongomyniadItem::new);
    public static final DeferredHolder<Item, LionKingRhongomyniadItem> LION_KING_RHONGOMYNIAD = ITEMS.register(
            "lion_king_rhongomyniad", LionKingRhongomyniadItem::new);
    public static final DeferredHolder<Item, IshtarVenusItem> ISHTAR_MAANNA = ITEMS.register(
            "ishtar_maanna", IshtarVenusItem::new);
    public static final DeferredHolder<Item, RinPendantItem> RIN_PENDANT = ITEMS.register(
            "rin_pendant", RinPendantItem::new);
    public static final DeferredHolder<Item, KanshouBakuyaItem> KANSHOU_BAKOUYA = ITEMS.register(
            "kanshou_bakuya", KanshouBakuyaItem::new);
    public static final DeferredHolder<Item, EmiyaBlackBowItem> EMIYA_BLACK_BOW = ITEMS.register(
            "emiya_black_bow", EmiyaBlackBowItem::new);
    /**
     * The icon and display-items lambdas call get() on item holders only when the tab is built or
     * shown, which is after items are registered; evaluating them at field initialization would
     * fail.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FATE_TAB = CREATIVE_MODE_TABS.register(
            "fate_phantasms",
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(EA_SWORD.get()))
                    .title(Component.translatable("itemGroup." + MOD_ID))
                    .displayItems((params, output) -> {
                        // Items are listed in the tab in exactly this order, and a newly
                        // registered item shows up only if it is added here.
                        output.accept(EA_SWORD.get());
                        output.accept(EA_KEY.get());
                        output.accept(EXCALIBUR.get());
                        output.accept(ARTHUR_RECORDS.get());
                        output.accept(RHONGOMYNIAD.get());
                        output.accept(LION_KING_RHONGOMYNIAD.get());
                        output.accept(ISHTAR_MAANNA.get());
                        output.accept(RIN_PENDANT.get());
                        output.accept(KANSHOU_BAKOUYA.get());
                        output.accept(EMIYA_BLACK_BOW.get());
                    })
                    .build());
    /**
     * All four entity types are noSave, so they are never written with chunks. They send updates
     * every tick (interval 1) and are fire immune. sized takes width then height in blocks, and
     * clientTrackingRange is in chunks, so 192 here is far wider than the gate projectile's 16.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EaSummoningEntity>> EA_SUMMONING = ENTITIES.register(
            "ea_summoning", () -> EntityType.Builder.<EaSummoningEntity>of(EaSummoningEntity::new, MobCategory.MISC)
                    .sized(2.2f, 4.4f)
                    .noSave()
                    .clientTrackingRange(192)
                    .updateInterval(1)
                    .fireImmune()
                    .build(MOD_ID + ":ea_summoning"));
    /**
     * This has the smallest tracking range of the four types, so clients receive this projectile
     * only at much shorter distances.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GateOfBabylonProjectile>> GATE_PROJECTILE = ENTITIES.register(
            "gate_projectile", () -> EntityType.Builder.<GateOfBabylonProjectile>of(GateOfBabylonProjectile::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .noSave()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .fireImmune()
                    .build(MOD_ID + ":gate_projectile"));
    public static final DeferredHolder<EntityType<?>, EntityType<EnkiduChainEntity>> ENKIDU_CHAIN = ENTITIES.register(
            "enkidu_chain", () -> EntityType.Builder.<EnkiduChainEntity>of(EnkiduChainEntity::new, MobCategory.MISC)
                    .sized(0.55f, 0.55f)
                    .noSave()
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .fireImmune()
                    .build(MOD_ID + ":enkidu_chain"));
    public static final DeferredHolder<EntityType<?>, EntityType<EmiyaProjectileEntity>> EMIYA_PROJECTILE = ENTITIES.register(
            "emiya_projectile", () -> EntityType.Builder.<EmiyaProjectileEntity>of(EmiyaProjectileEntity::new, MobCategory.MISC)
                    .sized(0.65f, 0.65f)
                    .noSave()
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .fireImmune()
                    .build(MOD_ID + ":emiya_projectile"));

    /**
     * Registers must be attached to the mod bus here, before registry events fire, or their
     * holders never resolve. The payload listener hooks network registration. The common-setup
     * listener uses enqueueWork, so NoblePhantasmDestruction.init runs on the main thread after
     * parallel setup.
     */
    public GeneratedMod(IEventBus bus, ModContainer modContainer) {
        ModDataComponents.DATA_COMPONENTS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        CREATIVE_MODE_TABS.register(bus);
        SoundRegistry.SOUNDS.register(bus);
        EaParticleTypes.PARTICLES.register(bus);
        bus.addListener(ModNetwork::onRegisterPayloads);
        bus.addListener((net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent event) -> event.enqueueWork(
                NoblePhantasmDestruction::init));
        // Binds ModConfig.SPEC as the COMMON config so its values are loaded for this mod.
        modContainer.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
        // Passing this instance subscribes the non-static handlers below. Registering
        // DamagePenetration as a class subscribes only its static handlers, while the
        // RhongomyniadServerHandler instance gets its instance handlers subscribed.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(DamagePenetration.class);
        NeoForge.EVENT_BUS.register(new RhongomyniadServerHandler());
    }

    /**
     * Runs after each player's tick. Client-side ticks return early so flight and passives are
     * driven only by the server, and the ServerPlayer pattern supplies the type both callees take.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            EaFlight.tick(serverPlayer);
            EmiyaCombatHandler.tickPlayerPassives(serverPlayer);
        }
    }

    /**
     * After each server tick, the four ability ticks run once per loaded level, then each manager
     * ticks once with the whole server. With three levels loaded, EaAbility.tick runs three times
     * per server tick while RhongomyniadManager.tickServer runs once.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        event.getServer().getAllLevels().forEach(level -> {
            EaAbility.tick(level);
            GateOfBabylonAbility.tick(level);
            EnkiduAbility.tick(level);
            ExcaliburAbility.tick(level);
        });
        RhongomyniadManager.tickServer(event.getServer());
        LionKingRhongomyniadManager.tickServer(event.getServer());
        IshtarVenusManager.tickServer(event.getServer());
        EaCinematicManager.tickServer(event.getServer());
        ExcaliburCinematicManager.tickServer(event.getServer());
        RemoteVictoryCinematicManager.tickServer(event.getServer());
        EmiyaCombatHandler.tickServer(event.getServer());
        RhoAiasManager.tickServer(event.getServer());
        CaladbolgManager.tickServer(event.getServer());
        UbwManager.tickServer(event.getServer());
        BabylonDominionManager.tickServer(event.getServer());
    }

    /**
     * Restores flight state on join and sends both skill states, so the client starts in step with
     * the server.
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            EaFlight.onLogin(serverPlayer);
            ModNetwork.sendSkillState(serverPlayer);
            ModNetwork.sendEmiyaSkillState(serverPlayer);
        }
    }

    /**
     * Clone fires when the server replaces a player entity, such as on respawn, and the two states
     * are copied from the old entity to the new one. The event's death flag is not checked, so the
     * copy happens for every clone.
     */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        RemoteVictoryState.copyOnClone(event.getOriginal(), event.getEntity());
        EmiyaState.copyOnClone(event.getOriginal(), event.getEntity());
    }

    /**
     * LivingDeathEvent fires for any living entity; only players are passed to
     * RemoteVictoryCaster.
     */
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {
            RemoteVictoryCaster.onDeath(player);
        }
    }

    /**
     * Releases each subsystem's per-player state when a player leaves, either keyed by UUID or
     * passed the player. ExcaliburAbility is aborted in the player's level before its entry is
     * forgotten.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            GateOfBabylonAbility.forget(serverPlayer.getUUID());
            EaFlight.onLogout(serverPlayer);
            ExcaliburAbility.abort(serverPlayer.serverLevel(), serverPlayer);
            ExcaliburAbility.forget(serverPlayer.getUUID());
            RemoteVictoryCaster.forget(serverPlayer.getUUID());
            RhongomyniadManager.cleanupPlayer(serverPlayer);
            LionKingRhongomyniadManager.cleanupPlayer(serverPlayer);
            IshtarVenusManager.cleanupPlayer(serverPlayer);
            EaCinematicManager.cleanupPlayer(serverPlayer);
            ExcaliburCinematicManager.cleanupPlayer(serverPlayer);
            RemoteVictoryCinematicManager.cleanupPlayer(serverPlayer);
            EmiyaCombatHandler.forget(serverPlayer.getUUID());
            RhoAiasManager.cleanupPlayer(serverPlayer);
            CaladbolgManager.cleanupPlayer(serverPlayer);
            UbwManager.cleanupPlayer(serverPlayer);
            BabylonDominionManager.cleanupPlayer(serverPlayer);
            MeleeSlashHandler.forget(serverPlayer.getUUID());
        }
    }
}
