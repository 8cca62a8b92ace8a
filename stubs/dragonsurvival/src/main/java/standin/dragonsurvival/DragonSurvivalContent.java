// Stand-in for what Dragon Survival registers that part 031 looks up by id: the mob effect
// dragonsurvival:magic_disabled (EschatonPassives dispels it for essence). A plain harmful effect;
// its category and colour are guesses (the name reads as a ban). Nothing else of DS's content.
package standin.dragonsurvival;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("dragonsurvival")
public final class DragonSurvivalContent {
    public DragonSurvivalContent(IEventBus bus) {
        DeferredRegister<MobEffect> effects = DeferredRegister.create(Registries.MOB_EFFECT, "dragonsurvival");
        effects.register("magic_disabled", () -> new MobEffect(MobEffectCategory.HARMFUL, 0) {
        });
        effects.register(bus);
    }
}
