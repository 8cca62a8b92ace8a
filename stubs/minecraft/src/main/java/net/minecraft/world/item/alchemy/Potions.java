// Stand-in for Minecraft's Potions: some vanilla potions, registered when the game starts (each its
// own holder, for 1.21 code).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    public static final Potion EMPTY = register("empty", new Potion());
    public static final Potion WATER = register("water", new Potion());
    public static final Potion AWKWARD = register("awkward", new Potion());
    public static final Potion POISON = register("poison", new Potion(new MobEffectInstance(MobEffects.POISON, 900)));

    private Potions() {
    }

    private static Potion register(String id, Potion potion) {
        return Registry.register(BuiltInRegistries.POTION, id, potion);
    }
}
