package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;

/**
 * Server-side behaviour of the nether-crystal bow:
 *
 * <ul>
 *   <li><b>Charge ×2</b> when the arrow is loosed.</li>
 *   <li><b>Hit-target debuffs</b>: on arrow impact with a living target,
 *       apply Weakness I, Slowness I, Hunger I and Vulnerability I.</li>
 *   <li><b>Soul fire</b>: soul-flame arrows emit a particle burst on impact
 *       and set a living target burning.</li>
 * </ul>
 */
public final class NetherCrystalBowHandler {

    /**
     * Applied to the charge in the loose event: 10 draw ticks become 20.
     */
    private static final int CHARGE_MULTIPLIER = 2;

    /** 10 seconds at 20 TPS. */
    public static final int HIT_EFFECT_DURATION_TICKS = 200;

    /** All on-hit effects land at amplifier 0 → tier I. */
    private static final int HIT_EFFECT_AMPLIFIER = 0;

    /** Seconds of soul-fire burn applied to a soul-flame arrow's living target. */
    public static final float SOUL_FIRE_HIT_SECONDS = 5.0F;

    /** Soul-fire flame particles emitted once at the impact position. */
    private static final int SOUL_FIRE_HIT_PARTICLES = 12;

    private NetherCrystalBowHandler() {}

    /** ×2 charge — applied at {@link ArrowLooseEvent}. */
    @SubscribeEvent
    public static void onArrowLoose(ArrowLooseEvent event) {
        if (!event.getBow().is(GeneratedMod.NETHER_CRYSTAL_BOW.get())) return;
        // No side check, so it runs wherever the event fires. Other listeners may change the
        // charge after this.
        event.setCharge(event.getCharge() * CHARGE_MULTIPLIER);
    }

    /**
     * Server-side impact handling for arrows shot from the bow. Block hits only
     * get the soul-fire particles; the debuffs need a {@link LivingEntity} target.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (arrow.level().isClientSide()) return;
        ItemStack weapon = arrow.getWeaponItem();
        // Arrows with no recorded weapon, such as dispensed ones, are ignored.
        if (weapon == null || weapon.isEmpty()) return;
        if (!weapon.is(GeneratedMod.NETHER_CRYSTAL_BOW.get())) return;
        boolean soulFireArrow = SoulFireBurn.isSoulFlame(arrow);
        // Particles are sent even on block hits, before the entity check below.
        if (soulFireArrow && arrow.level() instanceof ServerLevel serverLevel) {
            // One burst at the arrow's position, only for soul-flame arrows.
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    arrow.getX(), arrow.getY(), arrow.getZ(),
                    SOUL_FIRE_HIT_PARTICLES, 0.25D, 0.25D, 0.25D, 0.02D);
        }
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.getEntity() instanceof LivingEntity living)) return;
        // The effect source may be null for an ownerless arrow.
        Entity source = arrow.getEffectSource();
        living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, HIT_EFFECT_DURATION_TICKS,
                HIT_EFFECT_AMPLIFIER), source);
        living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, HIT_EFFECT_DURATION_TICKS,
                HIT_EFFECT_AMPLIFIER), source);
        living.addEffect(new MobEffectInstance(MobEffects.HUNGER, HIT_EFFECT_DURATION_TICKS,
                HIT_EFFECT_AMPLIFIER), source);
        // Vulnerability comes from the mod's own registry, not the base game.
        living.addEffect(new MobEffectInstance(GeneratedMod.VULNERABILITY, HIT_EFFECT_DURATION_TICKS,
                HIT_EFFECT_AMPLIFIER), source);
        if (soulFireArrow) {
            // Only living entity hits are set on fire; block hits got only the particles.
            SoulFireBurn.ignite(living, SOUL_FIRE_HIT_SECONDS);
        }
    }

}
