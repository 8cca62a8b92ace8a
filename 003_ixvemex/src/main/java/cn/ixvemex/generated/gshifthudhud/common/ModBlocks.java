/*
 * Registers the mod's blocks, their block items and the seat block entity type. Both seats use
 * LinearSeatBlock and share one block entity type. Item and block entity suppliers call .get() on
 * the block holders, so they resolve only after the blocks are registered.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("g_shift_hud_hud");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "g_shift_hud_hud");

    /**
     * Hardness 4 and blast resistance 12, with metal sounds; noOcclusion stops the block from
     * hiding neighbouring faces when they are rendered.
     */
    public static final DeferredBlock<LinearSeatBlock> LINEAR_SEAT =
            BLOCKS.registerBlock("linear_seat", LinearSeatBlock::new, BlockBehaviour.Properties.of()
                    .strength(4.0F, 12.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion());
    /**
     * Seat items stack to 1, while the flight system stacks to 16.
     */
    public static final DeferredItem<BlockItem> LINEAR_SEAT_ITEM =
            ModItems.ITEMS.register("linear_seat", () -> new BlockItem(LINEAR_SEAT.get(), new Item.Properties().stacksTo(1)));

    /**
     * Same properties as LINEAR_SEAT, registered under a separate id.
     */
    public static final DeferredBlock<LinearSeatBlock> UNICORN_LINEAR_SEAT =
            BLOCKS.registerBlock("unicorn_linear_seat", LinearSeatBlock::new, BlockBehaviour.Properties.of()
                    .strength(4.0F, 12.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion());
    public static final DeferredItem<BlockItem> UNICORN_LINEAR_SEAT_ITEM =
            ModItems.ITEMS.register("unicorn_linear_seat", () -> new BlockItem(UNICORN_LINEAR_SEAT.get(), new Item.Properties().stacksTo(1)));

    /**
     * A plain Block with hardness 8 and blast resistance 1200 that emits light level 8 in every
     * state.
     */
    public static final DeferredBlock<Block> MINOVSKY_FLIGHT_SYSTEM =
            BLOCKS.registerSimpleBlock("minovsky_flight_system",
                    BlockBehaviour.Properties.of()
                            .strength(8.0F, 1200.0F)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(state -> 8));
    public static final DeferredItem<BlockItem> MINOVSKY_FLIGHT_SYSTEM_ITEM =
            ModItems.ITEMS.register("minovsky_flight_system",
                    () -> new BlockItem(MINOVSKY_FLIGHT_SYSTEM.get(), new Item.Properties().stacksTo(16)));

    /**
     * One block entity type is valid on both seat blocks; build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LinearSeatBlockEntity>> LINEAR_SEAT_ENTITY =
            BLOCK_ENTITIES.register("linear_seat", () -> BlockEntityType.Builder.of(
                    LinearSeatBlockEntity::new, LINEAR_SEAT.get(), UNICORN_LINEAR_SEAT.get()).build(null));

    private ModBlocks() {
    }
}
