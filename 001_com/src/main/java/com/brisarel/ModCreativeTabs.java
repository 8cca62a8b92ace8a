/*
 * Builds one creative tab, eternity, through a deferred register and fills it from a lambda that
 * pushes items and stacks into the tab's output in a fixed order. Items come from ModItems
 * registry objects, from string ids resolved through the item registry by acceptItem, from stacks
 * supplied by ModPotions and SpellbookCompat, and from enchanted books made by the book helpers
 * below. register must be given the mod event bus before contentCount or the tab's lambdas can
 * resolve ETERNITY.
 */
package com.brisarel;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Creative tab for the Eternity mod.
 */
public final class ModCreativeTabs {
    /**
     * Entries here, including ETERNITY, are created only after register(modBus) hands this
     * register to the mod bus.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "eternity");

    /**
     * Gear sets are arrays so the listing loop and CONTENT_COUNT_BASE read the same entries:
     * adding a piece here adds it both to the tab and, through length, to the tally. The raw
     * generic array creation is why the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static final RegistryObject<Item>[] COSMIC_GEAR = new RegistryObject[]{
            ModItems.COSMIC_STEEL_SWORD,
            ModItems.COSMIC_STEEL_PICKAXE,
            ModItems.COSMIC_STEEL_AXE,
            ModItems.COSMIC_STEEL_SHOVEL,
            ModItems.COSMIC_STEEL_HOE,
            ModItems.COSMIC_STEEL_HELMET,
            ModItems.COSMIC_STEEL_CHESTPLATE,
            ModItems.COSMIC_STEEL_LEGGINGS,
            ModItems.COSMIC_STEEL_BOOTS,
    };

    @SuppressWarnings("unchecked")
    private static final RegistryObject<Item>[] VOID_GEAR = new RegistryObject[]{
            ModItems.VOID_STEEL_SWORD,
            ModItems.VOID_STEEL_PICKAXE,
            ModItems.VOID_STEEL_AXE,
            ModItems.VOID_STEEL_SHOVEL,
            ModItems.VOID_STEEL_HOE,
            ModItems.VOID_STEEL_HELMET,
            ModItems.VOID_STEEL_CHESTPLATE,
            ModItems.VOID_STEEL_LEGGINGS,
            ModItems.VOID_STEEL_BOOTS,
    };

    @SuppressWarnings("unchecked")
    private static final RegistryObject<Item>[] SPACETIME_GEAR = new RegistryObject[]{
            ModItems.SPACETIME_STEEL_SWORD,
            ModItems.SPACETIME_STEEL_PICKAXE,
            ModItems.SPACETIME_STEEL_AXE,
            ModItems.SPACETIME_STEEL_SHOVEL,
            ModItems.SPACETIME_STEEL_HOE,
            ModItems.SPACETIME_STEEL_HELMET,
            ModItems.SPACETIME_STEEL_CHESTPLATE,
            ModItems.SPACETIME_STEEL_LEGGINGS,
            ModItems.SPACETIME_STEEL_BOOTS,
    };

    /**
     * This group is looped over on its own after the three steel sets, and its length, 5, enters
     * CONTENT_COUNT_BASE separately.
     */
    @SuppressWarnings("unchecked")
    private static final RegistryObject<Item>[] UNFULFILLED_GEAR = new RegistryObject[]{
            ModItems.AFTERGLOW,
            ModItems.UNFULFILLED_HELMET,
            ModItems.UNFULFILLED_CHESTPLATE,
            ModItems.UNFULFILLED_LEGGINGS,
            ModItems.UNFULFILLED_BOOTS,
    };

