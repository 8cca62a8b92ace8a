/*
 * Keeps each player's VehicleStore inside the player's persistent data under STORE_KEY and pushes
 * that data to the client. get rebuilds a store through VehicleStore.fromTag on every call. set
 * writes the serialized store and then calls sync. onPlayerClone carries the entry from the old
 * player object to the new one, so the store survives the clone event.
 */
package cn.ixvemex.generated.enterbackspacecapslock.data;

import cn.ixvemex.generated.enterbackspacecapslock.network.VehicleNetworking;
import cn.ixvemex.generated.enterbackspacecapslock.network.VehiclePayloads;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enter_backspace_capslock")
public final class VehicleAttachments {
    public static final String STORE_KEY = "VehicleStore";

    private VehicleAttachments() {
    }

    public static VehicleStore get(Player player) {
        return VehicleStore.fromTag(player.getPersistentData().m_128469_(STORE_KEY));
    }

    public static void set(Player player, VehicleStore store) {
        player.getPersistentData().m_128365_(STORE_KEY, store.toTag());
        // Sync runs after the write because it builds its payload from the persistent data, not
        // from the store argument.
        sync(player);
    }

    public static void sync(Player player) {
        // Only server-side players get a payload; for any other Player sync does nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            CompoundTag root = player.getPersistentData().m_128469_(STORE_KEY).m_6426_();
            VehicleNetworking.sendToPlayer(serverPlayer, new VehiclePayloads.SyncStore(root));
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal().getPersistentData();
        // The copy happens only when the old player had the key, so cloning a player with no store
        // leaves the new player's data untouched.
        if (original.m_128441_(STORE_KEY)) {
            event.getEntity().getPersistentData().m_128365_(STORE_KEY, original.m_128469_(STORE_KEY).m_6426_());
        }
    }
}
