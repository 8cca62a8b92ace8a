// Stand-in for SlashBlade's SlashBladeItems: the registered proud soul items add-ons name.
package mods.flammpfeil.slashblade.registry;

import mods.flammpfeil.slashblade.SlashBlade;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public class SlashBladeItems {
    public static final RegistryObject<Item> PROUDSOUL = SlashBlade.PROUDSOUL;
    public static final RegistryObject<Item> PROUDSOUL_SPHERE = SlashBlade.PROUDSOUL_SPHERE;
    public static final RegistryObject<Item> PROUDSOUL_CRYSTAL = SlashBlade.PROUDSOUL_CRYSTAL;
}
