/*
 * Sends each server player their off-hand attack delay whenever their held stacks or attack speed
 * change. At the end of every player tick it compares the current stacks and attack-speed
 * attribute with the last snapshot sent. On any difference it stores a new snapshot, computes the
 * delay with HandSlotSwap.offhandAttackDelay, and sends it on DualWieldNetwork.CHANNEL to that
 * player only. Snapshots are removed on logout, so the first tick after a login always sends.
 */
package cn.ixvemex.generated.mod28dd4a60;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "better_dualcombat")
public final class OffhandDelaySync {
    private static final Map<UUID, Snapshot> LAST_SENT = new HashMap<>();

    private OffhandDelaySync() {
    }

    private record Snapshot(net.minecraft.world.item.ItemStack main, net.minecraft.world.item.ItemStack off, double attackSpeed) {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        UUID uuid = player.m_20148_();
        net.minecraft.world.item.ItemStack main = player.m_21205_();
        net.minecraft.world.item.ItemStack off = player.m_21206_();
        // Speed is compared with ==, so any change in the attribute value triggers a send.
        double speed = player.m_21133_(Attributes.f_22283_);
        Snapshot last = LAST_SENT.get(uuid);
        // Only resend when the held items or attack speed changed.
        if (last != null && last.attackSpeed() == speed
                && ItemStack.m_41728_(last.main(), main)
                && ItemStack.m_41728_(last.off(), off)) {
            return;
        }
        // The snapshot is stored before the delay is computed. If the computation throws, the same
        // state is not retried until something changes.
        LAST_SENT.put(uuid, new Snapshot(main.m_41777_(), off.m_41777_(), speed));
        float delay = HandSlotSwap.offhandAttackDelay(player);
        DualWieldNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OffhandDelaySyncS2C(delay));
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_SENT.remove(event.getEntity().m_20148_());
    }
}
