/*
 * Client-side copy of the EMC network status, held in static fields that the GUI code reads on
 * each draw and that apply overwrites from a server StatusPacket. Every other method only sends an
 * ActionPacket whose first number selects the request: 0 to 2 from the setting toggles, 4 to
 * withdraw, 5 to request status, and 6 to deposit. None of them change the fields locally.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem.client;

import cn.ixvemex.generated.emcemcnbtemc8emcem.ModNetwork;
import cn.ixvemex.generated.emcemcnbtemc8emcem.NetworkStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public final class ClientState {

   public static boolean unlocked;
   public static boolean enabled;
   public static boolean networkFirst;
   /**
    * Starts true, so the NBT label reads on before the first status packet arrives.
    */
   public static boolean nbtFilter = true;
   public static List<NetworkStore.Entry> items = new ArrayList<>();

   private ClientState() {
   }

   public static void apply(ModNetwork.StatusPacket packet) {
      unlocked = packet.unlocked();
      enabled = packet.enabled();
      networkFirst = packet.networkFirst();
      nbtFilter = packet.nbtFilter();
      // A fresh list is built instead of clearing the old one, so code still holding the previous
      // list keeps its earlier contents. Each stack is passed through m_41777_ before it is
      // stored.
      items = new ArrayList<>();

      for (ModNetwork.ItemEntry entry : packet.items()) {
         items.add(new NetworkStore.Entry(entry.stack().m_41777_(), entry.source()));
      }
   }

   public static void requestStatus() {
      ModNetwork.CHANNEL.sendToServer(new ModNetwork.ActionPacket(5, 0, ItemStack.f_41583_));
   }

   public static void action(int action) {
      ModNetwork.CHANNEL.sendToServer(new ModNetwork.ActionPacket(action, 0, ItemStack.f_41583_));
   }

   public static void depositHeld() {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91074_ != null) {
         int selected = minecraft.f_91074_.m_150109_().f_35977_;
         ItemStack stack = minecraft.f_91074_.m_150109_().m_8020_(selected);
         if (!stack.m_41619_()) {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.ActionPacket(6, selected, stack.m_41777_()));
         }
      }
   }

   public static void depositSlot(int inventorySlot) {
      Minecraft minecraft = Minecraft.m_91087_();
      // Sends nothing when there is no player or the index falls outside 0 to m_6643_() - 1. Empty
      // stacks are skipped as well.
      if (minecraft.f_91074_ != null && inventorySlot >= 0 && inventorySlot < minecraft.f_91074_.m_150109_().m_6643_()) {
         ItemStack stack = minecraft.f_91074_.m_150109_().m_8020_(inventorySlot);
         if (!stack.m_41619_()) {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.ActionPacket(6, inventorySlot, stack.m_41777_()));
         }
      }
   }

   public static void withdraw(NetworkStore.Entry entry) {
      // Sends the entry's source as the second field and the stack after m_255036_(1).
      ModNetwork.CHANNEL.sendToServer(new ModNetwork.ActionPacket(4, entry.source(), entry.stack().m_255036_(1)));
   }
}
