/*
 * Makes a mob effect act as a periodic turret. Every 30 ticks of remaining duration, the server
 * picks the nearest valid target within 10 blocks of the carrier and launches a ParasiteBotEntity
 * at it. machineParasiteIsRebel decides which side the carrier fights for. That choice selects the
 * target search and is stored on the bot. Ticks on the client do nothing.
 */
package cn.ixvemex.generated.machinerylegend.effect;

import java.util.List;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.ParasiteBotEntity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class MachineParasiteEffect extends MobEffect {
    public static final int COLOR = 0xB23BD6;
    private static final double FIRE_RANGE = 10.0;
    private static final int FIRE_INTERVAL_TICKS = 30;
    private static final float BOT_SPEED = 0.72F;

    public MachineParasiteEffect() {
        super(MobEffectCategory.HARMFUL, COLOR, new DustParticleOptions(new Vector3f(0.70F, 0.23F, 0.84F), 1.0F));
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // True whenever the remaining duration is a multiple of 30, such as 90, 60 and 30 ticks
        // left, which gives one shot every 1.5 seconds.
        return duration % FIRE_INTERVAL_TICKS == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return true;
        }

        boolean rebelOrigin = machineParasiteIsRebel(entity, amplifier);
        LivingEntity target = rebelOrigin ? findNearestRebelTarget(serverLevel, entity) : findNearestMonster(serverLevel, entity);
        if (target != null) {
            fireBot(serverLevel, entity, target, rebelOrigin);
        }
        // Returning true keeps the effect active even when no target was found.
        return true;
    }

    public static boolean machineParasiteIsRebel(LivingEntity carrier, int amplifier) {
        // At amplifier 0 the carrier fires in rebel mode only if it has the Rebellion effect;
        // amplifier 1 or higher always fires in rebel mode.
        return amplifier >= 1 || RebellionLogic.isRebel(carrier);
    }

    private static LivingEntity findNearestRebelTarget(ServerLevel level, LivingEntity carrier) {
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // The box is the carrier's bounding box grown by 10 blocks on each side, and candidates
        // are filtered only by RebellionLogic, with no spherical distance check.
        List<LivingEntity> candidates = level.getEntitiesOfClass(
                LivingEntity.class,
                carrier.getBoundingBox().inflate(FIRE_RANGE),
                candidate -> candidate != carrier && candidate.isAlive() && RebellionLogic.canRebelParasiteTarget(carrier, candidate));

        // Linear scan by squared distance; on a tie, the first candidate in list order is kept.
        for (LivingEntity candidate : candidates) {
            double distance = carrier.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static LivingEntity findNearestMonster(ServerLevel level, LivingEntity carrier) {
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        double range = 10.0;
        // Candidates must also be living non-rebel monsters inside a 10-block sphere. An offset of
        // (8, 0, 8) lies inside the box but has squared distance 128, which is above 100, so it is
        // dropped.
        List<LivingEntity> candidates = level.getEntitiesOfClass(
                LivingEntity.class,
                carrier.getBoundingBox().inflate(range),
                candidate -> candidate != carrier
                        && candidate.isAlive()
                        && candidate instanceof Enemy
                        && !RebellionLogic.isRebel(candidate)
                        && carrier.distanceToSqr(candidate) <= range * range);

        for (LivingEntity candidate : candidates) {
            double distance = carrier.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static void fireBot(ServerLevel level, LivingEntity carrier, LivingEntity target, boolean rebelOrigin) {
        // Both ends are taken at half of each entity's height, so the bot flies from the carrier's
        // middle toward the target's middle.
        Vec3 start = new Vec3(carrier.getX(), carrier.getY() + carrier.getBbHeight() * 0.5, carrier.getZ());
        Vec3 aim = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ()).subtract(start).normalize();
        ParasiteBotEntity bot = new ParasiteBotEntity(GeneratedMod.PARASITE_BOT.get(), carrier, level);
        bot.setRebelOrigin(rebelOrigin);
        bot.setPos(start);
        // Speed 0.72 along the unit aim vector with zero inaccuracy, so the shot has no random
        // spread.
        bot.shoot(aim.x, aim.y, aim.z, BOT_SPEED, 0.0F);
        level.addFreshEntity(bot);
        level.playSound(null, carrier.getX(), carrier.getY() + carrier.getBbHeight() * 0.5, carrier.getZ(), GeneratedMod.BOW_SHOT.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
    }
}
