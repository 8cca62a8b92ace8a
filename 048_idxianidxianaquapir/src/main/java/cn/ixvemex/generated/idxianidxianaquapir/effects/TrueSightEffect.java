/*
 * Keeps night vision on while TRUE_SIGHT is active, then puts back whatever night vision the
 * entity had before. updateNightVision relies on repeated calls. The first call stores the prior
 * night vision and the game time in the entity's persistent data under NIGHT_KEY, and later calls
 * keep a hidden amplifier-254 night vision topped up. The first call after TRUE_SIGHT ends
 * restores the saved state and deletes the key, so that tag must survive between calls.
 */
package cn.ixvemex.generated.idxianidxianaquapir.effects;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** 真识：持续期间维持夜视。 */
public final class TrueSightEffect extends MobEffect {
    private static final String NIGHT_KEY = "immortal_spells:true_sight_night";
    /**
     * 254 marks the night vision applied here; the restore branch only removes an effect at
     * exactly this amplifier.
     */
    private static final int AMPLIFIER = 254;

    public TrueSightEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xB9E8F0);
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        return Collections.emptyList();
    }

    public static void updateNightVision(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        long now = entity.m_9236_().m_46467_();
        if (entity.m_21023_(XianEffects.TRUE_SIGHT.get())) {
            MobEffectInstance current = entity.m_21124_(MobEffects.f_19611_);
            // The snapshot is taken once, so later calls never record this method's own
            // amplifier-254 effect as the previous one.
            if (!persistent.m_128441_(NIGHT_KEY)) {
                CompoundTag state = new CompoundTag();
                if (current != null) {
                    state.m_128365_("previous", current.m_19555_(new CompoundTag()));
                }
                state.m_128356_("started", now);
                persistent.m_128365_(NIGHT_KEY, state);
            }
            // Reapplied when missing, weaker or under 240 ticks left. Each grant lasts 300 ticks
            // with ambient, particles and icon off, so a refresh comes roughly every 60 ticks.
            if (current == null || current.m_19564_() < AMPLIFIER || current.m_19557_() < 240) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19611_,
                        300, AMPLIFIER, false, false, false));
            }
        } else if (persistent.m_128441_(NIGHT_KEY)) {
            CompoundTag state = persistent.m_128469_(NIGHT_KEY);
            MobEffectInstance current = entity.m_21124_(MobEffects.f_19611_);
            // 只恢復本效果自己施加、並未被其他來源接手的夜視。
            if (current != null && current.m_19564_() == AMPLIFIER
                    && !current.m_19572_() && !current.m_19575_()) {
                // The effect's own tag is saved before removal so any hidden effect it carried
                // under HiddenEffect can be put back.
                CompoundTag saved = current.m_19555_(new CompoundTag());
                entity.m_21195_(MobEffects.f_19611_);
                if (saved.m_128441_("HiddenEffect")) {
                    MobEffectInstance hidden = MobEffectInstance.m_19560_(saved.m_128469_("HiddenEffect"));
                    if (hidden != null) {
                        entity.m_7292_(hidden);
                    }
                }
                if (state.m_128441_("previous")) {
                    MobEffectInstance previous = MobEffectInstance.m_19560_(state.m_128469_("previous"));
                    if (previous != null) {
                        // Remaining time is the saved duration minus the ticks elapsed since
                        // started: 1200 saved, started at 5000 and now 5400 gives 800. Infinite
                        // effects keep -1, and the elapsed time is capped at Integer.MAX_VALUE
                        // before the int cast.
                        int duration = previous.m_267577_() ? -1
                                : previous.m_19557_() - (int) Math.min(Integer.MAX_VALUE,
                                        now - state.m_128454_("started"));
                        // A finite effect that would already have run out, with a duration of 0 or
                        // less, is not restored.
                        if (duration == -1 && previous.m_267577_() || duration > 0) {
                            entity.m_7292_(new MobEffectInstance(MobEffects.f_19611_,
                                    duration, previous.m_19564_(), previous.m_19571_(),
                                    previous.m_19572_(), previous.m_19575_()));
                        }
                    }
                }
            }
            // The key is dropped even when another source took over night vision, which discards
            // the snapshot.
            persistent.m_128473_(NIGHT_KEY);
        }
    }
}
