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

    /** The bars shown to a player now (the client's boss overlay reads them: its server is in the same process). */
    private static final Set<ServerBossEvent> SHOWN = new java.util.concurrent.CopyOnWriteArraySet<>();

    public static java.util.List<ServerBossEvent> shownTo(UUID player) {
        return SHOWN.stream().filter(bar -> bar.visible && bar.players.stream().anyMatch(p -> p.getUUID().equals(player))).toList();
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        SHOWN.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        if (players.isEmpty()) {
            SHOWN.remove(this);
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public void removeAllPlayers() {
        players.clear();
        SHOWN.remove(this);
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
        // The game sends add or remove packets to its players here. This stub only keeps the flag.
        this.visible = visible;
    }

    @Override
    public String toString() {
        return getName().getString() + " " + Math.round(getProgress() * 100) + "% " + getColor() + (visible ? "" : " (hidden)");
    }
}
