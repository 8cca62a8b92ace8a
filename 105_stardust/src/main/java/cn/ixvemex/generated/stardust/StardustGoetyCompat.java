/*
 * Registers a lantern block with fixed light 7, its block entity type and its block item into the
 * mod's shared registers, but only when register() is called. Until then all three fields are
 * null; loaded() reports whether block and item were set, and dustLanternStack relies on that.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

/**
 * Goety compatibility: the dust lantern block, its block entity and item.
 */
public final class StardustGoetyCompat
{
    public static final String GOETY_ID = "goety";

    public static RegistryObject<DustLanternBlock> DUST_LANTERN;
    public static RegistryObject<BlockEntityType<DustLanternBlockEntity>> DUST_LANTERN_BE;
    public static RegistryObject<Item> DUST_LANTERN_ITEM;

    private StardustGoetyCompat() {}

    public static void register()
    {
        DUST_LANTERN = StardustBlocks.BLOCKS.register(
                "dust_lantern",
                () -> new DustLanternBlock(
                        BlockBehaviour.Properties.m_60926_(Blocks.f_50682_).m_60953_(state -> 7)));

        // The builder calls DUST_LANTERN.get() inside the supplier, so the block must already be
        // built when this type is created.
        DUST_LANTERN_BE = StardustBlockEntities.BLOCK_ENTITIES.register(
                "dust_lantern",
                () -> BlockEntityType.Builder.m_155273_(
                        DustLanternBlockEntity::new, DUST_LANTERN.get()).m_58966_(null));

        DUST_LANTERN_ITEM = StardustItems.ITEMS.register(
                "dust_lantern",
                () -> new DustLanternBlockItem(new Item.Properties()));
    }

    public static boolean loaded()
    {
        return DUST_LANTERN != null && DUST_LANTERN_ITEM != null;
    }

    public static ItemStack dustLanternStack()
    {
        // Call only once loaded() is true, since the item field is null before register().
        return new ItemStack(DUST_LANTERN_ITEM.get());
    }
}
