// Stand-in for Minecraft's BreedGoal: an animal in love takes the nearest one within 8 blocks it can mate with and,
// after 60 ticks together within 3 blocks, breeds with it (walking there is the engine's).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.Animal;

public class BreedGoal extends Goal {
    private static final TargetingConditions PARTNER_TARGETING = TargetingConditions.forNonCombat().range(8.0D).ignoreLineOfSight();
    protected final Animal animal;
    private final Class<? extends Animal> partnerClass;
    protected Animal partner;
    private int loveTime;

    /**
     * The speed is ignored and no flags are set, so this goal holds no controls in its selector,
     * unlike Minecraft's, which holds MOVE and LOOK and walks to the partner at that speed.
     */
    public BreedGoal(Animal animal, double speed, Class<? extends Animal> partnerClass) {
        this.animal = animal;
        this.partnerClass = partnerClass;
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) {
            return false;
        }
        partner = getFreePartner();
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() {
        return partner.isAlive() && partner.isInLove() && loveTime < 60;
    }

    @Override
    public void stop() {
        partner = null;
        loveTime = 0;
    }

    @Override
    public void tick() {
        loveTime++;
        if (loveTime >= adjustedTickDelay(60) && animal.distanceToSqr(partner) < 9.0D) {
            breed();
        }
    }

    private Animal getFreePartner() {
        Animal nearest = null;
        double best = Double.MAX_VALUE;
        for (Animal other : animal.level().getNearbyEntities(partnerClass, PARTNER_TARGETING, animal, animal.getBoundingBox().inflate(8.0D))) {
            if (animal.canMate(other) && animal.distanceToSqr(other) < best) {
                nearest = other;
                best = animal.distanceToSqr(other);
            }
        }
        return nearest;
    }

    protected void breed() {
        animal.spawnChildFromBreeding((ServerLevel) animal.level(), partner);
    }
}
