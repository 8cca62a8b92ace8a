// Stand-in for Minecraft's DamageTypes: the keys of the vanilla damage types that the mods name.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only some of the vanilla damage type keys are declared here. The game's DamageTypes also has
 * others, such as arrow, trident and fireball, and a bootstrap that registers each type's data.
 */
public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> WITHER_SKULL = key("wither_skull");
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> DRAGON_BREATH = key("dragon_breath");
    ResourceKey<DamageType> FREEZE = key("freeze");
    ResourceKey<DamageType> DROWN = key("drown");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> IN_WALL = key("in_wall");
    ResourceKey<DamageType> CRAMMING = key("cramming");
    ResourceKey<DamageType> THORNS = key("thorns");
    ResourceKey<DamageType> STALAGMITE = key("stalagmite");
    ResourceKey<DamageType> CACTUS = key("cactus");
    ResourceKey<DamageType> SWEET_BERRY_BUSH = key("sweet_berry_bush");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
    ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation(name));
    }
    // part 090 (nether army)
}
