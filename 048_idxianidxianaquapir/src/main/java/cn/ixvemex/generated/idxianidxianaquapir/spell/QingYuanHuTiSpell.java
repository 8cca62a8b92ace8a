/*
 * Defines an instant Xian-school spell that calls QingYuanShield.summon on the caster for a fixed
 * 1200-tick duration, then shows green particles and a sound on the server. Levels are clamped to
 * 1..8 by tier for the mana cost and for the shield-health figure in the tooltip. The cooldown in
 * use comes from XianConfig. onCast acts only when f_46443_ is false and the caster is non-null,
 * and always calls the parent onCast afterwards.
 */
package cn.ixvemex.generated.idxianidxianaquapir.spell;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.event.QingYuanShield;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/** 青元护体：在施法者四周凝出青光灵盾。 */
public final class QingYuanHuTiSpell extends XianSchoolSpell {
    private static final ResourceLocation ID = XianMod.id("qing_yuan_hu_ti");
    private static final int MAX_LEVEL = 8;
    private static final int MANA_PER_LEVEL = 45;
    private static final DustParticleOptions GREEN_DUST =
            new DustParticleOptions(new Vector3f(0.42F, 0.95F, 0.55F), 0.9F);
    /**
     * Default config only; the 120-second value here is not what getSpellCooldown returns, which
     * is read from XianConfig.
     */
    private final DefaultConfig config = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON).setSchoolResource(XianSchools.XIAN_SCHOOL_ID)
            .setMaxLevel(MAX_LEVEL).setCooldownSeconds(120).build();

    public QingYuanHuTiSpell() {
        this.baseManaCost = MANA_PER_LEVEL;
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseSpellPower = 1;
        this.spellPowerPerLevel = 0;
        this.castTime = 0;
    }

    /**
     * Clamps levels into 1..8, so 0 acts as 1 and 12 acts as 8.
     */
    private int tier(int level) { return Math.max(1, Math.min(MAX_LEVEL, level)); }
    @Override public ResourceLocation getSpellResource() { return ID; }
    @Override public DefaultConfig getDefaultConfig() { return config; }
    @Override public CastType getCastType() { return CastType.INSTANT; }
    @Override public int getMaxLevel() { return MAX_LEVEL; }
    @Override public int getSpellCooldown() { return XianConfig.QING_YUAN_HU_TI_COOLDOWN_TICKS.get(); }
    /**
     * Linear in the clamped level: level 4 costs 180, and level 10 is clamped to 8 and costs 360.
     */
    @Override public int getManaCost(int level) { return MANA_PER_LEVEL * tier(level); }
    /**
     * Always 1200 ticks, which is 60 seconds, whatever the level or caster.
     */
    public int duration(int level, LivingEntity caster) { return 1200; }
    /**
     * Five per clamped tier, from 5 at level 1 up to 40 at level 8; in this class it feeds only
     * the tooltip.
     */
    public int shieldHealth(int level) { return 5 * tier(level); }

    @Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        if (!level.f_46443_ && caster != null) {
            // Receives the raw spellLevel rather than the tier, so any clamping of the shield
            // strength happens inside QingYuanShield.
            QingYuanShield.summon(caster, spellLevel, duration(spellLevel, caster));
            if (level instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_175827_, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), 24, 0.9, 0.9, 0.9, 0.02);
                server.m_8767_(GREEN_DUST, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), 30, 1.1, 1.1, 1.1, 0.05);
                server.m_5594_(null, caster.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8F, 1.35F);
            }
        }
        super.onCast(level, spellLevel, caster, source, data);
    }

    @Override public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The duration line shows 1200 / 20 = 60 seconds, with the floor of 1 applying only if the
        // duration drops below 20 ticks.
        return List.of(Component.m_237110_("ui.immortal_spells.desc_qing_yuan_shield_comma", shieldHealth(spellLevel)).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.desc_duration_end", Math.max(1, duration(spellLevel, caster) / 20)).m_130940_(ChatFormatting.AQUA));
    }
}
