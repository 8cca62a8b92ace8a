/*
 * Plain item that adds nothing to the properties it receives.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.world.item.Item;

@Deprecated
public class SummoningItem extends Item {
    public SummoningItem(Properties properties) { super(properties); }
}
