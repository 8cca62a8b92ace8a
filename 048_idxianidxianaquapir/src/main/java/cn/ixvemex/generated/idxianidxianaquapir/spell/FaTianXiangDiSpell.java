/*
 * Instant spell that applies the FA_SHEN effect at a tier clamped to 1..4. The cast is refused
 * while the effect is already active, or when the caster's hitbox, enlarged by
 * FaShenEffect.baseScale, would not fit. canBeCastedBy reports these cases to a player with a red
 * message, and checkPreCastConditions repeats both checks for any caster. castSpell adds a
 * cooldown read from XianConfig, adjusts it with XianMagicSpeed and syncs it to the player. onCast
 * applies the effect with particles and sounds, and getUniqueInfo builds the tooltip from
 * FaShenEffect's per-tier values.
 */
package cn.ixvemex.generated.idxianidxianaquapir.spell;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.effects.FaShenEffect;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSchools;
import cn.ixvemex.generated.idxianidxianaquapir.util.XianMagicSpeed;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.network.casting.SyncCooldownPacket;
import io.redspace.ironsspellbooks.setup.Messages;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * 法天象地 — 瞬发法术。施法后获得「法身」buff，身体按等级放大，同时按等级增加攻击与法强。
 */
public final class FaTianXiangDiSpell extends XianSchoolSpell {
    private static final ResourceLocation ID = XianMod.id("fa_tian_xiang_di");
    private static final int MAX_LEVEL = 4;
    /**
     * Dust options for the 60-particle burst in onCast.
     */
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(0.95F, 0.78F, 0.28F), 1.1F);
    private final DefaultConfig config = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(XianSchools.XIAN_SCHOOL_ID)
            .setMaxLevel(MAX_LEVEL)
            .setCooldownSeconds(300.0D)
            .build();

    public FaTianXiangDiSpell() {
        this.baseManaCost = 200; this.manaCostPerLevel = 100; this.baseSpellPower = 1; this.spellPowerPerLevel = 0; this.castTime = 0;
    }

    private int tier(int spellLevel) {
        // Clamps the level into 1..4; the cast checks, onCast and the tooltip all use this tier.
        return Math.max(1, Math.min(MAX_LEVEL, spellLevel));
    }

    /** 按该等级法身的放大倍率放大当前碰撞箱，检查是否有足够空间。 */
    private boolean hasRoom(LivingEntity caster, int spellLevel) {
        EntityDimensions current = caster.m_6972_(caster.m_20089_());
        // The scale comes from the tier, because both callers clamp the level before calling.
        AABB enlarged = current.m_20388_(FaShenEffect.baseScale(spellLevel)).m_20393_(caster.m_20182_());
        return caster.m_9236_().m_45756_(caster, enlarged);
    }

    @Override public CastType getCastType() { return CastType.INSTANT; }
    @Override public ResourceLocation getSpellResource() { return ID; }
    @Override public DefaultConfig getDefaultConfig() { return this.config; }
    @Override public int getMaxLevel() { return MAX_LEVEL; }
    /**
     * Matches the LEGENDARY minimum rarity set in the config.
     */
    @Override public int getMinRarity() { return SpellRarity.LEGENDARY.getValue(); }
    @Override public int getSpellCooldown() { return (int) XianConfig.FA_TIAN_XIANG_DI_COOLDOWN_TICKS.get(); }
    /**
     * 100 per tier plus 100, giving 200 at tier 1 up to 500 at tier 4.
     */
    @Override public int getManaCost(int spellLevel) { return 100 * tier(spellLevel) + 100; }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        // The active-effect check comes before the room check, so an already enlarged player gets
        // the already-active message. A null player skips both checks and goes straight to super.
        if (player != null && player.m_21023_(XianEffects.FA_SHEN.get())) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.immortal_spells.fa_shen_already_active").m_130940_(ChatFormatting.RED));
        }
        if (player != null && !this.hasRoom(player, this.tier(spellLevel))) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.immortal_spells.fa_shen_no_space").m_130940_(ChatFormatting.RED));
        }
        return super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        // Repeats both guards for any LivingEntity, since canBeCastedBy only receives a Player.
        return caster != null && !caster.m_21023_(XianEffects.FA_SHEN.get())
                && this.hasRoom(caster, this.tier(spellLevel));
    }

    @Override
    public void castSpell(Level level, int spellLevel, ServerPlayer player, CastSource castSource, boolean triggerCooldown) {
        // Runs after super.castSpell, so when triggerCooldown is set the configured cooldown,
        // adjusted by XianMagicSpeed, is added after whatever cooldown the base call applies; the
        // client is then synced with a packet.
        super.castSpell(level, spellLevel, player, castSource, triggerCooldown);
        if (!triggerCooldown) {
            return;
        }
        // Replace the cooldown with the configured value scaled for this player and sync it.
        int cooldown = XianMagicSpeed.cooldown(player, (int) XianConfig.FA_TIAN_XIANG_DI_COOLDOWN_TICKS.get());
        MagicData magicData = MagicData.getPlayerMagicData(player);
        magicData.getPlayerCooldowns().addCooldown(this, cooldown);
        Messages.sendToPlayer(new SyncCooldownPacket(getSpellId(), cooldown), player);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The FA_SHEN recheck keeps an active effect from being replaced by a new one, while
        // super.onCast still runs.
        if (!level.f_46443_ && caster != null && !caster.m_21023_(XianEffects.FA_SHEN.get())) {
            int effectLevel = this.tier(spellLevel);
            // The duration is per-level ticks times tier and is not scaled by power; the amplifier
            // is tier − 1, from 0 to 3.
            MobEffectInstance effect = new MobEffectInstance(XianEffects.FA_SHEN.get(),
                    (int) XianConfig.FA_TIAN_XIANG_DI_DURATION_TICKS_PER_LEVEL.get() * effectLevel,
                    effectLevel - 1, false, true, true);
            caster.m_7292_(effect);
            if (level instanceof ServerLevel server) {
                // Both bursts share one centre, raised by 1.0 on the second coordinate: 40
                // particles spread 1.2/0.4/1.2, then 60 GOLD_DUST particles spread 1.5/1.2/1.5.
                server.m_8767_(ParticleTypes.f_123796_, caster.m_20185_(), caster.m_20186_() + 1.0D, caster.m_20189_(), 40, 1.2D, 0.4D, 1.2D, 0.05D);
                server.m_8767_(GOLD_DUST, caster.m_20185_(), caster.m_20186_() + 1.0D, caster.m_20189_(), 60, 1.5D, 1.2D, 1.5D, 0.08D);
                server.m_5594_(null, caster.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5F, 0.7F);
                server.m_5594_(null, caster.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.6F, 1.4F);
            }
        }
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        int effectLevel = this.tier(spellLevel);
        // The spell power bonus is shown as a truncated percent, so 0.25 shows 25. The duration is
        // (per-level ticks × tier) / 20 with integer division and no minimum, so 600 per level at
        // tier 2 shows 60.
        return List.of(
                Component.m_237110_("ui.immortal_spells.fa_shen_scale", format(FaShenEffect.baseScale(effectLevel))).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.fa_shen_attack", format(FaShenEffect.attackMultiplier(effectLevel))).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.fa_shen_spell_power", (int) (FaShenEffect.spellPowerBonus(effectLevel) * 100.0F)).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.fa_shen_duration", (int) XianConfig.FA_TIAN_XIANG_DI_DURATION_TICKS_PER_LEVEL.get() * effectLevel / 20).m_130940_(ChatFormatting.AQUA));
    }

    /** 整数值（如 {@code 1 → 1}）不带小数点，其余保留一位小数——用于法身面板数值。 */
    private static String format(float value) {
        // Locale.ROOT keeps '.' as the decimal separator in every client language, so 1.5 shows as
        // "1.5".
        return value == (int) value ? Integer.toString((int) value) : String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
