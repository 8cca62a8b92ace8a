// Stand-in for Minecraft's ServerBossEvent: a boss bar the server shows to the players it holds, while
// visible.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public void removeAllPlayers() {
        players.clear();
    }

    /** Whether the sky darkens while it shows (part 081; kept, drawn by no one). */
    public boolean darkenScreen;

    public ServerBossEvent setDarkenScreen(boolean darken) {
        darkenScreen = darken;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return getName().getString() + " " + Math.round(getProgress() * 100) + "% " + getColor() + (visible ? "" : " (hidden)");
    }
}
