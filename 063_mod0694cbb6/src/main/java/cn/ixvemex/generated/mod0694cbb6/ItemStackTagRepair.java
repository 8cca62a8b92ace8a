/*
 * When an item is picked up, the incoming stack goes through normalize. Every inventory slot whose
 * stack passes ItemStack.m_41656_ against it also goes through normalize. The handler runs at
 * HIGHEST priority and returns early when the level's f_46443_ is set. normalize passes null to
 * m_41751_ only when its four checks hold, and returns whether it did.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drops empty tags from picked-up stacks and from matching stacks already in the inventory. */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class ItemStackTagRepair {
    static boolean normalize(ItemStack stack) {
        if (!stack.m_41619_() && stack.m_41753_() && stack.m_41783_() != null && stack.m_41783_().m_128456_()) {
            stack.m_41751_(null);
            return true;
        }
        return false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void pickup(EntityItemPickupEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        ItemStack incoming = event.getItem().m_32055_();
        if (incoming.m_41619_() || !incoming.m_41753_()) return;

        // Runs before the slot loop, so each comparison sees the incoming stack after its own
        // change.
        normalize(incoming);
        boolean changed = false;
        Inventory inventory = event.getEntity().m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stored = inventory.m_8020_(i);
            if (ItemStack.m_41656_(incoming, stored)) {
                changed |= normalize(stored);
            }
        }
        // Calls m_6596_ once, and only if at least one stored stack was changed.
        if (changed) inventory.m_6596_();
    }

    private ItemStackTagRepair() {}
}
