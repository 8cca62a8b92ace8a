/*
 * Declares the mod's block and item deferred registers and their entries. Each entry is built
 * lazily by its supplier when its registry event fires, not when this class loads.
 */
package cn.ixvemex.generated.minecraft1201mi9afa;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRegistry {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, GeneratedMod.MOD_ID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, GeneratedMod.MOD_ID);

    public static final RegistryObject<FertileFarmlandBlock> FERTILE_FARMLAND =
            BLOCKS.register("fertile_farmland", () -> new FertileFarmlandBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50093_)));
    public static final RegistryObject<Block> ORGANIC_FERTILIZER_BLOCK =
            BLOCKS.register("organic_fertilizer", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50493_)));

    public static final RegistryObject<Item> WOOD_ASH =
            ITEMS.register("wood_ash", () -> new Item(new Item.Properties()));
    public static final RegistryObject<OrganicFertilizerItem> ORGANIC_FERTILIZER =
            ITEMS.register("organic_fertilizer", () -> new OrganicFertilizerItem(
                    ORGANIC_FERTILIZER_BLOCK.get(), new Item.Properties()));

    private ModRegistry() {}
}