    /**
     * The builder lambdas run when the tab is built, not at class load, so the ModItems,
     * ModEnchantments and helper calls inside them need their registries filled by then. The order
     * of output calls is the order the entries appear in the tab.
     */
    public static final RegistryObject<CreativeModeTab> ETERNITY =
            TABS.register("eternity", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.eternity"))
                    .m_257737_(ModCreativeTabs::icon)
                    .m_257501_((parameters, output) -> {
                        // Direct get() calls have no presence check, unlike acceptItem below, so
                        // each of these registry objects has to be registered.
                        output.m_246326_(ModItems.COMPRESSED_DRAGON_EGG.get());
                        output.m_246326_(ModItems.COMPRESSED_NETHER_STAR.get());
                        output.m_246326_(ModItems.ETERNITY_MATTER.get());
                        output.m_246326_(ModItems.CONVERGENCE_SPAWN_EGG.get());
                        output.m_246326_(ModItems.GIANT_SCORPION_SPAWN_EGG.get());
                        // looked up by id; skipped when the registry has no such item.
                        acceptItem(output, "b_boss_9:eclipse_sigil");
                        acceptItem(output, "b_boss_9:black_sun_spawn_egg");
                        acceptItem(output, "mod_4a201094:rift_blade");
                        acceptItem(output, "mod_4a201094:outer_feather");
                        acceptItem(output, "mod_4a201094:astral_sigil");
                        acceptItem(output, "mod_4a201094:law_eater_spawn_egg");
                        acceptItem(output, "mod_d7d28d98:abyssal_star_heart");
                        acceptItem(output, "mod_d7d28d98:tidal_rib_fragment");
                        acceptItem(output, "mod_d7d28d98:broken_halo_fragment");
                        acceptItem(output, "mod_d7d28d98:edict_sigil");
                        acceptItem(output, "mod_d7d28d98:primordial_ember");
                        acceptItem(output, "mod_d7d28d98:colossus_scute");
                        acceptItem(output, "mod_d7d28d98:lawless_stone");
                        acceptItem(output, "mod_d7d28d98:starlit_stone");
                        // Even the mod's own eternity ids go through acceptItem, so these three
                        // appear only when an item with that exact id is in the registry.
                        acceptItem(output, "eternity:outer_law_core");
                        acceptItem(output, "eternity:law_precipitate");
                        acceptItem(output, "eternity:scar_inscription_table");
                        output.m_246326_(ModItems.SEA_OF_LAWS.get());
                        output.m_246326_(ModItems.CONVERGENCE_ALTAR_ITEM.get());
                        output.m_246326_(ModItems.TERMINAL_SINGULARITY.get());
                        output.m_246326_(ModItems.IMMORTAL_SPRING.get());
                        output.m_246326_(ModItems.CHRONO_SAND.get());
                        output.m_246326_(ModItems.SCAR_CRYSTAL.get());
                        // A null SCAR_RUNE skips the rune and all four scarweave armor pieces
                        // together; the armor fields have no null check of their own and are read
                        // only when SCAR_RUNE is set.
                        if (ModItems.SCAR_RUNE != null) {
                            output.m_246326_(ModItems.SCAR_RUNE.get());
                            output.m_246326_(ModItems.SCARWEAVE_HELMET.get());
                            output.m_246326_(ModItems.SCARWEAVE_CHESTPLATE.get());
                            output.m_246326_(ModItems.SCARWEAVE_LEGGINGS.get());
                            output.m_246326_(ModItems.SCARWEAVE_BOOTS.get());
                        }
                        output.m_246326_(ModItems.CHRONO_IRON.get());
                        output.m_246326_(ModItems.COSMIC_STEEL.get());
                        output.m_246326_(ModItems.VOID_STEEL.get());
                        output.m_246326_(ModItems.SPACETIME_STEEL.get());
                        output.m_246326_(ModItems.HEAT_DEATH.get());
                        output.m_246326_(ModItems.LAST_FLUCTUATION.get());
                        output.m_246326_(ModItems.UNIFORMITY.get());
                        output.m_246326_(ModItems.BIG_RIP.get());
                        output.m_246326_(ModItems.RIFTSTRING.get());
                        output.m_246326_(ModItems.REND_MARK.get());
                        output.m_246326_(ModItems.LONG_NIGHT.get());
                        output.m_246326_(ModItems.FIRST_LIGHT.get());
                        // accessories
                        output.m_246326_(ModItems.IMPERISHABLE_CORE.get());
                        output.m_246326_(ModItems.SPACETIME_ANCHOR.get());
                        output.m_246326_(ModItems.BULWARK.get());
                        output.m_246326_(ModItems.LUMEN_RING.get());
                        output.m_246326_(ModItems.SWIFT_BRACER.get());
                        output.m_246326_(ModItems.GATHERING_BELT.get());
                        // When ETERNAL_GUN_SOUL is null the list omits it and goes straight on to
                        // CALM_WIND_PEARL.
                        if (ModItems.ETERNAL_GUN_SOUL != null) {
                            output.m_246326_(ModItems.ETERNAL_GUN_SOUL.get());
                        }
                        output.m_246326_(ModItems.CALM_WIND_PEARL.get());
                        output.m_246326_(ModItems.CURSE_RING.get());
                        output.m_246326_(ModItems.GUIXU.get());
                        // custom potions
                        for (ItemStack potion : ModPotions.creativeStacks()) {
                            output.m_246342_(potion);
                        }
                        // upgrade templates
                        output.m_246326_(ModItems.COSMIC_STEEL_UPGRADE_TEMPLATE.get());
                        // With SPELLBOOK null, neither the book nor any SpellbookCompat scroll is
                        // listed; when present, this block sits between the cosmic and void
                        // upgrade templates.
                        if (ModItems.SPELLBOOK != null) {
                            output.m_246326_(ModItems.SPELLBOOK.get());
                            for (ItemStack scrollStack : SpellbookCompat.scrollStacks()) {
                                output.m_246342_(scrollStack);
                            }
                        }
                        output.m_246326_(ModItems.VOID_STEEL_UPGRADE_TEMPLATE.get());
                        output.m_246326_(ModItems.SPACETIME_STEEL_UPGRADE_TEMPLATE.get());
                        output.m_246326_(ModItems.SCARRED_EDGE.get());
                        // enchanted books
                        output.m_246342_(EternityBookRecipe.makeEternityBook());
                        output.m_246342_(ImmortalityBookRecipe.makeImmortalityBook());
                        for (int lvl = 1; lvl <= 5; lvl++) {
                        	output.m_246342_(voidPowerBook(lvl));
                        }
                        for (int lvl = 1; lvl <= 5; lvl++) {
                        	output.m_246342_(pojunBook(lvl));
                        }
                        for (int lvl = 1; lvl <= 5; lvl++) {
                        	output.m_246342_(starShatterBook(lvl));
                        }
                        // Levels 1 to 3 of SCARRING, ECHO and VOID_EROSION give 9 curse books in
                        // all.
                        for (int lvl = 1; lvl <= 3; lvl++) {
                            output.m_246342_(curseBook(ModEnchantments.SCARRING.get(), lvl));
                        }
                        for (int lvl = 1; lvl <= 3; lvl++) {
                            output.m_246342_(curseBook(ModEnchantments.ECHO.get(), lvl));
                        }
                        for (int lvl = 1; lvl <= 3; lvl++) {
                            output.m_246342_(curseBook(ModEnchantments.VOID_EROSION.get(), lvl));
                        }
                        // ROTTING_BONE and TIMEBOUND get one level-1 book each, matching the 1
                        // passed to their CurseEnchantment constructors.
                        output.m_246342_(curseBook(ModEnchantments.ROTTING_BONE.get(), 1));
                        output.m_246342_(curseBook(ModEnchantments.TIMEBOUND.get(), 1));
                        for (int lvl = 1; lvl <= 3; lvl++) {
                            output.m_246342_(curseBook(ModEnchantments.SELF_SHATTER.get(), lvl));
                        }
                        for (int lvl = 1; lvl <= 3; lvl++) {
                            output.m_246342_(curseBook(ModEnchantments.BEARING.get(), lvl));
                        }
                        for (int lvl = 1; lvl <= 3; lvl++) {
                            output.m_246342_(curseBook(ModEnchantments.HOLLOW.get(), lvl));
                        }
                        // gear sets
                        for (RegistryObject<Item>[] set : new RegistryObject[][]{
                                COSMIC_GEAR, VOID_GEAR, SPACETIME_GEAR}) {
                            for (RegistryObject<Item> item : set) {
                                output.m_246326_(item.get());
                            }
                        }
                        for (RegistryObject<Item> item : UNFULFILLED_GEAR) {
                            output.m_246326_(item.get());
                        }
                        output.m_246326_(ModItems.SIX_WINGED_ECHO.get());
                        output.m_246326_(ModItems.ETERNAL_FINALE.get());
                        output.m_246326_(ModItems.STAR_ECLIPSE_CROWN.get());
                    })
                    .m_257652_());

