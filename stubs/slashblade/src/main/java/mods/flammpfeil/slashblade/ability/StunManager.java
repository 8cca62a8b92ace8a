// Stand-in for SlashBlade's StunManager: a stunned living entity stands still until the stun's end
// (a game time kept in its persistent data).
package mods.flammpfeil.slashblade.ability;

import net.minecraft.world.entity.LivingEntity;

public class StunManager {
    private static final String KEY = "slashblade.stun_until";

    public static void setStun(LivingEntity target, long duration) {
        target.getPersistentData().putLong(KEY, target.level().getGameTime() + duration);
    }

    public static void removeStun(LivingEntity target) {
        target.getPersistentData().remove(KEY);
    }

    public static boolean isStunned(LivingEntity target) {
        return target.getPersistentData().getLong(KEY) > target.level().getGameTime();
    }
}
