package cn.ixvemex.generated.netshafloralboss;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Who may craft the numbered keepsake and what binds it: only a player whose final departure is done
 * and whose farewell bloom is not finished (as LiberatedLife answers), the result tagged with the
 * owner's UUID and identity number, the keys LiberatedLife.owned and the keepsake's name read.
 */
final class LiberationCraftingRules {
    /**
     * Both must hold: a departure not done, or a bloom already finished, refuses crafting.
     */
    static boolean permitted(boolean departureDone, boolean bloomFinished) {
        return departureDone && !bloomFinished;
    }

    /**
     * Keys "Owner" and "Number" are what the owner check reads back.
     */
    static CompoundTag binding(UUID owner, String number) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Owner", owner);
        tag.m_128359_("Number", number);
        return tag;
    }

    private LiberationCraftingRules() {
    }
}
