/*
 * Registers one mob effect, the bubonic plague, in a deferred register under the mod's namespace;
 * other code reads it through BUBONIC_PLAGUE.get(), as CoughSystem does to find carriers.
 */
package cn.ixvemex.generated.mod99696844;

import cn.ixvemex.generated.mod99696844.effect.BubonicPlagueEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {

	public static final DeferredRegister<MobEffect> EFFECTS =
			DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "mod_99696844");

	public static final RegistryObject<MobEffect> BUBONIC_PLAGUE =
			EFFECTS.register("bubonic_plague", BubonicPlagueEffect::new);

	private ModEffects() {
	}
}
