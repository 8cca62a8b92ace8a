/*
 * Holds the mod identifier used to name the network channel.
 */
package cn.ixvemex.generated.eternity;

public final class GeneratedMod {
    public static final String MOD_ID = "eternity";
    private GeneratedMod() {}
}
