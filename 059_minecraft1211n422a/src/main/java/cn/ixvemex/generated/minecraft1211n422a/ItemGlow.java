/*
 * Maps item path names to glow levels on the 0–15 scale that InventoryGlowEffects divides by. A
 * null or unlisted path gets 0, which that renderer treats as no glow.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Map;

/** Inventory glow levels by item path. Zero means no inventory light. */
public final class ItemGlow {
    public static final int SUPERCONDUCTING_DUST = 8;
    public static final int SUPERCONDUCTING_CRYSTAL = 10;
    public static final int RESONANCE_CORE = 12;
    public static final int SPECIAL_MAGIC_STEEL = 8;

    private static final Map<String, Integer> LEVELS = Map.of(
            "superconducting_crystal_dust", SUPERCONDUCTING_DUST,
            "superconducting_crystal", SUPERCONDUCTING_CRYSTAL,
            "resonance_core", RESONANCE_CORE,
            "special_magic_steel", SPECIAL_MAGIC_STEEL);

    public static int of(String itemId) {
        return itemId == null ? 0 : LEVELS.getOrDefault(itemId, 0);
    }

    private ItemGlow() {}
}
