// Stand-in for Minecraft's Warden: a monster that grows angry at what it senses, by anger per entity,
// and targets the one it is angriest at.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private final Map<Entity, Integer> anger = new HashMap<>();

    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public boolean canTargetEntity(Entity entity) {
        return entity instanceof LivingEntity living && living != this && living.isAlive() && !living.isSpectator();
    }

    public void increaseAngerAt(Entity entity, int amount, boolean playSound) {
        if (canTargetEntity(entity)) {
            // Anger adds up without a cap and playSound is ignored in this stub; the game's Warden
            // caps anger at 150 and may play a sound.
            anger.merge(entity, amount, Integer::sum);
        }
    }

    public void clearAnger(Entity entity) {
        anger.remove(entity);
        if (getTarget() == entity) {
            setTarget(null);
        }
    }

    /** The living entity it is angriest at. */
    public Optional<LivingEntity> getEntityAngryAt() {
        return anger.entrySet().stream().filter(e -> e.getKey() instanceof LivingEntity living && living.isAlive())
            .max(Map.Entry.comparingByValue()).map(e -> (LivingEntity) e.getKey());
    }
    // part 090 (nether army)
    /** Sets its target and its brain's attack memory (Mob's own setTarget: a warden's override that calls this must not come back). */
    public void setAttackTarget(net.minecraft.world.entity.LivingEntity target) {
        super.setTarget(target);
        if (target == null) {
            getBrain().eraseMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET);
        } else {
            getBrain().setMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ATTACK_TARGET, target);
        }
    }
    @SuppressWarnings("unchecked")
    @Override
    public net.minecraft.world.entity.ai.Brain<Warden> getBrain() {
        return (net.minecraft.world.entity.ai.Brain<Warden>) super.getBrain();
    }


    /** Its anger at each entity, as the game's anger management answers it. */
    public AngerManagement getAngerManagement() {
        return entity -> anger.getOrDefault(entity, 0);
    }

    /** Its anger at entities. */
    public interface AngerManagement {
        int getActiveAnger(Entity entity);
    }

}
