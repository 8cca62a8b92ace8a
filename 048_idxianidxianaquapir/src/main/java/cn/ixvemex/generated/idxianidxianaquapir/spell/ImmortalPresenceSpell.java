/*
 * Defines a long-cast Xian-school spell that, after a fixed 60-tick channel, applies
 * IMMORTAL_PRESENCE to the caster and calls PresenceShield.summon. canBeCastedBy rejects a player
 * who already has IMMORTAL_PRESENCE or HOLLOW_SOUL with a red message. checkPreCastConditions
 * repeats those two checks for any LivingEntity. During the channel, onServerPreCast plays a sound
 * and onServerCastTick draws a rotating spiral of cyan dust. onCast then drops the aegis_broken
 * key, applies an effect with no curative items, summons the shield and spawns particles.
 */
package cn.ixvemex.generated.idxianidxianaquapir.spell;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.event.PresenceShield;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSchools;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.Collections;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * The 1..5 level range appears as literals in setMaxLevel, getEffectDuration, onCast and
 * getUniqueInfo, so changing the cap means editing each place.
 */
public final class ImmortalPresenceSpell extends XianSchoolSpell {
    private static final DustParticleOptions CYAN_DUST =
            new DustParticleOptions(new Vector3f(0.12F, 0.95F, 0.82F), 1.0F);
    private static final ResourceLocation SPELL_ID = XianMod.id("immortal_presence");
    /**
     * This is only the default config; the cooldown reported at runtime comes from XianConfig
     * through getSpellCooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY).setSchoolResource(XianSchools.XIAN_SCHOOL_ID)
            .setMaxLevel(5).setCooldownSeconds(600).build();

    /**
     * castTime 60 agrees with getEffectiveCastTime, which returns 60 regardless of level or
     * caster.
     */
    public ImmortalPresenceSpell() {
        this.baseManaCost = 500;
        this.manaCostPerLevel = 125;
        this.baseSpellPower = 50;
        this.spellPowerPerLevel = 0;
        this.castTime = 60;
    }

