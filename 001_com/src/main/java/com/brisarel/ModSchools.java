/*
 * Registers one spell school, scar, with the Iron's Spellbooks school registry, and defines the
 * focus item tag and the text style that go with it.
 */
package com.brisarel;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModSchools {
	public static final DeferredRegister<SchoolType> SCHOOLS =
			DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "eternity");

	/**
	 * Uses the same path as the registration name below, so the school's own id and its registry
	 * name agree.
	 */
	public static final ResourceLocation SCAR_ID = new ResourceLocation("eternity", "scar");

	public static final TagKey<Item> SCAR_FOCUS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("eternity", "scar_focus"));

	public static final RegistryObject<SchoolType> SCAR =
			SCHOOLS.register("scar", () -> new SchoolType(
					SCAR_ID,
					SCAR_FOCUS,
					Component.m_237115_("school.eternity.scar"),
					LazyOptional.of(AttributeRegistry.SPELL_POWER::get),
					LazyOptional.of(AttributeRegistry.SPELL_RESIST::get),
					LazyOptional.of(ModSounds.SCAR_APPLIED::get),
					ResourceKey.m_135785_(Registries.f_268580_, DamageTypes.f_268530_.m_135782_())));

	public static final Style SCAR_STYLE = Style.f_131099_.m_178520_(0xB79BFF);

	private ModSchools() {
	}
}
