// Stand-in for JujutsuCraft's JujutsucraftModMobEffects: the mod's effects that add-ons give,
// test for and remove. The cursed technique effect runs the technique tick procedure every tick.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModMobEffects {
    public static final RegistryObject<MobEffect> CURSED_TECHNIQUE = register("cursed_technique", new MobEffect(MobEffectCategory.NEUTRAL, 0x000000) {
        @Override
        public boolean isDurationEffectTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public void applyEffectTick$1_20(LivingEntity entity, int amplifier) {
            CursedTechniqueOnPotionActiveTickProcedure.execute(entity.level(), entity.getX(), entity.getY(), entity.getZ(), entity);
        }
    });
    public static final RegistryObject<MobEffect> DOMAIN_AMPLIFICATION = register("domain_amplification", new MobEffect(MobEffectCategory.BENEFICIAL, 0x6666ff) {});
    public static final RegistryObject<MobEffect> COOLDOWN_TIME = register("cooldown_time", new MobEffect(MobEffectCategory.HARMFUL, 0x333333) {});
    public static final RegistryObject<MobEffect> INFINITY_EFFECT = register("infinity_effect", new MobEffect(MobEffectCategory.BENEFICIAL, 0xffffff) {});
    public static final RegistryObject<MobEffect> COMEDIAN = register("comedian", new MobEffect(MobEffectCategory.BENEFICIAL, 0xffcc00) {});
    public static final RegistryObject<MobEffect> ZONE = register("zone", new MobEffect(MobEffectCategory.BENEFICIAL, 0x00ccff) {});

    private static RegistryObject<MobEffect> register(String name, MobEffect effect) {
        ResourceLocation id = new ResourceLocation("jujutsucraft", name);
        return RegistryObject.registered(id, Registry.register(BuiltInRegistries.MOB_EFFECT, id, effect));
    }

    /** Loads the class, registering the effects (as the mod's DeferredRegister would at its start). */
    public static void load() {
    }
}
