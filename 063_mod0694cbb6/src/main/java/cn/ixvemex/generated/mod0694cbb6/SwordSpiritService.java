/*
 * Runs the sword spirit effect on the server. A blade stand attack with a matching soul item
 * raises the blade's stored layer count, up to eight. A per-player tick then gives each unlocked
 * layer a slot that picks a hostile target, starts a timed strike and slashes on one fixed tick.
 * Strike state lives in a weak map keyed by player, with one array entry per slot. Each strike
 * start or end is sent to clients through sendSpiritAttack using slots 0 to 7, and remove drops a
 * player's state and tells clients to clear every slot.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Sword spirit effect: up to eight layers, each periodically slashing a nearby hostile target. */
public final class SwordSpiritService {
    /**
     * Stack tag key for the layer count; the private layers clamps whatever is stored here to
     * 1..MAX_LAYERS.
     */
    public static final String LAYERS_TAG = "naodaoSwordSpiritLayers";
    public static final int MAX_LAYERS = 8;
    /**
     * Search radius in blocks; targets uses it both to grow the query box and as the exact
     * squared-distance cutoff.
     */
    private static final double RANGE = 32.0D;
    public static final int ATTACK_PERIOD = 32;
    /**
     * Phase spacing between slots: slot n starts when now - n*3 is a multiple of the spirit
     * interval, so with a 32-tick interval slot 0 fires at tick 64 and slot 2 at tick 70.
     */
    public static final int SLOT_OFFSET = 3;
    /**
     * A strike is dropped once it is this many ticks old, which frees its slot for a new target.
     */
    public static final int FLIGHT_TICKS = 20;
    public static final int ARRIVAL_TICK = 10;
    public static final int RETURN_TICK = 13;
    /**
     * Damage is applied only on the tick where a strike's age equals this value.
     */
    public static final int HIT_TICK = 12;
    private record Strike(LivingEntity target, long started) {}
    /**
     * Weak keys mean an entry does not hold its player in memory; each array has MAX_LAYERS
     * entries and null marks an idle slot.
     */
    private static final Map<ServerPlayer, Strike[]> STRIKES = new WeakHashMap<>();

    /**
     * Returns false when the soul's effect is not sword spirit or the blade lacks it, so the
     * caller can try other handling. Otherwise it returns true, even at the cap, where it only
     * shows the max message and consumes nothing.
     */
    public static boolean addLayer(SlashBladeEvent.BladeStandAttackEvent event, ServerPlayer player, ItemStack soul) {
        if (!GeneratedMod.SWORD_SPIRIT.equals(GeneratedMod.soulEffect(soul))
                || !event.getSlashBladeState().hasSpecialEffect(GeneratedMod.SWORD_SPIRIT)) return false;
        var blade = event.getBlade();
        // Uses the private layers, so a blade with the effect but no stored count counts as 1 and
        // the first added layer writes 2.
        int current = layers(blade, event.getSlashBladeState());
        if (current < MAX_LAYERS) {
            int next = current + 1;
            blade.m_41784_().m_128405_(LAYERS_TAG, next);
            event.getSlashBladeState().setNonEmpty();
            event.getBladeStand().m_31805_(blade);
            // One soul item is consumed unless the player's f_35937_ ability flag is set.
            if (!player.m_150110_().f_35937_) soul.m_41774_(1);
            player.m_5661_(Component.m_237110_(
                    "message.slashblade_brainhole_sa_se.sword_spirit_layers", next, MAX_LAYERS), true);
            player.m_9236_().m_46796_(2005, event.getBladeStand().m_20183_(), 0);
        } else {
            player.m_5661_(Component.m_237110_(
                    "message.slashblade_brainhole_sa_se.sword_spirit_max", MAX_LAYERS), true);
        }
        return true;
    }

    /**
     * Writes a count of 1 only while the state does not yet carry the effect, so a blade that
     * already has it keeps its count.
     */
    public static void initialize(ItemStack blade, ISlashBladeState state) {
        if (!state.hasSpecialEffect(GeneratedMod.SWORD_SPIRIT)) blade.m_41784_().m_128405_(LAYERS_TAG, 1);
    }

