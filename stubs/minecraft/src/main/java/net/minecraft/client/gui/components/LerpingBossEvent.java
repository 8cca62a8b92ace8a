// Stand-in for Minecraft's LerpingBossEvent: the client's copy of a boss bar (its progress eases toward
// the server's; the easing is the client's drawing).
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay,
            boolean darkenScreen, boolean playBossMusic, boolean createWorldFog) {
        super(id, name, color, overlay);
        // Kept as given; vanilla eases toward it.
        this.progress = progress;
        this.darkenScreen = darkenScreen;
        this.playBossMusic = playBossMusic;
        this.createWorldFog = createWorldFog;
    }
}
