/*
 * Applies a plate sync packet on the client: it stores the new value for the HUD and turns the
 * event code into a flash, a break timer or a UI sound.
 */
package cn.ixvemex.generated.blackopsarmorplate.client;

import cn.ixvemex.generated.blackopsarmorplate.PlateSyncPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/** Client-side packet handler. */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {}

    public static void handle(PlateSyncPayload payload) {
        PlateHudState.plateValue = payload.plateValue();
        // Code 0 and any unknown byte fall to default, which leaves only the value update. HIT and
        // BREAK set 10 ticks of flash, and BREAK also sets 16 break ticks; PlateHudState.tick
        // counts both down.
        switch (payload.eventType()) {
            case PlateHudState.EVENT_HIT -> {
                PlateHudState.flashTicks = 10;
            }
            case PlateHudState.EVENT_BREAK -> {
                PlateHudState.flashTicks = 10;
                PlateHudState.breakTicks = 16;
                PlateHudState.playSound(SoundEvents.METAL_BREAK);
            }
            case PlateHudState.EVENT_REFILL -> PlateHudState.playSound(SoundEvents.ANVIL_PLACE);
            case PlateHudState.EVENT_FULL -> Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS, 1.0f));
            default -> {}
        }
    }
}
