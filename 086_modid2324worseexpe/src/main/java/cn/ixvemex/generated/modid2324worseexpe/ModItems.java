/*
 * Declares the mod's items through a deferred item register, each built from a constructor
 * reference and its item properties; the holders resolve only after registration runs.
 */
package cn.ixvemex.generated.modid2324worseexpe;

import cn.ixvemex.generated.modid2324worseexpe.item.EnderTunerItem;
import cn.ixvemex.generated.modid2324worseexpe.item.MedicalKitItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every item the mod adds.
 */
public final class ModItems {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("worse_experience");

    /**
     * Gameplay code hands this to players who vomit, and carrying it causes nausea.
     */
    public static final DeferredItem<Item> VOMIT = ITEMS.registerItem(
            "vomit",
            Item::new,
            new Item.Properties().stacksTo(16));

    /**
     * Giving it durability 32 also makes it unstackable; setNoRepair blocks repairing it, so uses
     * are capped at 32.
     */
    public static final DeferredItem<MedicalKitItem> MEDICAL_KIT = ITEMS.registerItem(
            "medical_kit",
            MedicalKitItem::new,
            new Item.Properties()
                    .durability(32)
                    .rarity(Rarity.UNCOMMON)
                    .setNoRepair());

    public static final DeferredItem<EnderTunerItem> ENDER_TUNER = ITEMS.registerItem(
            "ender_tuner",
            EnderTunerItem::new,
            new Item.Properties()
                    .rarity(Rarity.RARE));

    private ModItems() {
    }
}
