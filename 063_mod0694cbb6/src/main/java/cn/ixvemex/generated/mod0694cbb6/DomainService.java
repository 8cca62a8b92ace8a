/*
 * Maps SlashBlade state onto DomainRules using registry-backed domain definitions. A domain is any
 * special effect registered as a DomainSpecialEffect. It provides install checks, anvil change
 * checks, active-effect queries and the halo bitmask. A thread-local Installation lets player-less
 * canInstall calls use the player bound by installing() and record denials. installationDenied()
 * reports those denials only while still inside that action.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.registry.SpecialEffectsRegistry;
import mods.flammpfeil.slashblade.registry.specialeffects.SpecialEffect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.IForgeRegistry;

public final class DomainService {
    /**
     * Per-thread context, so concurrent or unrelated installs on other threads do not share a
     * player or denial flag.
     */
    private static final ThreadLocal<Installation> INSTALLER = new ThreadLocal<Installation>();

    private static final class Installation {
        final Player player;
        boolean denied;

        Installation(Player player) {
            this.player = player;
        }
    }

    /**
     * Ascending priority, with the id string as a tie-break so equal priorities still give one
     * fixed winner. It is only applied after filtering to domains, where definition is non-null.
     */
    private static final Comparator<ResourceLocation> ORDER = Comparator
            .comparingInt((ResourceLocation id) -> definition(id).priority())
            .thenComparing(ResourceLocation::toString);

    public static DomainSpecialEffect definition(ResourceLocation id) {
        if (id == null) return null;
        IForgeRegistry<SpecialEffect> registry = SpecialEffectsRegistry.REGISTRY.get();
        // Returns null when the registry is not yet available or the entry is not a
        // DomainSpecialEffect.
        return registry != null && registry.getValue(id) instanceof DomainSpecialEffect
                ? (DomainSpecialEffect) registry.getValue(id) : null;
    }

    public static boolean isDomain(ResourceLocation id) { return definition(id) != null; }

    /** Carrying Three Flowers, or having it installed, lifts the one-domain limit. */
    public static boolean canInstall(ISlashBladeState state, ResourceLocation effect, Player player) {
        return DomainRules.canInstall(state.getSpecialEffects(), effect, DomainService::isDomain,
                GeneratedMod.THREE_FLOWERS, player != null && ThreeFlowersService.has(player));
    }

    /**
     * Variant without a player argument: uses the player bound by {@link #installing}, if any,
     * and records a denial in that context.
     */
    public static boolean canInstall(ISlashBladeState state, ResourceLocation effect) {
        Installation context = INSTALLER.get();
        boolean allowed = canInstall(state, effect, context == null ? null : context.player);
        // Only the context's flag is set; with no context a denial is just returned.
        if (!allowed && context != null) context.denied = true;
        return allowed;
    }

    /** Whether the thread-local context rejected any domain insertion. */
    public static boolean installationDenied() {
        Installation context = INSTALLER.get();
        return context != null && context.denied;
    }

    public static <T> T installing(Player player, Supplier<T> action) {
        // The previous context is restored afterwards, so nested installs do not leak their player
        // or denial into the outer one.
        Installation previous = INSTALLER.get();
        INSTALLER.set(new Installation(player));
        try { return action.get(); }
        finally {
            if (previous == null) INSTALLER.remove();
            else INSTALLER.set(previous);
        }
    }

    public static boolean validChange(ISlashBladeState before, ISlashBladeState after, Player player) {
        // A missing before-state counts as no effects, so any after-state with at most one domain
        // passes.
        Collection<ResourceLocation> old = before == null ? List.of() : before.getSpecialEffects();
        return DomainRules.validChange(old, after.getSpecialEffects(), DomainService::isDomain,
                GeneratedMod.THREE_FLOWERS, player != null && ThreeFlowersService.has(player));
    }

    private static boolean ready(LivingEntity entity) {
        // Combines the entity state checks with both config switches; every query below returns
        // false or 0 when this fails.
        return entity != null && entity.m_6084_()
                && !entity.m_213877_() && !entity.m_5833_()
                && AddonConfig.get().enabled() && AddonConfig.get().seEnabled();
    }

    public static boolean has(LivingEntity entity, ResourceLocation effect) {
        if (!ready(entity) || !AddonData.effectEnabled(effect)) return false;
        return BladeCompat.state(entity.m_21205_()).map(state -> {
            // Broken or sealed blades disable all effects, domains included.
            if (state.isBroken() || state.isSealed() || !state.hasSpecialEffect(effect)) return false;
            return DomainRules.allows(state.getSpecialEffects(), effect, DomainService::isDomain,
                    AddonData::effectEnabled, ORDER, ThreeFlowersService.has(entity));
        }).orElse(false);
    }

    /**
     * OR of the halo flags of each active domain. Example: A (priority 1, flag 1) and B (priority
     * 2, flag 2) are both enabled. Without flowers the result is 1; with flowers it is 3.
     */
    public static int flags(LivingEntity entity) {
        if (!ready(entity)) return 0;
        return BladeCompat.state(entity.m_21205_()).map(state -> {
            if (state.isBroken() || state.isSealed()) return 0;
            boolean flowers = ThreeFlowersService.has(entity);
            int flags = 0;
            for (ResourceLocation id : state.getSpecialEffects()) {
                DomainSpecialEffect domain = definition(id);
                if (domain != null && DomainRules.allows(state.getSpecialEffects(), id, DomainService::isDomain,
                        AddonData::effectEnabled, ORDER, flowers)) flags |= domain.haloFlag();
            }
            return flags;
        }).orElse(0);
    }

    private DomainService() {
    }
}
