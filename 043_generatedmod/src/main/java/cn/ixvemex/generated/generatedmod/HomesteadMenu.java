/*
 * Carries a read-only snapshot of a player's residences and pending wand selection from server to
 * client for the homestead screen; it has no slots. The server builds it from values directly,
 * while the client rebuilds the same values from the buffer that HomesteadWandItem.openMenu
 * writes, so the two must keep the same field order.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class HomesteadMenu extends AbstractContainerMenu {
    private final List<View> views;
    private final boolean hasPending;
    /**
     * These are packed BlockPos longs of the two wand corners, and each is 0 when that corner is
     * not stored.
     */
    private final long pendingFirst;
    private final long pendingSecond;
    private final int maxSpan;

    public HomesteadMenu(
            int id,
            Inventory inventory,
            List<View> views,
            boolean hasPending,
            long pendingFirst,
            long pendingSecond,
            int maxSpan
    ) {
        super(GeneratedMod.HOMESTEAD_MENU.get(), id);
        this.views = List.copyOf(views);
        this.hasPending = hasPending;
        this.pendingFirst = pendingFirst;
        this.pendingSecond = pendingSecond;
        this.maxSpan = maxSpan;
    }

    /**
     * Reads, in order, a varint count, then for each view a UUID, a name of at most 32 chars and
     * two varints, then the pending flag, both packed corners and maxSpan. Any change to the reads
     * here needs the same change in the writer.
     */
    public HomesteadMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        super(GeneratedMod.HOMESTEAD_MENU.get(), id);
        int size = buffer.readVarInt();
        List<View> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(new View(buffer.readUUID(), buffer.readUtf(32), buffer.readVarInt(), buffer.readVarInt()));
        }
        this.views = List.copyOf(list);
        this.hasPending = buffer.readBoolean();
        this.pendingFirst = buffer.readLong();
        this.pendingSecond = buffer.readLong();
        this.maxSpan = buffer.readVarInt();
    }

    public List<View> views() {
        return views;
    }

    public boolean hasPending() {
        return hasPending;
    }

    public long pendingFirst() {
        return pendingFirst;
    }

    public long pendingSecond() {
        return pendingSecond;
    }

    public int maxSpan() {
        return maxSpan;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always valid, so the menu stays open however far the player moves.
        return true;
    }

    public record View(UUID id, String name, int current, int highest) {}
}
