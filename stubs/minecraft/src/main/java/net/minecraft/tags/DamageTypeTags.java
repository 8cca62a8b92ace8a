// Stand-in for Minecraft's DamageTypeTags: tags of damage types and the vanilla types in them (by name).
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Tag members are fixed in MEMBERS here; Minecraft loads them from data packs, so a data pack
 * cannot change them.
 */
public interface DamageTypeTags {
    TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
    TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    TagKey<DamageType> BYPASSES_ENCHANTMENTS = create("bypasses_enchantments");
    TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance");
    TagKey<DamageType> IS_FALL = create("is_fall");
    TagKey<DamageType> IS_FREEZING = create("is_freezing");
    TagKey<DamageType> IS_LIGHTNING = create("is_lightning");
    TagKey<DamageType> DAMAGES_HELMET = create("damages_helmet");
    TagKey<DamageType> IS_FIRE = create("is_fire");
    TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    TagKey<DamageType> BYPASSES_EFFECTS = create("bypasses_effects");
    TagKey<DamageType> BYPASSES_COOLDOWN = create("bypasses_cooldown");
    TagKey<DamageType> IS_PLAYER_ATTACK = create("is_player_attack");
    TagKey<DamageType> BYPASSES_SHIELD = create("bypasses_shield");
    TagKey<DamageType> IS_DROWNING = create("is_drowning");

    /** The vanilla members of each tag, by type name (the stand-in's own type names beside them). */
    Map<TagKey<DamageType>, Set<String>> MEMBERS = Map.ofEntries(
            Map.entry(IS_EXPLOSION, Set.of("explosion", "player_explosion", "explosion.player", "fireworks", "bad_respawn_point")),
            Map.entry(IS_FALL, Set.of("fall", "stalagmite")),
            Map.entry(IS_FREEZING, Set.of("freeze")),
            Map.entry(IS_LIGHTNING, Set.of("lightning_bolt", "lightningBolt")),
            Map.entry(DAMAGES_HELMET, Set.of("falling_anvil", "falling_block", "falling_stalactite")),
            Map.entry(IS_FIRE, Set.of("in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball", "inFire", "onFire")),
            Map.entry(IS_PROJECTILE, Set.of("arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull", "thrown", "wind_charge")),
            Map.entry(BYPASSES_INVULNERABILITY, Set.of("out_of_world", "generic_kill", "outOfWorld", "genericKill")),
            Map.entry(IS_PLAYER_ATTACK, Set.of("player_attack", "player")),
            Map.entry(IS_DROWNING, Set.of("drown")),
            Map.entry(BYPASSES_ARMOR, Set.of("on_fire", "onFire", "in_wall", "inWall", "cramming", "drown", "fly_into_wall", "flyIntoWall", "generic",
                "wither", "dragon_breath", "dragonBreath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "indirectMagic",
                "out_of_world", "outOfWorld", "generic_kill", "genericKill", "sonic_boom", "outside_border", "outsideBorder")),
            Map.entry(BYPASSES_EFFECTS, Set.of("starve")),
            Map.entry(BYPASSES_RESISTANCE, Set.of("out_of_world", "outOfWorld", "generic_kill", "genericKill")),
            Map.entry(BYPASSES_ENCHANTMENTS, Set.of("sonic_boom")));

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, new ResourceLocation(name));
    }
}