    /**
     * A literal added into CONTENT_COUNT_BASE; it is not derived from the curse book loops.
     */
    public static final int CURSE_BOOK_COUNT = 14;

    /**
     * Computed once at class load; it has to stay below the gear arrays, because reading their
     * lengths by simple name before their declarations would not compile. With lengths 5 and 9, 9,
     * 9 the sum is 51 + 5 + 2 + 2 + 5 + 5 + 5 + 3 + 3 + 14 + 27 = 122. It does not change with
     * which optional ids or null fields are present when the tab is built.
     */
    public static final int CONTENT_COUNT_BASE = 51
            + UNFULFILLED_GEAR.length
            + 2
            + 2
            + 5
            + 5
            + 5
            + 3
            + 3
            + CURSE_BOOK_COUNT
            + COSMIC_GEAR.length + VOID_GEAR.length + SPACETIME_GEAR.length;

    /**
     * Reads the size from the tab itself rather than CONTENT_COUNT_BASE; it calls ETERNITY.get(),
     * so the tab must already be registered through register.
     */
    public static int contentCount() {
        return ETERNITY.get().m_260957_().size();
    }

    /**
     * Returns a new single stack on every call; the builder receives this as a method reference,
     * so ETERNITY_MATTER is looked up only when that supplier is invoked.
     */
    public static ItemStack icon() {
        return new ItemStack(ModItems.ETERNITY_MATTER.get());
    }

