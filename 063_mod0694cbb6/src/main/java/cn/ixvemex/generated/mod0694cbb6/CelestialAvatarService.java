/*
 * Runs the avatar on the server. start checks the gates and the cooldown, stores an end tick in
 * ACTIVE keyed by ServerPlayer, and writes ready_at and ends_at into the player's persisted NBT.
 * tick must run for each active player: it ends avatars that expired or lost a gate, and it
 * resyncs and posts a message every 20 ticks. Death, logout, dimension change, cloning and server
 * stop all go through stop, which sets the cooldown and sends zero remaining. The melee helpers
 * multiply damage and widen the target box by SCALE around the attacker.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.util.TargetSelector;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class CelestialAvatarService {
    /**
     * One factor for the target box, the reach and the client's effectOrigin.
     */
    public static final float SCALE = 20f;
    public static final double DAMAGE_MULTIPLIER = 10d;
    private static final String DATA = "brainhole_celestial_avatar";
    /**
     * Keyed by the player object itself, so a cloned player starts with no entry.
     */
    private static final Map<ServerPlayer, Long> ACTIVE = new HashMap<>();

    /**
     * Reads the overworld's game time for every player, so end times stay comparable after a
     * dimension change.
     */
    private static long now(ServerPlayer player) {
        return player.f_8924_.m_129783_().m_46467_();
    }

    /**
     * Creates the PlayerPersisted tag and the ability's own tag when missing and attaches them to
     * the root, so writes to the returned tag are kept.
     */
    private static CompoundTag data(ServerPlayer player) {
        var root = player.getPersistentData();
        var persisted = root.m_128469_("PlayerPersisted");
        if (!root.m_128441_("PlayerPersisted")) {
            root.m_128365_("PlayerPersisted", persisted);
        }
        var data = persisted.m_128469_(DATA);
        if (!persisted.m_128441_(DATA)) {
            persisted.m_128365_(DATA, data);
        }
        return data;
    }

    public static boolean start(ServerPlayer player) {
        if (!SkillEngine.enabled(player, GeneratedMod.CELESTIAL_AVATAR)
            || !player.m_6084_() || QiBanService.isSilenced(player)
            || SpiritTravelService.isActive(player)) {
            return false;
        }
        // Ticking first clears an expired entry before the active check below.
        tick(player);
        boolean noCooldown = ThreeFlowersService.ignoresCooldown(player);
        // With no cooldown, an active avatar is simply restarted, which resets its end tick.
        if (isActive(player) && ! noCooldown) {
            message(player, "active", CelestialAvatarTiming.remainingSeconds(
                now(player), ACTIVE.get(player)));
            return false;
        }
        long now = now(player);
        // A missing ready_at reads as 0, which gives 0 seconds remaining for any time that is not
        // negative.
        var ready = data(player).m_128454_("ready_at");
        int remaining = CelestialAvatarTiming.remainingSeconds(now, ready);
        if (remaining > 0 && !noCooldown) {
            message(player, "cooldown", remaining);
            return false;
        }
        // For example, with now at 1,000, a 600-tick duration and a 2,000-tick cooldown, end is
        // 1,600 and ready_at is 3,600.
        long end = now + AbilityTuning.AVATAR_DURATION.ticks();
        ACTIVE.put(player, end);
        data(player).m_128356_("ready_at", noCooldown
            ? now : end + AbilityTuning.AVATAR_COOLDOWN.ticks());
        data(player).m_128356_("ends_at", end);
        sync(player);
        message(player, "start");
        SkillEngine.visual(player, false, true, true);
        return true;
    }

    /**
     * Only a living ServerPlayer that is not spectating and has an unexpired entry counts as
     * active.
     */
    public static boolean isActive(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player) || !player.m_6084_()
            || player.m_5833_()) {
            return false;
        }
        var end = ACTIVE.get(player);
        return end != null && CelestialAvatarTiming.active(now(player), end);
    }

    public static void tick(ServerPlayer player) {
        // With cooldowns ignored, the stored ready time is erased on every tick.
        if (ThreeFlowersService.ignoresCooldown(player)) {
            data(player).m_128473_("ready_at");
        }
        var end = ACTIVE.get(player);
        if (end == null) {
            return;
        }
        if (!player.m_6084_() || player.m_5833_()
            || !CelestialAvatarTiming.active(now(player), end)
            || !SkillEngine.enabled(player, GeneratedMod.CELESTIAL_AVATAR)
            || SpiritTravelService.isActive(player)) {
            stop(player);
            return;
        }
        // Every 20 ticks it refreshes the clients' timer and the bar message.
        if (player.f_19797_ % 20 == 0) {
            sync(player);
            message(player, "active", CelestialAvatarTiming.remainingSeconds(
                now(player), end));
        }
    }

    private static void sync(ServerPlayer player) {
        var end = ACTIVE.get(player);
        // Clamped at 0; a 0 tells receivers the avatar is over.
        int remaining = end == null ? 0 : (int) Math.max(0L, end - now(player));
        RefiningNetwork.sendAvatarState(player, remaining);
    }

    public static void stop(ServerPlayer player) {
        // Removed first, so the sync below sends 0 remaining.
        var end = ACTIVE.remove(player);
        if (end == null) {
            return;
        }
        boolean noCooldown = ThreeFlowersService.ignoresCooldown(player);
        data(player).m_128356_("ready_at", noCooldown ? now(player)
            : CelestialAvatarTiming.readyAfterStop(now(player), end));
        data(player).m_128473_("ends_at");
        sync(player);
        message(player, noCooldown ? "end_no_cooldown" : "end");
    }

    /**
     * Returns the amount unchanged unless the attacker is active and the value is finite and
     * positive. The product is capped at Float.MAX_VALUE.
     */
    public static double scaleMelee(LivingEntity attacker, double amount) {
        if (!isActive(attacker) || QiBanService.isSilenced(attacker)
            || SwordSpiritTechniqueService.isolatesCasket()
            || !Double.isFinite(amount) || amount <= 0d) {
            return amount;
        }
        return Math.min(Float.MAX_VALUE,
            amount * AbilityTuning.AVATAR_DAMAGE.get());
    }

    public static boolean giantMelee(LivingEntity attacker) {
        return isActive(attacker)
            && BladeCompat.state(attacker.m_21205_()).isPresent()
            && !QiBanService.isSilenced(attacker)
            && !SpiritTravelService.isActive(attacker)
            && !SwordSpiritTechniqueService.isolatesCasket();
    }

    /**
     * Builds the normal reach box and delegates the scaling to the overload below.
     */
    public static List<Entity> meleeTargets(Level level, LivingEntity attacker) {
        var normal = TargetSelector.getResolvedAxisAligned(
            attacker.m_20191_(), attacker.m_20154_(),
            TargetSelector.getResolvedReach(attacker));
        return meleeTargets(level, attacker, normal);
    }

    public static List<Entity> meleeTargets(Level level, LivingEntity attacker,
        AABB normal) {
        // A negative reach is clamped to 0 before being multiplied by 20.
        double range = Math.max(0d,
            TargetSelector.getResolvedReach(attacker)) * SCALE;
        var box = scaleBox(normal, attacker.m_20182_(), SCALE);
        var candidates = TargetSelector.getTargettableEntitiesWithinAABB(
            level, attacker, box, range);
        var result = new ArrayList<Entity>();
        var seenTargets = new HashSet<UUID>();
        // Deduplicates by the UUID of the resolved living target, so several candidates that
        // resolve to one creature yield one hit. Candidates with no living target are kept under
        // their own UUID, and allies are skipped.
        for (var candidate : candidates) {
            var living = AbsoluteDamageService.target(candidate);
            if (living == null || (AbsoluteDamageService.allowed(attacker, living)
                && !attacker.m_7307_(living))) {
                UUID key = living == null
                    ? candidate.m_20148_() : living.m_20148_();
                if (seenTargets.add(key)) {
                    result.add(candidate);
                }
            }
        }
        return result;
    }

    /**
     * Scales each corner about the center: with center x 0 and the box spanning -1 to 2, a scale
     * of 20 gives -20 to 40.
     */
    public static AABB scaleBox(AABB box, Vec3 center, double scale) {
        var min = center.m_82549_(new Vec3(box.f_82288_, box.f_82289_,
            box.f_82290_).m_82546_(center).m_82490_(scale));
        var max = center.m_82549_(new Vec3(box.f_82291_, box.f_82292_,
            box.f_82293_).m_82546_(center).m_82490_(scale));
        return new AABB(min, max);
    }

    private static void message(ServerPlayer player, String key, Object... args) {
        // Shown on the action bar under a key built from the celestial_avatar_ prefix.
        player.m_5661_(Component.m_237110_(
            "message.slashblade_brainhole_sa_se.celestial_avatar_" + key,
            args), true);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Tells a player who starts tracking another player how many ticks that player's avatar
        // has left, or 0.
        if (!(event.getEntity() instanceof ServerPlayer viewer)
            || !(event.getTarget() instanceof ServerPlayer owner)) {
            return;
        }
        RefiningNetwork.sendAvatarStateTo(viewer, owner,
            isActive(owner) ? (int) (ACTIVE.get(owner) - now(owner)) : 0);
    }

    /**
     * Lowest priority plus the cancel check end the avatar only for deaths that no handler
     * cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!event.isCanceled()
            && event.getEntity() instanceof ServerPlayer player) {
            stop(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stop(player);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stop(player);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer old)
            || !(event.getEntity() instanceof ServerPlayer next)) {
            return;
        }
        // Stopping the old object sets its ready_at, which is then copied across.
        stop(old);
        // Carry the cooldown over to the new player; the avatar itself ends.
        data(next).m_128356_("ready_at", data(old).m_128454_("ready_at"));
        data(next).m_128473_("ends_at");
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A login always starts without an avatar, and the sync sends 0.
        ACTIVE.remove(player);
        data(player).m_128473_("ends_at");
        sync(player);
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Iterates over a copy, because stop removes entries from ACTIVE.
        for (var player : List.copyOf(ACTIVE.keySet())) {
            stop(player);
        }
        ACTIVE.clear();
    }

    private CelestialAvatarService() {}
}
