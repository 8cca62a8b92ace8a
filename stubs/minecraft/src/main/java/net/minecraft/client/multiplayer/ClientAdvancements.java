// Stand-in for Minecraft's ClientAdvancements: the advancements the server sends the client, with its
// player's progress; client and server share the process here, so it reads them from the server.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.Minecraft;

public class ClientAdvancements {
    private final Minecraft minecraft;

    public ClientAdvancements(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The advancements that show (have a display). */
    public List<AdvancementHolder> getAdvancements() {
        return minecraft.getSingleplayerServer().getAdvancements().getAllAdvancements().stream().filter(a -> a.value().display().isPresent()).toList();
    }

    public AdvancementProgress getProgress(AdvancementHolder holder) {
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID()).getAdvancements().getOrStartProgress(holder);
    }
}
