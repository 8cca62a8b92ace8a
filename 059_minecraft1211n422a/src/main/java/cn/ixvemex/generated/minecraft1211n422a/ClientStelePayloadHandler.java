/*
 * Updates the open research screen in place when it is for the payload's position; otherwise it
 * opens a new screen built from the payload.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.Minecraft;

public final class ClientStelePayloadHandler {
    public static void openOrUpdate(OpenSteleResearchPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof SteleResearchScreen screen && screen.isFor(payload.pos())) {
            screen.update(payload);
            return;
        }
        minecraft.setScreen(new SteleResearchScreen(payload));
    }

    private ClientStelePayloadHandler() {
    }
}
