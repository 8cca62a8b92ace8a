package cn.ixvemex.generated.gshifthudhud.common;

import net.minecraft.world.item.Item;

/**
 * The friendly tag: a plain item; using it on an entity is handled by
 * GundamEvents.onFriendlyTagInteract and the friendly_tag payload in ModNetwork.
 */
public class FriendlyTagItem extends Item {
    /**
     * Adds no behaviour to Item; every property comes from the caller.
     */
    public FriendlyTagItem(Item.Properties properties) {
        super(properties);
    }
}
