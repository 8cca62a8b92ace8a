// Part of the stand-in for Forge (its patch of Item): an item's client extensions, its custom renderer.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The stack's item's extensions: what its initializeClient hands over, else DEFAULT. */
    static IClientItemExtensions of(net.minecraft.world.item.ItemStack stack) {
        IClientItemExtensions[] given = {DEFAULT};
        stack.getItem().initializeClient(extensions -> given[0] = extensions);
        return given[0];
    }

    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // A new renderer on every call, unlike Forge, which gives the game's one shared renderer.
        return new BlockEntityWithoutLevelRenderer(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    /** The model armor is drawn with on the entity: the original unless the item gives its own. */
    default net.minecraft.client.model.HumanoidModel<?> getHumanoidArmorModel(net.minecraft.world.entity.LivingEntity entity,
            net.minecraft.world.item.ItemStack stack, net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.client.model.HumanoidModel<?> original) {
        return original;
    }
}
