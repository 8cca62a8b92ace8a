/*
 * Builds pure_light damage sources for Empress attacks. The non-lethal form keeps the pure_light
 * type and entities but answers tag queries, difficulty scaling and exhaustion like a vanilla
 * mob-attack or indirect-magic source. The lethal form uses only pure_light.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public final class EmpressDamage {
    public static final ResourceKey<DamageType> PURE_LIGHT =
        ResourceKey.create(Registries.DAMAGE_TYPE, GeneratedMod.id("pure_light"));

    private EmpressDamage() {
    }

    /**
     * Defaults to the non-lethal form.
     */
    public static DamageSource source(Entity direct, EmpressEntity boss) {
        return source(direct, boss, false);
    }

    public static DamageSource source(Entity direct, EmpressEntity boss, boolean lethal) {
        // Throws if pure_light is missing from the level's damage type registry.
        var holder = direct.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(PURE_LIGHT);
        if (lethal) return new DamageSource(holder, direct, boss);
        // A hit dealt by the boss itself behaves like a mob attack; a hit through any other direct
        // entity behaves like indirect magic from that entity owned by the boss.
        DamageSource old = direct == boss ? boss.damageSources().mobAttack(boss)
            : direct.damageSources().indirectMagic(direct, boss);
        // Only these three methods are delegated; the type, the entities and the death message
        // come from the pure_light source.
        return new DamageSource(holder, direct, boss) {
            @Override
            public boolean is(TagKey<DamageType> tag) {
                return old.is(tag);
            }

            @Override
            public boolean scalesWithDifficulty() {
                return old.scalesWithDifficulty();
            }

            @Override
            public float getFoodExhaustion() {
                return old.getFoodExhaustion();
            }
        };
    }

}
