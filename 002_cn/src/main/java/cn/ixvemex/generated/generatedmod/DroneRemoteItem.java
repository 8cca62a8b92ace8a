package cn.ixvemex.generated.generatedmod;

import net.minecraft.world.item.Item;

/** Drone remote; DroneEntity and ClientEvents check for it in the player's hands. */
public final class DroneRemoteItem extends Item {
    /**
     * Holds no state or behaviour; only its presence in a hand matters.
     */
    public DroneRemoteItem(Properties properties) {
        super(properties);
    }
}
