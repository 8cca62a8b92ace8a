/*
 * Spawn egg item for a lazily supplied mob type, overriding the tint colour lookup to return
 * white.
 */
package cn.ixvemex.generated.machinerylegend.item;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

public final class WerewolfSpawnEggItem extends DeferredSpawnEggItem {
    public WerewolfSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, Item.Properties props) {
        // The two hex values become the base egg's primary and secondary colours.
        super(type, 0xE8E0D0, 0x8A7A5A, props);
    }

    @Override
    public int getColor(int tintIndex) {
        // Alpha and channels all FF, so a multiplying tint keeps the texture's own colours.
        return tintIndex == 0 ? 0xFFFFFFFF : 0xFFFFFFFF;
    }
}