    public static void tick(ServerPlayer player) {
        var blade = player.m_21205_();
        var state = BladeCompat.state(blade).orElse(null);
        int layers = layers(blade, state);
        // Any disabling condition clears all of this player's strikes and client slots through
        // remove, then skips the slot loop.
        if (layers <= 0 || state == null || state.isBroken() || state.isSealed()
                || !AddonConfig.get().enabled() || !AddonConfig.get().seEnabled()
                || QiBanService.isSilenced(player) || SpiritTravelService.isActive(player)
                || !AddonData.effectEnabled(GeneratedMod.SWORD_SPIRIT)) { remove(player); return; }
        long now = player.m_284548_().m_46467_();
        var data = STRIKES.computeIfAbsent(player, ignored -> new Strike[MAX_LAYERS]);
        for (int slot = 0; slot < MAX_LAYERS; slot++) {
            var strike = data[slot];
            // A running strike ends when its slot is above the current layer count, its target
            // fails m_6084_, the target's m_9236_ differs from the player's, or it is FLIGHT_TICKS
            // old; clients then get -1 for that slot.
            if (strike != null && (slot >= layers || !strike.target().m_6084_()
                    || strike.target().m_9236_() != player.m_9236_()
                    || now - strike.started() >= FLIGHT_TICKS)) {
                data[slot] = null;
                RefiningNetwork.sendSpiritAttack(player, slot, -1, now);
            }
            if (slot >= layers) continue;
            // floorMod keeps the phase test non-negative while now is below slot*SLOT_OFFSET. When
            // cooldown is ignored, an idle slot starts a strike on every tick.
            if (data[slot] == null && (ThreeFlowersService.ignoresCooldown(player)
                    || Math.floorMod(now - slot * SLOT_OFFSET, AbilityTuning.SPIRIT_INTERVAL.ticks()) == 0)) {
                // If no target is found the slot stays idle and is retried on its next matching
                // tick.
                var target = target(player, slot);
                if (target != null) {
                    data[slot] = new Strike(target, now);
                    RefiningNetwork.sendSpiritAttack(player, slot, target.m_19879_(), now);
                }
            }
            strike = data[slot];
            // data[slot] is read again because a strike may have begun this tick with age 0. 1024
            // is RANGE squared, the same measure the targets filter uses. If any check fails on
            // the hit tick, that strike deals no damage.
            if (strike != null && now - strike.started() == HIT_TICK && player.m_6779_(strike.target())
                    && !player.m_7307_(strike.target()) && player.m_20280_(strike.target()) <= 1024.0D) {
                slash(player, state, strike.target(), slot);
            }
        }
    }

    /**
     * Queries the box grown by RANGE, keeps only entities within the RANGE sphere, and sorts
     * nearest first; the list may be empty.
     */
    public static List<LivingEntity> targets(Player player) {
        AABB box = player.m_20191_().m_82400_(RANGE);
        return player.m_9236_().m_6443_(LivingEntity.class, box,
                        target -> hostile(player, target)).stream()
                .filter(target -> target.m_20280_(player) <= RANGE * RANGE)
                .sorted(Comparator.comparingDouble(player::m_20280_)).toList();
    }

    /**
     * A MyriadBossPlayer is decided entirely by MyriadBossCombat. Otherwise the target must pass
     * m_6084_, differ from the player, fail m_5833_, not be a player passing m_7500_, not be
     * allied, pass m_6779_, and be an Enemy, a MONSTER-category type, or a Mob whose m_5448_ or
     * m_21188_ is this player.
     */
    public static boolean hostile(Player player, LivingEntity target) {
        if (player instanceof MyriadBossPlayer) return MyriadBossCombat.allowed(player, target);
        return target.m_6084_() && target != player && !target.m_5833_()
                && !(target instanceof Player other && other.m_7500_())
                && !player.m_7307_(target) && player.m_6779_(target)
                && (target instanceof Enemy
                || target.m_6095_().m_20674_() == MobCategory.MONSTER
                || target instanceof Mob mob && (mob.m_5448_() == player || mob.m_21188_() == player));
    }

