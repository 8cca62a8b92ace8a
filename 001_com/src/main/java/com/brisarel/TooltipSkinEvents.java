package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/** Replaces the default item-tooltip panel on our items/books with a unified blackhole texture. */
@Mod.EventBusSubscriber(modid = "eternity", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TooltipSkinEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("eternity", "textures/gui/tooltip_blackhole.png");
    /** Native size of tooltip_blackhole.png — must match the real file, or it stretches. */
    private static final int TEX_W = 512, TEX_H = 341;

    private TooltipSkinEvents() {}

    /** Fires for every item tooltip right before it is sized/painted. */
    @SubscribeEvent
    public static void onTooltipColor(RenderTooltipEvent.Color event) {
        EventListenerGuard.run("TooltipSkinEvents.onTooltipColor", () -> onTooltipColorInner(event));
    }

    private static void onTooltipColorInner(RenderTooltipEvent.Color event) {
        if (!EternityConfig.get(EternityConfig.TOOLTIP_SKIN)) return;
        if (!isOurItem(event.getItemStack())) return;

        Font font = event.getFont();
        List<ClientTooltipComponent> components = event.getComponents();
        // Measure the tooltip box the same way the tooltip renderer does.
        int w = 0;
        // A single-line tooltip is two pixels shorter, matching the renderer's spacing rule, so
        // the texture lines up with the real box.
        int h = components.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent c : components) {
            w = Math.max(w, c.m_142069_(font));
            h += c.m_142103_();
        }
        // An empty or zero-sized tooltip gets no texture and keeps its default colours.
        if (w <= 0 || h <= 0) return;

        // Paint the texture before the flat fill.
        drawCover(event.getGraphics(), event.getX(), event.getY(), w, h);

        // Fully transparent so only the texture shows; 0 alpha also suppresses the border.
        event.setBackground(0);
        event.setBackgroundStart(0);
        event.setBackgroundEnd(0);
        event.setBorderStart(0);
        event.setBorderEnd(0);
    }

    /**
     * Cover-fills the w×h box: scale the image so it covers the whole box, then center the
     * sub-rect. Overflow is clipped off the edges; the aspect is never distorted.
     */
    private static void drawCover(GuiGraphics g, int x, int y, int w, int h) {
        // The larger scale factor makes the image cover both dimensions. For a 256×100 box:
        // max(0.5, 0.293) = 0.5, so a 512×200 source rect is taken, centered at v = 70.5.
        float s = Math.max(w / (float) TEX_W, h / (float) TEX_H);
        float srcW = w / s, srcH = h / s;
        float u = (TEX_W - srcW) / 2f, v = (TEX_H - srcH) / 2f;
        // The source size is rounded to whole texels while the offset stays fractional.
        g.m_280411_(BACKGROUND, x, y, w, h, u, v, Math.round(srcW), Math.round(srcH), TEX_W, TEX_H);
    }

    /**
     * Our items and enchanted books get the skin. Namespace is the fast path; enchanted books
     * carrying one of our enchantments also match.
     */
    private static boolean isOurItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Any item in the eternity namespace matches without checking enchantments.
        if (id != null && "eternity".equals(id.m_135827_())) return true;

        if (stack.m_150930_(Items.f_42690_)) {
            var found = EnchantmentHelper.m_44831_(stack);
            for (Enchantment ench : new Enchantment[]{
                    ModEnchantments.ETERNITY.get(), ModEnchantments.IMMORTALITY.get(),
                    ModEnchantments.VOID_POWER.get(), ModEnchantments.POJUN.get() }) {
                // The null check skips enchantments whose registry entry is not present.
                if (ench != null && found.getOrDefault(ench, 0) > 0) return true;
            }
        }
        return false;
    }
}
