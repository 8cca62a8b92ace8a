// Stand-in for Sophisticated Core's UpgradeContainerBase: an upgrade's part of a storage menu, with
// its own slots. Its client side sends changes to the same part of the server's menu.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;

public abstract class UpgradeContainerBase<W extends IUpgradeWrapper, C extends UpgradeContainerBase<W, C>> {
    protected final ArrayList<Slot> slots = new ArrayList<>();
    protected final Player player;
    protected final int upgradeContainerId;
    protected W upgradeWrapper;
    private final UpgradeContainerType<W, C> type;

    protected UpgradeContainerBase(Player player, int upgradeContainerId, W upgradeWrapper, UpgradeContainerType<W, C> type) {
        this.player = player;
        this.upgradeContainerId = upgradeContainerId;
        this.upgradeWrapper = upgradeWrapper;
        this.type = type;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public W getUpgradeWrapper() {
        return upgradeWrapper;
    }

    public UpgradeContainerType<W, C> getType() {
        return type;
    }

    public abstract void handleMessage(CompoundTag data);

    public ItemStack getSlotStackToTransfer(Slot slot) {
        return slot.getItem();
    }

    public boolean allowsPickupAll(Slot slot) {
        return false;
    }

    public void sendBooleanToServer(String key, boolean value) {
        CompoundTag data = new CompoundTag();
        data.putBoolean(key, value);
        sendDataToServer(data);
    }

    /** On the client, the server's menu of the same player takes the data (as the sync message); on the server, this part. */
    public void sendDataToServer(CompoundTag data) {
        if (!player.level().isClientSide) {
            handleMessage(data);
            return;
        }
        // This stub calls the server's part directly through the integrated server, while
        // Sophisticated Core sends the data as a network message.
        Player onServer = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(player.getUUID());
        if (onServer != null && onServer.containerMenu instanceof StorageContainerMenuBase<?> menu) {
            UpgradeContainerBase<?, ?> part = menu.getUpgradeContainers().get(upgradeContainerId);
            if (part != null) {
                part.handleMessage(data);
            }
        }
    }
}
