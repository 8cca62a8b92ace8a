/*
 * Instant spell that gives the caster the TRUE_SIGHT effect. Its level, clamped to 1..3, sets both
 * the effect amplifier and, through configuredDuration, the effect's power-scaled length.
 */
package cn.ixvemex.generated.idxianidxianaquapir.spell;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSchools;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class DestructionEyeSpell extends XianSchoolSpell {
    private static final ResourceLocation SPELL_ID = XianMod.id("destruction_eye");

    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(XianSchools.XIAN_SCHOOL_ID)
            .setMaxLevel(3)
            .setCooldownSeconds(120.0D)
            .build();

    public DestructionEyeSpell() {
        this.baseManaCost = 100;
        this.manaCostPerLevel = 100;
        this.baseSpellPower = 10;
        this.spellPowerPerLevel = 10;
        this.castTime = 0;
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return this.defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return SPELL_ID;
    }

    @Override
    public int getSpellCooldown() {
        return (int) XianConfig.DESTRUCTION_EYE_COOLDOWN_TICKS.get();
    }

    @Override
    public int getManaCost(int spellLevel) {
        // 100 mana per clamped level: 100, 200 or 300.
        return 100 * Math.max(1, Math.min(3, spellLevel));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData magicData) {
        if (!level.f_46443_ && caster != null) {
            // The clamped level gives the amplifier (0..2) and multiplies the configured per-level
            // duration.
            int safeLevel = Math.max(1, Math.min(3, spellLevel));
            int duration = this.configuredDuration(safeLevel, caster);
            // Built as not ambient and without visible particles, while still showing the effect
            // icon.
            MobEffectInstance eye = new MobEffectInstance(
                    XianEffects.TRUE_SIGHT.get(),
                    duration,
                    safeLevel - 1,
                    false,
                    false,
                    true);
            // An empty curative-item list means no curative item, milk included, ends the effect
            // early.
            eye.setCurativeItems(Collections.emptyList());
            caster.m_7292_(eye);
            if (level instanceof ServerLevel server) {
                // Played through the server level at the caster's position with volume 0.8 and
                // pitch 1.8.
                server.m_5594_(null, caster.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8F, 1.8F);
            }
        }
        super.onCast(level, spellLevel, caster, source, magicData);
    }

    private int configuredDuration(int spellLevel, LivingEntity caster) {
        // Multiplies per-level ticks by the level, scales the result by power, rounds it and keeps
        // it at least 1. For example, 400 per level at level 2 with power 1.25 gives 1000 ticks;
        // callers pass a level that is already clamped.
        int base = (int) XianConfig.DESTRUCTION_EYE_DURATION_TICKS_PER_LEVEL.get() * spellLevel;
        return (int) Math.max(1L, Math.round(base * this.getEntityPowerMultiplier(caster)));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        int level = Math.max(1, Math.min(3, spellLevel));
        // Uses the same clamped level and power scaling as the cast, shown in whole seconds with a
        // minimum of 1.
        int seconds = Math.max(1, this.configuredDuration(level, caster) / 20);
        return List.of(
                Component.m_237115_("ui.immortal_spells.desc_eye_comma").m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.desc_duration_end", seconds).m_130940_(ChatFormatting.AQUA));
    }
}
