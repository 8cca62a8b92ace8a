// Stand-in for NeoForge's ClientHooks: the client hooks that mods call directly.
package net.neoforged.neoforge.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;

public final class ClientHooks {
    private ClientHooks() {
    }

    /** The texture an armour layer is drawn with: the item's own when it names one, else the layer's. */
    public static ResourceLocation getArmorTexture(Entity entity, ItemStack armor, ArmorMaterial.Layer layer, boolean innerModel, EquipmentSlot slot) {
        // Always the layer's texture; NeoForge asks the item first.
        return ResourceLocation.fromNamespaceAndPath(layer.assetName().getNamespace(),
            "textures/models/armor/" + layer.assetName().getPath() + (innerModel ? "_layer_2.png" : "_layer_1.png"));
    }
}
