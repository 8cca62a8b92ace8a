// Stand-in for SlashBlade's SlashBladeDefinition: a named blade of SlashBlade's data-pack registry
// (its name and the model/texture it draws with).
package mods.flammpfeil.slashblade.registry.slashblade;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SlashBladeDefinition {
    public static final ResourceKey<Registry<SlashBladeDefinition>> REGISTRY_KEY = ResourceKey.createRegistryKey(new ResourceLocation("slashblade", "named_blades"));
    private final ResourceLocation name;
    private final RenderDefinition renderDefinition;

    public SlashBladeDefinition(ResourceLocation name, RenderDefinition renderDefinition) {
        this.name = name;
        this.renderDefinition = renderDefinition;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** The blade item it is made as (the blade's registered item). */
    public ResourceLocation getItemName() {
        return new ResourceLocation("slashblade", "slashblade");
    }

    /** A blade stack of this named blade: the blade item, its state naming the model and texture. */
    public ItemStack getBlade() {
        ItemStack blade = new ItemStack(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new ResourceLocation("slashblade", "slashblade_wood")));
        blade.getCapability(mods.flammpfeil.slashblade.item.ItemSlashBlade.BLADESTATE).ifPresent(state -> {
            state.setModel(renderDefinition.getModelName());
            state.setTexture(renderDefinition.getTextureName());
            state.setNonEmpty();
        });
        blade.getOrCreateTag().putString("bladeName", name.toString());
        return blade;
    }

    public RenderDefinition getRenderDefinition() {
        return renderDefinition;
    }
}
