// Stand-in for Minecraft's Sheets: the atlas materials of signs and other block entities.
package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.WoodType;

public final class Sheets {
    public static final ResourceLocation SIGN_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/signs.png");

    private Sheets() {
    }

    public static Material getSignMaterial(WoodType woodType) {
        return new Material(SIGN_SHEET, ResourceLocation.withDefaultNamespace("entity/signs/" + woodType.name()));
    }

    /** The item atlas drawn see-through (items with partly transparent textures). */
    public static RenderType translucentItemSheet() {
        // The game's uses item-entity translucency with back faces culled.
        return RenderType.entityTranslucent(ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"));
    }
    // part 090 (nether army)
    public static RenderType cutoutBlockSheet() {
        return RenderType.entityCutout(net.minecraft.world.inventory.InventoryMenu.BLOCK_ATLAS);
    }
}
