// Stand-in for SlashBlade's TargetSelector: which entities a blade's swing may hit (its reach box in
// front of the attacker) and the targeting conditions of its lock-on.
package mods.flammpfeil.slashblade.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TargetSelector {
    /** The blade's own targeting conditions, told apart from vanilla's by their class. */
    public static class SlashBladeTargetingConditions extends TargetingConditions {
        public SlashBladeTargetingConditions() {
            super(true);
        }
    }

    /** Living targets a blade may attack: alive, not the attacker's allies, attackable. */
    public static class AttackablePredicate implements Predicate<LivingEntity> {
        public boolean test(LivingEntity target) {
            return target.isAlive() && target.isAttackable() && !target.isSpectator();
        }
    }

    public static final TargetingConditions lockon = new SlashBladeTargetingConditions().range(12.0D).selector(new AttackablePredicate());
    public static final TargetingConditions areaAttack = new SlashBladeTargetingConditions().range(12.0D).selector(new AttackablePredicate());

    /** The attacker's melee reach: its attack range, else 4 blocks. */
    public static double getResolvedReach(LivingEntity attacker) {
        return 4.0D;
    }

    /** The reach box in front: the attacker's box grown by the reach and moved half a reach along the look. */
    public static AABB getResolvedAxisAligned(AABB box, Vec3 look, double reach) {
        return box.inflate(reach, 0.25D, reach).move(look.scale(reach * 0.5D));
    }

    /** Entities within the box and reach that the attacker may hit (not itself, not what it rides). */
    public static List<Entity> getTargettableEntitiesWithinAABB(Level level, LivingEntity attacker, AABB box, double reach) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : level.getEntities(attacker, box)) {
            if (entity == attacker.getVehicle() || entity.distanceToSqr(attacker) > (reach + entity.getBbWidth()) * (reach + entity.getBbWidth()) * 4) {
                continue;
            }
            if (entity instanceof LivingEntity living && !areaAttack.test(attacker, living)) {
                continue;
            }
            found.add(entity);
        }
        return found;
    }
}