    /**
     * Spreads slots over the sorted list by index modulo its size: with 3 targets, spirit 4 gets
     * index 1, the second nearest; returns null when there are none.
     */
    public static LivingEntity target(Player player, int spirit) {
        var targets = targets(player);
        return targets.isEmpty() ? null : targets.get(Math.floorMod(spirit, targets.size()));
    }

    /**
     * Spawns a zero-damage visual slash at 55% of the target's height; the real damage comes from
     * hitArea at the end. The yaw points from player to target: a target straight along +Z gives 0
     * degrees, one along +X gives -90.
     */
    private static void slash(ServerPlayer player, ISlashBladeState state, LivingEntity target, int spirit) {
        var from = player.m_20182_();
        var to = target.m_20182_();
        float yaw = (float) Math.toDegrees(Math.atan2(-(to.f_82479_ - from.f_82479_), to.f_82481_ - from.f_82481_));
        var slash = new EntitySlashEffect(SlashBlade.RegistryEvents.SlashEffect, player.m_284548_());
        slash.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_());
        slash.m_5602_(player);
        slash.m_146922_(yaw);
        slash.m_146926_(0.0F);
        // Roll and offset vary per slot so layers look different: slot 0 rolls 55, slot 1 92, slot
        // 2 129 degrees.
        slash.setRotationRoll(55.0F + spirit * 37.0F);
        slash.setRotationOffset(spirit * 29.0F);
        slash.setColor(state.getColorCode());
        slash.setDamage(0.0D);
        slash.setBaseSize(1.2F);
        slash.setLifetime(1);
        slash.setKnockBack(KnockBacks.cancel);
        slash.setIndirect(true);
        slash.setNoClip(true);
        slash.setMute(false);
        AvatarEffects.worldAnchored(slash);
        if (CelestialAvatarService.isActive(player)) AvatarEffects.setScale(slash, 10.0F);
        // The owner is set while configuring and cleared before spawning, so the entity enters the
        // world with no owner.
        slash.m_5602_(null);
        player.m_284548_().m_7967_(slash);
        SwordSpiritCombat.hitArea(player, target, AbilityTuning.SPIRIT_DAMAGE.asFloat(), 0.8D);
    }

    /**
     * Returns 0 when the addon, special effects or this effect are turned off in config or data;
     * otherwise it uses the state-based count.
     */
    public static int layers(net.minecraft.world.item.ItemStack blade) {
        return AddonConfig.get().enabled() && AddonConfig.get().seEnabled()
        && AddonData.effectEnabled(GeneratedMod.SWORD_SPIRIT)
                ? layers(blade, BladeCompat.state(blade).orElse(null)) : 0;
    }
    /**
     * Returns 0 without the effect. Otherwise a missing tag or stored 0 reads as 1 and, for
     * example, 12 reads as 8.
     */
    private static int layers(net.minecraft.world.item.ItemStack blade, ISlashBladeState state) {
        if (state == null || !state.hasSpecialEffect(GeneratedMod.SWORD_SPIRIT)) return 0;
        int stored = blade.m_41782_() ? blade.m_41783_().m_128451_(LAYERS_TAG) : 0;
        return Math.max(1, Math.min(MAX_LAYERS, stored));
    }

    /**
     * Sends the eight clearing packets only if the player had state, so idle players cause no
     * traffic on each disabled tick.
     */
    public static void remove(ServerPlayer player) {
        if (STRIKES.remove(player) != null)
            for (int slot = 0; slot < MAX_LAYERS; slot++)
                RefiningNetwork.sendSpiritAttack(player, slot, -1, 0L);
    }
    /**
     * Drops every player's strike state without notifying clients.
     */
    public static void clear() { STRIKES.clear(); }
    private SwordSpiritService() {}
}
