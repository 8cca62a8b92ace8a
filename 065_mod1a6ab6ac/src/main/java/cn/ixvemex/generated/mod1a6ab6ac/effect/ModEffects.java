/*
 * Registers the karma effect under the mod_1a6ab6ac namespace through a NeoForge deferred
 * register.
 */
package cn.ixvemex.generated.mod1a6ab6ac.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "mod_1a6ab6ac");

    /**
     * Holder passed as effectHolder to KarmaEffect.addKarma and stacksOf.
     */
    public static final DeferredHolder<MobEffect, MobEffect> KARMA =
            EFFECTS.register("karma", KarmaEffect::new);

    private ModEffects() {}
}
