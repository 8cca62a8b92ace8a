/*
 * Declares the mod's enchantments in a deferred register under the eternity namespace, together
 * with custom enchantment categories whose predicates decide which items each group accepts.
 * Categories are created eagerly during class initialization, while each enchantment constructor
 * is a supplier that runs only after register(modBus) attaches the register and the registry
 * fills. Every category therefore exists before any enchantment is constructed. Several curses
 * share CurseEnchantment and differ only in its integer argument.
 */
package com.brisarel;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry of the mod's enchantments and their custom enchantment categories.
 */
public final class ModEnchantments {
	public static final DeferredRegister<Enchantment> ENCHANTMENTS =
			DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "eternity");

	/**
	 * The predicate accepts every item, so this category excludes nothing.
	 */
	public static final EnchantmentCategory ANY_ITEM = EnchantmentCategory.create("eternity_any", item -> true);

	public static final RegistryObject<Enchantment> ETERNITY =
			ENCHANTMENTS.register("eternity", EternityEnchantment::new);

    /**
     * The integer matches how many levels the creative tab lists for each curse: 3 here, 1 for
     * rotting_bone and timebound.
     */
    public static final RegistryObject<Enchantment> VOID_EROSION =
            ENCHANTMENTS.register("void_erosion", () -> new CurseEnchantment(3));

    public static final RegistryObject<Enchantment> ROTTING_BONE =
            ENCHANTMENTS.register("rotting_bone", () -> new CurseEnchantment(1));

    public static final RegistryObject<Enchantment> TIMEBOUND =
            ENCHANTMENTS.register("timebound", () -> new CurseEnchantment(1));

    public static final RegistryObject<Enchantment> SELF_SHATTER =
            ENCHANTMENTS.register("self_shatter", () -> new CurseEnchantment(3));

    /**
     * Uses instanceof, so subclasses of the sword, axe, bow, crossbow and trident item classes
     * also match; the test is on the item's type, not on particular registered items.
     */
    public static final EnchantmentCategory VOID_WEAPONS =
            EnchantmentCategory.create("eternity_void_weapons", item ->
                    item instanceof SwordItem || item instanceof AxeItem || item instanceof BowItem
                            || item instanceof CrossbowItem || item instanceof TridentItem);

    /** Items that {@link GunCompat#isGunItem} recognizes as guns. */
    public static final EnchantmentCategory GUNS =
            EnchantmentCategory.create("eternity_guns", item -> GunCompat.isGunItem(item));

    public static final RegistryObject<Enchantment> VOID_POWER =
            ENCHANTMENTS.register("void_power", VoidPowerEnchantment::new);

    /**
     * Matches two specific items by identity, f_42517_ and f_42690_, plus anything GunCompat
     * treats as a gun.
     */
    public static final EnchantmentCategory POJUN_APPLICABLE =
            EnchantmentCategory.create("eternity_pojun", item -> item == Items.f_42517_
					|| item == Items.f_42690_
					|| GunCompat.isGunItem(item));

    /** Items the rift enchantments apply to; empty while the rift-string is not registered. */
    public static final EnchantmentCategory RIFTBOW_APPLICABLE =
            EnchantmentCategory.create("eternity_riftbow", item -> ModItems.RIFTSTRING != null
                    && (item == ModItems.RIFTSTRING.get() || item == Items.f_42517_
					|| item == Items.f_42690_));

    public static final RegistryObject<Enchantment> POJUN =
            ENCHANTMENTS.register("pojun", PojunEnchantment::new);

    public static final RegistryObject<Enchantment> RIFT_PIERCE =
            ENCHANTMENTS.register("rift_pierce", RiftPierceEnchantment::new);
    public static final RegistryObject<Enchantment> RIFT_CHARGE =
            ENCHANTMENTS.register("rift_charge", RiftChargeEnchantment::new);
    public static final RegistryObject<Enchantment> RIFT_SCAR =
            ENCHANTMENTS.register("rift_scar", RiftScarEnchantment::new);

    public static final RegistryObject<Enchantment> IMMORTALITY =
            ENCHANTMENTS.register("immortality", ImmortalityEnchantment::new);

    public static final RegistryObject<Enchantment> STAR_SHATTER =
            ENCHANTMENTS.register("star_shatter", StarShatterEnchantment::new);

    public static final RegistryObject<Enchantment> SOULBANE =
            ENCHANTMENTS.register("soulbane", SoulbaneEnchantment::new);

    public static final RegistryObject<Enchantment> SCARRING =
            ENCHANTMENTS.register("scarring", ScarringEnchantment::new);

    /**
     * Each id string must be distinct within this register; bearing and hollow both reuse
     * CurseEnchantment(3).
     */
    public static final RegistryObject<Enchantment> BEARING =
            ENCHANTMENTS.register("bearing", () -> new CurseEnchantment(3));
    public static final RegistryObject<Enchantment> ECHO =
            ENCHANTMENTS.register("echo", EchoEnchantment::new);
    public static final RegistryObject<Enchantment> HOLLOW =
            ENCHANTMENTS.register("hollow", () -> new CurseEnchantment(3));

    /**
     * Must be called with the mod event bus; until the entries are registered, the RegistryObjects
     * here, such as those the creative tab reads, hold nothing.
     */
    public static void register(IEventBus modBus) {
        ENCHANTMENTS.register(modBus);
    }

    private ModEnchantments() {
    }
}
