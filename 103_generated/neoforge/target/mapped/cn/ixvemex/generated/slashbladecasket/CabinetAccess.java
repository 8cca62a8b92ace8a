package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.compat.CuriosCompat;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Finds the sword cabinet a player carries by slot index: 0 to 35 main inventory, 40 offhand, 41 a
 * curios-equipped cabinet.
 */
public final class CabinetAccess {
    public static boolean validSlot(int slot) {
        // Any other index, including the -1 that find returns, counts as invalid, so get yields an
        // empty stack for it.
        return slot >= 0 && (slot < 36 || slot == 40 || slot == 41);
    }
    public static ItemStack get(Player player, int slot) {
        if (!validSlot(slot)) return ItemStack.EMPTY;
        return slot == 41 ? CuriosCompat.findCabinet(player) :
                player.getInventory().getItem(slot);
    }
    /**
     * Search order is curios slot, then main inventory, then offhand; the first cabinet passing
     * the filter wins, and -1 means none.
     */
    public static int find(Player player, Predicate<ItemStack> filter) {
        if (matches(get(player, 41), filter)) return 41;
        for (int i = 0; i < 36; i++)
            if (matches(player.getInventory().getItem(i), filter)) return i;
        if (matches(player.getOffhandItem(), filter)) return 40;
        return -1;
    }
    private static boolean matches(ItemStack stack, Predicate<ItemStack> filter) {
        return stack.is(ModItems.SWORD_CABINET.get()) && filter.test(stack);
    }
    /**
     * A cabinet in summon mode takes precedence; only when none is found and the player is
     * sword-flying does a cabinet with any heart bit set qualify.
     */
    public static int activeSlot(Player player) {
        int combat = find(player, stack -> {
            CabinetContents data = CabinetData.get(stack);
            return data.awakened() && data.summonMode() > 0;
        });
        if (combat < 0 && SwordFlightFormation.isFlying(player))
            return find(player, stack -> {
                CabinetContents data = CabinetData.get(stack);
                return data.awakened() && data.heartMask() != 0;
            });
        return combat;
    }
    /**
     * Falls back to any awakened cabinet so a mode can still be chosen while no cabinet is active.
     */
    public static int modeSlot(Player player) {
        int selected = activeSlot(player);
        return selected >= 0 ? selected :
                find(player, stack -> CabinetData.get(stack).awakened());
    }
    public static ItemStack active(Player player) { return get(player, activeSlot(player)); }
    /**
     * Marks the inventory dirty and pushes the curios copy, so a cabinet edited in place reaches
     * clients.
     */
    public static void changed(Player player, ItemStack cabinet) {
        player.getInventory().setChanged();
        CuriosCompat.sync(player, cabinet);
    }
    private CabinetAccess() {}
}
