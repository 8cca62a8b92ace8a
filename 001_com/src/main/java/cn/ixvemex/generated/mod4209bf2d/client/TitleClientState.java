/*
 * Caches a title string per player UUID on the client and copies it into that player's persisted
 * NBT under "EternityTitles", then refreshes the player's display name. accept applies a message
 * at once if the player can be found in the current level. join reapplies the cached string when a
 * player entity is added on the client side, which covers players that load in after their message
 * arrived. Logging out clears the cache so titles never carry over into the next connection.
 */
package cn.ixvemex.generated.mod4209bf2d.client;

import cn.ixvemex.generated.mod4209bf2d.TitleNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "eternity", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TitleClientState {
    /**
     * A plain HashMap with no locking, keyed by player UUID. A later message for the same UUID
     * replaces the earlier string.
     */
    private static final Map<UUID, String> TITLES = new HashMap<>();

    private TitleClientState() {
    }

    public static void accept(TitleNetwork.State message) {
        // Stored before the null checks so that the title survives and join can apply it when the
        // player appears later.
        TITLES.put(message.playerId(), message.titles());
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        Player player = minecraft.f_91073_.m_46003_(message.playerId());
        if (player != null) {
            apply(player, message.titles());
        }
    }

    private static void apply(Player player, String titles) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128359_("EternityTitles", titles);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        player.refreshDisplayName();
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        // The f_46443_ check limits this to the client-side level, since this event also fires for
        // entities on the server.
        if (event.getLevel().f_46443_ && event.getEntity() instanceof Player player) {
            String titles = TITLES.get(player.m_20148_());
            if (titles != null) {
                apply(player, titles);
            }
        }
    }

    @SubscribeEvent
    public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        TITLES.clear();
    }
}
