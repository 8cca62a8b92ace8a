/*
 * Tracks stacks of the dissonance effect on living entities, one count per boss. The counts live
 * in the entity's persistent data under DATA, as one compound per boss UUID holding Stacks,
 * QuietTicks and the last Cast id. onSkillHit adds stacks on server-side hits, and the living tick
 * decays them while the victim is not engaged with that boss. syncEffect keeps an endless effect
 * whose amplifier is the highest stack count minus one, and multiplier reads one boss's stacks to
 * scale that boss's damage.
 */
package cn.ixvemex.generated.mod4a201094;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mod_4a201094", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LawEaterDissonance {
    private static final String LOST_SEA = "mod_d7d28d98:lost_sea";
    private static final String DATA = "mod_4a201094:dissonance";

    /**
     * Returns 1 whenever the effect is absent, even if old data remains; otherwise only this
     * boss's stacks count.
     */
    public static float multiplier(LivingEntity victim, UUID bossId) {
        if (!victim.m_21023_(GeneratedMod.DISSONANCE.get())) return 1f;
        CompoundTag sources = victim.getPersistentData().m_128469_(DATA);
        return LawEaterDissonanceRules.damageMultiplier(
                sources.m_128469_(bossId.toString()).m_128451_("Stacks"),
                ModConfig.DISSONANCE_PER_STACK.get());
    }

    public static void onSkillHit(LivingEntity victim, QuetzalEntity boss, UUID castId) {
        if (victim.m_9236_().f_46443_ || !victim.m_6084_() || victim == boss) return;
        if (victim instanceof Player player && (player.m_7500_() || player.m_5833_())) return;

        CompoundTag data = victim.getPersistentData();
        // Without the effect, stored data is ignored and counting restarts from an empty compound.
        CompoundTag sources = victim.m_21023_(GeneratedMod.DISSONANCE.get()) ? data.m_128469_(DATA) : new CompoundTag();
        String key = boss.m_20148_().toString();
        CompoundTag stored = sources.m_128469_(key);
        // A hit is a new cast when no Cast id is stored or the stored one differs, so afterHit can
        // treat repeat hits from one cast differently.
        boolean newCast = !stored.m_128403_("Cast") || !castId.equals(stored.m_128342_("Cast"));
        stored.m_128405_("Stacks", LawEaterDissonanceRules.afterHit(stored.m_128451_("Stacks"), newCast));
        stored.m_128405_("QuietTicks", 0);
        stored.m_128362_("Cast", castId);
        sources.m_128365_(key, stored);
        data.m_128365_(DATA, sources);
        syncEffect(victim, sources);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = victim.getPersistentData();
        // With no data present, any remaining effect is removed so it never outlives its stacks.
        if (!data.m_128441_(DATA)) {
            if (victim.m_21023_(GeneratedMod.DISSONANCE.get())) victim.m_21195_(GeneratedMod.DISSONANCE.get());
            return;
        }
        if (!victim.m_6084_() || !victim.m_21023_(GeneratedMod.DISSONANCE.get())
                || (victim instanceof Player player && (player.m_7500_() || player.m_5833_()))) {
            clear(victim); return;
        }

        CompoundTag sources = data.m_128469_(DATA);
        int duration = ModConfig.DISSONANCE_SECONDS.get() * 20;
        // The keys are copied first because entries are removed from sources during the loop.
        for (String rawId : new HashSet<>(sources.m_128431_())) {
            UUID bossId;
            try { bossId = UUID.fromString(rawId); }
            catch (IllegalArgumentException invalid) { sources.m_128473_(rawId); continue; }
            CompoundTag stored = sources.m_128469_(rawId);
            int stacks = LawEaterDissonanceRules.clampStacks(stored.m_128451_("Stacks"));
            // The boss is looked up by UUID in the victim's own level; if it is not found there,
            // it counts as not engaged.
            boolean engaged = level.m_8791_(bossId) instanceof QuetzalEntity boss && engaged(victim, boss);
            int quietTicks = LawEaterDissonanceRules.advanceQuietTicks(
                    stored.m_128451_("QuietTicks"), engaged, duration);
            boolean inLostSea = level.m_46472_().m_135782_().toString().equals(LOST_SEA);
            // Outside the LOST_SEA dimension, once the quiet counter reaches the duration, one
            // stack is lost and the counter restarts. With 10 seconds configured, 200 quiet ticks
            // drop 3 stacks to 2.
            if (!inLostSea && quietTicks >= duration) { stacks--; quietTicks = 0; }
            if (stacks <= 0) { sources.m_128473_(rawId); continue; }
            stored.m_128405_("Stacks", stacks);
            stored.m_128405_("QuietTicks", quietTicks);
            sources.m_128365_(rawId, stored);
        }
        if (sources.m_128456_()) clear(victim);
        else { data.m_128365_(DATA, sources); syncEffect(victim, sources); }
    }

    /**
     * Engaged requires a boss that is alive, not removed, not in action 5 or 6, and within the
     * leash radius (compared as squared distances). It must also either have a live target or be
     * in an action other than 0.
     */
    private static boolean engaged(LivingEntity victim, QuetzalEntity boss) {
        double radius = ModConfig.LEASH_RADIUS.get();
        LivingEntity target = boss.m_5448_();
        return boss.m_6084_() && !boss.m_213877_()
                && boss.getAction() != 5 && boss.getAction() != 6
                && boss.m_20280_(victim) <= radius * radius
                && ((target != null && target.m_6084_()) || boss.getAction() != 0);
    }

    private static void syncEffect(LivingEntity victim, CompoundTag sources) {
        int current = 0;
        for (String key : sources.m_128431_()) current = Math.max(current,
                LawEaterDissonanceRules.clampStacks(sources.m_128469_(key).m_128451_("Stacks")));
        if (current == 0) { clear(victim); return; }
        MobEffect effect = GeneratedMod.DISSONANCE.get();
        MobEffectInstance old = victim.m_21124_(effect);
        // The effect is re-added only when its amplifier or endless duration differs, so a steady
        // count does not replace it every tick. A duration of -1 is endless, and the flags hide
        // its particles but show the icon.
        if (old == null || old.m_19564_() != current - 1 || !old.m_267577_()) {
            victim.m_21195_(effect);
            victim.m_7292_(new MobEffectInstance(effect, -1, current - 1, false, false, true));
        }
    }

    /**
     * Lowest priority makes this run after other death listeners, which can still read the stacks.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void death(LivingDeathEvent event) {
        if (!event.getEntity().m_9236_().f_46443_) clear(event.getEntity());
    }
    private static void clear(LivingEntity victim) {
        victim.getPersistentData().m_128473_(DATA);
        victim.m_21195_(GeneratedMod.DISSONANCE.get());
    }

    private LawEaterDissonance() {}

    public static final class Effect extends MobEffect {
        public Effect() { super(MobEffectCategory.HARMFUL, 0xB38CFF); }
    }
}
