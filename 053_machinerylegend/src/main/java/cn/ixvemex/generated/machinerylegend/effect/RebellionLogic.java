/*
 * Decides which living entities machines, machine projectiles and rebel parasite bots may hit,
 * based on monster status and the Rebellion effect. By default, machines hit non-rebel monsters
 * and rebel non-monsters. A rebel attacker aims at a different group, and the exact group depends
 * on whether it is an InfectenserEntity. Machine attacks and rebel parasite targeting both exclude
 * creative and spectator players.
 */
package cn.ixvemex.generated.machinerylegend.effect;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.InfectenserEntity;
import cn.ixvemex.generated.machinerylegend.entity.MachineryEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * Centralized faction and targeting rules.
 */
public final class RebellionLogic {
    private RebellionLogic() {
    }

    public enum Faction {
        MACHINE,
        MONSTER,
        FRIENDLY
    }

    public static boolean isRebel(LivingEntity entity) {
        return entity.hasEffect(GeneratedMod.REBELLION);
    }

    /** Visual rebel state: the synced flag, or the effect as a fallback. */
    public static boolean isRebelVisual(LivingEntity entity) {
        return entity.getData(GeneratedMod.REBELLION_FLAG) || entity.hasEffect(GeneratedMod.REBELLION);
    }

    public static Faction faction(LivingEntity entity) {
        // Machine is checked first, so an entity that is both a MachineryEntity and an Enemy
        // counts as MACHINE.
        if (entity instanceof MachineryEntity) return Faction.MACHINE;
        if (entity instanceof Enemy) return Faction.MONSTER;
        return Faction.FRIENDLY;
    }

    public static boolean isUntargetablePlayer(LivingEntity entity) {
        return entity instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    public static boolean sameFaction(LivingEntity first, LivingEntity second) {
        return faction(first) == faction(second);
    }

    public static boolean canMachineAttack(Entity attacker, LivingEntity target) {
        if (target == attacker || !target.isAlive()) {
            return false;
        }
        if (isUntargetablePlayer(target)) {
            return false;
        }
        // Checked before the general rebel branch. A rebel InfectenserEntity therefore hits rebel
        // monsters and non-rebel non-monsters, not the narrower set below.
        if (attacker instanceof InfectenserEntity infectenser && isRebel(infectenser)) {
            return (target instanceof Enemy) == isRebel(target);
        }
        if (attacker instanceof LivingEntity actor && isRebel(actor)) {
            return !(target instanceof Enemy) && !isRebel(target);
        }
        // Outcomes: a non-rebel monster gives true, a rebel monster false, a non-rebel non-monster
        // false, and a rebel non-monster true.
        return isRebel(target) != target instanceof Enemy;
    }

    public static boolean canMachineProjectileHit(Entity owner, Entity target) {
        if (!(target instanceof LivingEntity living) || !living.isAlive() || target == owner) {
            return false;
        }
        // A non-living owner, including null, falls back to hitting only non-rebel monsters.
        return owner instanceof LivingEntity ? canMachineAttack(owner, living) : target instanceof Enemy && !isRebel(living);
    }

    public static boolean canRebelParasiteTarget(LivingEntity carrier, LivingEntity candidate) {
        if (candidate == null || !candidate.isAlive() || candidate == carrier) {
            return false;
        }
        if (isUntargetablePlayer(candidate)) {
            return false;
        }
        // Same rule as for a rebel InfectenserEntity: rebel monsters and non-rebel non-monsters
        // qualify.
        return (candidate instanceof Enemy) == isRebel(candidate);
    }

    public static boolean canRebelParasiteTarget(Entity carrier, LivingEntity candidate) {
        // A non-living carrier becomes null, which only means the self check cannot match.
        return canRebelParasiteTarget(carrier instanceof LivingEntity living ? living : null, candidate);
    }
}
