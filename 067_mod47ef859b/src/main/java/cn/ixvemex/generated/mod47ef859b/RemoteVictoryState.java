/*
 * Stores the ability's unlock and enable flags as two booleans in the player's persistent NBT
 * data, where a missing key reads as false. isEnabled needs both flags set.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class RemoteVictoryState {

    private static final String UNLOCKED = "mod_47ef859b:remote_victory_unlocked";
    private static final String ENABLED = "mod_47ef859b:remote_victory_enabled";

    private RemoteVictoryState() {
    }

    public static boolean isUnlocked(Player player) {
        return player.getPersistentData().getBoolean(UNLOCKED);
    }

    public static boolean isEnabled(Player player) {
        return isUnlocked(player) && player.getPersistentData().getBoolean(ENABLED);
    }

    /**
     * Unlocking always resets the enabled flag to false, so unlocking again turns the ability off.
     */
    public static void unlock(Player player) {
        CompoundTag data = player.getPersistentData();
        data.putBoolean(UNLOCKED, true);
        data.putBoolean(ENABLED, false);
    }

    /**
     * Flips only the enabled flag and returns the new value; without the unlock flag, isEnabled
     * still reports false.
     */
    public static boolean toggle(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        boolean enabled = !data.getBoolean(ENABLED);
        data.putBoolean(ENABLED, enabled);
        return enabled;
    }

    /**
     * Copies each flag only when the old entity has it, so an absent key stays absent on the
     * replacement.
     */
    public static void copyOnClone(Player original, Player replacement) {
        CompoundTag oldData = original.getPersistentData();
        CompoundTag newData = replacement.getPersistentData();
        if (oldData.contains(UNLOCKED)) {
            newData.putBoolean(UNLOCKED, oldData.getBoolean(UNLOCKED));
        }
        if (oldData.contains(ENABLED)) {
            newData.putBoolean(ENABLED, oldData.getBoolean(ENABLED));
        }
    }
}
