// Stand-in for SlashBlade's mod entry: registers the wooden blade (an ItemSlashBlade) and the proud
// soul items that add-ons name (sphere, crystal, trapezohedron).
package mods.flammpfeil.slashblade;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(SlashBlade.MODID)
public class SlashBlade {
    public static final String MODID = "slashblade";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    static {
        ITEMS.register("slashblade_wood", () -> new ItemSlashBlade(Tiers.WOOD, 2, -2.4F, new Item.Properties().stacksTo(1)));
        for (String soul : new String[]{"proudsoul", "proudsoul_sphere", "proudsoul_crystal", "proudsoul_trapezohedron"}) {
            ITEMS.register(soul, () -> new Item(new Item.Properties()));
        }
    }

    public SlashBlade() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
