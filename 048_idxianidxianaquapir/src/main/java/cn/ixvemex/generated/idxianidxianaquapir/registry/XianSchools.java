/*
 * Defines the mod's spell school for Iron's Spellbooks together with the identifiers around it: a
 * focus item tag and six damage-type keys. The school's supplier ties these to the XianAttributes
 * power attribute and is queued on a deferred register for the library's school registry under
 * "immortal_spells".
 */
package cn.ixvemex.generated.idxianidxianaquapir.registry;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class XianSchools {

    public static final DeferredRegister<SchoolType> SCHOOLS =
            DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "immortal_spells");

    public static final ResourceLocation XIAN_SCHOOL_ID = XianMod.id("xian");

    // 仙系法术的焦点物品标签
    public static final TagKey<Item> XIAN_FOCUS =
            ItemTags.create(XianMod.id("xian_focus"));

    // === Damage types ===
    public static final ResourceKey<DamageType> XIAN_MAGIC_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, XianMod.id("xian_magic"));

    /**
     * These keys only name entries in the damage-type registry; they do not create them, so the
     * entries must exist in loaded data for a lookup by key to succeed.
     */
    public static final ResourceKey<DamageType> XIAN_TRUE_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, XianMod.id("xian_true_damage"));

    public static final ResourceKey<DamageType> BARRIER_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, XianMod.id("barrier_damage"));

    /**
     * The field is THUNDER_DAMAGE but the path is "thunder_true_damage"; data files must use the
     * path.
     */
    public static final ResourceKey<DamageType> THUNDER_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, XianMod.id("thunder_true_damage"));

    public static final ResourceKey<DamageType> THUNDER_VOID_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, XianMod.id("thunder_void_damage"));

    public static final ResourceKey<DamageType> THUNDER_ANNIHILATION =
            ResourceKey.m_135785_(Registries.f_268580_, XianMod.id("thunder_annihilation"));

    /**
     * Of the three LazyOptional arguments, the first resolves XIAN_SPELL_POWER only when read, the
     * second is empty so the school supplies no attribute in that slot, and the third wraps a
     * vanilla sound. XIAN_MAGIC_DAMAGE is the damage-type argument given to the school.
     */
    public static final RegistryObject<SchoolType> XIAN = SCHOOLS.register(
            "xian",
            () -> new SchoolType(
                    XIAN_SCHOOL_ID,
                    XIAN_FOCUS,
                    Component.m_237115_("school.immortal_spells.xian").m_130940_(net.minecraft.ChatFormatting.AQUA),
                    LazyOptional.of(XianAttributes.XIAN_SPELL_POWER::get),
                    LazyOptional.empty(),
                    LazyOptional.of(() -> SoundEvents.f_11736_),
                    XIAN_MAGIC_DAMAGE
            )
    );
}
