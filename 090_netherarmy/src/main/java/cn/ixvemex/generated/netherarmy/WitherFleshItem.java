package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.item.Item;

/** Wither flesh, a food; its use on wolves, zombies and villagers is in {@link WitherFleshFeedingHandler}. */
public final class WitherFleshItem extends Item {
    /**
     * Only the properties passed in shape it; nothing is overridden here.
     */
    public WitherFleshItem(Properties properties) {
        super(properties);
    }
}
