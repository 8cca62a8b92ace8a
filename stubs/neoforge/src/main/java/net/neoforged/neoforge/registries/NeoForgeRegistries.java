// Stand-in for NeoForge's NeoForgeRegistries: the registries NeoForge adds (attachment types).
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    /**
     * Only four registries are held here, while NeoForge's class holds many more, such as those
     * for entity data serializers and biome modifier serializers.
     */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = MappedRegistry.byKey(Keys.ATTACHMENT_TYPES);
    public static final Registry<com.mojang.serialization.MapCodec<? extends net.neoforged.neoforge.common.loot.IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            MappedRegistry.byKey(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);

    public static final Registry<net.neoforged.neoforge.common.crafting.IngredientType<?>> INGREDIENT_TYPES = MappedRegistry.byKey(Keys.INGREDIENT_TYPES);
    public static final Registry<net.neoforged.neoforge.fluids.FluidType> FLUID_TYPES = MappedRegistry.byKey(Keys.FLUID_TYPES);

    private NeoForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));

        public static final ResourceKey<Registry<com.mojang.serialization.MapCodec<? extends net.neoforged.neoforge.common.loot.IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifier_serializers"));

        public static final ResourceKey<Registry<com.mojang.serialization.MapCodec<? extends net.neoforged.neoforge.common.conditions.ICondition>>> CONDITION_CODECS =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "condition_codecs"));

        public static final ResourceKey<Registry<net.neoforged.neoforge.common.crafting.IngredientType<?>>> INGREDIENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "ingredient_serializer"));

        static {
            new MappedRegistry<>(INGREDIENT_TYPES);
    }

        public static final ResourceKey<Registry<net.neoforged.neoforge.fluids.FluidType>> FLUID_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"));

        static {
            new MappedRegistry<>(FLUID_TYPES);
            new MappedRegistry<>(CONDITION_CODECS);
            // made with its key, so registering into it (before any lookup) finds it
            new MappedRegistry<>(ATTACHMENT_TYPES);
            new MappedRegistry<>(GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        }

        private Keys() {
        }
    }
}
