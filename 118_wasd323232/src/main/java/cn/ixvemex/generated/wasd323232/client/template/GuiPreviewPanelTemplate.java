package cn.ixvemex.generated.wasd323232.client.template;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

/**
 * Base screen with an entity preview on the left side of the panel, an info area on the right
 * and a footer button row.
 *
 * <p>This base class owns the panel layout, the entity preview area (anchoring, drag-to-rotate,
 * lighting and buffer setup, the per-tick {@code tickCount++}), the panel title and the footer
 * button row. Subclasses only describe WHAT to preview ({@link #createPreview()}), WHAT to show in
 * the right-hand info area ({@link #renderInfoArea}) and which footer buttons belong to this
 * specific screen ({@link #initFooterButtons()}).
 */
public abstract class GuiPreviewPanelTemplate extends Screen {

    /** Spacing, in screen pixels, between two adjacent footer buttons. */
    protected static final int FOOTER_BUTTON_GAP = 10;

    /**
     * Panel geometry is recomputed on every init, so resizing the window relays the panel;
     * subclasses read these fields when drawing.
     */
    protected int panelX;
    protected int panelY;
    protected int panelWidth;
    protected int panelHeight;
    protected int previewWidth;

    /**
     * Rotation state lives outside the preview so it survives refreshPreview and re-init.
     */
    private float previewYaw = 30.0F;
    private float previewPitch = 18.0F;
    private Preview preview;

    protected GuiPreviewPanelTemplate(Component title) {
        super(title);
    }

    /** Build the preview the left-hand panel renders. Called on {@link #init()} and on {@link #refreshPreview()}. */
    protected abstract Preview createPreview();

    /** Render everything in the right-hand info area (header, body text, status lines). */
    protected abstract void renderInfoArea(GuiGraphics graphics, int x, int y, int width, int height);

    /** Subclass hook: called once per {@link #init()} after the panel geometry is known. */
    protected void initFooterButtons() {}

    protected Component previewHeading() {
        return Component.translatable("villager_vehicle.screen.preview_heading");
    }

    protected Component previewFooterHint() {
        return Component.translatable("villager_vehicle.screen.preview_drag_hint");
    }

    /** Whole-screen background tint, painted underneath everything else. */
    protected int backdropColor() {
        return 0xFF080A0D;
    }

    protected int panelColor() {
        return 0xEE161A21;
    }

    protected int panelOutlineColor() {
        return 0xFF7896B8;
    }

    protected int desiredPanelWidth() {
        return 430;
    }

    protected int desiredPanelHeight() {
        return 260;
    }

    protected int previewWidthPercent() {
        return 53;
    }

    /**
     * The {@link Quaternionf} passed to {@code EntityRenderDispatcher.overrideCameraOrientation}
     * and used for the preview lighting.
     */
    protected Quaternionf previewCamera() {
        // The camera faces back toward the viewer by turning half a turn about Y and tilts twenty
        // degrees down; lighting uses the same quaternion so shading matches the view.
        return new Quaternionf().rotationXYZ((float) Math.toRadians(20.0), (float) Math.PI, 0.0F);
    }

    /**
     * One entity to render on the left side of the panel, together with the bounds used to scale
     * and anchor it.
     */
    public record Preview(Entity entity, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        /** Convenience for the common case: an already-built entity with one-block-tall default bounds. */
        public static Preview of(Entity entity) {
            // Bounds span zero blocks in X and Z and one in Y, giving spans of 2 and 3.3 in
            // renderPreview.
            return new Preview(entity, 0, 0, 0, 1, 0, 0);
        }
    }

    @Override
    protected void init() {
        // A 16 pixel margin is kept on small screens; on a 300 wide screen the panel shrinks to
        // 284.
        panelWidth = Math.min(desiredPanelWidth(), this.width - 16);
        panelHeight = Math.min(desiredPanelHeight(), this.height - 16);
        this.panelX = (this.width - panelWidth) / 2;
        this.panelY = (this.height - panelHeight) / 2;
        // With the defaults, 430 times 53 over 100 gives 227 pixels; the floor of 120 keeps the
        // preview usable when the panel shrinks.
        this.previewWidth = Math.max(120, panelWidth * previewWidthPercent() / 100);
        this.preview = createPreview();
        // The cursor is reset before the subclass adds buttons, so a re-init starts the row again
        // from the right edge instead of continuing left.
        footerCursorX = footerButtonRight();
        initFooterButtons();
    }

    @Override
    public void tick() {
        super.tick();
        // Advances the preview entity's age so its animations play.
        if (preview != null && preview.entity() != null) {
            // Without this the entity's age stays fixed and age-driven animation stays frozen.
            preview.entity().tickCount++;
        }
    }

    /** Re-run {@link #createPreview()} on demand. */
    protected void refreshPreview() {
        this.preview = createPreview();
    }

    protected int infoAreaX() {
        return panelX + previewWidth + 9;
    }

    protected int infoAreaY() {
        return panelY + 29;
    }

    protected int infoAreaWidth() {
        // The info area ends 8 pixels inside the panel's right edge and starts 9 pixels right of
        // the divider.
        return (panelX + panelWidth) - infoAreaX() - 8;
    }

    protected int infoAreaHeight() {
        return panelHeight - 68;
    }

    protected int footerButtonY() {
        return panelY + panelHeight - 29;
    }

    protected int footerButtonRight() {
        return panelX + panelWidth - 12;
    }

    private int footerCursorX = -1;

