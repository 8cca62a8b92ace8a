package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.CabinetConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Converts growth in the held blade's own proud soul counter into a scaled,
 * capped share for the other blades in the casket. The held stack is never
 * changed here.
 */
public final class ProudSoulSync {
    private ProudSoulSync() {}

    /**
     * Weak keys let disconnected players drop out without an explicit forget.
     */
    private static final Map<Player, Observation> OBSERVATIONS = new WeakHashMap<>();

    public static void tick(ServerPlayer player) {
        if (player.level().isClientSide || !CabinetConfig.proudSoulSyncEnabled.get()
                || !player.isAlive() || player.isSpectator()) {
            forget(player);
            return;
        }
        double multiplier = CabinetConfig.proudSoulSyncMultiplier.get();
        int cap = CabinetConfig.proudSoulSyncCap.get();
        if (!Double.isFinite(multiplier) || multiplier <= 0.0D || cap <= 0) {
            forget(player);
            return;
        }
        int selected = player.getInventory().selected;
        if (selected < 0 || selected >= player.getInventory().items.size()) {
            forget(player);
            return;
        }
        ItemStack source = player.getInventory().items.get(selected);
        int current = SlashBladeBridge.readProudSoulCount(source);
        // A negative count means the held item is not a readable blade, so no cabinet lookup is
        // made.
        ItemStack cabinet = current < 0 ? ItemStack.EMPTY : CabinetEffects.heldCabinet(player);
        if (source.isEmpty() || cabinet.isEmpty()) {
            forget(player);
            return;
        }
        Observation previous = OBSERVATIONS.get(player);
        // A different held stack, cabinet, or setting starts a fresh baseline; growth is measured
        // only from the next tick on.
        if (previous == null || previous.main != source || previous.cabinet != cabinet
                || previous.multiplier != multiplier || previous.cap != cap) {
            OBSERVATIONS.put(player, new Observation(source, cabinet, current, multiplier, cap));
            return;
        }
        // Computed in long so extreme counts cannot overflow; a drop in count is ignored.
        long delta = (long) current - previous.value;
        previous.value = current;
        if (delta <= 0L) return;

        // The fractional part carries over: with multiplier 0.3 and growth 1 per tick, 1 point is
        // shared every fourth tick (0.3, 0.6, 0.9, then 1.2).
        double scaled = delta * multiplier + previous.remainder;
        int amount = (int) Math.min(Integer.MAX_VALUE, Math.floor(scaled));
        // When the scaled value saturates, the remainder is dropped rather than kept.
        previous.remainder = scaled >= Integer.MAX_VALUE ? 0.0D : scaled - amount;
        if (amount <= 0) return;
        boolean changed = false;
        for (ItemStack blade : CabinetInventoryBridge.blades(player, cabinet)) {
            if (blade == source) continue;
            // Each other blade receives amount, limited by cap; the held blade is skipped so it
            // does not feed itself.
            changed |= SlashBladeBridge.addProudSoulCount(blade, amount, cap) > 0;
        }
        if (changed) CabinetInventoryBridge.markDirty(player);
    }

    public static void forget(Player player) { OBSERVATIONS.remove(player); }

    private static final class Observation {
        final ItemStack main;
        final ItemStack cabinet;
        final double multiplier;
        final int cap;
        int value;
        double remainder;

        Observation(ItemStack main, ItemStack cabinet, int value, double multiplier, int cap) {
            this.main = main;
            this.cabinet = cabinet;
            this.value = value;
            this.multiplier = multiplier;
            this.cap = cap;
        }
    }
}
