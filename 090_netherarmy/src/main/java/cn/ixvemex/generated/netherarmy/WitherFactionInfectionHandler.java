package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Converts infectable victims killed by the Wither faction into
 * {@link WitherZombie}s (see {@link WitherZombie}). If the killer was a
 * {@link WitherZombie}, it heals 10 health points.
 *
 * <p>Kills count when dealt by a Wither faction member or by wither damage.</p>
 */
public final class WitherFactionInfectionHandler {

    private WitherFactionInfectionHandler() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || !(victim.level() instanceof ServerLevel level)) {
            return;
        }
        // WitherZombie.isInfectable decides which victims qualify; the Mob cast below depends on
        // it.
        if (!WitherZombie.isInfectable(victim)) {
            return;
        }

        DamageSource source = event.getSource();
        boolean byWitherFaction = isKilledByWitherFaction(source);
        // Any death from wither damage counts, even when no faction member caused it.
        boolean byWitherBuff = isKilledByWitherBuff(source);
        if (!byWitherFaction && !byWitherBuff) {
            return;
        }

        WitherZombie converted = WitherZombie.infect(level, (Mob) victim, victim.isSilent());
        // The killer heals only when the conversion produced a zombie.
        if (converted != null && source.getEntity() instanceof WitherZombie witherZombie) {
            witherZombie.heal(10.0F);
        }
    }

    private static boolean isKilledByWitherFaction(DamageSource source) {
        return WitherFactionRoster.isMember(source.getEntity());
    }

    private static boolean isKilledByWitherBuff(DamageSource source) {
        return source.is(DamageTypes.WITHER);
    }
}
