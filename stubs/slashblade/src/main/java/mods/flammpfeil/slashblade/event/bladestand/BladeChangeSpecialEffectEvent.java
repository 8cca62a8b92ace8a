// Stand-in for SlashBlade's BladeChangeSpecialEffectEvent: a blade stand is about to put a special
// effect (the soul's) on its blade; cancelling keeps it off.
package mods.flammpfeil.slashblade.event.bladestand;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class BladeChangeSpecialEffectEvent extends SlashBladeEvent {
    private final ResourceLocation seKey;
    private final SlashBladeEvent.BladeStandAttackEvent originalEvent;

    public BladeChangeSpecialEffectEvent(ItemStack blade, ISlashBladeState state, ResourceLocation seKey, SlashBladeEvent.BladeStandAttackEvent originalEvent) {
        super(blade, state);
        this.seKey = seKey;
        this.originalEvent = originalEvent;
    }

    public ResourceLocation getSEKey() {
        return seKey;
    }

    public SlashBladeEvent.BladeStandAttackEvent getOriginalEvent() {
        return originalEvent;
    }
}
