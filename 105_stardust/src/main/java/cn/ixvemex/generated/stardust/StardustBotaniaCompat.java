/*
 * Registers a Botania special flower as a block, its item and its block entity type into the mod's
 * shared deferred registers, and hands them out to client setup and the creative tab. The three
 * holders stay null until register() runs, and every accessor here checks for that, so callers get
 * a no-op, null or fallback stack when the compat was never registered.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

import vazkii.botania.common.item.block.SpecialFlowerBlockItem;
import vazkii.botania.forge.block.ForgeSpecialFlowerBlock;

public final class StardustBotaniaCompat {
    /**
     * Kept static so the item and block-entity factories, and the accessors below, can reach the
     * block after registration.
     */
    private static RegistryObject<Block> starChrysanthemumBlock;
    private static RegistryObject<Item> starChrysanthemumItem;
    private static RegistryObject<BlockEntityType<StarChrysanthemumBlockEntity>> starChrysanthemumType;

    private StardustBotaniaCompat() {
    }

    /**
     * All three entries use the id "star_chrysanthemum" in different registries; the item and
     * block-entity factories call starChrysanthemumBlock.get(), so they rely on blocks being
     * filled before items and block entities.
     */
    public static void register() {
        starChrysanthemumBlock = StardustBlocks.BLOCKS.register("star_chrysanthemum", () -> new ForgeSpecialFlowerBlock(
                MobEffects.f_19611_,
                10,
                BlockBehaviour.Properties.m_60926_(Blocks.f_50112_),
                StardustBotaniaCompat::chrysanthemumType));
        starChrysanthemumItem = StardustItems.ITEMS.register("star_chrysanthemum", () -> new StarChrysanthemumItem(
                starChrysanthemumBlock.get(),
                new Item.Properties()));
        starChrysanthemumType = StardustBlockEntities.BLOCK_ENTITIES.register("star_chrysanthemum", () -> BlockEntityType.Builder
                .m_155273_(StarChrysanthemumBlockEntity::new, starChrysanthemumBlock.get())
                .m_58966_(null));
    }

    /**
     * Does nothing when register() never ran, so client setup can call it unconditionally.
     */
    public static void initClientRenderLayers() {
        if (starChrysanthemumBlock != null) {
            ItemBlockRenderTypes.setRenderLayer(starChrysanthemumBlock.get(), RenderType.m_110463_());
        }
    }

    /**
     * Returns null when the compat was not registered.
     */
    static BlockEntityType<StarChrysanthemumBlockEntity> chrysanthemumType() {
        return starChrysanthemumType == null ? null : starChrysanthemumType.get();
    }

    /**
     * Falls back to ItemStack.f_41583_ instead of building a stack from an unset holder.
     */
    public static ItemStack flowerStack() {
        return starChrysanthemumItem == null ? ItemStack.f_41583_ : new ItemStack(starChrysanthemumItem.get());
    }

    /**
     * Adds nothing over SpecialFlowerBlockItem; private, so it is only built by register().
     */
    private static final class StarChrysanthemumItem extends SpecialFlowerBlockItem {
        StarChrysanthemumItem(Block block, Item.Properties properties) {
            super(block, properties);
        }
    }
}
