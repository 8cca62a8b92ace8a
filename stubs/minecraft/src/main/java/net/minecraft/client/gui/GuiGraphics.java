// Stand-in for Minecraft's GuiGraphics: draws nothing, but records the text (and textures, and fills if asked) drawn on it so that
// the host and tests can read a HUD.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    /** The text drawn, in order. */
    public final List<String> drawnText;
    /** The buffers drawn into, if made on them. */
    private final net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers;
    private final com.mojang.blaze3d.vertex.PoseStack pose = new com.mojang.blaze3d.vertex.PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this(minecraft, new ArrayList<>(), null);
    }

    /** Drawing into the buffers given: its text goes to theirs. */
    public GuiGraphics(Minecraft minecraft, net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers) {
        this(minecraft, buffers.drawnText, buffers);
    }

    private GuiGraphics(Minecraft minecraft, List<String> drawnText, net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.drawnText = drawnText;
        this.buffers = buffers;
    }

    /** The default 854x480 window at GUI scale 2. */
    public int guiWidth() {
        return 427;
    }

    /** 1.21.6's pose, a 2D matrix stack (named pose there; mapped to this name, as its return differs). */
    public org.joml.Matrix3x2fStack pose$1_21_6() {
        return pose2d;
    }

    private final org.joml.Matrix3x2fStack pose2d = new org.joml.Matrix3x2fStack(16);

    public com.mojang.blaze3d.vertex.PoseStack pose() {
        return pose;
    }

    public void flush() {
    }

    /** The buffers this draws into (made on none: a new set whose text joins this one's). */
    public net.minecraft.client.renderer.MultiBufferSource.BufferSource bufferSource() {
        if (buffers != null) {
            return buffers;
        }
        return ownBuffers != null ? ownBuffers : (ownBuffers = new net.minecraft.client.renderer.MultiBufferSource.BufferSource(drawnText));
    }

    private net.minecraft.client.renderer.MultiBufferSource.BufferSource ownBuffers;

    /** The colour drawing is tinted with: red, green, blue, alpha (drawing is the engine's). */
    private float[] color = {1.0F, 1.0F, 1.0F, 1.0F};

    public void setColor(float red, float green, float blue, float alpha) {
        color = new float[] {red, green, blue, alpha};
    }

    /**
     * Draws width x height of the texture (a textureWidth x textureHeight image) from u, v at x, y,
     * moved and scaled by the pose: records the texture, where and how large it lands on the screen,
     * the part drawn and the tint's alpha.
     */
    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        org.joml.Vector3f from = pose.last().pose().transformPosition(x, y, 0.0F, new org.joml.Vector3f());
        org.joml.Vector3f to = pose.last().pose().transformPosition(x + width, y + height, 0.0F, new org.joml.Vector3f());
        drawnText.add(String.format(java.util.Locale.ROOT, "texture %s at %d,%d size %dx%d from %d,%d alpha %.2f", texture,
            Math.round(from.x), Math.round(from.y), Math.round(to.x - from.x), Math.round(to.y - from.y), (int) u, (int) v, color[3]));
    }

    public int guiHeight() {
        return 240;
    }

    /** Whether fills are recorded too (the host's `hud fills`). */
    public boolean recordFills;

    /** Records (if asked) the colour (ARGB) and where and how large the box lands on the screen (moved and scaled by the pose). */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        if (!recordFills) {
            return;
        }
        org.joml.Vector3f from = pose.last().pose().transformPosition(minX, minY, 0.0F, new org.joml.Vector3f());
        org.joml.Vector3f to = pose.last().pose().transformPosition(maxX, maxY, 0.0F, new org.joml.Vector3f());
        drawnText.add(String.format(java.util.Locale.ROOT, "fill %08X at %d,%d size %dx%d", color, Math.round(from.x), Math.round(from.y),
            Math.round(to.x - from.x), Math.round(to.y - from.y)));
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    /** Draws a GUI sprite (1.20.2+) at that size (the stand-in draws nothing). */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
    }

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {
    }

    public void blit(net.minecraft.resources.ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    /** 1.21.5's form: the pipeline draws width x height of the texture from u, v at x, y. */
    public void blit(com.mojang.blaze3d.pipeline.RenderPipeline pipeline, ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        blit(texture, x, y, 0, u, v, width, height, textureWidth, textureHeight);
    }

    /** 1.21.5's form: the uWidth x vHeight region from u, v is drawn scaled to width x height at x, y. */
    public void blit(com.mojang.blaze3d.pipeline.RenderPipeline pipeline, ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(texture, x, y, 0, u, v, width, height, textureWidth, textureHeight);
    }

    /** The later form: the render type made for the texture draws it. */
    public void blit(Function<ResourceLocation, RenderType> renderType, ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    /** The later form: the uWidth x vHeight region from u, v is drawn scaled to width x height at x, y. */
    public void blit(Function<ResourceLocation, RenderType> renderType, ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(renderType, texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    /** Late 1.21's name of renderOutline. */
    public void submitOutline(int x, int y, int width, int height, int color) {
        renderOutline(x, y, width, height, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    /** The count (or the text given), durability bar and cooldown over an item: drawn by the engine. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
    }

    /** The stack's count and bars over a drawn item. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (buffers != null) {
            buffers.addText(text, x, y, font.width(text));
        } else {
            drawnText.add(text);
        }
        return x + font.width(text);
    }

    /** 1.20's text at a fractional place: recorded as the whole-pixel form. */
    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        return drawString(font, text, (int) x, (int) y, color, dropShadow);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, 0, u, v, width, height, textureWidth, textureHeight);
    }

    /** Part of a 256x256 texture, drawn (recorded) as the full form. */
    public void blit(net.minecraft.resources.ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, 0, u, v, width, height, 256, 256);
    }

    /** Nine ints: the game has no such form, Java picks this one for its float u, v form, recorded as that. */
    public void blit(net.minecraft.resources.ResourceLocation texture, int x, int y, int u, int v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, 0, u, v, width, height, textureWidth, textureHeight);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color);
    }

    /** Records the text, centred on x. */
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, text.text(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, Component.literal(text), x, y, color);
    }

    /** Records the text as one line (the stand-in does not wrap it). */
    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        drawString(font, text, x, y, color);
    }

    /** An item's tooltip (the 1.20.1 form that container screens draw): its lines, recorded. */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        tooltipStack = stack;
        renderTooltip(font, net.minecraft.client.gui.screens.Screen.getTooltipFromItem(minecraft, stack), Optional.empty(), x, y);
        tooltipStack = ItemStack.EMPTY;
    }

    /** The item whose tooltip is being drawn (empty for other tooltips). */
    private ItemStack tooltipStack = ItemStack.EMPTY;

    public int drawString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    /** Runs the drawing (the game batches it and flushes after). */
    public void drawManaged(Runnable drawing) {
        drawing.run();
    }

    /** Records each line of the tooltip. */
    public void renderTooltip(Font font, List<? extends net.minecraft.util.FormattedCharSequence> lines, int x, int y) {
        tooltipDrawn(font, lines, x, y);
        lines.forEach(line -> drawnText.add("tooltip: " + line.text()));
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderTooltip(font, List.of(text), Optional.empty(), x, y);
    }

    @SuppressWarnings("unchecked")
    public void renderComponentTooltip(Font font, List<? extends Component> lines, int x, int y) {
        renderTooltip(font, (List<Component>) lines, Optional.empty(), x, y);
    }

    /** NeoForge's form, with the stack the tooltip is of. */
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y, ItemStack stack) {
        renderTooltip(font, lines, Optional.empty(), x, y);
    }

    /** Records each line of the tooltip. */
    /** NeoForge's form, with the stack the tooltip is for. */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, ItemStack stack, int x, int y) {
        renderTooltip(font, lines, image, x, y);
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        tooltipDrawn(font, lines.stream().map(Component::getVisualOrderText).toList(), x, y);
        lines.forEach(line -> drawnText.add("tooltip: " + line.getString()));
    }

    /** The loaders hear of a tooltip about to be drawn, its lines as the client draws them (Forge's RenderTooltipEvent.Color). */
    private void tooltipDrawn(Font font, List<? extends net.minecraft.util.FormattedCharSequence> lines, int x, int y) {
        List<net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent> components =
            lines.stream().map(net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent::create).toList();
        standin.GameEvents.fire(l -> l.tooltipDrawn(this, tooltipStack, font, components, x, y));
    }

    /** Records the text; returns where the text ends, as the game does. */
    public int drawString(Font font, Component text, int x, int y, int color) {
        drawnText.add(text.getString());
        return x + font.width(text);
    }

    public int drawString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** Forge's tiled blit: the stand-in draws no texture. */
    public void blitRepeating(ResourceLocation texture, int x, int y, int width, int height, int u, int v, int sourceWidth, int sourceHeight,
            int textureWidth, int textureHeight) {
    }

    /** A horizontal line from minX to maxX on row y. */
    public void hLine(int minX, int maxX, int y, int color) {
        fill(Math.min(minX, maxX), y, Math.max(minX, maxX) + 1, y + 1, color);
    }

    /** A vertical line from minY to maxY in column x. */
    public void vLine(int x, int minY, int maxY, int color) {
        fill(x, Math.min(minY, maxY) + 1, x + 1, Math.max(minY, maxY), color);
    }
}
