/*
 * Recognizes machinery entities from another mod by class name alone and decides which targets
 * those machines may attack. A mob counts as machinery when its class lies in the machinery
 * package and some superclass has the base machinery name; each class's answer is cached. A
 * machine is a rebel when it is mesmerizer-controlled or has the rebellion effect. The attack,
 * projectile and target-selection checks all build on the same three-way answer: true, false, or
 * null for the default rules.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public final class MachineryLegendCompat {
    private static final String MACHINERY_ENTITY_CLASS = "cn.ixvemex.generated.machinerylegend.entity.MachineryEntity";
    private static final String MACHINERY_ENTITY_PACKAGE = "cn.ixvemex.generated.machinerylegend.entity.";
    private static final String MACHINERY_NAMESPACE = "machinery_legend";
    private static final double MACHINERY_HUNT_RANGE = 15.0;
    /**
     * Keyed by concrete class, so each class is walked once; the concurrent map keeps
     * computeIfAbsent correct if several threads ask.
     */
    private static final Map<Class<?>, Boolean> MACHINERY_CLASS_CACHE = new ConcurrentHashMap<>();

    private MachineryLegendCompat() {}

    public static boolean isMachinery(Entity entity) {
        if (!(entity instanceof Mob mob)) return false;
        Class<?> type = mob.getClass();
        // This cheap prefix test rules out most entities before the hierarchy walk and keeps the
        // cache down to classes of that package.
        if (!type.getName().startsWith(MACHINERY_ENTITY_PACKAGE)) return false;
        return MACHINERY_CLASS_CACHE.computeIfAbsent(type, MachineryLegendCompat::extendsMachineryEntity)
                .booleanValue();
    }

    /** Walks the class hierarchy by name, so the other mod's classes need not be loaded here. */
    private static boolean extendsMachineryEntity(Class<?> type) {
        // Stops at Object or at the top of the chain. For example, a class two levels below the
        // base machinery class matches on the third step.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            if (MACHINERY_ENTITY_CLASS.equals(current.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRebelMachinery(LivingEntity entity) {
        // Non-machines are never rebels, whatever effects or control they have.
        return isMachinery(entity) && (MesmerizerControl.isControlled(entity) || hasMachineryRebellion(entity));
    }

    public static boolean hasMachineryRebellion(LivingEntity entity) {
        for (MobEffectInstance instance : entity.getActiveEffects()) {
            // The key is null for an unregistered effect, which the check below skips.
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value());
            if (id != null && MACHINERY_NAMESPACE.equals(id.getNamespace()) && id.getPath().equals("rebellion")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a machine may attack the target: machines fight each other only across the
     * rebel line, loyal machines attack the wither skeleton faction, and controlled machines
     * attack only their controller's target. Null leaves the decision to the default rules.
     */
    public static Boolean machineAttackOverride(Entity attacker, LivingEntity target) {
        // For a non-machine attacker, a self-target or a dead target it returns null, leaving the
        // decision to the default rules.
        if (!isMachinery(attacker) || target == attacker || !target.isAlive()) return null;
        // Rebel against loyal gives true != false, so they may fight; two loyal machines or two
        // rebels give false.
        if (isMachinery(target)) return isRebelMachinery((LivingEntity) attacker) != isRebelMachinery(target);
        if (MesmerizerControl.isWitherSkeletonFaction(target)) return !isRebelMachinery((LivingEntity) attacker);
        if (attacker instanceof LivingEntity livingAttacker && MesmerizerControl.isControlled(livingAttacker)) {
            LivingEntity controller = MesmerizerControl.getController(livingAttacker);
            LivingEntity controllerTarget = controller instanceof Mob controllerMob ? controllerMob.getTarget() : null;
            // A controller that is not a Mob yields a null target, which never equals the live
            // target, so the attack is refused.
            return controllerTarget == target && MesmerizerControl.canAttack(livingAttacker, target);
        }
        // An uncontrolled machine facing anything else gets no override.
        return null;
    }

    public static Boolean machineProjectileOverride(Entity owner, Entity target) {
        // Null unless the owner is a machine and the target is living.
        return isMachinery(owner) && target instanceof LivingEntity livingTarget ? machineAttackOverride(owner, livingTarget) : null;
    }

    public static boolean isCompatibleMachineryTarget(Mob machine, LivingEntity candidate) {
        if (!isMachinery(machine) || candidate == machine || !candidate.isAlive()) return false;
        // Between two machines the override is never null, so only an explicit true lets the
        // target be picked.
        if (isMachinery(candidate)) return Boolean.TRUE.equals(machineAttackOverride(machine, candidate));
        Boolean override = machineAttackOverride(machine, candidate);
        if (override != null) return override;
        // Only reached when no override applies: creative and spectator players are skipped, and a
        // target must be an Enemy or have the rebellion effect.
        if (candidate instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        return candidate instanceof Enemy || hasMachineryRebellion(candidate);
    }

    public static double huntRange() {
        return MACHINERY_HUNT_RANGE;
    }

}
