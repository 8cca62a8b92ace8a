/*
 * Declares the mod's mob effects through a deferred register in the "worse_experience" namespace,
 * so the effects are created only once that register is attached to the mod event bus.
 */
package cn.ixvemex.generated.modid2324worseexpe;

import cn.ixvemex.generated.modid2324worseexpe.effect.EnderResonanceEffect;
import cn.ixvemex.generated.modid2324worseexpe.effect.SeriousInjuryEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every mob effect the mod adds.
 */
public final class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "worse_experience");

    /**
     * Handlers apply this with a duration of -1, which makes it endless.
     */
    public static final DeferredHolder<MobEffect, SeriousInjuryEffect> SERIOUS_INJURY =
            EFFECTS.register("serious_injury", SeriousInjuryEffect::new);

    public static final DeferredHolder<MobEffect, EnderResonanceEffect> ENDER_RESONANCE =
            EFFECTS.register("ender_resonance", EnderResonanceEffect::new);

    private ModEffects() {
    }
}
