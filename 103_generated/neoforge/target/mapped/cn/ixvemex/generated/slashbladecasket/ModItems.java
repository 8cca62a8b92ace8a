package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.item.CabinetSpiritItem;
import cn.ixvemex.generated.slashbladecasket.item.CreativeCabinetUpgradeItem;
import cn.ixvemex.generated.slashbladecasket.item.FreeSwordHeartItem;
import cn.ixvemex.generated.slashbladecasket.item.SwordCabinetItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("slashblade_casket");

    /**
     * The cabinet does not stack, so each stack is a separate cabinet with its own contents.
     */
    public static final DeferredItem<SwordCabinetItem> SWORD_CABINET = ITEMS.registerItem("sword_cabinet",
            SwordCabinetItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    public static final DeferredItem<CabinetSpiritItem> CABINET_SPIRIT = ITEMS.registerItem("cabinet_spirit",
            CabinetSpiritItem::new, new Item.Properties().stacksTo(16).rarity(Rarity.EPIC));

    public static final DeferredItem<FreeSwordHeartItem> FREE_SWORD_HEART = ITEMS.registerItem("free_sword_heart",
            FreeSwordHeartItem::new, new Item.Properties().stacksTo(64).rarity(Rarity.EPIC));

    public static final DeferredItem<CreativeCabinetUpgradeItem> CREATIVE_CABINET_UPGRADE = ITEMS
            .registerItem("creative_cabinet_upgrade", CreativeCabinetUpgradeItem::new,
                    new Item.Properties().stacksTo(64).rarity(Rarity.EPIC));

    private ModItems() {
    }
}
