/*
 * Registers three blocks under the villager_vehicle namespace and defines two of their classes: a
 * compressor that carries a block entity and a table that opens a trading screen on use. Blocks
 * are created only when the register runs its suppliers, so a holder's value can be read only
 * after registration.
 */
package cn.ixvemex.generated.wasd323232.block;

import com.mojang.serialization.MapCodec;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's three blocks; registered before ModBlockEntities, whose types name them. */
public final class ModBlocks {
    /**
     * Each name below becomes villager_vehicle:<name>.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "villager_vehicle");

    /**
     * noOcclusion lets neighbouring faces render through this block.
     */
    public static final DeferredHolder<Block, Block> VILLAGER_MATERIAL = BLOCKS.register("villager_material",
            () -> new VillagerMaterialBlock(BlockBehaviour.Properties.of().strength(1.0F).sound(SoundType.WOOL).noOcclusion()));

    public static final DeferredHolder<Block, Block> VILLAGER_COMPRESSOR = BLOCKS.register("villager_compressor",
            () -> new VillagerCompressorBlock(BlockBehaviour.Properties.of().strength(2.0F)));

    public static final DeferredHolder<Block, Block> ASSEMBLY_TABLE = BLOCKS.register("assembly_table",
            () -> new AssemblyTableBlock(BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD)));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModBlocks() {
    }

    /** Holds a VillagerCompressorBlockEntity, which keeps the stored villager and wheat progress. */
    static final class VillagerCompressorBlock extends BaseEntityBlock {
        VillagerCompressorBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends BaseEntityBlock> codec() {
            // The codec rebuilds the block from its properties alone, as the block has no other
            // state.
            return simpleCodec(VillagerCompressorBlock::new);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            // BaseEntityBlock renders nothing by default, so MODEL is needed for the block's model
            // to show.
            return RenderShape.MODEL;
        }

        @Nullable
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new VillagerCompressorBlockEntity(pos, state);
        }
    }

    /** Opens the assembly trades (AssemblyMerchant, one per AssemblyRecipes entry). */
    static final class AssemblyTableBlock extends Block {
        AssemblyTableBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // The client only reports success; the screen is opened from the server side.
            if (level.isClientSide) return InteractionResult.SUCCESS;
            // A new merchant is made for each use, bound to the clicking player.
            AssemblyMerchant merchant = new AssemblyMerchant();
            merchant.setTradingPlayer(player);
            // The final argument is the merchant level the trading screen shows.
            merchant.openTradingScreen(player, Component.translatable("block.villager_vehicle.assembly_table"), 1);
            return InteractionResult.CONSUME;
        }
    }
}
