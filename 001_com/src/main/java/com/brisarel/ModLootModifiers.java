/*
 * Registers the codec for SkipOwnedRelicModifier under eternity:skip_owned_relic, the serializer
 * id that a global loot modifier JSON names. register must be called with the mod bus during
 * construction, or the entry is never created.
 */
package com.brisarel;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Global loot modifier serializers: the one that leaves an owned relic out of loot. */
public final class ModLootModifiers {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "eternity");

    public static final RegistryObject<Codec<SkipOwnedRelicModifier>> SKIP_OWNED_RELIC =
            LOOT_MODIFIERS.register("skip_owned_relic", () -> SkipOwnedRelicModifier.CODEC);

    public static void register(IEventBus modBus) {
        LOOT_MODIFIERS.register(modBus);
    }

    private ModLootModifiers() {}
}
