/*
 * Helpers for setting up a Dao manifestation blade: pick one enabled domain effect at random,
 * rebuild a blade state around it with the fixed MyriadDaoRules values, add one more installable
 * effect from this addon, and build the display name.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.Comparator;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.registry.SpecialEffectsRegistry;
import mods.flammpfeil.slashblade.registry.specialeffects.SpecialEffect;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.IForgeRegistry;

final class MyriadDaoForm {
	static ResourceLocation chooseDomain(RandomSource random) {
		IForgeRegistry<SpecialEffect> registry = SpecialEffectsRegistry.REGISTRY.get();
		if (registry == null) return null;
		ArrayList<ResourceLocation> domains = new ArrayList<>();
		for (ResourceLocation id : registry.getKeys()) {
			if (DomainService.isDomain(id) && AddonData.effectEnabled(id)) {
				domains.add(id);
			}
		}
		// Sorting makes the pick depend only on the random source, not on registry iteration
		// order; an empty list or a missing registry yields null.
		domains.sort(Comparator.comparing(ResourceLocation::toString));
		return domains.isEmpty() ? null : domains.get(random.m_188503_(domains.size()));
	}

	static boolean prepareBlade(ISlashBladeState state, ResourceLocation domain) {
		if (!DomainService.isDomain(domain)) return false;
		// Iterates over a copy because domain effects are removed from the state during the loop.
		for (ResourceLocation id : new ArrayList<>(state.getSpecialEffects())) {
			if (DomainService.isDomain(id)) state.removeSpecialEffect(id);
		}
		state.addSpecialEffect(domain);
		state.setProudSoulCount(MyriadDaoRules.PROUD_SOUL);
		state.setKillCount(MyriadDaoRules.KILLS);
		state.setRefine(MyriadDaoRules.REFINE);
		// Success is reported only if the state now holds exactly one domain, the chosen one, and
		// every fixed value stuck.
		return state.hasSpecialEffect(domain)
				&& state.getSpecialEffects().stream().filter(DomainService::isDomain).count() == 1L
				&& state.getProudSoulCount() == MyriadDaoRules.PROUD_SOUL
				&& state.getKillCount() == MyriadDaoRules.KILLS
				&& state.getRefine() == MyriadDaoRules.REFINE;
	}

	/** Adds one random enabled effect from this addon that the blade can still install. */
	static boolean addRandomEffect(ISlashBladeState state, RandomSource random) {
		IForgeRegistry<SpecialEffect> registry = SpecialEffectsRegistry.REGISTRY.get();
		if (registry == null) return false;
		ArrayList<ResourceLocation> effects = new ArrayList<>();
		for (ResourceLocation id : registry.getKeys()) {
			// Only effects in the slashblade_brainhole_sa_se namespace that are enabled, absent
			// and installable are candidates.
			if ("slashblade_brainhole_sa_se".equals(id.m_135827_()) && AddonData.effectEnabled(id)
					&& !state.hasSpecialEffect(id) && DomainService.canInstall(state, id)) {
				effects.add(id);
			}
		}
		effects.sort(Comparator.comparing(ResourceLocation::toString));
		// Candidates are drawn without replacement until one actually stays on the blade; false
		// means none did.
		while (!effects.isEmpty()) {
			ResourceLocation id = effects.remove(random.m_188503_(effects.size()));
			state.addSpecialEffect(id);
			if (state.hasSpecialEffect(id)) return true;
		}
		return false;
	}

	static Component name(ResourceLocation domain) {
		// The domain's own name comes from the key "se.<namespace>.<path>".
		return Component.m_237110_("entity.slashblade_brainhole_sa_se.myriad_dao_manifestation",
				Component.m_237115_("se." + domain.m_135827_() + "." + domain.m_135815_()));
	}

	private MyriadDaoForm() {}
}
