/*
 * Runs the effects that blades with the fire, water, fasting, fog and root effects give, some each
 * tick and some on events. tick handles fire, water, hunger and fog for each player. onBladeHit
 * records a root in ROOTED, which tickRoot enforces each tick and onTeleport uses to cancel
 * teleports. Three weak-keyed synchronized maps hold the state for each entity; remove tears down
 * one player's state and clear empties all three maps. Water flight is marked with a
 * persistent-data flag, so only flight granted here is later taken away.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public final class EarthlyArtsService {
    /**
     * Maps each rooted entity to its anchor position, dimension and the game time the root ends;
     * onBladeHit fills it, and tickRoot and onTeleport read it.
     */
    private static final Map<LivingEntity, RootState> ROOTED = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Holds the food and saturation stored for each fasting player on the previous tick, used as a
     * floor so neither value drops while the effect lasts.
     */
    private static final Map<ServerPlayer, HungerState> HUNGER = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Holds the fog state last sent to each player, so a packet goes out only when that state
     * changes.
     */
    private static final Map<ServerPlayer, Boolean> FOGGED = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Persistent-data key marking that flight was switched on by the water effect, so
     * restoreWaterFlight revokes only that flight.
     */
    private static final String WATER_FLIGHT = "slashblade_brainhole_water_flight";

    private EarthlyArtsService() {
    }

    /**
     * When the addon or special effects are off, or player.m_5833_() is true, this undoes water
     * flight, the hunger floor and fog, then returns. Otherwise it checks each effect on the held
     * items in turn.
     */
    public static void tick(ServerPlayer player) {
        if (!AddonConfig.get().enabled() || !AddonConfig.get().seEnabled() || player.m_5833_()) {
            restoreWaterFlight(player);
            HUNGER.remove(player);
            updateFog(player, false);
            return;
        }
        boolean fire = hasHeldEffect(player, GeneratedMod.EARTHLY_FIRE);
        // With FIRE_IMMUNITY at 1.0 or above, fire is cleared every tick here; below that, only
        // the chance check in onFireAttack applies.
        if (fire && AbilityTuning.FIRE_IMMUNITY.get() >= 1.0D && player.m_6060_()) {
            player.m_20095_();
        }
        boolean water = hasHeldEffect(player, GeneratedMod.EARTHLY_WATER);
        tickWater(player, water);
        boolean fasting = hasHeldEffect(player, GeneratedMod.EARTHLY_FASTING);
        tickHunger(player, fasting);
        updateFog(player, shouldBeFogged(player));
    }

    /**
     * While enabled and m_20072_ holds, sets m_20301_ to ceil(m_6062_ times WATER_AIR), never
     * below 1, removes MobEffects.f_19599_ and grants flight; for example, 300 and 0.5 give 150.
     */
    private static void tickWater(ServerPlayer player, boolean enabled) {
        if (enabled && player.m_20072_()) {
            if (player.m_5842_()) {
                player.m_20301_(Math.max(1, (int) Math.ceil(player.m_6062_() * AbilityTuning.WATER_AIR.get())));
            }
            player.m_21195_(MobEffects.f_19599_);
            // Flight is granted, and the flag set, only if it was off, so flight that came from
            // elsewhere is never marked and later revoked here.
            if (!player.m_150110_().f_35936_) {
                player.getPersistentData().m_128379_(WATER_FLIGHT, true);
                player.m_150110_().f_35936_ = true;
                player.m_6885_();
            }
            // Returning here keeps the flag set; every other path falls through to
            // restoreWaterFlight.
            return;
        }
        restoreWaterFlight(player);
    }

    /**
     * Clears the flag first, then turns off both ability fields only when none of the listed
     * checks or other services still need flight; the flag is dropped even when flight is kept.
     */
    private static void restoreWaterFlight(ServerPlayer player) {
        if (!player.getPersistentData().m_128471_(WATER_FLIGHT)) {
            return;
        }
        player.getPersistentData().m_128473_(WATER_FLIGHT);
        if (!player.m_7500_() && !player.m_5833_()
                && !SpiritTravelService.isActive(player) && !ThreeFlowersService.has(player)) {
            player.m_150110_().f_35935_ = false;
            player.m_150110_().f_35936_ = false;
            player.m_6885_();
        }
    }

    /**
     * Raises food to at least FASTING_FOOD and saturation to at least FASTING_SATURATION, capped
     * by the food level, then never lets either fall below the values stored on the previous tick.
     * With food 3 and FASTING_SATURATION 5, saturation is raised to at least 3.
     */
    private static void tickHunger(ServerPlayer player, boolean enabled) {
        FoodData food = player.m_36324_();
        if (!enabled) {
            HUNGER.remove(player);
            return;
        }
        food.m_38705_(Math.max(food.m_38702_(), AbilityTuning.FASTING_FOOD.ticks()));
        food.m_38717_(Math.max(food.m_38722_(), Math.min(food.m_38702_(), AbilityTuning.FASTING_SATURATION.asFloat())));
        HungerState state = HUNGER.get(player);
        if (state == null) {
            HUNGER.put(player, new HungerState(food.m_38702_(), food.m_38722_()));
        } else {
            food.m_38705_(Math.max(food.m_38702_(), state.food()));
            food.m_38717_(Math.max(food.m_38722_(), state.saturation()));
            HUNGER.put(player, new HungerState(food.m_38702_(), food.m_38722_()));
        }
        food.m_150378_(0.0F);
    }

    /**
     * Immune targets are never fogged. Otherwise a target is fogged when any other player in its
     * level who passes the m_6084_ and m_5833_ checks holds the fog effect within FOG_RADIUS.
     * Squared distances are compared, so a radius of 8 is tested as 64.
     */
    private static boolean shouldBeFogged(ServerPlayer target) {
        if (DaoAuthorityService.immune(target)) {
            return false;
        }
        for (ServerPlayer caster : target.m_284548_().m_6907_()) {
            if (caster == target || !caster.m_6084_() || caster.m_5833_()) {
                continue;
            }
            if (caster.m_20280_(target) <= AbilityTuning.FOG_RADIUS.get() * AbilityTuning.FOG_RADIUS.get()
                    && hasHeldEffect(caster, GeneratedMod.EARTHLY_FOG)) {
                return true;
            }
        }
        return false;
    }

    private static void updateFog(ServerPlayer player, boolean active) {
        // put returns the earlier value, so the first call for a player, which sees null, always
        // sends, and later calls send only on a change.
        Boolean previous = FOGGED.put(player, active);
        if (previous == null || previous != active) {
            RefiningNetwork.sendFog(player, active);
        }
    }

    /**
     * Cancels an attack whose source has the f_268745_ tag when the player holds the fire effect
     * and m_217043_().m_188500_() is below FIRE_IMMUNITY; the fire is also cleared.
     */
    public static void onFireAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getSource().m_269533_(DamageTypeTags.f_268745_)
                && hasHeldEffect(player, GeneratedMod.EARTHLY_FIRE)
                && player.m_217043_().m_188500_() < AbilityTuning.FIRE_IMMUNITY.get()) {
            event.setCanceled(true);
            player.m_20095_();
        }
    }

    /**
     * Roots the target when the blade state has the root effect, the hit is allowed, the target is
     * not immune, the value from m_188500_ is under ROOT_CHANCE and owner.m_9236_().f_46443_ is
     * false.
     */
    public static void onBladeHit(SlashBladeEvent.HitEvent event) {
        if (!AddonConfig.get().enabled() || !AddonConfig.get().seEnabled() || !AddonData.effectEnabled(GeneratedMod.EARTHLY_ROOT)) {
            return;
        }
        ISlashBladeState state = event.getSlashBladeState();
        LivingEntity owner = event.getUser();
        LivingEntity target = event.getTarget();
        if (owner == null || target == null || owner.m_9236_().f_46443_
                || !BladeCompat.hasEffect(state, GeneratedMod.EARTHLY_ROOT)
                || !AbsoluteDamageService.allowed(owner, target)
                || DaoAuthorityService.immune(target)
                || owner.m_217043_().m_188500_() >= AbilityTuning.ROOT_CHANCE.get()) {
            return;
        }
        // The expiry is an absolute game time: at time 1000 with ROOT_DURATION of 60 ticks, the
        // root ends at 1060, which tickRoot checks with >=.
        long expires = target.m_9236_().m_46467_() + AbilityTuning.ROOT_DURATION.ticks();
        // Rooting an already rooted entity replaces its entry, so the anchor and expiry restart
        // from the latest hit.
        ROOTED.put(target, new RootState(target.m_20182_(), target.m_9236_().m_46472_(), expires));
        target.m_20256_(Vec3.f_82478_);
        target.f_19812_ = true;
        if (target instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * Ends the root when the entity fails m_6084_, becomes immune or reaches the expiry time;
     * otherwise it pins the entity at the anchor and zeroes its motion each tick.
     */
    public static void tickRoot(LivingEntity entity) {
        RootState root = ROOTED.get(entity);
        if (root == null) {
            return;
        }
        if (!entity.m_6084_() || DaoAuthorityService.immune(entity) || entity.m_9236_().m_46467_() >= root.expires()) {
            ROOTED.remove(entity);
            return;
        }
        // In another dimension, a player is moved back to the anchor in the root's dimension,
        // keeping its rotation; other entities are left alone until they return or the root
        // expires.
        if (!entity.m_9236_().m_46472_().equals(root.dimension())) {
            if (entity instanceof ServerPlayer player) {
                ServerLevel level = player.f_8924_.m_129880_(root.dimension());
                if (level != null) {
                    player.m_8999_(level, root.anchor().f_82479_, root.anchor().f_82480_, root.anchor().f_82481_, player.m_146908_(), player.m_146909_());
                }
            }
            return;
        }
        // Players farther than a tiny squared distance from the anchor are moved through f_8906_;
        // in every other case the position is set with m_146884_.
        if (entity instanceof ServerPlayer player && entity.m_20238_(root.anchor()) > 1.0E-6D) {
            player.f_8906_.m_9774_(root.anchor().f_82479_, root.anchor().f_82480_, root.anchor().f_82481_, player.m_146908_(), player.m_146909_());
        } else {
            entity.m_146884_(root.anchor());
        }
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0.0F;
        entity.f_19812_ = true;
        entity.m_20091_();
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * Cancels cancelable teleport events for any rooted living entity that is not immune, so the
     * root holds through teleports.
     */
    public static void onTeleport(EntityTeleportEvent event) {
        if (event.getEntity() instanceof LivingEntity living && !DaoAuthorityService.immune(living)
                && ROOTED.containsKey(living) && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns true only when AddonData enables the effect and the stack from m_21205_ or m_21206_
     * is a blade whose state carries it; a stack without blade state counts as false.
     */
    public static boolean hasHeldEffect(LivingEntity entity, ResourceLocation effect) {
        if (!AddonData.effectEnabled(effect)) {
            return false;
        }
        return hasEffect(entity.m_21205_(), effect) || hasEffect(entity.m_21206_(), effect);
    }

    private static boolean hasEffect(ItemStack stack, ResourceLocation effect) {
        return BladeCompat.state(stack).map(state -> BladeCompat.hasEffect(state, effect)).orElse(false);
    }

    /**
     * Undoes one player's state; a fog-off packet is sent only if a fog state had been recorded
     * for that player.
     */
    public static void remove(ServerPlayer player) {
        restoreWaterFlight(player);
        HUNGER.remove(player);
        ROOTED.remove(player);
        if (FOGGED.remove(player) != null) {
            RefiningNetwork.sendFog(player, false);
        }
    }

    /**
     * Drops all entries without restoring flight or sending fog packets.
     */
    public static void clear() {
        ROOTED.clear();
        HUNGER.clear();
        FOGGED.clear();
    }

    private record RootState(Vec3 anchor, ResourceKey<Level> dimension, long expires) {
    }

    private record HungerState(int food, float saturation) {
    }
}
