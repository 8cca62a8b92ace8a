/*
 * Runs the server side of the saw. Each tick for each player, it locks onto one target, tells
 * clients about the lock, and after a flight delay repeatedly damages living entities in a cube
 * around that target. HUNTS holds at most one hunt per player. Every change to it that clients
 * must see is paired with broadcastSawTarget, where -1 means released, except in remove and clear.
 * Locks are also rebroadcast every 20 player ticks.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public final class SwordSpiritSawService {
    public static final int FLIGHT_TICKS = 17;
    /**
     * Half the edge of the damage cube in blocks. It is multiplied by 10 while
     * CelestialAvatarService reports the player active, giving 12.
     */
    public static final double MODEL_RADIUS = 1.2D;
    /**
     * With weak keys, a player object no longer referenced elsewhere loses its hunt; remove and
     * clear are the explicit ways to drop one.
     */
    private static final Map<ServerPlayer, Hunt> HUNTS = new WeakHashMap<>();

    private record Hunt(LivingEntity target, long started) {
    }

    public static void tick(ServerPlayer player) {
        ItemStack blade = player.m_21205_();
        ISlashBladeState state = BladeCompat.state(blade).orElse(null);
        // Any of these conditions releases the hunt through clear, which broadcasts only if a hunt
        // existed.
        if (!active(state)
                || state.isBroken()
                || state.isSealed()
                || !player.m_6084_()
                || player.m_5833_()) {
            clear(player);
            return;
        }

        Hunt hunt = HUNTS.get(player);
        // An invalid lock is released and broadcast, and a new target is then sought in the same
        // tick.
        if (hunt != null && !validLockedTarget(player, hunt.target())) {
            HUNTS.remove(player);
            RefiningNetwork.broadcastSawTarget(player.m_284548_(),
                    player.m_20148_(), -1, 0L);
            hunt = null;
        }
        if (hunt == null) {
            // No candidate means no hunt, and nothing is sent.
            LivingEntity target = SwordSpiritService.target(player, 0);
            if (target == null) {
                return;
            }
            hunt = new Hunt(target, player.m_284548_().m_46467_());
            HUNTS.put(player, hunt);
            RefiningNetwork.broadcastSawTarget(player.m_284548_(),
                    player.m_20148_(), target.m_19879_(), hunt.started());
        } else if (player.f_19797_ % 20 == 0) {
            RefiningNetwork.broadcastSawTarget(player.m_284548_(),
                    player.m_20148_(), hunt.target().m_19879_(), hunt.started());
        }

        // No cut happens before FLIGHT_TICKS. The first cut is at exactly age 17 with firstHit
        // true, and later cuts come every SAW_INTERVAL ticks: with an interval of 10, that is 17,
        // 27, 37. When ignoresCooldown holds, the saw cuts on every tick from 17 on.
        long age = player.m_284548_().m_46467_() - hunt.started();
        if (age < FLIGHT_TICKS) {
            return;
        }
        if (!ThreeFlowersService.ignoresCooldown(player)
                && (age - FLIGHT_TICKS)
                % AbilityTuning.SAW_INTERVAL.ticks() != 0L) {
            return;
        }
        cutArea(player, hunt.target(), age == FLIGHT_TICKS);
    }

    private static void cutArea(ServerPlayer player, LivingEntity primary,
                                boolean firstHit) {
        // The cube is centred at 0.55 of the primary's height, where the client renderer aims the
        // saw.
        double centerY = primary.m_20186_() + primary.m_20206_() * 0.55D;
        double radius = MODEL_RADIUS
                * (CelestialAvatarService.isActive(player) ? 10f : 1f);
        AABB bladeArea = new AABB(
                primary.m_20185_() - radius, centerY - radius, primary.m_20189_() - radius,
                primary.m_20185_() + radius, centerY + radius, primary.m_20189_() + radius);
        // The primary itself is hit only if it passes validCutTarget, whose rules differ from the
        // lock check.
        for (LivingEntity target : player.m_284548_().m_6443_(
                LivingEntity.class, bladeArea,
                entity -> validCutTarget(player, entity))) {
            SwordSpiritCombat.hitNoKnockback(player, target,
                    AbilityTuning.SAW_DAMAGE.asFloat());
        }
        player.m_284548_().m_8767_(ParticleTypes.f_123797_,
                primary.m_20185_(), centerY, primary.m_20189_(), 5,
                0.66D, 0.42D, 0.66D, 0.10D);
        // Plays a sound on the first cut, and after that only when the player's tick count is a
        // multiple of 6.
        if (firstHit || player.f_19797_ % 6 == 0) {
            player.m_284548_().m_5594_(null, primary.m_20183_(),
                    firstHit ? SoundEvents.f_12520_
                            : SoundEvents.f_12317_,
                    SoundSource.PLAYERS,
                    firstHit ? 0.55f : 0.28f, firstHit ? 0.72f : 1.75f);
        }
    }

    /**
     * A MyriadBossPlayer defers to MyriadBossCombat. Otherwise the target must pass m_6084_, not
     * be the player, not pass m_5833_, not be a Player for whom m_7500_ holds, not be allied, pass
     * m_6779_, and be hostile. Hostile means an Enemy, a type in the MONSTER category, or a Mob
     * whose m_5448_ or m_21188_ is this player.
     */
    private static boolean validCutTarget(ServerPlayer player, LivingEntity target) {
        if (player instanceof MyriadBossPlayer) {
            return MyriadBossCombat.allowed(player, target);
        }
        return target.m_6084_()
                && target != player
                && !target.m_5833_()
                && (!(target instanceof Player other) || !other.m_7500_())
                && !player.m_7307_(target)
                && player.m_6779_(target)
                && (target instanceof Enemy
                || target.m_6095_().m_20674_() == MobCategory.MONSTER
                || target instanceof Mob mob
                && (mob.m_5448_() == player
                || mob.m_21188_() == player));
    }

    /**
     * Unlike the cut check, this requires the same m_9236_ level and m_213877_ false but asks
     * nothing about hostility, so a lock can persist on an entity that is never cut.
     */
    private static boolean validLockedTarget(ServerPlayer player, LivingEntity target) {
        return target != null
                && target.m_6084_()
                && !target.m_213877_()
                && target.m_9236_() == player.m_9236_()
                && !target.m_5833_()
                && !player.m_7307_(target)
                && player.m_6779_(target);
    }

    /**
     * Returns false when the stack yields no blade state.
     */
    public static boolean active(ItemStack blade) {
        return BladeCompat.state(blade).map(SwordSpiritSawService::active)
                .orElse(false);
    }

    /**
     * Requires both the special effect on the blade and the effect enabled in AddonData.
     */
    private static boolean active(ISlashBladeState state) {
        return state != null
                && state.hasSpecialEffect(GeneratedMod.SWORD_SPIRIT_SAW)
                && AddonData.effectEnabled(GeneratedMod.SWORD_SPIRIT_SAW);
    }

    private static void clear(ServerPlayer player) {
        if (HUNTS.remove(player) != null) {
            RefiningNetwork.broadcastSawTarget(player.m_284548_(),
                    player.m_20148_(), -1, 0L);
        }
    }

    /**
     * Unlike clear(player), this sends nothing to clients.
     */
    public static void remove(ServerPlayer player) {
        HUNTS.remove(player);
    }

    /**
     * Drops every hunt without broadcasting anything.
     */
    public static void clear() {
        HUNTS.clear();
    }

    private SwordSpiritSawService() {
    }
}
