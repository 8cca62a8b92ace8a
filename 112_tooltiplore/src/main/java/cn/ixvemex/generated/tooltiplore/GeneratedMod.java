/*
 * Holds the mod id that EntryRegistry uses to locate bundled glossary files.
 */
package cn.ixvemex.generated.tooltiplore;

public final class GeneratedMod {

    public static final String MOD_ID = "tooltip_lore";

    private GeneratedMod() {
    }
}
