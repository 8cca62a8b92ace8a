// Stand-in for Minecraft's NeutralMob: a mob that turns angry at whoever provokes it, for a time.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    void setRemainingPersistentAngerTime(int time);

    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(UUID target);

    void setTarget(LivingEntity target);

    void setLastHurtByMob(LivingEntity attacker);

    /** Forgets who it was angry at and its target. */
    default void stopBeingAngry() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setRemainingPersistentAngerTime(0);
    }
}
