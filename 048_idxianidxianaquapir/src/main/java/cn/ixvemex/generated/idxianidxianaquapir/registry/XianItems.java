/*
 * Registers four items under "immortal_spells": a crystal, a spell book, a plain ingot and the
 * BlockItem form of the XianBlocks ore, all of which XianTabs lists in its creative tab.
 */
package cn.ixvemex.generated.idxianidxianaquapir.registry;

import cn.ixvemex.generated.idxianidxianaquapir.item.XianCrystalItem;
import cn.ixvemex.generated.idxianidxianaquapir.item.XianSpellBookItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class XianItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "immortal_spells");

    public static final RegistryObject<Item> XIAN_CRYSTAL =
            ITEMS.register("xian_crystal", () -> new XianCrystalItem(new Item.Properties()));

    public static final RegistryObject<Item> XIAN_SPELL_BOOK =
            ITEMS.register("xian_spell_book", XianSpellBookItem::new);

    public static final RegistryObject<Item> XIAN_INGOT =
            ITEMS.register("xian_ingot", () -> new Item(new Item.Properties()));

    /**
     * Reads the ore block inside the supplier, so it depends on XianBlocks being registered first,
     * which holds because Forge runs block registration before items. The name "xian_ore" matches
     * the block's name.
     */
    public static final RegistryObject<Item> XIAN_ORE_ITEM = ITEMS.register(
            "xian_ore",
            () -> new BlockItem(XianBlocks.XIAN_ORE.get(), new Item.Properties())
    );
}
