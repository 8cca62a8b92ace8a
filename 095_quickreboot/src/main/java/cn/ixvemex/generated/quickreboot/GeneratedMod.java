/*
 * Registers a client-to-server payload and a receiver that runs quickReboot for the sending player
 * on the server thread. quickReboot moves the player to a respawn target, or to the world spawn
 * when that lookup returns null, then applies a fixed series of state resets.
 */
package cn.ixvemex.generated.quickreboot;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1702;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5454;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "quick_reboot";

    @Override
    public void onInitialize() {
        // The payload type and its codec are registered before the receiver is attached for the
        // same ID.
        PayloadTypeRegistry.playC2S().register(QuickRebootPayload.ID, QuickRebootPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
                QuickRebootPayload.ID,
                (payload, context) -> context.server().execute(() -> quickReboot(context.player()))
        );
    }

    private static void quickReboot(class_3222 player) {
        class_5454 respawnTarget = player.method_60590(false, class_5454.field_52245);
        if (respawnTarget != null) {
            player.method_5731(respawnTarget);
        } else {
            // No usable respawn target: fall back to the world spawn point
            class_3218 world = player.method_51469();
            // Adds 0.5 to the first and third spawn coordinates, so 10 becomes 10.5, and passes
            // the second unchanged.
            player.method_14251(
                    world,
                    world.method_43126().method_10263() + 0.5,
                    world.method_43126().method_10264(),
                    world.method_43126().method_10260() + 0.5,
                    world.method_43127(),
                    0.0f
            );
        }

        player.method_6033(player.method_6063());

        class_1702 hunger = player.method_7344();
        hunger.method_7580(20);
        hunger.method_7581(5.0f);
        hunger.method_35218(0.0f);

        player.method_6012();

        player.method_18800(0.0, 0.0, 0.0);
        player.method_24830(true);
        player.field_6017 = 0.0f;

        player.method_14217();
    }
}
