/*
 * When breeding finishes, each parent that is a horse wearing nether crystal horse armor has its
 * positive age, its breeding cooldown, cut to 75%.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.GeneratedMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reduce post-breeding cooldown of each parent horse that wears a crystal horse armor. */
@Mixin(Animal.class)
public abstract class HorseBreedingCooldownMixin {
    @Inject(method = "finalizeSpawnChildFromBreeding", at = @At("TAIL"))
    private void netherarmy$shortenCrystalHorseCooldown(ServerLevel level, Animal partner, AgeableMob baby, CallbackInfo callback) {
        // Each parent is checked on its own, so only the armored one is shortened when just one of
        // the pair wears the armor.
        netherarmy$applyToParent((Animal) (Object) this);
        netherarmy$applyToParent(partner);
    }

    private static void netherarmy$applyToParent(Animal parent) {
        if (parent instanceof AbstractHorse horse
                && horse.getBodyArmorItem().is(GeneratedMod.NETHER_CRYSTAL_HORSE_ARMOR.get())) {
            int age = parent.getAge();
            // Only positive ages are scaled. Babies, which have negative ages, and parents already
            // at 0 are left alone. Examples: 6000 becomes 4500; 1 becomes round(0.75) = 1.
            if (age > 0) {
                parent.setAge(Math.round(age * 0.75F));
            }
        }
    }
}
