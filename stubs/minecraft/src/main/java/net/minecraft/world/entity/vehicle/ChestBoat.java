// Stand-in for Minecraft's ChestBoat: a boat with a chest.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A chest boat always drops an oak chest boat here, unlike the game, where the drop follows the
 * boat's wood.
 */
public class ChestBoat extends Boat {
    public ChestBoat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    @Override
    public Item getDropItem() {
        return Items.OAK_CHEST_BOAT;
    }
}
