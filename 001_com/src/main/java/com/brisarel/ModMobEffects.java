/*
 * Declares eight mob effects under the eternity namespace through one deferred register and
 * exposes accessors for seven of them. Each effect is an anonymous MobEffect whose only override
 * decides from the remaining duration when m_6584_ reports true: every 20, 10 or 100 ticks for
 * four effects, and never for the other four. The accessors and isHealingBlocked call get() on the
 * registry objects, so they only work once EFFECTS has been attached to a bus and its entries
 * filled in.
 */
package com.brisarel;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMobEffects {
	/**
	 * Entries below are built by their suppliers when this register's registry event runs, not at
	 * class load.
	 */
	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "eternity");

	public static final RegistryObject<MobEffect> HEALING_BLOCKED = EFFECTS.register("healing_blocked",
			() -> new MobEffect(MobEffectCategory.HARMFUL, 0x6B1F2E) {
				@Override
				public boolean m_6584_(int duration, int amplifier) {
					return false;
				}
			});

	public static final RegistryObject<MobEffect> LIFE_OBSTRUCTION = EFFECTS.register("life_scar",
			() -> new MobEffect(MobEffectCategory.HARMFUL, 0x2E1B4D) {
				@Override
				public boolean m_6584_(int duration, int amplifier) {
					return false;
				}
			});

	public static final RegistryObject<MobEffect> STAR_TRACK = EFFECTS.register("star_track",
			() -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x5BC8FF) {
				@Override
				public boolean m_6584_(int duration, int amplifier) { return duration % 20 == 0; }
			});

	public static final RegistryObject<MobEffect> VOID_STALK = EFFECTS.register("void_stalk",
			() -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x3A2270) {
				@Override
				public boolean m_6584_(int duration, int amplifier) { return duration % 10 == 0; }
			});

	public static final RegistryObject<MobEffect> TIME_ECHO = EFFECTS.register("time_echo",
			() -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xA8E2FF) {
				@Override
				public boolean m_6584_(int duration, int amplifier) { return false; }
			});

	public static final RegistryObject<MobEffect> VOID_EROSION = EFFECTS.register("void_erosion",
			() -> new MobEffect(MobEffectCategory.HARMFUL, 0x4A2A6B) {
				// Multiple of 100: a 1200-tick effect triggers only 12 more times (1200, 1100 down
				// to 100) before it runs out.
				@Override
				public boolean m_6584_(int duration, int amplifier) { return duration % 100 == 0; }
			});

	public static final RegistryObject<MobEffect> TIME_SLIP = EFFECTS.register("time_slip",
			() -> new MobEffect(MobEffectCategory.HARMFUL, 0x8B3A2E) {
				@Override
				public boolean m_6584_(int duration, int amplifier) { return duration % 20 == 0; }
			});

	public static final RegistryObject<MobEffect> STAR_COLLAPSE = EFFECTS.register("star_collapse",
			() -> new MobEffect(MobEffectCategory.HARMFUL, 0x2E1B4D) {
				@Override
				public boolean m_6584_(int duration, int amplifier) { return false; }
			});

	public static MobEffect healingBlocked() {
		return HEALING_BLOCKED.get();
	}

	public static MobEffect lifeScar() {
		return LIFE_OBSTRUCTION.get();
	}

	public static MobEffect starTrack() { return STAR_TRACK.get(); }
	public static MobEffect voidStalk() { return VOID_STALK.get(); }
	public static MobEffect voidErosion() { return VOID_EROSION.get(); }
	public static MobEffect timeSlip() { return TIME_SLIP.get(); }
	public static MobEffect starCollapse() { return STAR_COLLAPSE.get(); }

	/**
	 * True only when the effect object is non-null and the entity's m_21023_ check passes for it,
	 * so callers need not touch the registry object directly.
	 */
	public static boolean isHealingBlocked(LivingEntity entity) {
		MobEffect effect = healingBlocked();
		return effect != null && entity.m_21023_(effect);
	}

	private ModMobEffects() {
	}
}
