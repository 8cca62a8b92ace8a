/*
 * Registers the mod's spell content with NeoForge deferred registers: two light blocks, thirty
 * status effects, four summon entity types and three other entity types. Each static field calls
 * register on a GeneratedMod register as the class initializes, and only the supplier lambdas
 * build the actual objects, later, when the registry event runs. The class must therefore be
 * initialized, for example by calling the empty init(), before those registers fire, or none of
 * these entries exist. The two private helpers hold the shared settings for effects and summons,
 * so each field only supplies its own path and numbers.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class NewSpellContent {
    /**
     * Non-solid, see-through, replaceable light block that drops nothing and breaks instantly; its
     * light level is 10 whatever the block state.
     */
    public static final DeferredBlock<TemporarySpellLight> TEMPORARY_LIGHT = GeneratedMod.BLOCKS.register("temporary_spell_light", () -> new TemporarySpellLight(BlockBehaviour.Properties.of().noCollission().noOcclusion().replaceable().noLootTable().instabreak().lightLevel(state -> 10)));
    /**
     * Same settings as the temporary light, but at light level 15, the highest block light value.
     */
    public static final DeferredBlock<BlazingSunLight> BLAZING_LIGHT = GeneratedMod.BLOCKS.register("blazing_sun_light", () -> new BlazingSunLight(BlockBehaviour.Properties.of().noCollission().noOcclusion().replaceable().noLootTable().instabreak().lightLevel(state -> 15)));

    /**
     * Each effect passes its registry path, a beneficial flag and an int color to
     * SpellStatusEffect through effect(); the path given here is also the effect's registry name.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FIRE_VULNERABILITY = effect("fire_vulnerability", false, 16747060);
    public static final DeferredHolder<MobEffect, MobEffect> WATER_PRISON = effect("water_prison", false, 5815039);
    public static final DeferredHolder<MobEffect, MobEffect> ICE_COFFIN = effect("ice_coffin", false, 11202559);
    public static final DeferredHolder<MobEffect, MobEffect> STUN = effect("spell_stun", false, 16770161);
    public static final DeferredHolder<MobEffect, MobEffect> FROST = effect("frost_trail", false, 11068927);
    public static final DeferredHolder<MobEffect, MobEffect> MUD = effect("mud_swamp", false, 8414530);
    public static final DeferredHolder<MobEffect, MobEffect> VINE_SLOW = effect("vine_slow", false, 6530631);
    public static final DeferredHolder<MobEffect, MobEffect> LIGHTNESS = effect("lightness", true, 12255195);
    public static final DeferredHolder<MobEffect, MobEffect> LIFE_BLESSING = effect("life_blessing", true, 7727215);
    public static final DeferredHolder<MobEffect, MobEffect> GLIMMER = effect("glimmer", true, 16773294);
    public static final DeferredHolder<MobEffect, MobEffect> PLAGUE = effect("plague", false, 10202166);
    public static final DeferredHolder<MobEffect, MobEffect> TINNITUS = effect("tinnitus", false, 14067939);
    public static final DeferredHolder<MobEffect, MobEffect> DEEP_FREEZE = effect("deep_freeze", false, 8378879);
    public static final DeferredHolder<MobEffect, MobEffect> VOLT_STATE = effect("volt_state", true, 16773242);
    public static final DeferredHolder<MobEffect, MobEffect> POLARITY_DISORDER = effect("polarity_disorder", false, 9403391);
    public static final DeferredHolder<MobEffect, MobEffect> WIND_STEP = effect("wind_step", true, 13238249);
    public static final DeferredHolder<MobEffect, MobEffect> WIND_ASSAULT = effect("wind_assault", false, 7723111);
    public static final DeferredHolder<MobEffect, MobEffect> WIND_FRENZY = effect("wind_frenzy", true, 15007732);
    public static final DeferredHolder<MobEffect, MobEffect> STONE_SHELL = effect("stone_shell", true, 11569762);
    public static final DeferredHolder<MobEffect, MobEffect> ARCANE_SILENCE = effect("arcane_silence", false, 12029183);
    public static final DeferredHolder<MobEffect, MobEffect> PARASITE = effect("parasite", false, 8367932);
    public static final DeferredHolder<MobEffect, MobEffect> GOLDEN_BELL = effect("golden_bell", true, 16766814);
    public static final DeferredHolder<MobEffect, MobEffect> SWORD_INTENT = effect("sword_intent", true, 14477298);
    public static final DeferredHolder<MobEffect, MobEffect> LIGHT_SHELTER = effect("light_shelter", true, 16776160);
    public static final DeferredHolder<MobEffect, MobEffect> LIGHT_ECLIPSE = effect("light_eclipse", false, 15915402);
    public static final DeferredHolder<MobEffect, MobEffect> FIERCE_POISON = effect("fierce_poison", false, 8370491);
    public static final DeferredHolder<MobEffect, MobEffect> ZHEN_POISON = effect("zhen_poison", false, 6196014);
    public static final DeferredHolder<MobEffect, MobEffect> SONIC_BLAST = effect("sonic_blast", false, 15308799);
    public static final DeferredHolder<MobEffect, MobEffect> MANA_TRANSPARENCY = effect("mana_transparency", true, 9430783);
    public static final DeferredHolder<MobEffect, MobEffect> PARRY_VULNERABLE = effect("parry_vulnerable", false, 16739146);

    /**
     * Summons differ only in hitbox: width then height in blocks, so a frost golem is 0.70 wide
     * and 1.70 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpellSummon>> VINE_SERVANT = summon("vine_servant", 0.45F, 0.975F);
    public static final DeferredHolder<EntityType<?>, EntityType<SpellSummon>> FLYING_SWORD = summon("flying_sword", 0.45F, 1.20F);
    public static final DeferredHolder<EntityType<?>, EntityType<SpellSummon>> POISON_TENTACLE = summon("poison_tentacle", 0.60F, 1.40F);
    public static final DeferredHolder<EntityType<?>, EntityType<SpellSummon>> FROST_GOLEM = summon("frost_golem", 0.70F, 1.70F);
    /**
     * Projectile uses MISC, a 0.5 by 0.5 box, a tracking range of 10 chunks and updateInterval(1),
     * so the client gets position updates every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpellProjectile>> PROJECTILE = GeneratedMod.ENTITY_TYPES.register("elemental_projectile", () -> EntityType.Builder.<SpellProjectile>of(SpellProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(10).updateInterval(1).build("dimensional_mana:elemental_projectile"));
    /**
     * Larger 1.0 by 1.0 box and a 12-chunk tracking range, so it stays visible from further away
     * than the projectile and summons.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlazingSun>> BLAZING_SUN = GeneratedMod.ENTITY_TYPES.register("blazing_sun", () -> EntityType.Builder.<BlazingSun>of(BlazingSun::new, MobCategory.MISC).sized(1.0F, 1.0F).clientTrackingRange(12).updateInterval(1).build("dimensional_mana:blazing_sun"));
    public static final DeferredHolder<EntityType<?>, EntityType<MeteorStone>> METEOR_STONE = GeneratedMod.ENTITY_TYPES.register("meteor_stone", () -> EntityType.Builder.<MeteorStone>of(MeteorStone::new, MobCategory.MISC).sized(1.0F, 1.0F).clientTrackingRange(12).updateInterval(1).build("dimensional_mana:meteor_stone"));

    /**
     * Holds only registry entries, so it is never instantiated.
     */
    private NewSpellContent() {}
    /**
     * Has no body because calling it is what runs the static initializers above.
     */
    public static void init() {}
    /**
     * The supplier captures path, beneficial and color, so the effect is built once, during
     * registration, and not when this helper runs.
     */
    private static DeferredHolder<MobEffect, MobEffect> effect(String path, boolean beneficial, int color) { return GeneratedMod.EFFECTS.register(path, () -> new SpellStatusEffect(path, beneficial, color)); }
    /**
     * The build id prefixes the path with the namespace, so "frost_golem" becomes
     * "dimensional_mana:frost_golem"; summons are CREATURE and, unlike the types above, keep the
     * builder's default update interval.
     */
    private static DeferredHolder<EntityType<?>, EntityType<SpellSummon>> summon(String path, float width, float height) { return GeneratedMod.ENTITY_TYPES.register(path, () -> EntityType.Builder.<SpellSummon>of(SpellSummon::new, MobCategory.CREATURE).sized(width, height).clientTrackingRange(10).build("dimensional_mana:" + path)); }
}