    /**
     * Add one 20-pixel-high button to the fixed footer row. Buttons are laid out right-to-left in
     * the order they are added, so the first button added anchors the right edge. Returns the
     * created button in case the caller needs to keep a reference.
     */
    protected Button addFooterButton(Component message, int width, int index, Button.OnPress onPress) {
        // A negative cursor means init has not run yet, so the row starts at the right edge.
        if (footerCursorX < 0) {
            footerCursorX = footerButtonRight();
        }
        int x = footerCursorX - width;
        // The next button is placed left of this one, one gap apart; for example, widths 60 then
        // 80 from right edge 500 give x 440 and x 350.
        footerCursorX = x - FOOTER_BUTTON_GAP;
        var button = Button.builder(message, onPress)
                .bounds(x, footerButtonY(), width, 20)
                .build();
        addRenderableWidget(button);
        return button;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn by hand instead of the default screen background, so the world
        // behind never shows through.
        graphics.fill(0, 0, this.width, this.height, backdropColor());
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, panelColor());
        graphics.renderOutline(panelX, panelY, panelWidth, panelHeight, panelOutlineColor());
        // The divider stops 39 pixels above the bottom so it doesn't run into the footer buttons.
        graphics.vLine(panelX + previewWidth, panelY + 28, panelY + panelHeight - 39, 0xFF52677D);

        graphics.drawCenteredString(font, title, panelX + panelWidth / 2, panelY + 10, 0xFFFFFFFF);
        if (preview != null && previewHeading() != null) {
            graphics.drawCenteredString(font, previewHeading(), panelX + previewWidth / 2, panelY + 29, 0xFF80C8FF);
        }
        if (preview != null && previewFooterHint() != null) {
            graphics.drawCenteredString(font, previewFooterHint(), panelX + previewWidth / 2, panelY + panelHeight - 25, 0xFF9099A4);
        }

        renderPreview(graphics, partialTick);

        int textX = infoAreaX();
        renderInfoArea(graphics, textX, infoAreaY(), infoAreaWidth(), infoAreaHeight());

        // Widgets are drawn last, above the panel and the preview.
        graphics.flush();
        // Widgets are rendered here directly rather than through super.render, so the custom
        // backdrop is not overdrawn.
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderPreview(GuiGraphics graphics, float partialTick) {
        if (preview == null || preview.entity() == null || this.minecraft == null) {
            return;
        }
        int previewTop = panelY + 45;
        int previewBottom = panelY + panelHeight - 34;
        // Minimum sizes keep the scale positive and sensible even when the panel is very small.
        int previewHeight = Math.max(70, previewBottom - previewTop);
        int previewWidthPx = Math.max(100, previewWidth - 20);
        // The wider of the X and Z extents is used because yaw rotation can turn either toward the
        // viewer; the padding of 2 keeps the model off the edges.
        float spanX = Math.max((preview.maxX() - preview.minX()) + 2.0F, (preview.maxZ() - preview.minZ()) + 2.0F);
        float spanY = Math.max(2.0F, (preview.maxY() - preview.minY()) + 2.3F);
        // The fit is reduced to 78 percent and capped at 42 pixels per block; for a default
        // preview in a 207 by 181 area, 207/2 and 181/3.3 give 54.8, times 0.78 is 42.8, capped to
        // 42.
        float scale = Math.min(42.0F, Math.min(previewWidthPx / spanX, previewHeight / spanY) * 0.78F);

        // Pending GUI draws are flushed so they land beneath the entity instead of being batched
        // over it.
        graphics.flush();
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // The model is anchored at its feet, 5 pixels above the preview's bottom, and pushed
        // forward in Z so it draws over the panel.
        pose.translate(panelX + previewWidth / 2.0F, previewBottom - 5.0F, 150.0F);
        // Y is flipped because screen Y grows downward while model Y grows upward.
        pose.scale(scale, -scale, scale);
        pose.mulPose(Axis.XP.rotationDegrees(previewPitch));
        pose.mulPose(Axis.YP.rotationDegrees(previewYaw));

        EntityRenderDispatcher dispatcher = this.minecraft.getEntityRenderDispatcher();
        Quaternionf camera = previewCamera();
        MultiBufferSource.BufferSource buffers = this.minecraft.renderBuffers().bufferSource();
        dispatcher.overrideCameraOrientation(camera);
        dispatcher.setRenderShadow(false);
        Lighting.setupForEntityInInventory(camera);
        // Offsetting by minus minY puts the bounds' bottom on the anchor; the light value is full
        // block and sky light.
        dispatcher.render(preview.entity(), 0.0, -preview.minY(), 0.0, 0.0F, partialTick, pose, buffers, 15728880);
        // The batch is ended before shadow and lighting are restored, so the entity draws with the
        // preview state.
        buffers.endBatch();
        dispatcher.setRenderShadow(true);
        Lighting.setupFor3DItems();
        pose.popPose();
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only left-button drags inside the preview column rotate the model; others fall through
        // to widgets.
        if (preview != null && button == 0 && mouseX >= panelX && mouseX <= panelX + previewWidth
                && mouseY >= panelY + 28 && mouseY <= panelY + panelHeight - 34) {
            previewYaw += (float) dragX * 1.5F;
            // Pitch is clamped to between minus 35 and 45 degrees, while yaw is left unbounded and
            // wraps naturally.
            previewPitch = Math.max(-35.0F, Math.min(45.0F, previewPitch - (float) dragY));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen, which also lets tick advance the preview.
        return false;
    }
}
