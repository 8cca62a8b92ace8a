/*
 * Registers seven Iron's Spellbooks spells in the library's spell registry under
 * "immortal_spells", each built through its spell class's no-argument constructor when that
 * registry's event fires. Each holder is typed with the concrete spell class, so callers get the
 * subclass from get() without a cast.
 */
package cn.ixvemex.generated.idxianidxianaquapir.registry;

import cn.ixvemex.generated.idxianidxianaquapir.spell.BarrierSpell;
import cn.ixvemex.generated.idxianidxianaquapir.spell.DestructionEyeSpell;
import cn.ixvemex.generated.idxianidxianaquapir.spell.FaTianXiangDiSpell;
import cn.ixvemex.generated.idxianidxianaquapir.spell.HuiYuanShuSpell;
import cn.ixvemex.generated.idxianidxianaquapir.spell.ImmortalPresenceSpell;
import cn.ixvemex.generated.idxianidxianaquapir.spell.QingYuanHuTiSpell;
import cn.ixvemex.generated.idxianidxianaquapir.spell.WuLeiZhengFaSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraftforge.registries.DeferredRegister;

public class XianSpells {
    /**
     * The names registered here become the spells' registry paths, so changing one changes the id
     * under which that spell is stored.
     */
    public static final DeferredRegister<AbstractSpell> SPELLS =
            DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "immortal_spells");

    /**
     * IMMORTAL_PRESENCE and BARRIER share their names with entries in XianEffects and
     * XianEntities, but each lives in a different registry, so the names do not collide.
     */
    public static final net.minecraftforge.registries.RegistryObject<ImmortalPresenceSpell> IMMORTAL_PRESENCE =
            SPELLS.register("immortal_presence", ImmortalPresenceSpell::new);

    public static final net.minecraftforge.registries.RegistryObject<BarrierSpell> BARRIER =
            SPELLS.register("barrier", BarrierSpell::new);

    public static final net.minecraftforge.registries.RegistryObject<DestructionEyeSpell> DESTRUCTION_EYE =
            SPELLS.register("destruction_eye", DestructionEyeSpell::new);

    public static final net.minecraftforge.registries.RegistryObject<FaTianXiangDiSpell> FA_TIAN_XIANG_DI =
            SPELLS.register("fa_tian_xiang_di", FaTianXiangDiSpell::new);

    public static final net.minecraftforge.registries.RegistryObject<WuLeiZhengFaSpell> WU_LEI_ZHENG_FA =
            SPELLS.register("wu_lei_zheng_fa", WuLeiZhengFaSpell::new);

    public static final net.minecraftforge.registries.RegistryObject<QingYuanHuTiSpell> QING_YUAN_HU_TI =
            SPELLS.register("qing_yuan_hu_ti", QingYuanHuTiSpell::new);

    public static final net.minecraftforge.registries.RegistryObject<HuiYuanShuSpell> HUI_YUAN_SHU =
            SPELLS.register("hui_yuan_shu", HuiYuanShuSpell::new);

}
