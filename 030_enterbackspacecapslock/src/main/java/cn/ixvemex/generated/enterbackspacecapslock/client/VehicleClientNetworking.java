/*
 * Client-side handlers for three server messages: a share prompt opens the share prompt screen, a
 * cooldown status updates VehicleClient's cooldown table, and a store sync copies the payload into
 * the local player's persistent data.
 */
package cn.ixvemex.generated.enterbackspacecapslock.client;

import cn.ixvemex.generated.enterbackspacecapslock.network.VehiclePayloads;

import net.minecraft.client.Minecraft;

public final class VehicleClientNetworking {
    private VehicleClientNetworking() {}

    public static void onSharePrompt(VehiclePayloads.SharePrompt message) {
        VehicleSharePromptScreen.open(message.sharedId(), message.ownerName(), message.vehicleName());
    }

    public static void onCooldownStatus(VehiclePayloads.CooldownStatus message) {
        // A remainingTicks of zero or less removes the binding's entry rather than storing it.
        VehicleClient.setCooldown(message.sharedId(), message.remainingTicks());
    }

    public static void onSyncStore(VehiclePayloads.SyncStore message) {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player the sync is dropped; nothing here keeps it for later.
        if (mc.f_91074_ != null) {
            mc.f_91074_.getPersistentData().m_128365_("VehicleStore", message.data());
        }
    }
}
