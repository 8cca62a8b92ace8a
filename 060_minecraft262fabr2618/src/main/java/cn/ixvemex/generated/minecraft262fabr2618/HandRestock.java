/*
 * Each client tick, checks the main hand (the selected hotbar slot) and the offhand, each when its
 * config switch is on. A hand counts as low when a stackable item falls below the count threshold,
 * or when a damageable item has less durability left than the configured percent. In that case
 * inventory slots 0–35 are scanned for the best matching stack, and a SWAP click moves it into the
 * hand. The static flash fields then tell the HUD which hand was refilled.
 */
package cn.ixvemex.generated.minecraft262fabr2618;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

/**
 * Hand auto-restock: when the stack in a hand runs low (fewer items than {@code restockThreshold}) or
 * the tool in it wears down (less durability left than {@code toolDurabilityPercent}), the fullest or
 * least worn matching stack of the inventory is swapped into that hand.
 */
public final class HandRestock {

    /** How long the HUD shows the refill note. */
    private static final int FLASH_TICKS = 40;

    /** Ticks left of the HUD's refill note; which hand it names. */
    public static int flashTicks = 0;
    public static boolean flashMain = true;

    private HandRestock() {}

    /** Once per client tick. */
    public static void tick(Minecraft mc) {
        // Counted down before the player check, so the note still fades while no player exists.
        if (flashTicks > 0) flashTicks--;
        if (mc.player == null) return;
        Inventory inv = mc.player.getInventory();
        if (HelperConfig.INSTANCE.restockMain) refill(inv, inv.getSelectedSlot(), true);
        if (HelperConfig.INSTANCE.restockOffhand) refill(inv, Inventory.SLOT_OFFHAND, false);
    }

    private static void refill(Inventory inv, int handSlot, boolean main) {
        ItemStack hand = inv.getItem(handSlot);
        if (hand.isEmpty() || !runsLow(hand)) return;
        int best = -1;
        // Seeding with the hand's own score means only a strictly better stack wins: hand 3,
        // candidates 3 and 10 picks 10, and with only an equal 3 nothing swaps.
        int bestScore = score(hand);
        for (int i = 0; i < 36; i++) {
            ItemStack candidate = inv.getItem(i);
            // Damageable items match by item alone, so a worn and a fresh tool pair up even though
            // their damage differs; other stacks must also share components.
            boolean matches = hand.isDamageableItem() ? ItemStack.isSameItem(candidate, hand)
                    : ItemStack.isSameItemSameComponents(candidate, hand);
            if (i != handSlot && matches && score(candidate) > bestScore) {
                best = i;
                bestScore = score(candidate);
            }
        }
        if (best < 0) return;
        Minecraft mc = Minecraft.getInstance();
        // Inventory index to menu slot: hotbar slots 0–8 sit at menu 36–44, while 9–35 keep their
        // index, so 4 becomes 40.
        int menuSlot = best < 9 ? best + 36 : best;
        // In vanilla, a SWAP click's button is a hotbar index, or 40 for the offhand, so handSlot
        // works directly for both hands.
        mc.gameMode.handleInventoryMouseClick(mc.player.inventoryMenu.containerId, menuSlot, handSlot, ClickType.SWAP, mc.player);
        flashTicks = FLASH_TICKS;
        flashMain = main;
    }

    private static boolean runsLow(ItemStack stack) {
        HelperConfig cfg = HelperConfig.INSTANCE;
        if (stack.isDamageableItem()) {
            // Cross-multiplied to stay in integers: max 100, damage 95, percent 10 gives 500 <
            // 1000, so the tool is low.
            return (stack.getMaxDamage() - stack.getDamageValue()) * 100 < cfg.toolDurabilityPercent * stack.getMaxDamage();
        }
        // Items that neither take damage nor stack are never restocked.
        return stack.isStackable() && stack.getCount() < cfg.restockThreshold;
    }

    /** Durability left for a tool, else the count. */
    private static int score(ItemStack stack) {
        return stack.isDamageableItem() ? stack.getMaxDamage() - stack.getDamageValue() : stack.getCount();
    }
}
