/*
 * NeoForge mod entry point that declares deferred registers for blocks, items, block entity types,
 * structure piece types and a creative tab. The constructor attaches them to the mod event bus and
 * subscribes three handler classes to the global NeoForge bus. Each block goes through block(),
 * which also registers a same-named BlockItem. Suppliers resolve other holders lazily with get(),
 * so stairs use limestone, the block entity uses the seal and items use their blocks, and each
 * must be registered before the supplier that reads it.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The annotation value must match MOD_ID, which the registers use as their namespace.
 */
@Mod("twilight_forest_reviving_ancient_buildings")
public final class GeneratedMod {
    public static final String MOD_ID = "twilight_forest_reviving_ancient_buildings";
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<StructurePieceType> PIECES =
        DeferredRegister.create(Registries.STRUCTURE_PIECE, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * Static fields initialise in declaration order, so BLOCKS and ITEMS must stay above these
     * holders; block() uses both.
     */
    public static final DeferredHolder<Block, Block> LIMESTONE =
        block("weathered_limestone", () -> new Block(stone()));
    public static final DeferredHolder<Block, Block> SCALESTONE =
        block("serpent_scalestone", () -> new Block(stone()));
    public static final DeferredHolder<Block, Block> MOSSY_STONE =
        block("mossy_ancient_stone", () -> new AmbientStone(stone(), false));
    public static final DeferredHolder<Block, Block> GLOW_STONE =
        block("glimmer_scalestone", () -> new Block(stone().lightLevel(s -> 7)));
    public static final DeferredHolder<Block, Block> SHED_STONE =
        block("shed_pattern_stone", () -> new AmbientStone(stone(), true));
    public static final DeferredHolder<Block, Block> MURAL =
        block("lich_mural", () -> new MuralBlock(stone()));
    /**
     * LIMESTONE.get() runs inside the supplier at registration time, after limestone, which is
     * declared earlier in the same register.
     */
    public static final DeferredHolder<Block, Block> STAIRS =
        block("limestone_stairs", () -> new StairBlock(LIMESTONE.get().defaultBlockState(), stone()));
    public static final DeferredHolder<Block, Block> SLAB =
        block("limestone_slab", () -> new SlabBlock(stone()));
    /**
     * Strength -1 makes the block unbreakable, the huge resistance resists explosions,
     * PushReaction.BLOCK stops pistons and noLootTable means it drops nothing.
     */
    public static final DeferredHolder<Block, Block> SEAL =
        block("sealed_niche", () -> new NicheBlock(BlockBehaviour.Properties.ofLegacyCopy(Blocks.BEDROCK)
            .strength(-1.0F, 3_600_000.0F).lightLevel(s -> 3).pushReaction(PushReaction.BLOCK).noLootTable()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NicheBlockEntity>> NICHE_ENTITY =
        BLOCK_ENTITIES.register("sealed_niche", () -> BlockEntityType.Builder.of(
            NicheBlockEntity::new, SEAL.get()).build(null));

    /**
     * The constructor reference serves as the piece type's loader, rebuilding pieces of this type
     * from saved structure data.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> COURT_PIECE =
        PIECES.register("serpents_court", () -> CourtPiece::new);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> LANDMARK_PIECE =
        PIECES.register("renewed_landmark", () -> RenewedLandmarkPiece::new);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> GRAND_PIECE =
        PIECES.register("grand_landmark", () -> GrandLandmarkPiece::new);

    /**
     * The tab lists every entry in BLOCKS, which works because block() gives each of them an item.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> COURT_TAB =
        TABS.register("serpents_court", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.twilight_forest_reviving_ancient_buildings"))
            .icon(() -> GLOW_STONE.get().asItem().getDefaultInstance())
            .displayItems((parameters, output) ->
            BLOCKS.getEntries().forEach(block -> output.accept(block.get())))
            .build());

    public GeneratedMod(IEventBus bus) {
        LegacyMappings.register(bus);
        // A deferred register adds its entries only after it is attached to the mod bus here.
        BLOCKS.register(bus); ITEMS.register(bus); BLOCK_ENTITIES.register(bus); PIECES.register(bus); TABS.register(bus);
        // Registering a class subscribes its static event handler methods.
        NeoForge.EVENT_BUS.register(CourtEvents.class);
        NeoForge.EVENT_BUS.register(LandmarkSigns.class);
        NeoForge.EVENT_BUS.register(GrandEntities.class);
    }

    private static BlockBehaviour.Properties stone() {
        // Copies stone brick behaviour, with hardness 1.8 and blast resistance 6.
        return BlockBehaviour.Properties.ofLegacyCopy(Blocks.STONE_BRICKS).strength(1.8F, 6.0F);
    }

    private static DeferredHolder<Block, Block> block(String name, Supplier<Block> supplier) {
        var holder = BLOCKS.register(name, supplier);
        // The item supplier reads the block holder only when items are registered, after blocks.
        ITEMS.register(name, () -> new BlockItem(holder.get(), new Item.Properties()));
        return holder;
    }

    /**
     * id("court") gives twilight_forest_reviving_ancient_buildings:court.
     */
    public static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(MOD_ID, path); }
}
