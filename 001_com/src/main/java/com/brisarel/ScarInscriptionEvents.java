/*
 * Server-side triggers for the three inscriptions, sharing one cooldown store: a compound under
 * COOLDOWNS in each player's persistent data that maps an ability id to the tick at which that
 * ability is ready again. Each handler checks ready() before ScarInscription.active(), applies its
 * effect, then calls trigger(), which records the new expiry and sends the action-bar message and
 * particles. Rupture runs from the hurt event, Reprieve and Starstride from the player tick, and
 * the clone handler copies the store across so a respawned player keeps it.
 */
package com.brisarel;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Inscription triggers, each with its own cooldown stored on the player:
 * <ul>
 *   <li><b>Rupture</b> — hits deal extra damage and debuff the victim.</li>
 *   <li><b>Reprieve</b> — at low health: a heal, harmful effects cleansed, and a buff.</li>
 *   <li><b>Starstride</b> — sprinting grants movement buffs.</li>
 * </ul>
 * All three run on the server; feedback goes to the action bar.
 */
@Mod.EventBusSubscriber(modid = "eternity")
public final class ScarInscriptionEvents {

    private ScarInscriptionEvents() {}

    private static final String COOLDOWNS = "EternityInscriptionCooldowns";

    private static long now(ServerPlayer player) {
        return player.m_20194_().m_129783_().m_46467_();
    }

    /**
     * An ability is ready once its stored expiry tick is at or before now; trigger() writes that
     * expiry on the same clock.
     */
    private static boolean ready(ServerPlayer player, ScarInscription.Ability ability) {
        return player.getPersistentData().m_128469_(COOLDOWNS).m_128454_(ability.id) <= now(player);
    }

    private static void trigger(ServerPlayer player, ScarInscription.Ability ability, int cooldownSeconds) {
        CompoundTag cooldowns = player.getPersistentData().m_128469_(COOLDOWNS);
        // Cooldowns are stored in ticks at 20 per second: an 8-second cooldown set at tick 1000
        // expires at tick 1160.
        cooldowns.m_128356_(ability.id, now(player) + cooldownSeconds * 20L);
        // Writing the compound back under COOLDOWNS keeps the new entry stored, whatever the read
        // above returned.
        player.getPersistentData().m_128365_(COOLDOWNS, cooldowns);
        player.m_5661_(
                Component.m_237110_("inscription.eternity.trigger", ability.title(), cooldownSeconds), true);
        player.m_284548_().m_8767_(ParticleTypes.f_123809_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 24, 0.5D, 0.6D, 0.5D, 0.12D);
    }

    /**
     * Lowest priority means the +12 is added to the amount other listeners leave behind; canceled
     * hits, self-hits and zero damage are skipped so they never spend the cooldown.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void attack(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getEntity() == player
                || event.getAmount() <= 0.0F
                || event.isCanceled()) {
            return;
        }
        ScarInscription.Ability mine = ScarInscription.Ability.RUPTURE;
        if (!ready(player, mine) || !ScarInscription.active(player, mine)) {
            return;
        }
        // +12 damage, plus two effects on the victim.
        event.setAmount(event.getAmount() + 12.0F);
        event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 3));
        event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0));
        trigger(player, mine, 8);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Checks run only at the end phase and only when player.f_19797_ is a multiple of 10, and
        // are skipped for a dead player or one for whom m_5833_ is true.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !player.m_6084_()
                || player.m_5833_()
                || player.f_19797_ % 10 != 0) {
            return;
        }

        ScarInscription.Ability reprieve = ScarInscription.Ability.REPRIEVE;
        // The threshold is 30% of maximum health: with a maximum of 20, Reprieve fires at 6 health
        // or below.
        if (player.m_21223_() <= player.m_21233_() * 0.3F
                && ready(player, reprieve)
                && ScarInscription.active(player, reprieve)) {
            player.m_5634_(8.0F);
            // Iterates a copy because removing effects while walking the live collection would
            // change it mid-loop; each effect whose m_19486_ check is false is removed.
            for (MobEffectInstance effect : List.copyOf(player.m_21220_())) {
                if (!effect.m_19544_().m_19486_()) {
                    player.m_21195_(effect.m_19544_());
                }
            }
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1));
            trigger(player, reprieve, 60);
        }

        ScarInscription.Ability stride = ScarInscription.Ability.STARSTRIDE;
        // Both buffs last 120 ticks (6 seconds) against a 15-second cooldown, so steady sprinting
        // leaves a 9-second gap between grants.
        if (player.m_20142_() && ready(player, stride) && ScarInscription.active(player, stride)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 120, 2));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 120, 0));
            trigger(player, stride, 15);
        }
    }

    /** Cooldowns carry over to the cloned player, so they do not reset on respawn. */
    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        CompoundTag source = event.getOriginal().getPersistentData();
        // Nothing is copied when the original has no store, and a copy is stored so the clone and
        // the discarded original do not share one tag.
        if (source.m_128441_(COOLDOWNS)) {
            event.getEntity().getPersistentData().m_128365_(COOLDOWNS, source.m_128469_(COOLDOWNS).m_6426_());
        }
    }
}
