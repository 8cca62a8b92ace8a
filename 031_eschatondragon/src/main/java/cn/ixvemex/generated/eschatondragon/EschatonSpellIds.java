/*
 * Builds the four spell identifiers as constants in the eschaton_dragon namespace, each from a
 * bare path through id; EschatonSpellRegistry keys its definitions on these values.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.resources.ResourceLocation;

public final class EschatonSpellIds {
    public static final ResourceLocation ABYSSAL_BUBBLE = id("abyssal_bubble");
    public static final ResourceLocation WARRIOR_SHADOW = id("warrior_shadow");
    public static final ResourceLocation WARRIOR_LAST_STAND = id("warrior_last_stand");
    public static final ResourceLocation WARRIOR_DUEL = id("warrior_duel");

    private EschatonSpellIds() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("eschaton_dragon", path);
    }
}
