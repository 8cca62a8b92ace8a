package cn.ixvemex.generated.cataclysmcompat.compat;

/**
 * Static config flags with fixed default values.
 */
public final class CMConfig {
    /**
     * Plain mutable statics; nothing here loads them from a file, so the values below stay in
     * effect unless code assigns them.
     */
    public static boolean HarbingerLightFire = false;

    public static double HarbingerHealingMultiplier = 1.0D;

    public static boolean Armor_Infinity_Durability = false;

    private CMConfig() {}
}
