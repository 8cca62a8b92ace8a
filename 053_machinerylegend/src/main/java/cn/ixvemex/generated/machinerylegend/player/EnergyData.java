/*
 * Keeps a player's energy and a warning-flash countdown as integers in the player's persistent
 * NBT, and pushes both to that player's client through EnergySyncPayload. Every energy write goes
 * through set, which clamps to 0..MAX_ENERGY and then syncs. consume and add are built on set, and
 * consumeEnergyOrRedstone falls back to taking redstone dust from the inventory. tick lowers the
 * flash by one on each call and resends state when tickCount is a multiple of 10.
 */
package cn.ixvemex.generated.machinerylegend.player;

import cn.ixvemex.generated.machinerylegend.network.EnergySyncPayload;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EnergyData {
    public static final int MAX_ENERGY = 10000;
    private static final String ENERGY_KEY = "machinery_legend_energy";
    private static final String FLASH_KEY = "machinery_legend_energy_flash";

    private EnergyData() {
    }

    public static int get(Player player) {
        return player.getPersistentData().getInt(ENERGY_KEY);
    }

    public static void set(Player player, int amount) {
        // For example, 9950 stored plus an add of 200 stores 10000. The sync sends flashTicks 0
        // whatever the stored countdown is; the next periodic sync in tick resends the real value.
        player.getPersistentData().putInt(ENERGY_KEY, Math.max(0, Math.min(MAX_ENERGY, amount)));
        sync(player, 0);
    }

    public static boolean consume(Player player, int amount) {
        // Nothing is taken when the balance is short: with 40 stored, a request for 50 returns
        // false and leaves 40.
        if (get(player) < amount) {
            return false;
        }

        set(player, get(player) - amount);
        return true;
    }

    public static void add(Player player, int amount) {
        set(player, get(player) + amount);
    }

    public static boolean consumeEnergyOrRedstone(Player player, int redstone, int energy) {
        // Energy is used first. Redstone is taken only when energy falls short, and then energy
        // stays untouched. The whole count is checked before removal, so a failed attempt never
        // takes a partial amount.
        if (get(player) >= energy) {
            consume(player, energy);
            return true;
        }

        int found = countRedstone(player);
        if (found < redstone) {
            return false;
        }

        removeRedstone(player, redstone);
        return true;
    }

    public static void flashInsufficient(Player player, String key) {
        // The flash is set to 20 ticks. The true flag shows the message on the action bar, not in
        // chat.
        player.getPersistentData().putInt(FLASH_KEY, 20);
        player.displayClientMessage(Component.translatable(key), true);
        sync(player, 20);
    }

    public static void tick(Player player) {
        CompoundTag data = player.getPersistentData();
        int flash = data.getInt(FLASH_KEY);
        if (flash > 0) {
            data.putInt(FLASH_KEY, flash - 1);
        }

        // The sync sends the value read before this tick's decrement, so the client sees one tick
        // more than is now stored.
        if (player instanceof ServerPlayer serverPlayer && player.tickCount % 10 == 0) {
            sync(serverPlayer, flash);
        }
    }

    public static void sync(Player player, int flashTicks) {
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new EnergySyncPayload(get(player), flashTicks));
        }
    }

    public static int countRedstone(Player player) {
        int count = 0;
        // Only inventory.items, the main inventory and hotbar, is scanned; armor and offhand slots
        // are not counted.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(Items.REDSTONE)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public static void removeRedstone(Player player, int amount) {
        int remaining = amount;
        // Stacks are drained in slot order, and the loop stops once the amount is met. For
        // example, removing 70 from stacks of 64 and 10 empties the first and leaves 4 in the
        // second.
        for (int i = 0; i < player.getInventory().items.size() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().items.get(i);
            if (stack.is(Items.REDSTONE)) {
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                remaining -= removed;
            }
        }
        // Marks the inventory as changed, since stacks were shrunk in place.
        player.getInventory().setChanged();
    }
}
