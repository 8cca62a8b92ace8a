/*
 * Lets a blade's special effect stop a struck target from healing for a while. tryApply rolls a
 * chance and stores an expiry world time per target in a weak map. A lowest-priority heal listener
 * then cancels healing while blocksHealing holds, and the map is emptied when the server stops.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class SeveranceService {
    public static final int DURATION = 5 * 20;
    public static final float CHANCE = 0.25F;
    private static final Map<LivingEntity, Long> BLOCKED = new WeakHashMap<>();
    public static boolean enabled(ISlashBladeState state) { return AddonConfig.get().enabled() && AddonConfig.get().seEnabled() && AddonData.effectEnabled(GeneratedMod.EARTHLY_SEVERANCE) && state.hasSpecialEffect(GeneratedMod.EARTHLY_SEVERANCE); }
    public static boolean active(LivingEntity owner) { return owner != null && !owner.m_9236_().f_46443_ && !owner.m_5833_() && BladeCompat.state(owner.m_21205_()).map(SeveranceService::enabled).orElse(false); }
    public static void tryApply(LivingEntity owner, LivingEntity target, boolean enabled) {
        if (!enabled || owner == null || owner.m_9236_().f_46443_ || !AbsoluteDamageService.allowed(owner, target) || DaoAuthorityService.immune(target)) return;
        // A random float in [0, 1) below SEVERANCE_CHANCE applies the block; this method reads the
        // tuned values, not the constants above.
        if (owner.m_217043_().m_188501_() >= AbilityTuning.SEVERANCE_CHANCE.get()) return;
        // A later hit moves the expiry forward and does not add to it. For example, at time 1000
        // with 100 ticks, healing stays blocked through 1099.
        BLOCKED.put(target, target.m_9236_().m_46467_() + AbilityTuning.SEVERANCE_DURATION.ticks());
    }
    public static boolean blocksHealing(LivingEntity target) {
        if (target == null || target.m_9236_().f_46443_) return false;
        // RedLotusHealingService is checked first and blocks healing even when no severance entry
        // exists.
        if (RedLotusHealingService.blocksHealing(target)) return true;
        Long end = BLOCKED.get(target);
        if (end == null) return false;
        if (target.m_6084_() && target.m_9236_().m_46467_() < end && !DaoAuthorityService.immune(target)) return true;
        // Expired entries, and entries for dead or immune targets, are removed here on the first
        // query rather than by a timer.
        BLOCKED.remove(target); return false;
    }
    /**
     * With lowest priority and receiveCanceled, this runs after other listeners and still sees
     * events they already cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void healing(LivingHealEvent event) { if (blocksHealing(event.getEntity())) event.setCanceled(true); }
    public static void remove(LivingEntity target) { BLOCKED.remove(target); }
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { BLOCKED.clear(); }
    private SeveranceService() {}
}
