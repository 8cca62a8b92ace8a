// Stand-in for NeoForge's ItemAbilities: the vanilla tools' abilities.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    /** A hoe turns the block into farmland (or dirt). */
    public static final ItemAbility HOE_TILL = ItemAbility.get("till");

    private ItemAbilities() {
    }
    // part 090 (nether army)
    /** A shield blocks. */
    public static final ItemAbility SHIELD_BLOCK = ItemAbility.get("shield_block");
}
