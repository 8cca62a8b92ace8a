/*
 * Defines a long-cast barrier spell that is used in two steps: the first cast spawns a
 * BarrierEntity as casting starts, finishes its expansion when the cast lands, and then registers
 * a recast whose use closes the barrier. Spell level is clamped to tiers 1 to 5. The barrier's
 * radius, health, duration and retaliation damage are derived from the tier, and all but health
 * are scaled by the caster's power multiplier. While a recast is pending the cast time drops to
 * zero, so the dismissal happens at once. A cancelled first cast closes the barrier if it is not
 * yet sealed, unless XianSpellEvents restores the countered cast.
 */
package cn.ixvemex.generated.idxianidxianaquapir.spell;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.event.XianSpellEvents;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSchools;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class BarrierSpell extends XianSchoolSpell {
    private static final ResourceLocation ID = XianMod.id("barrier");
    private static final int MAX_LEVEL = 5;
    private static final int CAST_TIME = 60;
    public static final float MAX_RADIUS = 64.0F;
    /**
     * Added to the barrier's duration in onCast, so the dismiss recast stays open 120 ticks longer
     * than the duration the barrier was spawned with.
     */
    private static final int RECAST_MARGIN_TICKS = 120;
    private static final int MANA_PER_LEVEL = 150;

    private final DefaultConfig config = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(XianSchools.XIAN_SCHOOL_ID)
            .setMaxLevel(MAX_LEVEL)
            .setCooldownSeconds(180.0D)
            .build();

    public BarrierSpell() {
        this.baseManaCost = MANA_PER_LEVEL;
        this.manaCostPerLevel = MANA_PER_LEVEL;
        this.baseSpellPower = 1;
        this.spellPowerPerLevel = 0;
        this.castTime = CAST_TIME;
    }

    /**
     * Clamps any level into 1..5, so level 0 or a negative level acts as tier 1 and level 9 acts
     * as tier 5; every derived value below goes through it.
     */
    private int tier(int spellLevel) {
        return Math.max(1, Math.min(MAX_LEVEL, spellLevel));
    }

    @Override
    public ResourceLocation getSpellResource() {
        return ID;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return this.config;
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public int getMaxLevel() {
        return MAX_LEVEL;
    }

    @Override
    public int getSpellCooldown() {
        return (int) XianConfig.BARRIER_COOLDOWN_TICKS.get();
    }

    @Override
    public int getManaCost(int spellLevel) {
        // 150 mana per tier, so level 3 costs 450 and any level above 5 costs the same 750 as
        // level 5.
        return MANA_PER_LEVEL * tier(spellLevel);
    }

    @Override
    public int getEffectiveCastTime(int spellLevel, LivingEntity caster) {
        // A pending recast means this cast is the dismissal, so it skips the 60-tick channel.
        return this.hasPendingRecast(caster) ? 0 : CAST_TIME;
    }

    @Override
    public int getRecastCount(int spellLevel, LivingEntity caster) {
        // Matches the count of 2 passed to the RecastInstance created in onCast.
        return 2;
    }

    /**
     * Only players carry recast data, so any other caster always reports no pending recast and
     * always gets the full cast time.
     */
    private boolean hasPendingRecast(LivingEntity caster) {
        if (caster instanceof Player player) {
            MagicData data = MagicData.getPlayerMagicData(player);
            return data != null && data.getPlayerRecasts().hasRecastForSpell(this.getSpellId());
        }
        return false;
    }

    public float radius(int spellLevel, LivingEntity caster) {
        // A null caster uses power 1.0, and the one-argument overload relies on this.
        double power = caster == null ? 1.0D : this.getEntityPowerMultiplier(caster);
        // Linear in tier at power 1.0: tier 1 gives 8, tier 3 gives 36 and tier 5 gives 64. The
        // result is then clamped to 1..MAX_RADIUS, so tier 5 at power 1.2 (76.8) is cut to 64.
        double raw = (14.0D * tier(spellLevel) - 6.0D) * power;
        return (float) Math.max(1.0D, Math.min(MAX_RADIUS, raw));
    }

    public float radius(int spellLevel) {
        return this.radius(spellLevel, null);
    }

    public float diameter(int spellLevel, LivingEntity caster) {
        return this.radius(spellLevel, caster) * 2.0F;
    }

    public int duration(int spellLevel, LivingEntity caster) {
        // Takes the config base plus per-tier ticks, scales the sum by power, rounds it and keeps
        // it at least 1. For example, base 200 and 100 per level at tier 2 with power 1.5 give 600
        // ticks.
        int base = (int) XianConfig.BARRIER_DURATION_BASE_TICKS.get()
                + (int) XianConfig.BARRIER_DURATION_TICKS_PER_LEVEL.get() * tier(spellLevel);
        return (int) Math.max(1L, Math.round(base * this.getEntityPowerMultiplier(caster)));
    }

    public int health(int spellLevel) {
        // Not scaled by power: 50 per tier, ranging from 50 to 250.
        return 50 * tier(spellLevel);
    }

    public float retaliationDamage(int spellLevel, LivingEntity caster) {
        // Computes (5 + 5 × tier) times power, floored at 0, so tier 2 at power 1.0 gives 15.
        return (float) Math.max(0.0F, (5 + 5 * tier(spellLevel)) * this.getEntityPowerMultiplier(caster));
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData data) {
        // Only a null caster is rejected. A caster that already owns a barrier passes here, and
        // onServerPreCast then spawns nothing.
        return caster != null;
    }

    @Override
    public void onServerPreCast(Level level, int spellLevel, LivingEntity caster, MagicData data) {
        // The dismissing recast also goes through pre-cast, so spawning is limited to casts with
        // no recast pending.
        boolean recast = data != null && data.getPlayerRecasts().hasRecastForSpell(this.getSpellId());
        if (!recast) {
            // Spawns only if the caster owns no barrier yet. The barrier exists through the
            // 60-tick channel; onCast finishes its expansion, or onServerCastComplete closes it if
            // the cast is cancelled.
            if (level instanceof ServerLevel server && BarrierProtection.owned(caster) == null) {
                BarrierEntity.spawn(
                        server,
                        caster,
                        this.radius(spellLevel, caster),
                        this.health(spellLevel),
                        this.duration(spellLevel, caster),
                        this.retaliationDamage(spellLevel, caster),
                        this.tier(spellLevel));
            }
        }
        super.onServerPreCast(level, spellLevel, caster, data);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        // The branch runs only when level.f_46443_ is false and there is a caster, while
        // super.onCast runs in every case.
        if (!level.f_46443_ && caster != null) {
            boolean recast = data != null && data.getPlayerRecasts().hasRecastForSpell(this.getSpellId());
            // On the recast, the owned barrier is closed if there is one, and a player caster gets
            // the dismissal message.
            if (recast) {
                BarrierEntity barrier = BarrierProtection.owned(caster);
                if (barrier != null) {
                    barrier.close();
                }
                if (caster instanceof Player player) {
                    player.m_5661_(Component.m_237115_("ui.immortal_spells.barrier_dismissed").m_130940_(ChatFormatting.AQUA), true);
                }
            } else {
                BarrierEntity barrier = BarrierProtection.owned(caster);
                // Completes the expansion begun at pre-cast unless the barrier is already sealed.
                if (barrier != null && !barrier.sealed()) {
                    barrier.finishExpansion();
                }
                if (data != null && caster instanceof Player) {
                    // The recast window is the barrier duration plus 120 ticks, with a minimum of
                    // 40; a duration of 600 gives 720 ticks.
                    int ticksToLive = Math.max(40, this.duration(spellLevel, caster) + RECAST_MARGIN_TICKS);
                    data.getPlayerRecasts().addRecast(
                            new RecastInstance(this.getSpellId(), spellLevel, 2, ticksToLive, source, null),
                            data);
                }
            }
        }
        super.onCast(level, spellLevel, caster, source, data);
    }

    @Override
    public void onServerCastComplete(Level level, int spellLevel, LivingEntity caster, MagicData data, boolean cancelled) {
        // A countered cast that XianSpellEvents restores returns before super.onServerCastComplete
        // and leaves the barrier untouched.
        if (cancelled && XianSpellEvents.restoreCounteredXianCast(caster, this, data)) {
            return;
        }
        if (cancelled) {
            // An interrupted channel removes a barrier that is still forming, while a sealed
            // barrier survives cancellation.
            BarrierEntity barrier = BarrierProtection.owned(caster);
            if (barrier != null && !barrier.sealed()) {
                barrier.close();
            }
        }
        super.onServerCastComplete(level, spellLevel, caster, data, cancelled);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The radius is truncated to a whole number, and the duration is shown in seconds as ticks
        // / 20, with a minimum of 1.
        return List.of(
                Component.m_237110_("ui.immortal_spells.desc_barrier_radius_comma", (int) this.radius(spellLevel, caster)).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.desc_barrier_health_comma", this.health(spellLevel)).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.desc_duration_end", Math.max(1, this.duration(spellLevel, caster) / 20)).m_130940_(ChatFormatting.AQUA));
    }
}
