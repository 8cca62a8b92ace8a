/*
 * Keeps the client's copy of the feature flags the server reports, which the screen code reads on
 * every frame, and turns UI requests into ActionPackets. apply replaces all five flags at once.
 * The other methods only send packets, so the flags stay the same until the next StatusPacket
 * arrives.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem.client;

import cn.ixvemex.generated.emcemcnbtemc8emcem.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public final class ClientState {
    public static boolean unlocked;
    public static boolean enabled;
    public static boolean networkFirst;
    /**
     * These two default to true while the others start false, so nothing is shown or deposited
     * before the first status arrives.
     */
    public static boolean nbtFilter = true;
    public static boolean convertHint = true;

    private ClientState() {
    }

    public static void apply(ModNetwork.StatusPacket packet) {
        unlocked = packet.unlocked();
        enabled = packet.enabled();
        networkFirst = packet.networkFirst();
        nbtFilter = packet.nbtFilter();
        convertHint = packet.convertHint();
    }

    public static void requestStatus() {
        send(new ModNetwork.ActionPacket(5, 0, ItemStack.EMPTY));
    }

    public static void action(int action) {
        send(new ModNetwork.ActionPacket(action, 0, ItemStack.EMPTY));
    }

    public static void depositHeld() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            depositSlot(minecraft.player.getInventory().selected);
        }
    }

    /**
     * Rejects a missing player or an index outside the inventory. It then sends a copy of the
     * stack, so later changes to the slot do not touch the packet's item.
     */
    public static void depositSlot(int inventorySlot) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || inventorySlot < 0 || inventorySlot >= minecraft.player.getInventory().getContainerSize()) {
            return;
        }
        ItemStack stack = minecraft.player.getInventory().getItem(inventorySlot);
        if (!stack.isEmpty()) {
            send(new ModNetwork.ActionPacket(6, inventorySlot, stack.copy()));
        }
    }

    /**
     * With no connection to a server, the packet is dropped without any error.
     */
    private static void send(ModNetwork.ActionPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() != null) {
            minecraft.getConnection().send(packet);
        }
    }
}
