/*
 * Registers the mod's content and enforces bans held in BannedEntitiesData for the Omega device.
 * Static deferred registers collect the sound, the two blocks, their block items, the core item,
 * the orb entity type and two block entity types. The constructor attaches every register and the
 * creative tab listener to the mod bus, and puts a ServerEvents instance on the game bus. On the
 * server, ServerEvents removes banned entities as they join a level and disconnects banned players
 * when they log in or respawn.
 */
package cn.ixvemex.generated.generatedmod;

import cn.ixvemex.generated.generatedmod.block.LoadingTableBlock;
import cn.ixvemex.generated.generatedmod.block.OmegaDeviceBlock;
import cn.ixvemex.generated.generatedmod.blockentity.LoadingTableBlockEntity;
import cn.ixvemex.generated.generatedmod.blockentity.OmegaDeviceBlockEntity;
import cn.ixvemex.generated.generatedmod.entity.OmegaOrbEntity;
import cn.ixvemex.generated.generatedmod.item.OmegaCoreItem;
import cn.ixvemex.generated.generatedmod.world.BannedEntitiesData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@SuppressWarnings({"deprecation", "removal"})
public final class OmegaModule {
    // Namespace shared by every register below and by the sound's resource location.
    public static final String MOD_ID = "generated_mod";

    // Each deferred register holds suppliers only; nothing exists in the game registries until the
    // constructor attaches the register to the mod bus.
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, MOD_ID);

    // The sound event's id is generated_mod:entity_erased, and its range grows with volume.
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_ERASED_SOUND = SOUND_EVENTS.register(
            "entity_erased",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "entity_erased"))
    );

    public static final DeferredHolder<Block, LoadingTableBlock> LOADING_TABLE = BLOCKS.register(
            "loading_table",
            () -> new LoadingTableBlock(BlockBehaviour.Properties.of().strength(3.5F).lightLevel(state -> 5))
    );
    public static final DeferredHolder<Block, OmegaDeviceBlock> OMEGA_DEVICE = BLOCKS.register(
            "omega_device",
            () -> new OmegaDeviceBlock(BlockBehaviour.Properties.of().strength(5.0F).requiresCorrectToolForDrops().lightLevel(state -> 8))
    );

    // The block items call LOADING_TABLE.get() and OMEGA_DEVICE.get() inside their suppliers, so
    // they resolve only at registration time, after the blocks registry has been filled.
    public static final DeferredHolder<Item, BlockItem> LOADING_TABLE_ITEM = ITEMS.register(
            "loading_table", () -> new BlockItem(LOADING_TABLE.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> OMEGA_DEVICE_ITEM = ITEMS.register(
            "omega_device", () -> new BlockItem(OMEGA_DEVICE.get(), new Item.Properties()));
    public static final DeferredHolder<Item, OmegaCoreItem> OMEGA_CORE = ITEMS.register(
            "omega_core", () -> new OmegaCoreItem(new Item.Properties().stacksTo(1)));

    // A 0.8 by 0.8 box, excluded from the summon command, tracked within 32 chunks and sent a
    // position update every tick.
    public static final DeferredHolder<EntityType<?>, EntityType<OmegaOrbEntity>> OMEGA_ORB = ENTITY_TYPES.register(
            "omega_orb",
            () -> EntityType.Builder.<OmegaOrbEntity>of(OmegaOrbEntity::new, MobCategory.MISC)
                    .sized(0.8F, 0.8F)
                    .noSummon()
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .build("omega_orb")
    );

    // Each block entity type is valid only on its one block, so placing the block creates the
    // matching block entity.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LoadingTableBlockEntity>> LOADING_TABLE_BE =
            BLOCK_ENTITY_TYPES.register("loading_table", () ->
                    BlockEntityType.Builder.of(LoadingTableBlockEntity::new, LOADING_TABLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OmegaDeviceBlockEntity>> OMEGA_DEVICE_BE =
            BLOCK_ENTITY_TYPES.register("omega_device", () ->
                    BlockEntityType.Builder.of(OmegaDeviceBlockEntity::new, OMEGA_DEVICE.get()).build(null));

    // The content registers and the creative tab event live on the mod bus. ServerEvents goes on
    // NeoForge.EVENT_BUS because the join, login, respawn and clone events fire there; an instance
    // is registered, so its handlers are instance methods.
    public OmegaModule(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        SOUND_EVENTS.register(modBus);
        modBus.addListener(OmegaModule::addCreativeTabContents);
        NeoForge.EVENT_BUS.register(new ServerEvents());
    }

    // Adds the two block items to the building blocks tab and the core to the ingredients tab; any
    // other tab gets nothing.
    private static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(LOADING_TABLE_ITEM);
            event.accept(OMEGA_DEVICE_ITEM);
        } else if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(OMEGA_CORE);
        }
    }

    // Keeps banned entities out: cancels their joins, and disconnects banned players at login,
    // respawn and clone.
    public static final class ServerEvents {
        @SubscribeEvent
        public void onEntityJoin(EntityJoinLevelEvent event) {
            // Only the server enforces bans, so client-side joins pass through untouched.
            if (event.getLevel().isClientSide()) {
                return;
            }

            if (BannedEntitiesData.get(event.getLevel()).isBanned(event.getEntity())) {
                // Cancelling keeps the entity from being added, and discard also marks it removed
                // in case other code still holds it.
                event.setCanceled(true);
                event.getEntity().discard();
            }
        }

        @SubscribeEvent
        public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) {
                return;
            }

            if (BannedEntitiesData.get(player.serverLevel()).isBanned(player)) {
                // A banned player who respawns is cut off with a fixed literal message rather than
                // being left alive in the world.
                player.connection.disconnect(Component.literal("该玩家已被欧米茄装置抹除，无法重生。"));
            }
        }

        @SubscribeEvent
        public void onPlayerClone(PlayerEvent.Clone event) {
            // Both the old and the new player must be server players. The ban is checked on the
            // original, and the replacement is disconnected because its connection is the one now
            // in use.
            if (!(event.getOriginal() instanceof ServerPlayer original)) {
                return;
            }
            if (!(event.getEntity() instanceof ServerPlayer replacement)) {
                return;
            }

            if (BannedEntitiesData.get(original.serverLevel()).isBanned(original)) {
                replacement.connection.disconnect(Component.literal("该玩家已被欧米茄装置抹除，无法重生。"));
            }
        }

        @SubscribeEvent
        public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) {
                return;
            }

            // Runs on every login, so a banned player is thrown out again each time they
            // reconnect.
            if (BannedEntitiesData.get(player.serverLevel()).isBanned(player)) {
                player.connection.disconnect(Component.literal("该玩家已被欧米茄装置抹除，无法再次进入世界。"));
            }
        }
    }
}
