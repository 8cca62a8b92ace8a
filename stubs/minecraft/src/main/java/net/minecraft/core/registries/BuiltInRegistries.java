// Stand-in for Minecraft's BuiltInRegistries: the registries that the game and the mods fill.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Every field is a plain MappedRegistry, while the game types BLOCK, ITEM and ENTITY_TYPE as
 * defaulted registries that answer a fallback entry for an unknown id.
 */
public final class BuiltInRegistries {
    // as the game's: sounds and effects come before blocks, entity types before items, which may name them as they are made
    // before the items, whose properties name their components (NeoForge registers data components first)
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(Registries.SOUND_EVENT);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);
    public static final MappedRegistry<net.minecraft.world.level.storage.loot.predicates.LootItemConditionType> LOOT_CONDITION_TYPE = new MappedRegistry<>(Registries.LOOT_CONDITION_TYPE);
    /** Attributes that mods register (vanilla's stand-in attributes are fields, not entries). */
    public static final MappedRegistry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = new MappedRegistry<>(Registries.ATTRIBUTE);
    // fluids before blocks, as vanilla registers them (a 1.21 liquid block takes its fluid itself; part 059)
    public static final MappedRegistry<net.minecraft.world.level.material.Fluid> FLUID = new MappedRegistry<>(Registries.FLUID);
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final MappedRegistry<net.minecraft.world.item.ArmorMaterial> ARMOR_MATERIAL = new MappedRegistry<>(Registries.ARMOR_MATERIAL);
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU);
    public static final MappedRegistry<net.minecraft.advancements.CriterionTrigger<?>> TRIGGER_TYPES = new MappedRegistry<>(Registries.TRIGGER_TYPE);
    public static final MappedRegistry<Potion> POTION = new MappedRegistry<>(Registries.POTION);
    /** 1.20's enchantments by id (empty until something registers one). */
    public static final MappedRegistry<net.minecraft.world.item.enchantment.Enchantment> ENCHANTMENT = new MappedRegistry<>(Registries.ENCHANTMENT);
    public static final MappedRegistry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = new MappedRegistry<>(Registries.RECIPE_SERIALIZER);
    public static final MappedRegistry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = new MappedRegistry<>(Registries.RECIPE_TYPE);
    /**
     * Building a ParticleTypes constant does not add it here, as neither the ParticleType nor the
     * SimpleParticleType constructor registers anything, unlike the game, where each vanilla
     * particle type is an entry.
     */
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<net.minecraft.world.level.levelgen.feature.Feature<?>> FEATURE = new MappedRegistry<>(Registries.FEATURE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);
    public static final MappedRegistry<com.mojang.serialization.Codec<? extends net.minecraft.world.level.biome.BiomeSource>> BIOME_SOURCE = new MappedRegistry<>(Registries.BIOME_SOURCE);
    public static final MappedRegistry<com.mojang.serialization.Codec<? extends net.minecraft.world.level.chunk.ChunkGenerator>> CHUNK_GENERATOR = new MappedRegistry<>(Registries.CHUNK_GENERATOR);
    public static final MappedRegistry<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPE = new MappedRegistry<>(Registries.STRUCTURE_TYPE);
    public static final MappedRegistry<net.minecraft.world.level.levelgen.structure.pools.StructurePoolElementType<?>> STRUCTURE_POOL_ELEMENT = new MappedRegistry<>(Registries.STRUCTURE_POOL_ELEMENT);
    public static final MappedRegistry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> STRUCTURE_PIECE = new MappedRegistry<>(Registries.STRUCTURE_PIECE);

    private BuiltInRegistries() {
    }
}
