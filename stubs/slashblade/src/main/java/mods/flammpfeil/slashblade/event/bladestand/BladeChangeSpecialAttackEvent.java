// Stand-in for SlashBlade's BladeChangeSpecialAttackEvent: a blade stand is about to bind a slash art
// (the soul's) to its blade; cancelling keeps the old one.
package mods.flammpfeil.slashblade.event.bladestand;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class BladeChangeSpecialAttackEvent extends SlashBladeEvent {
    private final ResourceLocation saKey;
    private final SlashBladeEvent.BladeStandAttackEvent originalEvent;

    public BladeChangeSpecialAttackEvent(ItemStack blade, ISlashBladeState state, ResourceLocation saKey, SlashBladeEvent.BladeStandAttackEvent originalEvent) {
        super(blade, state);
        this.saKey = saKey;
        this.originalEvent = originalEvent;
    }

    public ResourceLocation getSAKey() {
        return saKey;
    }

    public SlashBladeEvent.BladeStandAttackEvent getOriginalEvent() {
        return originalEvent;
    }
}
