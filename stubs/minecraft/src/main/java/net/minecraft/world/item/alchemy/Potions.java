// Stand-in for Minecraft's Potions: some vanilla potions, registered when the game starts (each its
// own holder, for 1.21 code).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    public static final Potion EMPTY = register("empty");
    public static final Potion WATER = register("water");
    public static final Potion AWKWARD = register("awkward");
    public static final Potion NIGHT_VISION = register("night_vision", effect(MobEffects.NIGHT_VISION, 3600, 0));
    public static final Potion LONG_NIGHT_VISION = register("long_night_vision", effect(MobEffects.NIGHT_VISION, 9600, 0));
    public static final Potion SWIFTNESS = register("swiftness", effect(MobEffects.MOVEMENT_SPEED, 3600, 0));
    public static final Potion LONG_SWIFTNESS = register("long_swiftness", effect(MobEffects.MOVEMENT_SPEED, 9600, 0));
    public static final Potion STRONG_SWIFTNESS = register("strong_swiftness", effect(MobEffects.MOVEMENT_SPEED, 1800, 1));
    public static final Potion SLOWNESS = register("slowness", effect(MobEffects.MOVEMENT_SLOWDOWN, 1800, 0));
    public static final Potion LONG_SLOWNESS = register("long_slowness", effect(MobEffects.MOVEMENT_SLOWDOWN, 4800, 0));
    public static final Potion STRONG_SLOWNESS = register("strong_slowness", effect(MobEffects.MOVEMENT_SLOWDOWN, 400, 3));
    public static final Potion TURTLE_MASTER = register("turtle_master",
        effect(MobEffects.MOVEMENT_SLOWDOWN, 400, 3), effect(MobEffects.DAMAGE_RESISTANCE, 400, 2));
    public static final Potion POISON = register("poison", effect(MobEffects.POISON, 900, 0));
    public static final Potion LONG_POISON = register("long_poison", effect(MobEffects.POISON, 1800, 0));
    public static final Potion STRONG_POISON = register("strong_poison", effect(MobEffects.POISON, 432, 1));
    public static final Potion REGENERATION = register("regeneration", effect(MobEffects.REGENERATION, 900, 0));
    public static final Potion LONG_REGENERATION = register("long_regeneration", effect(MobEffects.REGENERATION, 1800, 0));
    public static final Potion STRONG_REGENERATION = register("strong_regeneration", effect(MobEffects.REGENERATION, 450, 1));
    public static final Potion STRENGTH = register("strength", effect(MobEffects.DAMAGE_BOOST, 3600, 0));
    public static final Potion LONG_STRENGTH = register("long_strength", effect(MobEffects.DAMAGE_BOOST, 9600, 0));
    public static final Potion STRONG_STRENGTH = register("strong_strength", effect(MobEffects.DAMAGE_BOOST, 1800, 1));

    private Potions() {
    }

    private static MobEffectInstance effect(MobEffect effect, int duration, int amplifier) {
        return new MobEffectInstance(effect, duration, amplifier);
    }

    private static Potion register(String id, MobEffectInstance... effects) {
        // Each potion is registered under its id alone, with no potion name, unlike vanilla, where
        // a long or strong potion carries its base name (strong_swiftness is named swiftness).
        return Registry.register(BuiltInRegistries.POTION, id, new Potion(effects));
    }
    // part 059
    public static final Potion THICK = register("thick");
    public static final Potion HEALING = register("healing", effect(MobEffects.HEAL, 1, 0));
    public static final Potion STRONG_HEALING = register("strong_healing", effect(MobEffects.HEAL, 1, 1));
}
