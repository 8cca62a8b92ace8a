// Stand-in for Minecraft's NeutralMob: a mob that turns angry at one who hurts it, by that one's id,
// until it stops being angry.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(UUID target);

    void setRemainingPersistentAngerTime(int time);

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
