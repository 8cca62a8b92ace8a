// Stand-in for Minecraft's ItemModelResolver (1.21.4): fills an item stack's render state from its model
// (the stand-in has no item models: one empty layer).
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level, ItemOwner owner, int seed) {
        state.clear();
        if (!stack.isEmpty()) {
            state.displayContext = context;
            appendItemLayers(state, stack, context, level, owner, seed);
        }
    }

    public void appendItemLayers(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level, ItemOwner owner, int seed) {
        state.newLayer();
    }
}
