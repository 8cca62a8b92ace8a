/*
 * Registers the mod's single item, the king badge, as a GoldNameItem limited to one per stack,
 * through a deferred register that GeneratedMod attaches to the mod bus.
 */
package cn.ixvemex.generated.emeraldfinance.market;

import cn.ixvemex.generated.emeraldfinance.GeneratedMod;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(GeneratedMod.MOD_ID);

    /** 徽章物品，不可堆叠。 */
    public static final DeferredItem<Item> KING_BADGE = ITEMS.registerItem(
            "king_badge",
            GoldNameItem::new,
            new Item.Properties().stacksTo(1));

    private ModItems() {}
}
