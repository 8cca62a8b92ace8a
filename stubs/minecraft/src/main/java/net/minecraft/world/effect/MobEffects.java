// Stand-in for Minecraft's MobEffects: some vanilla effects, registered when the game starts.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Each effect here is a plain MobEffect with no attribute modifiers and no tick work. In the game
 * these effects have their own behaviour: for example, speed adds a movement-speed modifier, and
 * poison and wither deal damage on each due tick.
 */
public final class MobEffects {
    public static final MobEffect MOVEMENT_SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF);
    public static final MobEffect MOVEMENT_SLOWDOWN = register("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final MobEffect DIG_SPEED = register("haste", MobEffectCategory.BENEFICIAL, 0xD9C043);
    public static final MobEffect DAMAGE_BOOST = register("strength", MobEffectCategory.BENEFICIAL, 0xFFC700);
    public static final MobEffect JUMP = register("jump_boost", MobEffectCategory.BENEFICIAL, 0x22FF4C);
    public static final MobEffect REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect DAMAGE_RESISTANCE = register("resistance", MobEffectCategory.BENEFICIAL, 0x99453A);
    public static final MobEffect FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL, 0xE49A3A);
    public static final MobEffect BLINDNESS = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect HEALTH_BOOST = register("health_boost", MobEffectCategory.BENEFICIAL, 0xF87D23);
    public static final MobEffect SATURATION = register("saturation", MobEffectCategory.BENEFICIAL, 0xF82423);
    public static final MobEffect LUCK = register("luck", MobEffectCategory.BENEFICIAL, 0x339900);
    public static final MobEffect UNLUCK = register("unluck", MobEffectCategory.HARMFUL, 0xC0A44D);
    public static final MobEffect CONDUIT_POWER = register("conduit_power", MobEffectCategory.BENEFICIAL, 0x1DC2D1);
    public static final MobEffect DOLPHINS_GRACE = register("dolphins_grace", MobEffectCategory.BENEFICIAL, 0x88A3BE);
    public static final MobEffect ABSORPTION = register("absorption", MobEffectCategory.BENEFICIAL, 0x2552A5);
    public static final MobEffect WATER_BREATHING = register("water_breathing", MobEffectCategory.BENEFICIAL, 0x98DAC0);
    public static final MobEffect INVISIBILITY = register("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    public static final MobEffect SLOW_FALLING = register("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9);
    public static final MobEffect DIG_SLOWDOWN = register("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final MobEffect HUNGER = register("hunger", MobEffectCategory.HARMFUL, 0x587653);
    public static final MobEffect WEAKNESS = register("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final MobEffect WITHER = register("wither", MobEffectCategory.HARMFUL, 0x352A27);
    /**
     * Here instant damage and instant health both answer false to isInstantenous(). In the game
     * both are instant effects that are applied at once.
     */
    public static final MobEffect HARM = register("instant_damage", MobEffectCategory.HARMFUL, 0xA9656A);
    public static final MobEffect HEAL = register("instant_health", MobEffectCategory.BENEFICIAL, 0xF82423);
    public static final MobEffect LEVITATION = register("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);
    public static final MobEffect DARKNESS = register("darkness", MobEffectCategory.HARMFUL, 0x292721);
    public static final MobEffect POISON = register("poison", MobEffectCategory.HARMFUL, 0x87A363);
    public static final MobEffect GLOWING = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final MobEffect CONFUSION = register("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL, 0xC2FF66);
    public static final MobEffect BAD_OMEN = register("bad_omen", MobEffectCategory.NEUTRAL, 0x0B6138);
    public static final MobEffect HERO_OF_THE_VILLAGE = register("hero_of_the_village", MobEffectCategory.BENEFICIAL, 0x44FF44);

    private MobEffects() {
    }

    private static MobEffect register(String id, MobEffectCategory category, int color) {
        return Registry.register(BuiltInRegistries.MOB_EFFECT, id, new MobEffect(category, color));
    }

    /** Later names of strength, speed, haste and resistance. */
    public static final MobEffect STRENGTH = DAMAGE_BOOST;
    public static final MobEffect SPEED = MOVEMENT_SPEED;
    public static final MobEffect HASTE = DIG_SPEED;
    public static final MobEffect RESISTANCE = DAMAGE_RESISTANCE;
}
