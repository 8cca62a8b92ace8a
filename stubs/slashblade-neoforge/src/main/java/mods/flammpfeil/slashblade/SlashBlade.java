// Stand-in for SlashBlade's mod entry (NeoForge 1.21.1 form): registers the wooden blade (an
// ItemSlashBlade), the proud soul items (sphere, crystal, trapezohedron), the blade's data
// components and its own registries (combo states with the three basic steps, slash arts).
package mods.flammpfeil.slashblade;

import mods.flammpfeil.slashblade.capability.slashblade.SlashBladeDataComponents;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(SlashBlade.MODID)
public class SlashBlade {
    public static final String MODID = "slashblade";
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    static {
        ITEMS.register("slashblade_wood", () -> new ItemSlashBlade(Tiers.WOOD, new Item.Properties().stacksTo(1)));
        ITEMS.register("proudsoul", () -> new Item(new Item.Properties()));
        ITEMS.register("proudsoul_sphere", () -> new Item(new Item.Properties()));
        ITEMS.register("proudsoul_crystal", () -> new Item(new Item.Properties()));
        ITEMS.register("proudsoul_trapezohedron", () -> new Item(new Item.Properties()));
    }

    public SlashBlade(IEventBus bus) {
        ITEMS.register(bus);
        SlashBladeDataComponents.COMPONENTS.register(bus);
        ComboStateRegistry.COMBO_STATE.register(bus);
        SlashArtsRegistry.SLASH_ARTS.register(bus);
    }
}
