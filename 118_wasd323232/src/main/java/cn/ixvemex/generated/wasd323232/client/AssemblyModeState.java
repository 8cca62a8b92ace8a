/*
 * Tracks and changes the assembly mode of the selection wand held by the local player, checking
 * the main hand before the offhand. cycle writes the new mode into the client's copy of the stack,
 * sends the step to the server through ModPackets, and shows the new mode name on the action bar.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.item.ItemData;
import cn.ixvemex.generated.wasd323232.item.ModItems;
import cn.ixvemex.generated.wasd323232.item.SelectionWandItem;
import cn.ixvemex.generated.wasd323232.network.ModPackets;
import cn.ixvemex.generated.wasd323232.util.Msg;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public final class AssemblyModeState {
    private AssemblyModeState() {}
    public static int get(ItemStack stack) { return SelectionWandItem.mode(stack); }
    public static ItemStack heldWand(Minecraft minecraft) { if (minecraft.player == null) return ItemStack.EMPTY; ItemStack main = minecraft.player.getMainHandItem(); if (main.is(ModItems.SELECTION_WAND.get())) return main; ItemStack off = minecraft.player.getOffhandItem(); return off.is(ModItems.SELECTION_WAND.get()) ? off : ItemStack.EMPTY; }
    /**
     * Math.floorMod keeps the mode in 0..2 for negative steps too: from mode 0 with amount -1 it
     * gives 2, where % would give -1.
     */
    public static void cycle(Minecraft minecraft, int amount) { ItemStack wand = heldWand(minecraft); if (wand.isEmpty() || minecraft.player == null) return; int mode = Math.floorMod(get(wand) + amount, 3); ItemData.putInt(wand, "AssemblyMode", mode); ModPackets.sendCycleWandMode(amount); minecraft.player.displayClientMessage(Msg.of("hud.wand_mode_switch", SelectionWandItem.modeNameText(mode)), true); }
}
