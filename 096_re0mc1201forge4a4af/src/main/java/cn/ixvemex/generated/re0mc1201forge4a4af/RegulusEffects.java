/*
 * Declares this mod's four mob effects through a deferred register. The effects carry no behavior
 * of their own: each is an empty anonymous MobEffect with a category and a particle color, so
 * other code reads their presence. register must be called with the mod event bus during setup, or
 * the RegistryObjects here never resolve.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RegulusEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
            ForgeRegistries.MOB_EFFECTS,
            "re0_mc_1_20_1forge4_a4af");
    /**
     * An anonymous subclass is needed because MobEffect's constructor is protected.
     */
    public static final RegistryObject<MobEffect> LITTLE_KING = EFFECTS.register("little_king",
            () -> new MobEffect(MobEffectCategory.NEUTRAL, 0xB02020) {
            });
    public static final RegistryObject<MobEffect> LIONS_HEART = EFFECTS.register("lions_heart",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xF5C542) {
            });
    public static final RegistryObject<MobEffect> STOP = EFFECTS.register("stop",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x6FE3FF) {
            });

    public static final RegistryObject<MobEffect> ENVIRONMENT_PRESSURE = EFFECTS.register("environment_pressure",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x7C5CFF) {
            });

    private RegulusEffects() {
    }

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }
}
