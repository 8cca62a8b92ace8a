/*
 * Defines an instant Xian-school spell that gives the caster the SWEET_DEW effect. If the caster
 * had no dew beforehand, it also passes the caster to SweetDewRules.halveActiveNegatives. Levels
 * are clamped to 1..3 by tier, which drives the mana cost, the effect amplifier and the tooltip
 * numbers. The dew duration and the cooldown in use come from XianConfig. onCast does its work
 * only when f_46443_ is false and the caster is non-null, spawns particles and a sound on a
 * ServerLevel, and always ends by calling the parent onCast.
 */
package cn.ixvemex.generated.idxianidxianaquapir.spell;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.event.SweetDewRules;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSchools;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/** 回元术：为施法者施加甘露效果；此前未有甘露时，将身上的负面效果减半。 */
public final class HuiYuanShuSpell extends XianSchoolSpell {
    private static final ResourceLocation ID = XianMod.id("hui_yuan_shu");
    private static final int MAX_LEVEL = 3;
    private static final int MANA_PER_LEVEL = 50;
    /**
     * Dust colour is an RGB vector with channels in 0..1, drawn at a particle scale of 0.8.
     */
    private static final DustParticleOptions DEW_DUST =
            new DustParticleOptions(new Vector3f(0.45F, 0.92F, 0.78F), 0.8F);
    /**
     * This 150-second cooldown is only the default config; getSpellCooldown returns the configured
     * tick value from XianConfig instead.
     */
    private final DefaultConfig config = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC).setSchoolResource(XianSchools.XIAN_SCHOOL_ID)
            .setMaxLevel(MAX_LEVEL).setCooldownSeconds(150).build();

    /**
     * Base and per-level mana are both MANA_PER_LEVEL, in line with getManaCost's linear 50 ×
     * tier, and a castTime of 0 fits the INSTANT cast type.
     */
    public HuiYuanShuSpell() {
        this.baseManaCost = MANA_PER_LEVEL;
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseSpellPower = 1;
        this.spellPowerPerLevel = 0;
        this.castTime = 0;
    }

    /**
     * Clamps any level into 1..MAX_LEVEL, so level 0 or a negative level acts as 1 and level 7
     * acts as 3.
     */
    private int tier(int level) { return Math.max(1, Math.min(MAX_LEVEL, level)); }
    @Override public ResourceLocation getSpellResource() { return ID; }
    @Override public DefaultConfig getDefaultConfig() { return config; }
    @Override public CastType getCastType() { return CastType.INSTANT; }
    @Override public int getMaxLevel() { return MAX_LEVEL; }
    @Override public int getSpellCooldown() { return XianConfig.HUI_YUAN_SHU_COOLDOWN_TICKS.get(); }
    /**
     * Linear in the clamped level: level 2 costs 100, while level 5 is clamped to 3 and costs 150.
     */
    @Override public int getManaCost(int level) { return MANA_PER_LEVEL * tier(level); }
    /**
     * Ignores the level, and floors the configured tick count at 1 so a zero or negative config
     * value still gives a usable duration.
     */
    public int sweetDewDuration(int level) { return Math.max(1, XianConfig.SWEET_DEW_TICKS.get()); }

    @Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        if (!level.f_46443_ && caster != null) {
            // Sampled before the new instance is applied, because checking afterwards would always
            // find dew and the halving branch would never run.
            boolean hadDew = caster.m_21023_(XianEffects.SWEET_DEW.get());
            // Amplifier is tier minus 1, so levels 1..3 give amplifiers 0..2; the flags are
            // ambient false, visible true and icon shown.
            caster.m_7292_(new MobEffectInstance(XianEffects.SWEET_DEW.get(), sweetDewDuration(spellLevel),
                    tier(spellLevel) - 1, false, true, true));
            // Only a fresh dew halves negatives, so recasting while dew is still active refreshes
            // the effect without halving again.
            if (!hadDew) SweetDewRules.halveActiveNegatives(caster);
            if (level instanceof ServerLevel server) {
                // Two bursts centred on the caster, one 1.4 and one 1.0 above its y, with 20 and
                // 26 particles.
                server.m_8767_(ParticleTypes.f_123804_, caster.m_20185_(), caster.m_20186_() + 1.4, caster.m_20189_(), 20, 0.7, 0.4, 0.7, 0.0);
                server.m_8767_(DEW_DUST, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), 26, 0.9, 0.9, 0.9, 0.03);
                server.m_5594_(null, caster.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.55F, 1.6F);
            }
        }
        // Sits outside the guard, so the parent cast handling runs on both sides and even for a
        // null caster.
        super.onCast(level, spellLevel, caster, source, data);
    }

    @Override public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Tooltip figures scale with the clamped tier: level 2 shows 40, 30 and 100 for the first
        // three lines. The duration line divides ticks by 20 and floors at 1, so 10 ticks displays
        // as 1.
        int level = tier(spellLevel);
        return List.of(
                Component.m_237110_("ui.immortal_spells.desc_hui_yuan_cd_comma", 20 * level).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.desc_hui_yuan_cast_comma", 15 * level).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.desc_hui_yuan_mana_comma", MANA_PER_LEVEL * level).m_130940_(ChatFormatting.AQUA),
                Component.m_237115_("ui.immortal_spells.desc_hui_yuan_heal_comma").m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.desc_duration_end", Math.max(1, sweetDewDuration(spellLevel) / 20)).m_130940_(ChatFormatting.AQUA));
    }
}
