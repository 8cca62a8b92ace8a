/*
 * Declares the mod's status effects on a deferred register in the "monster_gear" namespace. Each
 * entry's lambda builds a GearMobEffect and chains attribute modifiers onto it, each modifier with
 * its own fixed UUID string.
 */
package cn.ixvemex.generated.moda6681ff7;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom status effect registry for Monster Gear.
 */
public final class ModEffects {
    /**
     * Both entries below register suppliers here, so each effect object is built when this
     * register runs, not at class load. Hunter's Mark uses MULTIPLY_TOTAL, so an attack of 10
     * becomes 10 × 1.35 = 13.5. Monster Ward's ADDITION modifiers add 4 armor and 0.5 knockback
     * resistance directly.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "monster_gear");

    // Hunter's Mark: +35% attack damage
    public static final RegistryObject<MobEffect> HUNTER_MARK = EFFECTS.register("hunter_mark",
        () -> new GearMobEffect(MobEffectCategory.BENEFICIAL, 0x8B1A1A)
            .m_19472_(Attributes.f_22281_, "c3b1e8a0-7d2f-4a91-9b44-1f6e8c2a9d01", 0.35,
                AttributeModifier.Operation.MULTIPLY_TOTAL));

    // Monster Ward: +4 armor, +0.5 knockback resistance (beneficial)
    public static final RegistryObject<MobEffect> MONSTER_WARD = EFFECTS.register("monster_ward",
        () -> new GearMobEffect(MobEffectCategory.BENEFICIAL, 0x2E8B6E)
            .m_19472_(Attributes.f_22284_, "c3b1e8a0-7d2f-4a91-9b44-1f6e8c2a9d02", 4.0,
                AttributeModifier.Operation.ADDITION)
            .m_19472_(Attributes.f_22278_, "c3b1e8a0-7d2f-4a91-9b44-1f6e8c2a9d03", 0.5,
                AttributeModifier.Operation.ADDITION));

    private ModEffects() {}
}
