/*
 * Declares the mod's deferred registries for two blocks, the items and the train entity type, then
 * attaches them and the event handlers to the buses when the loader constructs the mod. The static
 * fields only store suppliers; each supplier runs later, when its registry is filled. That
 * deferral is why a lambda may call get() on another holder, as the trolley block item does. The
 * constructor attaches the three registers, adds two mod-bus listeners for creative tab contents
 * and network payloads, and registers four event classes on the game bus.
 */
package cn.ixvemex.generated.mode539c988;

import cn.ixvemex.generated.mode539c988.dilemma.DilemmaEvents;
import cn.ixvemex.generated.mode539c988.dimension.BossVisibilityEvents;
import cn.ixvemex.generated.mode539c988.dimension.PortalEvents;
import cn.ixvemex.generated.mode539c988.dimension.TerminalEvents;
import cn.ixvemex.generated.mode539c988.dimension.TrolleyPortalBlock;
import cn.ixvemex.generated.mode539c988.dimension.WhiteTicketItem;
import cn.ixvemex.generated.mode539c988.entity.TrainEntity;
import cn.ixvemex.generated.mode539c988.item.BioethicistSpawnItem;
import cn.ixvemex.generated.mode539c988.item.SupremePlungerItem;
import cn.ixvemex.generated.mode539c988.item.TrainSummonerItem;
import cn.ixvemex.generated.mode539c988.network.TrainInputPayload;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Namespace for every registry entry, the entity build id and the resource locations used
     * elsewhere, so changing it renames every registered id.
     */
    public static final String MOD_ID = "mod_e539c988";

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(MOD_ID);
    /**
     * Plain metal block with hardness 3 and blast resistance 6.
     */
    public static final DeferredBlock<Block> TROLLEY_BLOCK =
            BLOCKS.register("trolley_block", () ->
                    new Block(BlockBehaviour.Properties.of()
                            .strength(3.0f, 6.0f)
                            .sound(SoundType.METAL)));
    /**
     * No collision lets entities walk into the portal, and no occlusion keeps neighbouring faces
     * drawn. A strength of -1 makes it unbreakable. The light level is 11 for every state.
     */
    public static final DeferredBlock<TrolleyPortalBlock> TROLLEY_PORTAL =
            BLOCKS.register("trolley_portal", () ->
                    new TrolleyPortalBlock(BlockBehaviour.Properties.of()
                            .noCollission()
                            .noOcclusion()
                            .strength(-1.0f)
                            .lightLevel(state -> 11)));

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MOD_ID);
    /**
     * The block is only fetched inside the supplier, which runs after blocks are registered, so
     * TROLLEY_BLOCK is resolved by then.
     */
    public static final DeferredItem<BlockItem> TROLLEY_BLOCK_ITEM =
            ITEMS.register("trolley_block", () ->
                    new BlockItem(TROLLEY_BLOCK.get(), new Item.Properties()));

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);
    /**
     * Hitbox is 3 wide and 2.35 tall, with riders attached 1.25 up. Clients track the train within
     * 12 chunks, receive updates every 2 ticks and also receive its velocity. The build id string
     * matches the registered name "train".
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrainEntity>> TRAIN =
            ENTITY_TYPES.register("train", () ->
                    EntityType.Builder.of(TrainEntity::new, MobCategory.MISC)
                            .sized(3.0f, 2.35f)
                            .passengerAttachments(1.25f)
                            .clientTrackingRange(12)
                            .updateInterval(2)
                            .setShouldReceiveVelocityUpdates(true)
                            .build(MOD_ID + ":train"));

    /**
     * The four summoner items share one class and differ only in train mode and the boolean flag.
     * Only the steering wheel passes true.
     */
    public static final DeferredItem<Item> TROLLEY_LEVER =
            ITEMS.register("trolley_lever", () ->
                    new TrainSummonerItem(TrainEntity.Mode.AUTOMATIC,
                            false, new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> TROLLEY_STEERING_WHEEL =
            ITEMS.register("trolley_steering_wheel", () ->
                    new TrainSummonerItem(TrainEntity.Mode.DRIVABLE,
                            true, new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> FLING_LEVER =
            ITEMS.register("fling_lever", () ->
                    new TrainSummonerItem(TrainEntity.Mode.FLING,
                            false, new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> WILD_LEVER =
            ITEMS.register("wild_lever", () ->
                    new TrainSummonerItem(TrainEntity.Mode.WILD,
                            false, new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> SUPREME_PLUNGER =
            ITEMS.register("supreme_plunger", () ->
                    new SupremePlungerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> WHITE_TICKET =
            ITEMS.register("white_ticket", () ->
                    new WhiteTicketItem(new Item.Properties().stacksTo(1)));
    /**
     * Stacks to 16, unlike every other item here, which stacks to 1.
     */
    public static final DeferredItem<Item> BIOETHICIST_SPAWN_EGG =
            ITEMS.register("bioethicist_spawn_egg", () ->
                    new BioethicistSpawnItem(new Item.Properties().stacksTo(16)));

    /**
     * The registers must be attached to the mod bus here, before registry events fire. Without
     * this, the holders above never resolve, and get() on them fails.
     */
    public GeneratedMod(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        modBus.addListener(this::addCreativeItems);
        modBus.addListener(this::registerPayloads);
        // Passing a Class registers that class's static @SubscribeEvent methods on the game bus.
        NeoForge.EVENT_BUS.register(DilemmaEvents.class);
        NeoForge.EVENT_BUS.register(TerminalEvents.class);
        NeoForge.EVENT_BUS.register(BossVisibilityEvents.class);
        NeoForge.EVENT_BUS.register(PortalEvents.class);
    }

    /** 注册客户端发往服务端的列车操控 Payload。 */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Registers version "2" of the channel, in the client-to-server direction only. Incoming
        // TrainInputPayload packets are decoded with its codec and handed to its handle method.
        event.registrar("2").playToServer(TrainInputPayload.TYPE,
                TrainInputPayload.STREAM_CODEC, TrainInputPayload::handle);
    }

    /**
     * The event fires once per tab, so the key checks pick the target tab. The order of the accept
     * calls is the order in which the items appear.
     */
    private void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(TROLLEY_LEVER.get());
            event.accept(TROLLEY_STEERING_WHEEL.get());
            event.accept(WILD_LEVER.get());
            event.accept(FLING_LEVER.get());
            event.accept(WHITE_TICKET.get());
            event.accept(SUPREME_PLUNGER.get());
            event.accept(TROLLEY_BLOCK_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(BIOETHICIST_SPAWN_EGG.get());
        }
    }
}
