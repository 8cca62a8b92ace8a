/*
 * Tracks healing suppression in two places: the registered mob effect and a static ledger that
 * maps entity UUID to a game-time deadline. active reports true if either one holds, and drops
 * ledger entries once their deadline passes. apply extends the deadline, then applies or
 * strengthens the effect only when the existing one is weaker or close to running out.
 */
package cn.ixvemex.generated.idxianidxianaquapir.effects;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class HealingSuppressionEffect extends MobEffect {
    public HealingSuppressionEffect() {
        super(MobEffectCategory.HARMFUL, 0x7A2BE2);
    }
    /**
     * The map is static and shared by every entity and level; its values are m_46467_ readings.
     */
    private static final Map<UUID, Long> SUPPRESS_UNTIL = new ConcurrentHashMap<>();
    private static final int LEDGER_SWEEP_THRESHOLD = 512;
    /**
     * Example: with a request of 200 ticks and a current effect of equal amplifier, 170 remaining
     * ticks is above 160, so apply skips. At 150 remaining, apply refreshes the effect to 200.
     */
    private static final int REFRESH_SLACK = 40;
    @Override public List<ItemStack> getCurativeItems() { return Collections.emptyList(); }
    @Override public boolean m_6584_(int duration, int amplifier) { return true; }
    public static boolean active(LivingEntity entity) {
        if (entity == null) return false;
        if (entity.m_21023_(XianEffects.HEALING_SUPPRESSION.get())) return true;
        Long until = SUPPRESS_UNTIL.get(entity.m_20148_());
        if (until == null) return false;
        // The two-argument remove deletes the entry only if it still holds this deadline, so a
        // later deadline merged in meanwhile survives.
        if (entity.m_9236_().m_46467_() >= until) {
            SUPPRESS_UNTIL.remove(entity.m_20148_(), until);
            return false;
        }
        return true;
    }

    /** Server-only. Records the suppression deadline in the ledger (sweeping expired entries once it grows
     * large), then applies or refreshes the visible mob effect and broadcasts it to tracking clients. */
    public static void apply(LivingEntity target, int durationTicks, int amplifier) {
        if (target == null || target.m_9236_().f_46443_) return;
        // A duration of zero or less counts as 1 tick.
        long until = target.m_9236_().m_46467_() + Math.max(1, durationTicks);
        // merge keeps the later deadline, so a shorter apply never shortens suppression.
        SUPPRESS_UNTIL.merge(target.m_20148_(), until, Math::max);
        if (SUPPRESS_UNTIL.size() > LEDGER_SWEEP_THRESHOLD) {
            long now = target.m_9236_().m_46467_();
            SUPPRESS_UNTIL.entrySet().removeIf(entry -> entry.getValue() <= now);
        }
        var effect = XianEffects.HEALING_SUPPRESSION.get();
        MobEffectInstance current = target.m_21124_(effect);
        if (current != null && current.m_19564_() >= amplifier
                && current.m_19557_() > Math.max(1, durationTicks) - REFRESH_SLACK) return;
        // Duration and level are each the larger of the requested and current values, so a refresh
        // never downgrades the effect.
        int duration = Math.max(durationTicks, current == null ? 0 : current.m_19557_());
        int level = Math.max(amplifier, current == null ? 0 : current.m_19564_());
        MobEffectInstance instance = new MobEffectInstance(effect, duration, level, false, true, true);
        // If m_7292_ rejects the instance, no packet is sent.
        if (!target.m_7292_(instance)) return;
        MobEffectInstance applied = target.m_21124_(effect);
        if (applied != null && target.m_9236_() instanceof ServerLevel server) {
            server.m_7726_().m_8445_(target, new ClientboundUpdateMobEffectPacket(target.m_19879_(), applied));
        }
    }
}
