// Stand-in for Minecraft's Raids: a level's raids, found by id.
package net.minecraft.world.entity.raid;

import java.util.List;

public class Raids {
    private final List<Raid> raids;

    public Raids(List<Raid> raids) {
        this.raids = raids;
    }

    public Raid get(int id) {
        return raids.stream().filter(raid -> raid.getId() == id).findFirst().orElse(null);
    }
}
