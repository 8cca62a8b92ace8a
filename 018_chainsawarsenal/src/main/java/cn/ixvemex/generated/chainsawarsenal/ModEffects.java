/*
 * Registers two mob effects under the chainsaw_arsenal namespace, each built by its effect class's
 * constructor. The entries only resolve once EFFECTS is registered on a mod event bus.
 */
package cn.ixvemex.generated.chainsawarsenal;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 锯模组自定义状态效果。
 */
public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
            ForgeRegistries.MOB_EFFECTS, "chainsaw_arsenal");

    /**
     * Read by ModEvents.onLostSawHit for the damage bonus and the life siphon.
     */
    public static final RegistryObject<MobEffect> LOST_EROSION =
            EFFECTS.register("lost_erosion", LostErosionEffect::new);
    /**
     * Checked by ModEvents.onGrindWound. The effect's level is never read there, so any level
     * gives the same 10% heal cut.
     */
    public static final RegistryObject<MobEffect> GRIND_WOUND =
            EFFECTS.register("grind_wound", GrindWoundEffect::new);

    private ModEffects() {}
}
