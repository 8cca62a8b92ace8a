// Stand-in for Minecraft's EvokerFangs: fangs that rise after their warm-up and bite a living entity
// standing on them (6 magic damage, not their owner), then sink after vanilla's 22 ticks.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    private int lifeTicks = 22;
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        setYRot(yRot * (180.0F / (float) Math.PI));
        setPos(x, y, z);
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public int getWarmupDelayTicks() {
        return warmupDelayTicks;
    }

    @Override
    public void tick() {
        super.tick();
        // This stub counts down and bites on the client too, while in Minecraft only the server
        // does.
        if (--warmupDelayTicks < 0) {
            if (warmupDelayTicks == -8) {
                for (Entity entity : level().getEntities(this, getBoundingBox().inflate(0.2, 0.0, 0.2), e -> true)) {
                    if (entity instanceof LivingEntity living) {
                        dealDamageTo(living);
                    }
                }
            }
            if (--lifeTicks < 0) {
                discard();
            }
        }
    }

    /** The bite: 6 magic damage to a living entity that is not the owner. */
    private void dealDamageTo(LivingEntity living) {
        if (living.isAlive() && living != owner) {
            living.hurt(damageSources().indirectMagic(this, owner), 6.0F);
        }
    }

    @Override
    public float getBbWidth() {
        return 0.5F;
    }

    @Override
    public float getBbHeight() {
        return 0.8F;
    }
}
