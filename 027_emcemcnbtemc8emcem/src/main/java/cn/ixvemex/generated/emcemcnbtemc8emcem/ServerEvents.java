/*
 * Forge event handlers keep the network in step with each player. On login, the Beyond routing
 * handler is registered, ProjectE is synced into Beyond and a status packet is sent. The sync then
 * repeats every 20 ticks on the server. On clone, the access data and two item lists are copied to
 * the new player entity.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "emc_emc_nbt_emc_8_emc_em", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerEvents {
    private ServerEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            OptionalBridges.registerBeyondRoutingHandler();
            OptionalBridges.syncProjectEIntoBeyond(player);
            NetworkStore.sendStatus(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase and only when the level's f_46443_ flag is clear, so each
        // tick runs the check once.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        // The player's tick counter taken modulo 20 limits the sync to one tick in 20. For
        // example, it runs at ticks 0, 20 and 40.
        if (event.player instanceof ServerPlayer player && player.f_19797_ % 20 == 0) {
            OptionalBridges.syncProjectEIntoBeyond(player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag oldData = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag newData = event.getEntity().getPersistentData().m_128469_("PlayerPersisted");
        // Copying happens only when the old entity has network access data. The two virtual item
        // lists are copied through m_6426_ when present, and the 10 selects compound-type list
        // entries.
        if (oldData.m_128441_("emc_network_access")) {
            newData.m_128365_("emc_network_access", oldData.m_128469_("emc_network_access").m_6426_());
            if (oldData.m_128441_("emc_virtual_items")) newData.m_128365_("emc_virtual_items", oldData.m_128437_("emc_virtual_items", 10).m_6426_());
            if (oldData.m_128441_("emc_virtual_physical_items")) newData.m_128365_("emc_virtual_physical_items", oldData.m_128437_("emc_virtual_physical_items", 10).m_6426_());
            // Puts newData back on the new entity so the copied keys are stored under
            // PlayerPersisted.
            event.getEntity().getPersistentData().m_128365_("PlayerPersisted", newData);
        }
    }
}
