package cn.ixvemex.generated.mod654b0a3c.client;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** 界面事件：打开配置界面时隐藏物品栏 / 选中物品名。 */
@EventBusSubscriber(modid = "better_chain_destruction_north_grass", value = Dist.CLIENT)
public final class GuiEvents {

    private static final ResourceLocation HOTBAR = VanillaGuiLayers.HOTBAR;
    private static final ResourceLocation ITEM_NAME = VanillaGuiLayers.SELECTED_ITEM_NAME;

    private GuiEvents() {
    }

    /**
     * 打开配置界面时隐藏叠在屏幕上的原版框：底部物品栏（hotbar）、选中物品名提示（itemName）。
     * 只取消这两个 layer 的渲染，不影响其它 layer。
     */
    @SubscribeEvent
    public static void onRenderGuiLayerPre(RenderGuiLayerEvent.Pre event) {
        // Only acts while one of this mod's background screens is open; every other layer and
        // state renders normally.
        if (!BgScreen.isOpen(Minecraft.getInstance())) return;
        ResourceLocation id = event.getName();
        // Cancelling the Pre event skips just this layer for this frame.
        if (HOTBAR.equals(id) || ITEM_NAME.equals(id)) event.setCanceled(true);
    }
}
