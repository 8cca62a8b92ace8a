/*
 * Declares the item register for the chainsaw_arsenal namespace: three materials and six
 * chainsaws, each built lazily by its supplier when the register fires. Every saw takes its
 * properties from sawProperties, which feeds tier.m_6609_() into m_41503_, applies the given
 * rarity and adds m_41486_ for some tiers. ANCIENT_BLUEPRINT, ANCIENT_POWER_CORE and MAGIC_CORE
 * are the items handed out by the drop and loot hooks in ModEvents.
 */
package cn.ixvemex.generated.chainsawarsenal;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
            ForgeRegistries.ITEMS, "chainsaw_arsenal");

    public static final RegistryObject<Item> ANCIENT_POWER_CORE = ITEMS.register("ancient_power_core",
            () -> new Item(new Item.Properties()
                    .m_41487_(16)
                    .m_41497_(Rarity.RARE)
                    .m_41486_()));
    public static final RegistryObject<Item> ANCIENT_BLUEPRINT = ITEMS.register("ancient_blueprint",
            () -> new Item(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.RARE)));
    /**
     * MAGIC_CORE is a SourceHintItem that carries a tooltip key string; the other two materials
     * are plain Item instances.
     */
    public static final RegistryObject<Item> MAGIC_CORE = ITEMS.register("magic_core",
            () -> new SourceHintItem(new Item.Properties()
                    .m_41487_(16)
                    .m_41497_(Rarity.EPIC)
                    .m_41486_(), "tooltip.chainsaw_arsenal.magic_core_source"));

    public static final RegistryObject<ChainsawItem> IRON_CHAIN_SAW = ITEMS.register("iron_chain_saw",
            () -> new ChainsawItem(ChainsawTier.IRON, 2, -2.5F,
                    sawProperties(ChainsawTier.IRON, Rarity.COMMON)));
    public static final RegistryObject<ChainsawItem> DIAMOND_CHAIN_SAW = ITEMS.register("diamond_chain_saw",
            () -> new ChainsawItem(ChainsawTier.DIAMOND, 2, -2.5F,
                    sawProperties(ChainsawTier.DIAMOND, Rarity.UNCOMMON)));
    public static final RegistryObject<ChainsawItem> NETHERITE_CHAIN_SAW = ITEMS.register("netherite_chain_saw",
            () -> new ChainsawItem(ChainsawTier.NETHERITE, 2, -2.4F,
                    sawProperties(ChainsawTier.NETHERITE, Rarity.RARE)));
    /**
     * This saw pairs the lost name with ChainsawTier.ANCIENT. Its tier's isLost result, not its
     * name, decides whether the lost-saw hooks in ModEvents apply.
     */
    public static final RegistryObject<ChainsawItem> LOST_CHAIN_SAW = ITEMS.register("lost_chain_saw",
            () -> new ChainsawItem(ChainsawTier.ANCIENT, 1, -2.2F,
                    sawProperties(ChainsawTier.ANCIENT, Rarity.EPIC)));
    public static final RegistryObject<ChainsawItem> LOST_ROYALTY = ITEMS.register("lost_royalty",
            () -> new ChainsawItem(ChainsawTier.ROYALTY, 3, -2.2F,
                    sawProperties(ChainsawTier.ROYALTY, Rarity.EPIC)));
    /**
     * The int and float arguments go straight to the ChainsawItem constructor and differ per saw:
     * 2, 1, 3 and 5 for the ints, and -2.5 down to -2.0 for the floats.
     */
    public static final RegistryObject<ChainsawItem> APOCALYPSE_SLAUGHTER = ITEMS.register("apocalypse_slaughter",
            () -> new ChainsawItem(ChainsawTier.APOCALYPSE, 5, -2.0F,
                    sawProperties(ChainsawTier.APOCALYPSE, Rarity.EPIC)));

    private static Item.Properties sawProperties(ChainsawTier tier, Rarity rarity) {
        Item.Properties props = new Item.Properties().m_41503_(tier.m_6609_()).m_41497_(rarity);
        // NETHERITE is named separately from the isLost test. Both branches add the same m_41486_
        // flag that ANCIENT_POWER_CORE and MAGIC_CORE also set.
        if (tier == ChainsawTier.NETHERITE || tier.isLost()) {
            props.m_41486_();
        }
        return props;
    }

    private ModItems() {}
}
