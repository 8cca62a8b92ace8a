/*
 * Tracks each player's lifetime decor score and pays one decoratium item per 100 lifetime points.
 * Lifetime, awarded count and amount are stored in a compound inside the player's persistent data.
 * updateLifetime takes the highest peak among the owner's residences, never lowers the stored
 * lifetime, and gives only the difference between the new and old award counts.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class DecoratiumService {
    private static final String ROOT = "more_than_decoration";
    private static final String LIFETIME = "lifetime_decor_point";
    private static final String AWARDED = "awarded_decoratium";
    private static final String AMOUNT = "decoratium";

    private DecoratiumService() { }

    private static CompoundTag data(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag data = root.getCompound(ROOT);
        // Putting the compound back attaches it when getCompound returned a fresh empty one, so
        // later writes persist.
        root.put(ROOT, data);
        return data;
    }

    public static int lifetime(ServerPlayer player) { return data(player).getInt(LIFETIME); }
    public static int amount(ServerPlayer player) { return data(player).getInt(AMOUNT); }

    public static void updateLifetime(MinecraftServer server, UUID owner) {
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        int maximum = 0;
        for (Residence residence : ResidenceData.get(server).ownedBy(owner)) {
            maximum = Math.max(maximum, residence.highestDecorPoint());
        }
        // An offline owner gets nothing now. The lifetime is recomputed from the residences on
        // each call, so a later call while they are online pays it.
        if (player == null) return;
        CompoundTag data = data(player);
        int oldLifetime = data.getInt(LIFETIME);
        int oldAwarded = data.getInt(AWARDED);
        int newLifetime = Math.max(oldLifetime, maximum);
        // Example: stored lifetime 250 with 2 awarded and a new peak of 430 gives lifetime 430 and
        // awarded 4, so 2 items are paid.
        int newAwarded = newLifetime / 100;
        data.putInt(LIFETIME, newLifetime);
        if (newAwarded > oldAwarded) {
            int delta = newAwarded - oldAwarded;
            data.putInt(AWARDED, newAwarded);
            data.putInt(AMOUNT, data.getInt(AMOUNT) + delta);
            ItemStack reward = new ItemStack(GeneratedMod.DECORATIUM.get(), delta);
            // When the inventory cannot take the stack, it is dropped at the player instead.
            if (!player.getInventory().add(reward)) player.drop(reward, false);
        }
    }
}
