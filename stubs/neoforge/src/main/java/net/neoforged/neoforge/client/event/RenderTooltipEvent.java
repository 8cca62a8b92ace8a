// Stand-in for NeoForge's RenderTooltipEvent: posted on the client while an item's tooltip is built
// (GatherComponents: its lines, which listeners may replace, and the width they wrap at) and before it is
// drawn (Pre: cancelled, the listener draws it instead).
package net.neoforged.neoforge.client.event;

import com.mojang.datafixers.util.Either;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * The stack, position and font are final and only the constructor sets them; NeoForge's Pre also
 * lets listeners move the tooltip and change its font through setX, setY and setFont.
 */
public abstract class RenderTooltipEvent extends Event {
    protected final ItemStack itemStack;
    protected final int x;
    protected final int y;
    protected final Font font;

    protected RenderTooltipEvent(ItemStack itemStack, int x, int y, Font font) {
        this.itemStack = itemStack;
        this.x = x;
        this.y = y;
        this.font = font;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Font getFont() {
        return font;
    }

    public static class GatherComponents extends Event implements ICancellableEvent {
        private final ItemStack itemStack;
        private final int screenWidth;
        private final int screenHeight;
        private final List<Either<FormattedText, TooltipComponent>> tooltipElements;
        private int maxWidth;

        public GatherComponents(ItemStack itemStack, int screenWidth, int screenHeight, List<Either<FormattedText, TooltipComponent>> tooltipElements, int maxWidth) {
            this.itemStack = itemStack;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.tooltipElements = tooltipElements;
            this.maxWidth = maxWidth;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        /** The tooltip's lines, in order, which listeners may change. */
        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() {
            return tooltipElements;
        }

        /** The width lines wrap at (-1: none). */
        public int getMaxWidth() {
            return maxWidth;
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }
    }

    public static class Pre extends RenderTooltipEvent implements ICancellableEvent {
        private final GuiGraphics graphics;
        private final int screenWidth;
        private final int screenHeight;
        private final List<ClientTooltipComponent> components;
        private final ClientTooltipPositioner positioner;

        public Pre(ItemStack stack, GuiGraphics graphics, int x, int y, int screenWidth, int screenHeight, Font font,
                List<ClientTooltipComponent> components, ClientTooltipPositioner positioner) {
            super(stack, x, y, font);
            this.graphics = graphics;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.components = components;
            this.positioner = positioner;
        }

        public GuiGraphics getGraphics() {
            return graphics;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public List<ClientTooltipComponent> getComponents() {
            return components;
        }

        public ClientTooltipPositioner getTooltipPositioner() {
            return positioner;
        }
    }
}
