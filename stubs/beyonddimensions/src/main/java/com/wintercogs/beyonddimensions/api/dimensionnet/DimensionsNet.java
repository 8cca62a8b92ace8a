// Stand-in for Beyond Dimensions' DimensionsNet: a dimensional network with its item storage and the
// players on it. A player owns at most one net, made when the player first opens the net screen (the
// stand-in's way of making one); nets live while the server runs.
package com.wintercogs.beyonddimensions.api.dimensionnet;

import com.wintercogs.beyonddimensions.api.storage.UnifiedStorage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public class DimensionsNet {
    private static final Map<UUID, DimensionsNet> NETS = new HashMap<>();
    private final List<UUID> players = new ArrayList<>();
    private final UnifiedStorage storage = new UnifiedStorage(this);

    /** The player's net; null when the player has none. */
    public static DimensionsNet getNetFromPlayer(Player player) {
        return NETS.get(player.getUUID());
    }

    /** The player's net, made now when the player has none. */
    public static DimensionsNet getOrCreateNet(Player owner) {
        return NETS.computeIfAbsent(owner.getUUID(), uuid -> {
            DimensionsNet net = new DimensionsNet();
            net.players.add(uuid);
            return net;
        });
    }

    public UnifiedStorage getUnifiedStorage() {
        return storage;
    }

    /** The players on the net, its owner first. */
    public List<UUID> getPlayers() {
        return players;
    }
}
