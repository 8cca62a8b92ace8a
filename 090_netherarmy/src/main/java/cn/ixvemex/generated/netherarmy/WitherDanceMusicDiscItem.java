package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.item.Item;

/** The wither dance music disc; the song comes from the jukebox-playable component. */
public final class WitherDanceMusicDiscItem extends Item {
    /**
     * Has no behaviour of its own; all of it comes from the properties passed in.
     */
    public WitherDanceMusicDiscItem(Properties properties) {
        super(properties);
    }
}
