/*
 * Constructing the mod registers the title network's message type.
 */
package cn.ixvemex.generated.mod4209bf2d;

public final class GeneratedMod {
    public static final String MOD_ID = "eternity";

    public GeneratedMod() {
        TitleNetwork.register();
    }
}
