// Stand-in for Fabric API's DefaultItemComponentEvents: changes to the items' default components, made
// once at the start (the host fires MODIFY before the creative tabs are built).
package net.fabricmc.fabric.api.item.v1;

import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.Item;

public final class DefaultItemComponentEvents {
    public static final Event<ModifyCallback> MODIFY = EventFactory.createArrayBacked(ModifyCallback.class, callbacks -> context -> {
        for (ModifyCallback callback : callbacks) {
            callback.modify(context);
        }
    });

    private DefaultItemComponentEvents() {
    }

    @FunctionalInterface
    public interface ModifyCallback {
        void modify(ModifyContext context);
    }

    /** Where the components are changed: the item's defaults, through its builder. */
    public interface ModifyContext {
        default void modify(Item item, Consumer<DataComponentMap.Builder> builderConsumer) {
            item.modifyDefaultComponents(builderConsumer);
        }
    }
}
