/*
 * Hooks the singularity into the Curios slot system: a player can equip it straight from a use,
 * and equipping it plays the totem sound.
 */
package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Bell Singularity — Curios capability. Equippable by use, with the totem sound on equip.
 */
public class BellSingularityCurio implements ICurioItem {
    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        // Any stack of this item can be equipped by use; there is no slot or state check here.
        return true;
    }

    @Override
    public ICurio.SoundInfo getEquipSound(SlotContext slotContext, ItemStack stack) {
        // Pitch 1.5 sits above the 1.0 used when the bauble saves a maid, so the two cues sound
        // different.
        return new ICurio.SoundInfo(SoundEvents.TOTEM_USE, 1.0f, 1.5f);
    }
}
