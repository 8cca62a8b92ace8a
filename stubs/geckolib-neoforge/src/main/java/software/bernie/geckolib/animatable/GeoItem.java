// Stand-in for GeckoLib's GeoItem (1.21 form): an item animated per stack; a stack is known by the id in its custom data.
package software.bernie.geckolib.animatable;

import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public interface GeoItem extends GeoAnimatable {
    String ID_NBT_KEY = "GeckoLibID";
    AtomicLong NEXT_ID = new AtomicLong(1);

    /** Lets the server trigger animations of this item on the clients (the stand-in keeps them on each side's cache). */
    static void registerSyncedAnimatable(GeoAnimatable animatable) {
    }

    /** The stack's animation id, given on first ask and kept in its custom data. */
    static long getId(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(ID_NBT_KEY)) {
            tag.putLong(ID_NBT_KEY, NEXT_ID.getAndIncrement());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return tag.getLong(ID_NBT_KEY);
    }

    @Override
    default double getTick(Object object) {
        return 0;
    }

    /** Starts a triggerable animation of the stack with that id. */
    default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
        // Unlike GeckoLib, the server triggers locally and sends nothing.
        getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
    }
}
