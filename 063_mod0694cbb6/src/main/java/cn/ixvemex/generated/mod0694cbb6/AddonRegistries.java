/*
 * Declares the addon's slash arts and special effects through two Forge deferred registers under
 * the "slashblade_brainhole_sa_se" namespace. Each public RegistryObject is only a handle. It
 * resolves after register has attached both registers to a mod event bus and the registry event
 * has run, so reading one earlier fails. Every art comes from the shared createArt factory.
 * Effects are either plain SpecialEffect instances that all take the same arguments, or
 * DomainSpecialEffect instances that each take their own pair of numbers.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.specialeffects.SpecialEffect;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class AddonRegistries {
    /**
     * Holds the art suppliers until register runs, and each entry is named under this namespace:
     * "hatred_mirror" becomes slashblade_brainhole_sa_se:hatred_mirror.
     */
    private static final DeferredRegister<SlashArts> ARTS = DeferredRegister.create(SlashArts.REGISTRY_KEY,
            "slashblade_brainhole_sa_se");
    /**
     * Effects use a separate register with the same namespace, so an art and an effect can share a
     * path without clashing, since they live in different registries.
     */
    private static final DeferredRegister<SpecialEffect> EFFECTS =
            DeferredRegister.create(SpecialEffect.REGISTRY_KEY, "slashblade_brainhole_sa_se");

    /**
     * Every art from here through CELESTIAL_AVATAR is built by the same factory, so the arts
     * differ only by registry name. The supplier runs when the registry event fires, not when the
     * class loads.
     */
    public static final RegistryObject<SlashArts> HATRED_MIRROR = ARTS.register("hatred_mirror",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> CHAOS_BLADE_ART = ARTS.register("chaos_blade_art",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> CHUNK_DECONSTRUCTION = ARTS.register("chunk_deconstruction",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> CHUNK_ORE_STRUCTURE = ARTS.register("chunk_ore_structure",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> HONGMENG_REFINING = ARTS.register("hongmeng_refining",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> KUNPENG = ARTS.register("kunpeng",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> RETURN_FIRE = ARTS.register("return_fire",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> WORLD_CLEAVING = ARTS.register("world_cleaving",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> SPIRIT_TRAVEL = ARTS.register("spirit_travel",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> SEVEN_ARROWS = ARTS.register("seven_arrows",
            AddonRegistries::createArt);
    public static final RegistryObject<SlashArts> CELESTIAL_AVATAR = ARTS.register("celestial_avatar",
            AddonRegistries::createArt);

    /**
     * All plain effects pass the same arguments (0, true, true), so, like the arts, they are told
     * apart only by name.
     */
    public static final RegistryObject<SpecialEffect> FORMLESS = EFFECTS.register("formless",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> PHASE_SLIDE = EFFECTS.register("phase_slide",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> DISINTEGRATION = EFFECTS.register("disintegration",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> CHAOS_RELEASE = EFFECTS.register("chaos_release",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> EVOLUTION_ECHO = EFFECTS.register("evolution_echo",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> UPRIGHT_SHADOW = EFFECTS.register("upright_shadow",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> ABSOLUTE_DAMAGE = EFFECTS.register("absolute_damage",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> ABSOLUTE_RETENTION = EFFECTS.register("absolute_retention",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> BUFF_RECURSION = EFFECTS.register("buff_recursion",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> FPS_POWER = EFFECTS.register("fps_power",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> ALL_GROWTH = EFFECTS.register("all_growth",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> SWORD_SPIRIT = EFFECTS.register("sword_spirit",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> SWORD_SPIRIT_SHURIKEN = EFFECTS.register("sword_spirit_shuriken",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> SWORD_SPIRIT_SAW = EFFECTS.register("sword_spirit_saw",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> SWORD_SPIRIT_TECHNIQUE = EFFECTS.register("sword_spirit_technique",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> KUNPENG_WINGS = EFFECTS.register("kunpeng_wings",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> ABSOLUTE_HIT = EFFECTS.register("absolute_hit",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> CHAOS_STRIPPING = EFFECTS.register("chaos_stripping",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> EARTHLY_FIRE = EFFECTS.register("earthly_fire",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> EARTHLY_WATER = EFFECTS.register("earthly_water",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> EARTHLY_ROOT = EFFECTS.register("earthly_root",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> EARTHLY_FASTING = EFFECTS.register("earthly_fasting",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> EARTHLY_FOG = EFFECTS.register("earthly_fog",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> QI_BAN = EFFECTS.register("qi_ban",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> EARTHLY_SEVERANCE = EFFECTS.register("earthly_severance",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> DEATH_GAZE = EFFECTS.register("death_gaze",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> THREE_FLOWERS = EFFECTS.register("three_flowers",
            () -> new SpecialEffect(0, true, true));
    /**
     * Domain effects take two ints. The second is a different power of two in each entry, from 1
     * here to 128 on BLOOD_SEA, so no two of them share a bit.
     */
    public static final RegistryObject<SpecialEffect> HONGMENG_PURPLE_QI = EFFECTS.register("hongmeng_purple_qi",
            () -> new DomainSpecialEffect(40, 1));
    public static final RegistryObject<SpecialEffect> MYRIAD_THUNDER = EFFECTS.register("myriad_thunder",
            () -> new DomainSpecialEffect(10, 2));
    public static final RegistryObject<SpecialEffect> HONGMENG_DAO = EFFECTS.register("hongmeng_dao",
            () -> new DomainSpecialEffect(30, 4));
    public static final RegistryObject<SpecialEffect> BURNING_RED_LOTUS = EFFECTS.register("burning_red_lotus",
            () -> new DomainSpecialEffect(20, 8));
    public static final RegistryObject<SpecialEffect> HUNYUAN_WUJI = EFFECTS.register("hunyuan_wuji",
            () -> new DomainSpecialEffect(50, 16));
    public static final RegistryObject<SpecialEffect> ZHIMIAO_XUANWEI = EFFECTS.register("zhimiao_xuanwei",
            () -> new DomainSpecialEffect(60, 32));
    public static final RegistryObject<SpecialEffect> HONGMENG_LIETIAN = EFFECTS.register("hongmeng_lietian",
            () -> new DomainSpecialEffect(70, 64));
    public static final RegistryObject<SpecialEffect> BLOOD_SEA = EFFECTS.register("blood_sea",
            () -> new DomainSpecialEffect(80, 128));
    /**
     * After the domain block, the last two entries go back to the plain (0, true, true) form.
     */
    public static final RegistryObject<SpecialEffect> SLASH_ONE = EFFECTS.register("slash_one",
            () -> new SpecialEffect(0, true, true));
    public static final RegistryObject<SpecialEffect> DAO_LIGHT_ONE = EFFECTS.register("dao_light_one",
            () -> new SpecialEffect(0, true, true));

    /**
     * Builds a new art on each call. Every combo-state function, including the just and super
     * variants, ignores its user argument and returns the id of ComboStateRegistry.NONE, and the
     * proud soul cost is set to zero.
     */
    private static SlashArts createArt() {
        return new SlashArts(user -> ComboStateRegistry.NONE.getId())
                .setComboStateJust(user -> ComboStateRegistry.NONE.getId())
                .setComboStateSuper(user -> ComboStateRegistry.NONE.getId())
                .setProudSoulCost(0);
    }

    /**
     * Must be called once with the mod event bus, before registration events fire, or none of the
     * handles above will ever resolve.
     */
    public static void register(IEventBus bus) {
        ARTS.register(bus);
        EFFECTS.register(bus);
    }

    /**
     * The class has only static members, and the private constructor prevents instances.
     */
    private AddonRegistries() {
    }
}
