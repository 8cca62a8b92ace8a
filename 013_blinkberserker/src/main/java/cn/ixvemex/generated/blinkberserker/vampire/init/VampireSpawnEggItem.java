/*
 * Thin subclass of Forge's spawn egg that hands the entity-type supplier, both colours and the
 * item properties straight to ForgeSpawnEggItem, adding no behaviour of its own.
 */
package cn.ixvemex.generated.blinkberserker.vampire.init;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;

public class VampireSpawnEggItem extends ForgeSpawnEggItem {
    public VampireSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> boundType, int background, int highlight, Item.Properties properties) {
        super(boundType, background, highlight, properties);
    }
}
