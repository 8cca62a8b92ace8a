// Stand-in for Minecraft's ParticleTypes: the vanilla particles that the mods name.
package net.minecraft.core.particles;

/**
 * Each constant is built directly, without being registered in BuiltInRegistries.PARTICLE_TYPE,
 * unlike the game, where every vanilla particle type is registered under its id as the class
 * loads.
 */
public final class ParticleTypes {
    public static final SimpleParticleType DRIPPING_OBSIDIAN_TEAR = new SimpleParticleType("dripping_obsidian_tear");
    public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
    public static final SimpleParticleType SNEEZE = new SimpleParticleType("sneeze");
    /** 1.20's form: a simple particle (1.21's takes a colour). */
    /** 1.20's entity effect particle (no colour option; 1.21's is ENTITY_EFFECT). */
    public static final SimpleParticleType ENTITY_EFFECT$1_20 = new SimpleParticleType("entity_effect");
    public static final SimpleParticleType ITEM_SNOWBALL = new SimpleParticleType("item_snowball");
    public static final SimpleParticleType SMALL_FLAME = new SimpleParticleType("small_flame");
    public static final SimpleParticleType TRIAL_SPAWNER_DETECTED_PLAYER = new SimpleParticleType("trial_spawner_detected_player");
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType("white_ash");
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType("enchanted_hit");
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType("campfire_cosy_smoke");
    public static final SimpleParticleType PORTAL = new SimpleParticleType("portal");
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType("reverse_portal");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");
    public static final SimpleParticleType FLAME = new SimpleParticleType("flame");
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType("soul_fire_flame");
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType("sweep_attack");
    public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType("totem_of_undying");
    public static final SimpleParticleType BUBBLE = new SimpleParticleType("bubble");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("explosion");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
    public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType("snowflake");
    public static final SimpleParticleType SPIT = new SimpleParticleType("spit");
    public static final SimpleParticleType BUBBLE_COLUMN_UP = new SimpleParticleType("bubble_column_up");
    /**
     * Both the codec and the deserializer are null here, unlike the game, whose block particle
     * reads and writes a block state.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(false, null) {
        @Override
        public com.mojang.serialization.Codec<BlockParticleOption> codec() {
            return null;
        }
    };
    public static final ParticleType<BlockParticleOption> FALLING_DUST = new ParticleType<>(false, null) {
        @Override
        public com.mojang.serialization.Codec<BlockParticleOption> codec() {
            // Null, as with BLOCK above.
            return null;
        }
    };
    public static final SimpleParticleType ASH = new SimpleParticleType("ash");
    public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType("damage_indicator");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final SimpleParticleType GLOW = new SimpleParticleType("glow");
    public static final SimpleParticleType SQUID_INK = new SimpleParticleType("squid_ink");
    public static final SimpleParticleType FALLING_WATER = new SimpleParticleType("falling_water");
    public static final SimpleParticleType RAIN = new SimpleParticleType("rain");
    public static final SimpleParticleType SPLASH = new SimpleParticleType("splash");
    public static final SimpleParticleType HEART = new SimpleParticleType("heart");
    public static final SimpleParticleType SOUL = new SimpleParticleType("soul");
    /**
     * Every simple type here gets overrideLimiter false, while the game gives the explosion
     * emitter true.
     */
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType("explosion_emitter");
    public static final SimpleParticleType DRAGON_BREATH = new SimpleParticleType("dragon_breath");
    public static final SimpleParticleType SONIC_BOOM = new SimpleParticleType("sonic_boom");

    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType ANGRY_VILLAGER = new SimpleParticleType("angry_villager");
    public static final SimpleParticleType DOLPHIN = new SimpleParticleType("dolphin");
    public static final SimpleParticleType FIREWORK = new SimpleParticleType("firework");
    public static final SimpleParticleType FLASH = new SimpleParticleType("flash");
    public static final SimpleParticleType SCULK_SOUL = new SimpleParticleType("sculk_soul");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType WHITE_SMOKE = new SimpleParticleType("white_smoke");
    public static final SimpleParticleType WITCH = new SimpleParticleType("witch");
    public static final SimpleParticleType NOTE = new SimpleParticleType("note");
    public static final SimpleParticleType EFFECT = new SimpleParticleType("effect");
    // part 099 (trial dungeon)
    public static final SimpleParticleType CRIMSON_SPORE = new SimpleParticleType("crimson_spore");
    public static final SimpleParticleType CHERRY_LEAVES = new SimpleParticleType("cherry_leaves");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = new SimpleParticleType("spore_blossom_air");

    private ParticleTypes() {
    }
    // part 090 (nether army)
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = new ParticleType<>(false, null) {
        @Override
        public com.mojang.serialization.Codec<ColorParticleOption> codec() {
            // Null here, while the game's 1.21 entity effect codec carries the ARGB colour.
            return null;
        }
    };
    // part 059
    public static final SimpleParticleType COMPOSTER = new SimpleParticleType("composter");
    public static final SimpleParticleType DRIPPING_WATER = new SimpleParticleType("dripping_water");
    public static final SimpleParticleType GUST = new SimpleParticleType("gust");
    public static final SimpleParticleType GUST_EMITTER_LARGE = new SimpleParticleType("gust_emitter_large");
    public static final SimpleParticleType GUST_EMITTER_SMALL = new SimpleParticleType("gust_emitter_small");
    public static final SimpleParticleType ITEM_SLIME = new SimpleParticleType("item_slime");
}
