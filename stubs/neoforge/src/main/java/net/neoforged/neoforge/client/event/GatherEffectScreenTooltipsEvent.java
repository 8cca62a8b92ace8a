// Stand-in for NeoForge's GatherEffectScreenTooltipsEvent: the tooltip lines of an effect shown in
// the inventory's effect list, which mods may add to.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;

public class GatherEffectScreenTooltipsEvent extends net.neoforged.bus.api.Event {
    private final MobEffectInstance effectInstance;
    private final List<Component> tooltip;

    public GatherEffectScreenTooltipsEvent(MobEffectInstance effectInstance, List<Component> tooltip) {
        this.effectInstance = effectInstance;
        this.tooltip = tooltip;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }
    public List<Component> getTooltip() { return tooltip; }
}
