/*
 * Records which Mesmerizer controls a living entity by storing the controller's UUID under one key
 * in the entity's persistent data, and decides who may attack whom. setControlledBy writes the
 * tag; isControlled, isControlledBy and getController read it; releaseControl,
 * releaseAllControlledBy and removeStaleControl remove it. Both release methods also remove the
 * MESMERIZED effect, clear the entity's own targets and clear every mob in its level that targets
 * it. canAttack is the shared filter behind Mesmerizer's target goals and shots, and the
 * wither-skull helpers classify damage for the wither skeleton faction.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;

public final class MesmerizerControl {

    private static final String CONTROLLER_UUID = "generated_mod_mesmerizer_controller";

    private MesmerizerControl() {
    }

    /**
     * Crown wearers and SoulsandFigurine entities are skipped silently; anyone else is retagged,
     * replacing any earlier controller.
     */
    public static void setControlledBy(LivingEntity entity, Mesmerizer controller) {
        if (isCrownProtected(entity) || entity instanceof SoulsandFigurine) {
            return;
        }
        entity.getPersistentData().putUUID(CONTROLLER_UUID, controller.getUUID());
    }

    public static boolean isCrownProtected(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(GeneratedMod.MESMERIZER_CROWN.get());
    }

    /**
     * Only checks that a UUID is stored; it says nothing about whether that controller still
     * exists.
     */
    public static boolean isControlled(LivingEntity entity) {
        return entity.getPersistentData().hasUUID(CONTROLLER_UUID);
    }

    /**
     * Removes the tag before clearing targets, so later checks already see the entity as free.
     */
    public static void releaseControl(LivingEntity entity) {
        entity.getPersistentData().remove(CONTROLLER_UUID);
        entity.removeEffect(GeneratedMod.MESMERIZED);
        clearControlledTargetMemories(entity);
        clearAllTargets(entity.level(), entity);
    }

    /**
     * Clears the mob's target and passes three brain memory types to
     * HackerCountermeasureHandler.eraseRegisteredMemory. Wardens also drop their attack target and
     * up to 8 anger entries, stopping early once none is left.
     */
    public static void clearControlledTargetMemories(LivingEntity entity) {
        if (entity instanceof Mob mob) {
            mob.setTarget(null);
            HackerCountermeasureHandler.eraseRegisteredMemory(mob, MemoryModuleType.ATTACK_TARGET);
            HackerCountermeasureHandler.eraseRegisteredMemory(mob, MemoryModuleType.ANGRY_AT);
            HackerCountermeasureHandler.eraseRegisteredMemory(mob, MemoryModuleType.UNIVERSAL_ANGER);
            if (mob instanceof Warden warden) {
                warden.setAttackTarget(null);
                for (int i = 0; i < 8; i++) {
                    LivingEntity angerTarget = warden.getEntityAngryAt().orElse(null);
                    if (angerTarget == null) {
                        break;
                    }
                    warden.clearAnger(angerTarget);
                }
            }
        }
    }

    /**
     * False for an untagged entity; otherwise compares the stored UUID with the given entity's
     * UUID.
     */
    public static boolean isControlledBy(LivingEntity entity, Entity controller) {
        return isControlled(entity)
                && entity.getPersistentData().getUUID(CONTROLLER_UUID).equals(controller.getUUID());
    }

    /**
     * Looks the UUID up only in the entity's own server level, so it returns null on the client,
     * for an untagged entity, or when the controller is not found there, is not living, or is
     * dead.
     */
    public static LivingEntity getController(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel serverLevel) || !isControlled(entity)) {
            return null;
        }
        Entity controller = serverLevel.getEntity(entity.getPersistentData().getUUID(CONTROLLER_UUID));
        return controller instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    /**
     * Scans every entity in the level and clears only Mob targets that point at this exact entity.
     */
    public static void clearAllTargets(Level level, LivingEntity target) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        for (Entity entity : serverLevel.getAllEntities()) {
            if (entity instanceof Mob mob && mob.getTarget() == target) {
                mob.setTarget(null);
            }
        }
    }

    /**
     * Walks every loaded level on the server and runs the release steps on each entity tagged to
     * this controller, clearing targets in the level being scanned.
     */
    public static void releaseAllControlledBy(Mesmerizer controller) {
        if (!(controller.level() instanceof ServerLevel)) {
            return;
        }
        MinecraftServer server = ((ServerLevel) controller.level()).getServer();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof LivingEntity living && isControlledBy(living, controller)) {
                    living.getPersistentData().remove(CONTROLLER_UUID);
                    living.removeEffect(GeneratedMod.MESMERIZED);
                    clearControlledTargetMemories(living);
                    clearAllTargets(level, living);
                }
            }
        }
    }

    public static boolean sameWitherSkeletonFaction(Entity first, Entity second) {
        return isWitherSkeletonFaction(first) && isWitherSkeletonFaction(second);
    }

    public static boolean isWitherSkeletonFaction(Entity entity) {
        return WitherFactionRoster.isMember(entity);
    }

    public static boolean isWitherSkullDamage(DamageSource source) {
        return source.getDirectEntity() instanceof WitherSkull
                || source.is(DamageTypes.WITHER_SKULL);
    }

    public static boolean isImmuneToWitherSkull(DamageSource source, Entity entity) {
        return isWitherSkullDamage(source) && isWitherSkeletonFaction(entity);
    }

    public static boolean allowsFriendlyFire(LivingEntity attacker, LivingEntity target) {
        return attacker instanceof WitherHammerSoldier
                && target != attacker
                && isWitherSkeletonFaction(target);
    }

    /**
     * The first matching rule decides. Two machinery entities may fight only if exactly one is
     * rebel. Faction members never hit each other or rebel machinery. Two controlled entities
     * never fight each other, whoever controls them. A controller cannot hit its own mobs, and a
     * controlled mob cannot hit its controller. For example, a controlled iron golem facing a
     * DullahanHead gets false.
     */
    public static boolean canAttack(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.isAlive()) {
            return false;
        }
        if (MachineryLegendCompat.isMachinery(attacker) && MachineryLegendCompat.isMachinery(target)) {
            return MachineryLegendCompat.isRebelMachinery(attacker) != MachineryLegendCompat.isRebelMachinery(target);
        }
        if (isWitherSkeletonFaction(attacker) && isWitherSkeletonFaction(target)) {
            return false;
        }
        if (isWitherSkeletonFaction(attacker) && MachineryLegendCompat.isRebelMachinery(target)) {
            return false;
        }
        if (MachineryLegendCompat.isRebelMachinery(attacker) && isWitherSkeletonFaction(target)) {
            return false;
        }
        if (isControlled(attacker) && isControlled(target)) {
            return false;
        }
        if (isControlled(target) && isControlledBy(target, attacker)) {
            return false;
        }
        if (attacker instanceof IronGolem && isControlled(attacker) && target instanceof DullahanHead) {
            return false;
        }
        // Undead types from NetherLegionUndead never attack controlled entities.
        if (isControlled(target) && NetherLegionUndead.isUndeadType(attacker.getType())) {
            return false;
        }
        if (isWitherSkeletonFaction(attacker) && isControlled(target)) {
            return false;
        }
        if (isWitherSkeletonFaction(target) && isControlled(attacker)) {
            return false;
        }
        // Players with the REBELLION effect cannot attack faction members.
        if (attacker instanceof Player player
                && player.hasEffect(GeneratedMod.REBELLION)
                && isWitherSkeletonFaction(target)) {
            return false;
        }
        return !isControlledBy(attacker, target);
    }

    /**
     * Drops only the tag when getController finds no controller; unlike releaseControl, it leaves
     * the effect and all targets as they are.
     */
    public static void removeStaleControl(LivingEntity entity) {
        if (isControlled(entity) && getController(entity) == null) {
            entity.getPersistentData().remove(CONTROLLER_UUID);
        }
    }
}
