package cn.ixvemex.generated.modid2324worseexpe;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * One-stop reading and writing of persistent per-player flags.
 *
 * <p>The flags live in the {@code "PlayerPersisted"} compound of the player's persistent data.
 */
public final class PlayerFlags {

    public static final String AD_FREE = "ad_free";
    public static final String VIP_AD_FREE = "vip_ad_free";
    public static final String ENDER_TUNED = "ender_tuned";

    /**
     * 被末影人碰撞次数的累计值。
     *
     * <p>Resonance comes on the third hit.
     */
    public static final String ENDERMAN_HITS = "enderman_hits";

    /**
     * Legacy storage key. See {@link #getBoolean}.
     */
    private static final String LEGACY_PREFIX = "worse_experience:";

    private PlayerFlags() {
    }

    /**
     * getCompound returns a new empty tag when the key is missing; putting it back is what makes
     * writes to the returned tag persist.
     */
    private static CompoundTag persisted(final Player player) {
        final CompoundTag data = player.getPersistentData();
        final CompoundTag tag = data.getCompound("PlayerPersisted");
        data.put("PlayerPersisted", tag);
        return tag;
    }

    /**
     * Also reads the older {@code "worse_experience:<key>"} entry at the root of the persistent
     * data.
     */
    public static boolean getBoolean(final Player player, final String key) {
        // True if either the new or the legacy entry is set, so a legacy true still reads as true
        // until setBoolean clears it.
        return persisted(player).getBoolean(key)
                || player.getPersistentData().getBoolean(LEGACY_PREFIX + key);
    }

    public static void setBoolean(final Player player, final String key, final boolean value) {
        // Writing false here still leaves the flag true if the legacy key remained, so the legacy
        // key is removed as well.
        persisted(player).putBoolean(key, value);
        // Also drop the legacy key.
        player.getPersistentData().remove(LEGACY_PREFIX + key);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getInt(final Player player, final String key) {
        return persisted(player).getInt(key);
    }

    public static void setInt(final Player player, final String key, final int value) {
        persisted(player).putInt(key, value);
    }
}
