// Stand-in for Minecraft's Raids: a level's raids by id.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.Map;

public class Raids {
    private final Map<Integer, Raid> raids = new HashMap<>();

    public Raid get(int id) {
        return raids.get(id);
    }

    /** Starts a new raid with the next free id. */
    public Raid start() {
        Raid raid = new Raid(raids.size() + 1);
        raids.put(raid.getId(), raid);
        return raid;
    }
}