    /**
     * The level is passed through with no range check; the tab asks only for levels 1 to 5.
     */
    public static ItemStack voidPowerBook(int level) {
    	return enchantedBook(ModEnchantments.VOID_POWER.get(), level);
	}

    public static ItemStack pojunBook(int level) {
        return enchantedBook(ModEnchantments.POJUN.get(), level);
    }

    public static ItemStack starShatterBook(int level) {
        return enchantedBook(ModEnchantments.STAR_SHATTER.get(), level);
    }

    /**
     * Takes the enchantment itself, so one helper serves every curse; the tab passes levels 1 to
     * 3, or 1 for the single-level curses.
     */
    public static ItemStack curseBook(Enchantment enchantment, int level) {
        return enchantedBook(enchantment, level);
    }

	/**
	 * Shared by every book helper: makes a fresh one-item stack of f_42690_ and attaches one
	 * EnchantmentInstance through EnchantedBookItem, so each call returns an independent stack.
	 */
	private static ItemStack enchantedBook(Enchantment enchantment, int level) {
		ItemStack book = new ItemStack(Items.f_42690_);
		EnchantedBookItem.m_41153_(book, new EnchantmentInstance(enchantment, level));
		return book;
	}

    /**
     * Must be called with the mod event bus during setup; without it the tab is never registered
     * and ETERNITY.get() cannot resolve.
     */
    public static void register(IEventBus modBus) {
        TABS.register(modBus);
    }

    private ModCreativeTabs() {
    }

    /**
     * Runs each time the tab is built, so an id is listed as soon as its item is registered, with
     * no compile-time link to the mod that owns it. Every id passed must parse as a valid
     * lowercase namespace:path resource location.
     */
    private static void acceptItem(CreativeModeTab.Output output, String id) {
        // The result is checked against air because an unknown id resolves to air and should add nothing.
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
        if (item != null && item != Items.f_41852_) {
            output.m_246326_(item);
        }
    }
}
