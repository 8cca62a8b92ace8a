// Stand-in for Minecraft's DragonSittingFlamingPhase: the perched dragon breathes: ten ticks in, a cloud
// of dragon's breath (radius 5, 200 ticks, instant damage) lies 2.5 blocks past its head; after 200
// ticks it looks around again.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

public class DragonSittingFlamingPhase extends AbstractDragonPhaseInstance {
    private int flameTicks;
    private AreaEffectCloud flame;

    public DragonSittingFlamingPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public boolean isSitting() {
        return true;
    }

    @Override
    public void doServerTick() {
        flameTicks++;
        if (flameTicks >= 200) {
            // Always goes back to scanning; Minecraft's takes off instead after its fourth flame
            // in a row.
            dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_SCANNING);
        } else if (flameTicks == 10) {
            Vec3 ahead = new Vec3(dragon.head.getX() - dragon.getX(), 0.0, dragon.head.getZ() - dragon.getZ()).normalize();
            flame = new AreaEffectCloud(dragon.level(), dragon.head.getX() + ahead.x * 2.5, dragon.head.getY(0.5), dragon.head.getZ() + ahead.z * 2.5);
            flame.setOwner(dragon);
            // The cloud keeps radius 5 here; Minecraft's grows towards 7 over its duration.
            flame.setRadius(5.0F);
            flame.setDuration(200);
            flame.setParticle(ParticleTypes.DRAGON_BREATH);
            flame.addEffect(new MobEffectInstance(MobEffects.HARM, 1, 0));
            dragon.level().addFreshEntity(flame);
        }
    }

    @Override
    public void begin() {
        flameTicks = 0;
    }

    @Override
    public void end() {
        if (flame != null) {
            flame.discard();
            flame = null;
        }
    }

    @Override
    public EnderDragonPhase<DragonSittingFlamingPhase> getPhase() {
        return EnderDragonPhase.SITTING_FLAMING;
    }
}
