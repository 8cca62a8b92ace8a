/*
 * Spawn egg item that passes its entity type and two colors to NeoForge's deferred spawn egg but
 * returns -1 for every tint index, so the texture draws untinted.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

public class PlainSpawnEggItem extends DeferredSpawnEggItem {
    public PlainSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type,
            int backgroundColor, int highlightColor, Item.Properties props) {
        super(type, backgroundColor, highlightColor, props);
    }
    @Override
    public int getColor(int tintIndex) {
        // 不着色
        return -1;
    }
}
