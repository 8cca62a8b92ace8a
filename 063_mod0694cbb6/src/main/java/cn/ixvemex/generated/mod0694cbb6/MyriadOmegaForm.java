/*
 * Enables the omega form when the three-flowers effect and at least one domain effect are
 * registered and enabled. domains lists domain effects sorted by their id string so the order is
 * stable. prepareBlade uses that list to give a blade every domain and fixed proud soul, kill and
 * refine values, then checks that all of them took.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Comparator;
import java.util.List;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.registry.SpecialEffectsRegistry;
import mods.flammpfeil.slashblade.registry.specialeffects.SpecialEffect;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

final class MyriadOmegaForm {
    static List<ResourceLocation> domains() {
        IForgeRegistry<SpecialEffect> registry = SpecialEffectsRegistry.REGISTRY.get();
        // With no registry the list is empty, which also makes available return false.
        if (registry == null) return List.of();
        return registry.getKeys().stream().filter(DomainService::isDomain)
                .sorted(Comparator.comparing(ResourceLocation::toString)).toList();
    }

    static boolean available() {
        IForgeRegistry<SpecialEffect> registry = SpecialEffectsRegistry.REGISTRY.get();
        return registry != null && registry.getValue(GeneratedMod.THREE_FLOWERS) != null
                && AddonConfig.get().enabled() && AddonConfig.get().seEnabled()
                && AddonData.effectEnabled(GeneratedMod.THREE_FLOWERS) && !domains().isEmpty();
    }

    static boolean prepareBlade(ISlashBladeState state) {
        // A null state or an unavailable form returns false before the state is touched.
        if (state == null || !available()) return false;
        if (!state.hasSpecialEffect(GeneratedMod.THREE_FLOWERS)) state.addSpecialEffect(GeneratedMod.THREE_FLOWERS);
        // The effect is checked again after adding it, and the method bails out if it did not
        // take.
        if (!state.hasSpecialEffect(GeneratedMod.THREE_FLOWERS)) return false;
        List<ResourceLocation> domains = domains();
        for (ResourceLocation domain : domains) if (!state.hasSpecialEffect(domain)) state.addSpecialEffect(domain);
        state.setProudSoulCount(1_000_000_000);
        state.setKillCount(10_000_000);
        state.setRefine(1_000_000);
        // Reports whether every domain and value took; changes already applied stay even when the
        // result is false.
        return domains.stream().allMatch(state::hasSpecialEffect)
                && state.getProudSoulCount() == 1_000_000_000
                && state.getKillCount() == 10_000_000
                && state.getRefine() == 1_000_000;
    }

    static Component name() {
        return Component.m_237115_("entity.slashblade_brainhole_sa_se.myriad_omega_incarnation");
    }

    private MyriadOmegaForm() {}
}
