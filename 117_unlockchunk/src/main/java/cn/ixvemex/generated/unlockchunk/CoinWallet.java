/*
 * Tracks a coin balance per player UUID in a SavedData stored on the overworld, so the same ledger
 * serves every dimension. Every balance change goes through apply, which floors the result at
 * zero, marks the ledger dirty and, when the player is online, sends them the new balance and the
 * delta with a status message. change refuses a debit that would go below zero, while credit
 * passes any delta through and relies on the floor. On login, the one-time starting grant is
 * recorded and credited before the balance is synced.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Per-player coin ledger. Stored in the overworld's {@link SavedData} keyed by UUID so balances
 * survive logout / restart.
 */
public final class CoinWallet {

    /** Coins granted the first time a player ever joins. */
    public static final long STARTING_GRANT = 200L;

    private CoinWallet() {}

    /**
     * The persistent ledger. Records are written as flat keys "coin_<uuid>" and "grant_<uuid>".
     */
    public static final class Ledger extends SavedData {
        private final Map<UUID, Long> balances = new HashMap<>();
        /**
         * Only the presence of a key matters here; every stored value is true.
         */
        private final Map<UUID, Boolean> granted = new HashMap<>();

        private static final String DATA_NAME = "unlockchunk_coins";

        /**
         * computeIfAbsent loads the named data from disk through load, or creates an empty ledger,
         * the first time it is requested.
         */
        public static Ledger get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Ledger::new, Ledger::load),
                    DATA_NAME);
        }

        public static Ledger load(CompoundTag tag, HolderLookup.Provider registries) {
            Ledger ledger = new Ledger();
            for (String key : tag.getAllKeys()) {
                boolean balance = key.startsWith("coin_");
                boolean grant = key.startsWith("grant_");
                if (!balance && !grant) continue;
                try {
                    // The UUID is the text after the prefix, for example the part after the five
                    // characters of "coin_". Keys with other prefixes are ignored, and text that
                    // is not a valid UUID throws and is dropped.
                    UUID id = UUID.fromString(key.substring(balance ? "coin_".length() : "grant_".length()));
                    if (balance) {
                        ledger.balances.put(id, tag.getLong(key));
                    } else {
                        ledger.granted.put(id, true);
                    }
                } catch (IllegalArgumentException ignored) {
                    // Corrupt key, drop it.
                }
            }
            return ledger;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            balances.forEach((id, value) -> tag.putLong("coin_" + id, value));
            // Writes the same flat key scheme that load parses.
            for (UUID id : granted.keySet()) tag.putBoolean("grant_" + id, true);
            return tag;
        }

        public long balance(UUID player) {
            // An unknown player reads as 0, and no entry is added for them.
            return balances.getOrDefault(player, 0L);
        }

        public void setBalance(UUID player, long value) {
            balances.put(player, value);
            setDirty();
        }

        public boolean needsStartGrant(UUID player) {
            return !granted.containsKey(player);
        }

        public void markStartGranted(UUID player) {
            granted.put(player, true);
            setDirty();
        }
    }

    public static long balanceOf(MinecraftServer server, UUID player) {
        return Ledger.get(server).balance(player);
    }

    /** Returns true on success; a debit larger than the current balance is refused. */
    public static boolean change(MinecraftServer server, ServerPlayer player, long delta, Component reason) {
        // For example, with a balance of 30, a delta of -50 would leave -20, so it is refused and
        // nothing changes. A delta of -30 is accepted and leaves 0.
        if (delta < 0 && balanceOf(server, player.getUUID()) + delta < 0) return false;
        apply(server, player.getUUID(), delta, reason);
        return true;
    }

    /** Applies a change to a player by UUID, whether or not they are online. */
    public static void credit(MinecraftServer server, UUID owner, long delta, Component reason) {
        // Unlike change, an oversized debit here is not refused; apply clamps the result to 0.
        apply(server, owner, delta, reason);
    }

    private static void apply(MinecraftServer server, UUID owner, long delta, Component reason) {
        Ledger ledger = Ledger.get(server);
        // For example, a balance of 10 with a delta of -25 stores 0.
        long next = Math.max(0L, ledger.balance(owner) + delta);
        ledger.setBalance(owner, next);

        ServerPlayer online = server.getPlayerList().getPlayer(owner);
        if (online != null) {
            // The payload carries the requested delta, not the clamped difference actually
            // applied.
            PacketDistributor.sendToPlayer(online, new CoinSyncPayload(next, delta));
            online.displayClientMessage(
                    reason.copy().append(Component.translatable("msg.unlockchunk.balance", next)),
                    true);
        }
    }

    /** Pushes the current balance to the player's client. */
    public static void sync(MinecraftServer server, ServerPlayer player) {
        // A delta of 0 marks this as a plain refresh rather than a change.
        PacketDistributor.sendToPlayer(player, new CoinSyncPayload(balanceOf(server, player.getUUID()), 0));
    }

    /** Called on login: handles the one-time starting grant and the initial sync. */
    public static void handleLogin(@Nullable MinecraftServer server, ServerPlayer player) {
        if (server == null) return;
        Ledger ledger = Ledger.get(server);
        if (ledger.needsStartGrant(player.getUUID())) {
            // The grant is recorded before the credit, and each step marks the ledger dirty.
            ledger.markStartGranted(player.getUUID());
            credit(server, player.getUUID(), STARTING_GRANT,
                    Component.translatable("msg.unlockchunk.start_grant", STARTING_GRANT));
        }
        sync(server, player);
    }
}
