/*
 * Builds keys in the damage-type registry, namespaced by MOD_ID, for the three sources
 * ChainsawItem uses: GRIND or GRIND_MAGIC per tier, and SOUL_REND for the extra hit.
 */
package cn.ixvemex.generated.chainsawarsenal;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class ModDamageTypes {
    public static final ResourceKey<DamageType> GRIND = key("grind");
    public static final ResourceKey<DamageType> GRIND_MAGIC = key("grind_magic");
    public static final ResourceKey<DamageType> SOUL_REND = key("soul_rend");

    private static ResourceKey<DamageType> key(String id) {
        // Each key pairs the damage-type registry with MOD_ID and the given path.
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(GeneratedMod.MOD_ID, id));
    }

    private ModDamageTypes() {
    }
}
