// Stand-in for the Useful Backpacks mod: its backpack items, registered under its mod id (part 099's
// shop stocks them by id when the mod is loaded). They are plain items here: no backpack inventory.
package standin.usefulbackpacks;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class UsefulBackpacks implements ModInitializer {
    @Override
    public void onInitialize() {
        for (String id : new String[] {"backpack_small", "backpack_medium", "backpack_large", "backpack_enderchest"}) {
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("usefulbackpacks", id), new Item(new Item.Properties().stacksTo(1)));
        }
    }
}
