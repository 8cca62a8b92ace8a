/*
 * Holds the mod id that RelicVisuals uses for its subscriber and its item checks.
 */
package cn.ixvemex.generated.mod92f92620;

public final class GeneratedMod {
    public static final String MOD_ID = "eternity";

    private GeneratedMod() {}
}
