// Stand-in for Sophisticated Backpacks' BackpackContext: where the open backpack is (its inventory
// handler, identifier and slot), written to the open-screen buffer for the client's menu.
package net.p3pp3rf1y.sophisticatedbackpacks.common.gui;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;

/**
 * Only the item context exists here; Sophisticated Backpacks also has contexts for a placed
 * backpack and for a backpack inside another.
 */
public abstract class BackpackContext {
    public abstract IBackpackWrapper getBackpackWrapper(Player player);

    public abstract void toBuffer(FriendlyByteBuf buffer);

    public static BackpackContext fromBuffer(FriendlyByteBuf buffer) {
        return new Item(buffer.readUtf(), buffer.readUtf(), buffer.readInt());
    }

    public static class Item extends BackpackContext {
        private final String handlerName;
        private final String identifier;
        private final int backpackSlotIndex;

        public Item(String handlerName, String identifier, int backpackSlotIndex) {
            this.handlerName = handlerName;
            this.identifier = identifier;
            this.backpackSlotIndex = backpackSlotIndex;
        }

        public String getHandlerName() {
            return handlerName;
        }

        public int getBackpackSlotIndex() {
            return backpackSlotIndex;
        }

        @Override
        public IBackpackWrapper getBackpackWrapper(Player player) {
            ItemStack stack = PlayerInventoryProvider.get().getPlayerInventoryHandler(handlerName).stackGetter().getStack(player, identifier, backpackSlotIndex);
            return stack.getCapability(CapabilityBackpackWrapper.getCapabilityInstance()).orElse(null);
        }

        @Override
        public void toBuffer(FriendlyByteBuf buffer) {
            buffer.writeUtf(handlerName);
            buffer.writeUtf(identifier);
            buffer.writeInt(backpackSlotIndex);
        }
    }
}
