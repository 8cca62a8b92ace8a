/*
 * Registers every item of the "eternity" namespace through one Forge DeferredRegister and keeps a
 * RegistryObject handle per item for other code to look up. Each field initializer only queues a
 * supplier during class initialization. The suppliers run when the item registry event fires,
 * after register(modBus) has attached ITEMS to the mod event bus. Items tied to optional mods are
 * queued later by registerConditional, which checks ModList for "irons_spellbooks" and "tacz" and
 * leaves the matching fields null when those mods are absent. Shared helpers keep tool and armor
 * sets consistent: gear() builds fresh properties, and static string arrays hold the key list each
 * armor set passes to its pieces.
 */
package com.brisarel;

import javax.annotation.Nullable;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state. The first access to any field runs every initializer in textual order,
 * which queues all unconditional items at once.
 */
public final class ModItems {

    /**
     * Every name passed to ITEMS.register below becomes an id in the "eternity" namespace, e.g.
     * "cosmic_steel" ends up as eternity:cosmic_steel. A name registered twice is rejected by
     * DeferredRegister.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "eternity");

    /**
     * The supplier builds a new DescribedItem only when Forge asks for it, so the Properties chain
     * and the key string are evaluated at registry time rather than at class load.
     * COMPRESSED_NETHER_STAR below has the same shape with Rarity.RARE instead of UNCOMMON.
     */
    public static final RegistryObject<Item> COMPRESSED_DRAGON_EGG = ITEMS.register("compressed_dragon_egg",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.UNCOMMON),
                    "item.eternity.compressed_dragon_egg.desc"));

    public static final RegistryObject<Item> COMPRESSED_NETHER_STAR = ITEMS.register("compressed_nether_star",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.RARE),
                    "item.eternity.compressed_nether_star.desc"));

    /**
     * A constructor reference serves as the supplier because nothing is configured here. Any
     * properties for FinaleItems.SixWingedEcho come from that class. ETERNAL_FINALE, SEA_OF_LAWS,
     * GUIXU and CURSE_RING use the same form.
     */
    public static final RegistryObject<Item> SIX_WINGED_ECHO = ITEMS.register("six_winged_echo",
            FinaleItems.SixWingedEcho::new);

    public static final RegistryObject<Item> ETERNAL_FINALE = ITEMS.register("eternal_finale",
            FinaleItems.EternalFinale::new);

    // ── Ascension materials ──
    public static final RegistryObject<Item> OUTER_LAW_CORE = ITEMS.register("outer_law_core",
            () -> new DescribedItem(
                    new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC),
                    "item.eternity.outer_law_core.desc"));

    /**
     * This chain has no m_41486_() call and uses m_41487_(64) where several neighbours use
     * m_41487_(1). LawPrecipitateItem receives only the Properties and no key strings.
     */
    public static final RegistryObject<Item> LAW_PRECIPITATE = ITEMS.register("law_precipitate",
            () -> new LawPrecipitateItem(
                    new Item.Properties().m_41487_(64).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> SEA_OF_LAWS = ITEMS.register("sea_of_laws",
            SeaOfLawsItem::new);

    public static final RegistryObject<Item> STAR_ECLIPSE_CROWN = ITEMS.register("star_eclipse_crown",
            () -> new DescribedItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(),
                    "item.eternity.star_eclipse_crown.desc"));

    // ── Epoch resources ──
    public static final RegistryObject<Item> ETERNITY_MATTER = ITEMS.register("eternity_matter",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC),
                    "item.eternity.eternity_matter.desc"));

    public static final RegistryObject<Item> TERMINAL_SINGULARITY = ITEMS.register("terminal_singularity",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC),
                    "item.eternity.terminal_singularity.desc"));

    public static final RegistryObject<Item> IMMORTAL_SPRING = ITEMS.register("immortal_spring",
            () -> new ImmortalSpringItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC),
                    "item.eternity.immortal_spring.desc.1"));

    public static final RegistryObject<Item> COSMIC_STEEL = ITEMS.register("cosmic_steel",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.RARE),
                    "item.eternity.cosmic_steel.desc"));

    public static final RegistryObject<Item> VOID_STEEL = ITEMS.register("void_steel",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.RARE),
                    "item.eternity.void_steel.desc"));

    public static final RegistryObject<Item> SPACETIME_STEEL = ITEMS.register("spacetime_steel",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC),
                    "item.eternity.spacetime_steel.desc"));

    public static final RegistryObject<Item> HEAT_DEATH = ITEMS.register("heat_death",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC),
                    "item.eternity.heat_death.desc"));

    /**
     * Entries like this pass several key strings as trailing arguments in listed order, e.g.
     * desc.1 then desc.2. Across this class these constructors are called with one, two or three
     * keys.
     */
    public static final RegistryObject<Item> LAST_FLUCTUATION = ITEMS.register("last_fluctuation",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.EPIC),
                    "item.eternity.last_fluctuation.desc.1", "item.eternity.last_fluctuation.desc.2"));

    public static final RegistryObject<Item> UNIFORMITY = ITEMS.register("uniformity",
            () -> new UniformityItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.EPIC),
                    "item.eternity.uniformity.desc.1", "item.eternity.uniformity.desc.2",
                    "item.eternity.uniformity.desc.3"));

    public static final RegistryObject<Item> BIG_RIP = ITEMS.register("big_rip",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.EPIC),
                    "item.eternity.big_rip.desc.1", "item.eternity.big_rip.desc.2"));

    /**
     * Besides the usual calls, this chain adds m_41503_(0) before the rarity. RiftstringItem is
     * given the Properties alone.
     */
    public static final RegistryObject<Item> RIFTSTRING = ITEMS.register("riftstring",
            () -> new RiftstringItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41503_(0).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> REND_MARK = ITEMS.register("rend_mark",
            () -> new RendMarkItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.EPIC),
                    "item.eternity.rend_mark.desc.1", "item.eternity.rend_mark.desc.2"));

    /**
     * FIRST_LIGHT and LONG_NIGHT share ModTiers.LONG_NIGHT and identical numeric arguments (2,
     * -2.0F). They differ only in the item class built, so changing that tier affects both.
     */
    public static final RegistryObject<Item> FIRST_LIGHT = ITEMS.register("first_light",
            () -> new FirstLightItem(ModTiers.LONG_NIGHT, 2, -2.0F,
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> LONG_NIGHT = ITEMS.register("long_night",
            () -> new LongNightItem(ModTiers.LONG_NIGHT, 2, -2.0F,
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));

    /**
     * DescribedCurioItem is called with the same Properties-plus-keys shape as DescribedItem. The
     * curio entries (SWIFT_BRACER, GATHERING_BELT, CALM_WIND_PEARL, BULWARK and, when present,
     * ETERNAL_GUN_SOUL) differ in rarity and key; CALM_WIND_PEARL also omits m_41486_().
     */
    public static final RegistryObject<Item> LUMEN_RING = ITEMS.register("lumen_ring",
            () -> new DescribedCurioItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.UNCOMMON),
                    "item.eternity.lumen_ring.desc.1"));

    public static final RegistryObject<Item> SWIFT_BRACER = ITEMS.register("swift_bracer",
            () -> new DescribedCurioItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.RARE),
                    "item.eternity.swift_bracer.desc.1"));

    public static final RegistryObject<Item> GATHERING_BELT = ITEMS.register("gathering_belt",
            () -> new DescribedCurioItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.EPIC),
                    "item.eternity.gathering_belt.desc.1"));

    /**
     * CHRONO_SAND and CHRONO_IRON use a bare new Item.Properties() with no chained calls, so they
     * keep whatever defaults Item.Properties starts with.
     */
    public static final RegistryObject<Item> CHRONO_SAND = ITEMS.register("chrono_sand",
            () -> new DescribedItem(new Item.Properties(), "item.eternity.chrono_sand.desc"));

    public static final RegistryObject<Item> CHRONO_IRON = ITEMS.register("chrono_iron",
            () -> new DescribedItem(new Item.Properties(), "item.eternity.chrono_iron.desc"));

    public static final RegistryObject<Item> SCAR_CRYSTAL = ITEMS.register("scar_crystal",
            () -> new DescribedItem(
                    new Item.Properties().m_41497_(Rarity.UNCOMMON),
                    "item.eternity.scar_crystal.desc"));

    /** Rune is Iron's Spellbooks-gated; see {@link #registerConditional()}. */
    @Nullable
    public static RegistryObject<Item> SCAR_RUNE;

    /** Registered only when TaCZ is loaded; see {@link #registerGunSoulIfLoaded()}. */
    public static RegistryObject<Item> ETERNAL_GUN_SOUL;

    /**
     * Queues ETERNAL_GUN_SOUL only when a mod with id "tacz" is loaded. It is private and reached
     * only through registerConditional.
     */
    private static void registerGunSoulIfLoaded() {
        // Returning early leaves ETERNAL_GUN_SOUL null, so a caller must check it before calling
        // get() whenever TaCZ may be absent.
        if (!ModList.get().isLoaded("tacz")) return;
        // Assigning the field here rather than in a static initializer is what makes the item
        // optional. Without the mod the register call never happens, so no
        // eternity:eternal_gun_soul id exists.
        ETERNAL_GUN_SOUL = ITEMS.register("eternal_gun_soul",
                () -> new DescribedCurioItem(
                        new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.EPIC),
                        "item.eternity.eternal_gun_soul.desc.1"));
    }

    public static final RegistryObject<Item> CALM_WIND_PEARL = ITEMS.register("calm_wind_pearl",
            () -> new DescribedCurioItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE),
                    "item.eternity.calm_wind_pearl.desc.1"));

    public static final RegistryObject<Item> GUIXU = ITEMS.register("guixu", GuixuItem::new);

    public static final RegistryObject<Item> CURSE_RING = ITEMS.register("curse_ring", CurseRingItem::new);

    /** The star codex is Iron's Spellbooks-gated; see {@link #registerConditional()}. */
    @Nullable
    public static RegistryObject<Item> SPELLBOOK;

    /**
     * Queues every optional item in one place: the star codex, the scar rune and the four
     * Scarweave pieces behind "irons_spellbooks", then the gun soul behind "tacz". It must run
     * before the item registry event fires, because DeferredRegister refuses new entries after
     * that. It must also run only once, because a second call would repeat the same names.
     */
    public static void registerConditional() {
        // ModList is filled during mod loading, so this check already answers correctly at mod
        // construction, well before the registry event. With the mod absent, all six fields
        // assigned in this block stay null.
        if (ModList.get().isLoaded("irons_spellbooks")) {
            // The field is named SPELLBOOK while its registry id is "star_codex". Both refer to
            // the same item.
            SPELLBOOK = ITEMS.register("star_codex", StarCodexItem::new);
            SCAR_RUNE = ITEMS.register("scar_rune",
                    () -> new DescribedItem(
                            new Item.Properties().m_41497_(Rarity.UNCOMMON),
                            "item.eternity.scar_rune.desc"));

            // ── Scarweave gear ──
            SCARWEAVE_HELMET = ITEMS.register("scarweave_helmet",
                    () -> new DescribedArmorItem(ModArmorMaterials.SCARWEAVE, ArmorItem.Type.HELMET, gear(), SCARWEAVE_TOOLTIP));
            // Each Scarweave piece passes ModArmorMaterials.SCARWEAVE and the same
            // SCARWEAVE_TOOLTIP array, varying only the ArmorItem.Type. The lambdas read the array
            // when they run, after class initialization has assigned it, so its later position in
            // the file does not matter.
            SCARWEAVE_CHESTPLATE = ITEMS.register("scarweave_chestplate",
                    () -> new DescribedArmorItem(ModArmorMaterials.SCARWEAVE, ArmorItem.Type.CHESTPLATE, gear(), SCARWEAVE_TOOLTIP));
            SCARWEAVE_LEGGINGS = ITEMS.register("scarweave_leggings",
                    () -> new DescribedArmorItem(ModArmorMaterials.SCARWEAVE, ArmorItem.Type.LEGGINGS, gear(), SCARWEAVE_TOOLTIP));
            SCARWEAVE_BOOTS = ITEMS.register("scarweave_boots",
                    () -> new DescribedArmorItem(ModArmorMaterials.SCARWEAVE, ArmorItem.Type.BOOTS, gear(), SCARWEAVE_TOOLTIP));
        }
        // Runs whether or not Iron's Spellbooks is present, so the gun soul depends only on TaCZ.
        registerGunSoulIfLoaded();
    }

    public static final RegistryObject<Item> BULWARK = ITEMS.register("bulwark",
            () -> new DescribedCurioItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.RARE),
                    "item.eternity.bulwark.desc.1"));

    /**
     * SpacetimeAnchorItem is called with Properties plus a single key, the same argument shape as
     * DescribedItem.
     */
    public static final RegistryObject<Item> SPACETIME_ANCHOR = ITEMS.register("spacetime_anchor",
            () -> new SpacetimeAnchorItem(
                    new Item.Properties().m_41486_().m_41487_(1).m_41497_(Rarity.EPIC),
                    "item.eternity.spacetime_anchor.desc.1"));

    public static final RegistryObject<Item> IMPERISHABLE_CORE = ITEMS.register("imperishable_core",
            () -> new DescribedItem(
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC),
                    "item.eternity.imperishable_core.desc.1"));

    // ── Smithing Templates ──
    public static final RegistryObject<Item> COSMIC_STEEL_UPGRADE_TEMPLATE = ITEMS.register(
            "cosmic_steel_upgrade_smithing_template", () -> ModSmithingTemplates.cosmicSteel());
    /**
     * SCARRED_EDGE sits between template entries but is queued like any other static field.
     * ScarredEdgeItem gets Properties only, with m_41487_(1) last in the chain.
     */
    public static final RegistryObject<Item> SCARRED_EDGE = ITEMS.register("scarred_edge",
            () -> new ScarredEdgeItem(new Item.Properties().m_41486_().m_41497_(Rarity.EPIC).m_41487_(1)));

    /**
     * Each smithing template comes from a ModSmithingTemplates factory method called inside the
     * lambda, so the template object is created at registry time and not when this class loads.
     */
    public static final RegistryObject<Item> SPACETIME_STEEL_UPGRADE_TEMPLATE = ITEMS.register(
            "spacetime_steel_upgrade_smithing_template", () -> ModSmithingTemplates.spacetimeSteel());
    public static final RegistryObject<Item> VOID_STEEL_UPGRADE_TEMPLATE = ITEMS.register(
            "void_steel_upgrade_smithing_template", () -> ModSmithingTemplates.voidSteel());

    /**
     * The int and float arguments are modifiers on top of the tier, as with vanilla SwordItem. The
     * attack speed is the base 4.0 plus -2.4F, giving 1.6, and the damage adds 3 to the tier's own
     * bonus.
     */
    public static final RegistryObject<Item> COSMIC_STEEL_SWORD = ITEMS.register("cosmic_steel_sword",
            () -> new SwordItem(ModTiers.COSMIC, 3, -2.4F, gear()));
    /**
     * The pickaxe, shovel and hoe speeds (-2.8F, -3.0F and 0.0F) recur in every tool set here;
     * e.g. the hoe ends at 4.0 + 0.0 = 4.0.
     */
    public static final RegistryObject<Item> COSMIC_STEEL_PICKAXE = ITEMS.register("cosmic_steel_pickaxe",
            () -> new PickaxeItem(ModTiers.COSMIC, 1, -2.8F, gear()));
    /**
     * AxeItem and ShovelItem take a float damage modifier where SwordItem, PickaxeItem and HoeItem
     * take an int, which is why 5.0F and 1.5F appear here.
     */
    public static final RegistryObject<Item> COSMIC_STEEL_AXE = ITEMS.register("cosmic_steel_axe",
            () -> new AxeItem(ModTiers.COSMIC, 5.0F, -3.0F, gear()));
    public static final RegistryObject<Item> COSMIC_STEEL_SHOVEL = ITEMS.register("cosmic_steel_shovel",
            () -> new ShovelItem(ModTiers.COSMIC, 1.5F, -3.0F, gear()));
    /**
     * The -4 damage modifier is added to the tier bonus like the others, so a tier bonus of 4
     * would bring the hoe's added damage to 0.
     */
    public static final RegistryObject<Item> COSMIC_STEEL_HOE = ITEMS.register("cosmic_steel_hoe",
            () -> new HoeItem(ModTiers.COSMIC, -4, 0.0F, gear()));

    /**
     * Returns a new Properties on each call, so no two items share one builder. Every tool and
     * armor piece built from it gets the same two chained calls and no rarity.
     */
    private static Item.Properties gear() { return new Item.Properties().m_41486_().m_41487_(1); }

    // ── Cosmic Steel set effects ──
    private static final String[] COSMIC_STEEL_TOOLTIP = {
            "item.eternity.cosmic_steel_set.desc",
            "item.eternity.cosmic_steel_set.two",
            "item.eternity.cosmic_steel_set.four",
            "item.eternity.cosmic_steel_set.scar",
    };

    // ── Scarweave set effects ──
    private static final String[] SCARWEAVE_TOOLTIP = {
            "item.eternity.scarweave_set.desc",
            "item.eternity.scarweave_set.scale",
            "item.eternity.scarweave_set.stats1",
            "item.eternity.scarweave_set.stats2",
            "item.eternity.scarweave_set.full",
            "item.eternity.scarweave_set.harvest",
    };

    // ── Void Steel set effects ──
    private static final String[] VOID_STEEL_TOOLTIP = {
            "item.eternity.void_steel_set.desc",
            "item.eternity.void_steel_set.reduction",
            "item.eternity.void_steel_set.four",
            "item.eternity.void_steel_set.no_scar",
    };

    // ── The Unfulfilled's Armor ──
    private static final String[] UNFULFILLED_TOOLTIP = {
            "item.eternity.unfulfilled_set.desc",
            "item.eternity.unfulfilled_set.immortal",
            "item.eternity.unfulfilled_set.stats",
            "item.eternity.unfulfilled_set.whose",
    };

    // ── The Afterglow ──
    private static final String[] AFTERGLOW_TOOLTIP = {
            "item.eternity.afterglow.desc",
            "item.eternity.afterglow.stats",
            "item.eternity.afterglow.whose",
    };

    // ── Spacetime Steel set effects ──
    private static final String[] SPACETIME_STEEL_TOOLTIP = {
            "item.eternity.spacetime_steel_set.desc",
            "item.eternity.spacetime_steel_set.speed",
            "item.eternity.spacetime_steel_set.tradeoff",
    };

    /** Scarweave armor is Iron's Spellbooks-gated; see {@link #registerConditional()}. */
    @Nullable
    public static RegistryObject<Item> SCARWEAVE_HELMET;
    /**
     * Like SCARWEAVE_HELMET above, these three fields stay null until registerConditional finds
     * Iron's Spellbooks, so get() on them needs a null check first.
     */
    @Nullable
    public static RegistryObject<Item> SCARWEAVE_CHESTPLATE;
    @Nullable
    public static RegistryObject<Item> SCARWEAVE_LEGGINGS;
    @Nullable
    public static RegistryObject<Item> SCARWEAVE_BOOTS;

    // ── Cosmic Steel armor ──
    public static final RegistryObject<Item> COSMIC_STEEL_HELMET = ITEMS.register("cosmic_steel_helmet",
            () -> new DescribedArmorItem(ModArmorMaterials.COSMIC, ArmorItem.Type.HELMET, gear(), COSMIC_STEEL_TOOLTIP));
    /**
     * Every Cosmic Steel armor piece passes ModArmorMaterials.COSMIC and the same
     * COSMIC_STEEL_TOOLTIP array object; only the ArmorItem.Type differs. Editing that array
     * changes the listed keys for the whole set.
     */
    public static final RegistryObject<Item> COSMIC_STEEL_CHESTPLATE = ITEMS.register("cosmic_steel_chestplate",
            () -> new DescribedArmorItem(ModArmorMaterials.COSMIC, ArmorItem.Type.CHESTPLATE, gear(), COSMIC_STEEL_TOOLTIP));
    public static final RegistryObject<Item> COSMIC_STEEL_LEGGINGS = ITEMS.register("cosmic_steel_leggings",
            () -> new DescribedArmorItem(ModArmorMaterials.COSMIC, ArmorItem.Type.LEGGINGS, gear(), COSMIC_STEEL_TOOLTIP));
    public static final RegistryObject<Item> COSMIC_STEEL_BOOTS = ITEMS.register("cosmic_steel_boots",
            () -> new DescribedArmorItem(ModArmorMaterials.COSMIC, ArmorItem.Type.BOOTS, gear(), COSMIC_STEEL_TOOLTIP));

    // ── The Afterglow ──
    public static final RegistryObject<Item> AFTERGLOW = ITEMS.register("afterglow",
            () -> new AfterglowItem(ModTiers.AFTERGLOW, 4, -2.2F,
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC), AFTERGLOW_TOOLTIP));

    /**
     * ModBlocks.CONVERGENCE_ALTAR.get() sits inside the supplier, so it is resolved only when the
     * item is built. This relies on Forge registering blocks before items; a RegistryObject read
     * before its entry is registered throws.
     */
    public static final RegistryObject<Item> CONVERGENCE_ALTAR_ITEM = ITEMS.register("convergence_altar",
            () -> new DescribedBlockItem(ModBlocks.CONVERGENCE_ALTAR.get(), new Item.Properties().m_41486_(),
                    "block.eternity.convergence_altar.desc", "block.eternity.convergence_altar.how"));
    /**
     * ForgeSpawnEggItem takes the entity type as a supplier, so ModEntities.CONVERGENCE is passed
     * unresolved. The two hex ints are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> CONVERGENCE_SPAWN_EGG = ITEMS.register("convergence_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CONVERGENCE, 0x1E1B22, 0xB23A2E, new Item.Properties()));
    /**
     * DescribedSpawnEggItem is called with the same arguments in the same order as
     * ForgeSpawnEggItem above, plus a trailing key string.
     */
    public static final RegistryObject<Item> GIANT_SCORPION_SPAWN_EGG = ITEMS.register("giant_scorpion_spawn_egg",
            () -> new DescribedSpawnEggItem(ModEntities.GIANT_SCORPION, 0x1A0F1B, 0xB23A2E, new Item.Properties(),
                    "item.eternity.giant_scorpion_spawn_egg.desc"));

    // ── The Unfulfilled's Armor ──
    public static final RegistryObject<Item> UNFULFILLED_HELMET = ITEMS.register("unfulfilled_helmet",
            () -> new DescribedArmorItem(ModArmorMaterials.UNFULFILLED, ArmorItem.Type.HELMET, gear(), UNFULFILLED_TOOLTIP));
    /**
     * The Unfulfilled pieces follow the Cosmic Steel armor pattern, using
     * ModArmorMaterials.UNFULFILLED and the shared UNFULFILLED_TOOLTIP array.
     */
    public static final RegistryObject<Item> UNFULFILLED_CHESTPLATE = ITEMS.register("unfulfilled_chestplate",
            () -> new DescribedArmorItem(ModArmorMaterials.UNFULFILLED, ArmorItem.Type.CHESTPLATE, gear(), UNFULFILLED_TOOLTIP));
    public static final RegistryObject<Item> UNFULFILLED_LEGGINGS = ITEMS.register("unfulfilled_leggings",
            () -> new DescribedArmorItem(ModArmorMaterials.UNFULFILLED, ArmorItem.Type.LEGGINGS, gear(), UNFULFILLED_TOOLTIP));
    public static final RegistryObject<Item> UNFULFILLED_BOOTS = ITEMS.register("unfulfilled_boots",
            () -> new DescribedArmorItem(ModArmorMaterials.UNFULFILLED, ArmorItem.Type.BOOTS, gear(), UNFULFILLED_TOOLTIP));

    // ── Void Steel tools and armor ──
    public static final RegistryObject<Item> VOID_STEEL_SWORD = ITEMS.register("void_steel_sword",
            () -> new SwordItem(ModTiers.VOID, 3, -2.4F, gear()));
    /**
     * Void Steel tools reuse the Cosmic Steel numbers exactly, so any difference between the two
     * sets comes from ModTiers.VOID versus ModTiers.COSMIC.
     */
    public static final RegistryObject<Item> VOID_STEEL_PICKAXE = ITEMS.register("void_steel_pickaxe",
            () -> new PickaxeItem(ModTiers.VOID, 1, -2.8F, gear()));
    public static final RegistryObject<Item> VOID_STEEL_AXE = ITEMS.register("void_steel_axe",
            () -> new AxeItem(ModTiers.VOID, 5.0F, -3.0F, gear()));
    public static final RegistryObject<Item> VOID_STEEL_SHOVEL = ITEMS.register("void_steel_shovel",
            () -> new ShovelItem(ModTiers.VOID, 1.5F, -3.0F, gear()));
    public static final RegistryObject<Item> VOID_STEEL_HOE = ITEMS.register("void_steel_hoe",
            () -> new HoeItem(ModTiers.VOID, -4, 0.0F, gear()));
    public static final RegistryObject<Item> VOID_STEEL_HELMET = ITEMS.register("void_steel_helmet",
            () -> new DescribedArmorItem(ModArmorMaterials.VOID, ArmorItem.Type.HELMET, gear(), VOID_STEEL_TOOLTIP));
    public static final RegistryObject<Item> VOID_STEEL_CHESTPLATE = ITEMS.register("void_steel_chestplate",
            () -> new DescribedArmorItem(ModArmorMaterials.VOID, ArmorItem.Type.CHESTPLATE, gear(), VOID_STEEL_TOOLTIP));
    public static final RegistryObject<Item> VOID_STEEL_LEGGINGS = ITEMS.register("void_steel_leggings",
            () -> new DescribedArmorItem(ModArmorMaterials.VOID, ArmorItem.Type.LEGGINGS, gear(), VOID_STEEL_TOOLTIP));
    public static final RegistryObject<Item> VOID_STEEL_BOOTS = ITEMS.register("void_steel_boots",
            () -> new DescribedArmorItem(ModArmorMaterials.VOID, ArmorItem.Type.BOOTS, gear(), VOID_STEEL_TOOLTIP));

    // ── Spacetime Steel tools and armor ──
    public static final RegistryObject<Item> SPACETIME_STEEL_SWORD = ITEMS.register("spacetime_steel_sword",
            () -> new SwordItem(ModTiers.SPACETIME, 3, -2.2F, gear()));
    /**
     * Spacetime Steel changes two speeds. The sword above at -2.2F gives 4.0 - 2.2 = 1.8, and the
     * axe below at -2.8F gives 1.2, against 1.6 and 1.0 for the Cosmic and Void versions.
     */
    public static final RegistryObject<Item> SPACETIME_STEEL_PICKAXE = ITEMS.register("spacetime_steel_pickaxe",
            () -> new PickaxeItem(ModTiers.SPACETIME, 1, -2.8F, gear()));
    public static final RegistryObject<Item> SPACETIME_STEEL_AXE = ITEMS.register("spacetime_steel_axe",
            () -> new AxeItem(ModTiers.SPACETIME, 5.0F, -2.8F, gear()));
    public static final RegistryObject<Item> SPACETIME_STEEL_SHOVEL = ITEMS.register("spacetime_steel_shovel",
            () -> new ShovelItem(ModTiers.SPACETIME, 1.5F, -3.0F, gear()));
    public static final RegistryObject<Item> SPACETIME_STEEL_HOE = ITEMS.register("spacetime_steel_hoe",
            () -> new HoeItem(ModTiers.SPACETIME, -4, 0.0F, gear()));
    public static final RegistryObject<Item> SPACETIME_STEEL_HELMET = ITEMS.register("spacetime_steel_helmet",
            () -> new DescribedArmorItem(ModArmorMaterials.SPACETIME, ArmorItem.Type.HELMET, gear(), SPACETIME_STEEL_TOOLTIP));
    public static final RegistryObject<Item> SPACETIME_STEEL_CHESTPLATE = ITEMS.register("spacetime_steel_chestplate",
            () -> new DescribedArmorItem(ModArmorMaterials.SPACETIME, ArmorItem.Type.CHESTPLATE, gear(), SPACETIME_STEEL_TOOLTIP));
    public static final RegistryObject<Item> SPACETIME_STEEL_LEGGINGS = ITEMS.register("spacetime_steel_leggings",
            () -> new DescribedArmorItem(ModArmorMaterials.SPACETIME, ArmorItem.Type.LEGGINGS, gear(), SPACETIME_STEEL_TOOLTIP));
    public static final RegistryObject<Item> SPACETIME_STEEL_BOOTS = ITEMS.register("spacetime_steel_boots",
            () -> new DescribedArmorItem(ModArmorMaterials.SPACETIME, ArmorItem.Type.BOOTS, gear(), SPACETIME_STEEL_TOOLTIP));

    /**
     * Hands ITEMS to the mod event bus so its queued suppliers run when the item registry event
     * fires. Call it once during mod construction, and run registerConditional before that event
     * so the optional items are included.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private ModItems() {}

    /**
     * Declared after the constructor but still a static initializer, so it is queued during class
     * initialization, in textual order after SPACETIME_STEEL_BOOTS. Its block is resolved through
     * ModBlocks inside the supplier, as for the altar.
     */
    public static final RegistryObject<Item> SCAR_INSCRIPTION_TABLE = ITEMS.register("scar_inscription_table",
            () -> new BlockItem(ModBlocks.SCAR_INSCRIPTION_TABLE.get(), new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));
}
