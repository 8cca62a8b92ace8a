package cn.ixvemex.generated.mod654b0a3c.client;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 界面事件：打开配置界面时隐藏物品栏 / 选中物品名。 */
@Mod.EventBusSubscriber(modid = "better_chain_destruction_north_grass", value = Dist.CLIENT)
public final class GuiEvents {

    private static final ResourceLocation HOTBAR = VanillaGuiOverlay.HOTBAR.id();
    private static final ResourceLocation ITEM_NAME = VanillaGuiOverlay.ITEM_NAME.id();

    private GuiEvents() {
    }

    /**
     * 打开配置界面时隐藏叠在屏幕上的原版框：底部物品栏（hotbar）、选中物品名提示（itemName）。
     * 只取消这两个 overlay 的渲染，不影响其它 overlay。
     */
    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // Only acts while one of this mod's background screens is open; every other overlay and
        // state renders normally.
        if (!BgScreen.isOpen(Minecraft.m_91087_())) return;
        ResourceLocation id = event.getOverlay().id();
        // Cancelling the Pre event skips just this overlay for this frame.
        if (HOTBAR.equals(id) || ITEM_NAME.equals(id)) event.setCanceled(true);
    }
}
