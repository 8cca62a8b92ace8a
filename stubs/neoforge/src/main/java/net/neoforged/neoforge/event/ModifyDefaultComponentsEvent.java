// Stand-in for NeoForge's ModifyDefaultComponentsEvent: mods change the data components every stack
// of an item starts with (mod bus, once at setup).
package net.neoforged.neoforge.event;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class ModifyDefaultComponentsEvent extends Event {
    public void modify(ItemLike item, Consumer<DataComponentMap.Builder> patch) {
        item.asItem().modifyDefaultComponents(patch);
    }
}