    @Override public CastType getCastType() { return CastType.LONG; }
    @Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return SPELL_ID; }

    /**
     * Fixed at 60 ticks, so neither the level nor the caster changes the channel length.
     */
    @Override
    public int getEffectiveCastTime(int spellLevel, LivingEntity caster) {
        return 60;
    }
    @Override public int getSpellCooldown() { return XianConfig.IMMORTAL_PRESENCE_COOLDOWN_TICKS.get(); }
    /**
     * Each failed check returns a red translated message before the parent checks run; a null
     * player skips both checks and goes straight to the parent.
     */
    @Override public CastResult canBeCastedBy(int spellLevel, CastSource source, MagicData magicData, Player player) {
        if (player != null) {
            if (player.m_21023_(XianEffects.IMMORTAL_PRESENCE.get())) {
                return new CastResult(CastResult.Type.FAILURE,
                        Component.m_237115_("ui.immortal_spells.immortal_presence_already_active")
                                .m_130940_(ChatFormatting.RED));
            }
            if (player.m_21023_(XianEffects.HOLLOW_SOUL.get())) {
                return new CastResult(CastResult.Type.FAILURE,
                        Component.m_237115_("ui.immortal_spells.immortal_presence_hollow_soul")
                                .m_130940_(ChatFormatting.RED));
            }
        }
        return super.canBeCastedBy(spellLevel, source, magicData, player);
    }
    /**
     * Checks both effects for any caster type and returns false for a null caster; it does not
     * consult the parent method.
     */
    @Override public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        return caster != null
                && !caster.m_21023_(XianEffects.HOLLOW_SOUL.get())
                && !caster.m_21023_(XianEffects.IMMORTAL_PRESENCE.get());
    }
    /**
     * Ignores the caster. With base B and per-level P from config, level 3 gives B + 3P, and level
     * 9 is clamped to 5 to give B + 5P. The sum is floored at 1 tick.
     */
    public int getEffectDuration(int spellLevel, LivingEntity caster) {
        int level = Math.max(1, Math.min(5, spellLevel));
        return Math.max(1, XianConfig.IMMORTAL_PRESENCE_BASE_TICKS.get()
                + XianConfig.IMMORTAL_PRESENCE_TICKS_PER_LEVEL.get() * level);
    }
    /**
     * Overload for callers without a caster; the result is identical because the caster is never
     * read.
     */
    public int getEffectDuration(int spellLevel) { return getEffectDuration(spellLevel, null); }

    @Override public void onServerPreCast(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        if (level instanceof ServerLevel server) {
            server.m_5594_(null, caster.m_20183_(), SoundEvents.f_11737_, SoundSource.PLAYERS, 0.7F, 1.5F);
        }
        super.onServerPreCast(level, spellLevel, caster, magicData);
    }

    @Override public void onServerCastTick(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        // 每 3 tick 生成三道绕施法者旋转、逐渐上升的青色粒子
        if (level instanceof ServerLevel server && caster.f_19797_ % 3 == 0) {
            // phase grows by 0.32 radians per tick-count step, and the three strands, 120 degrees
            // apart, turn together.
            double phase = caster.f_19797_ * 0.32D;
            for (int i = 0; i < 3; i++) {
                double angle = phase + Math.PI * 2.0D * i / 3.0D;
                // Radius breathes between 0.63 and 0.87 as the slower sine swings from -1 to 1.
                double radius = 0.75D + 0.12D * Math.sin(phase * 0.5D);
                double x = caster.m_20185_() + Math.cos(angle) * radius;
                // Height climbs from 0.3 toward 2.1 over each 30-tick cycle and then resets; at
                // count 15 it is 0.3 + 0.9 = 1.2.
                double y = caster.m_20186_() + 0.3D + (caster.f_19797_ % 30) / 30.0D * 1.8D;
                double z = caster.m_20189_() + Math.sin(angle) * radius;
                // One particle with zero spread and speed, so each lands exactly on its computed
                // point.
                server.m_8767_(CYAN_DUST, x, y, z, 1, 0, 0, 0, 0);
            }
        }
        super.onServerCastTick(level, spellLevel, caster, magicData);
    }

    @Override public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData magicData) {
        if (!level.f_46443_ && caster != null) {
            // Drops the aegis_broken key from the caster's persistent data before the new effect
            // is applied, so each fresh cast starts without that flag.
            caster.getPersistentData().m_128473_("immortal_spells:aegis_broken");
            // Amplifier is spellLevel - 1 clamped to 0..4: level 1 gives 0 and level 7 gives 4.
            MobEffectInstance effect = new MobEffectInstance(XianEffects.IMMORTAL_PRESENCE.get(),
                    getEffectDuration(spellLevel, caster), Math.max(0, Math.min(4, spellLevel - 1)),
                    false, true, true);
            // An empty curative-item list means no curative item can clear this effect early.
            effect.setCurativeItems(Collections.emptyList());
            caster.m_7292_(effect);
            // Receives the unclamped spellLevel - 1, unlike the amplifier, so level 7 passes 6
            // here.
            PresenceShield.summon(caster, spellLevel - 1);
            if (level instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123810_, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), 36, 0.85, 1.0, 0.85, 0.08);
                server.m_8767_(CYAN_DUST, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), 48, 1.0, 1.1, 1.0, 0.03);
                server.m_5594_(null, caster.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2F, 1.35F);
            }
        }
        // Runs outside the guard, so the parent onCast is reached on both sides.
        super.onCast(level, spellLevel, caster, source, magicData);
    }

    @Override public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The shield line shows 5 per clamped level, for example 15 at level 3, and the duration
        // line shows whole seconds floored at 1.
        int level = Math.max(1, Math.min(5, spellLevel));
        return List.of(Component.m_237115_("ui.immortal_spells.desc_immortal_presence_empower").m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.desc_shield_comma", 5 * level).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.desc_duration_end", Math.max(1, getEffectDuration(spellLevel, caster) / 20)).m_130940_(ChatFormatting.AQUA));
    }
}
