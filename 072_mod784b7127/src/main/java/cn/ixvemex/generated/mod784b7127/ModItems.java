/*
 * Holds the deferred register for the mod's items, which registers only the potion notes item,
 * built by NotesBookItem's constructor.
 */
package cn.ixvemex.generated.mod784b7127;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "mod_784b7127");

    public static final RegistryObject<Item> POTION_NOTES =
        ITEMS.register("potion_notes", NotesBookItem::new);

    private ModItems() {
    }
}
