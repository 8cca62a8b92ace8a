/*
 * Provides a client screen for editing the three chunk-price settings and sending them to the
 * server. init seeds three numeric fields from AdminConfig. Each frame, render reads them back
 * through parse, which clamps with AdminConfig.clampChunkValue, and shows a worked cost for
 * distance 3 and 5 unlocks. Save writes the clamped values back into the fields and sends them in
 * a ChunkTuneSavePayload. The panel is recentred from the screen size on every call, so widgets
 * and drawing stay aligned after a resize.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.AdminConfig;
import cn.ixvemex.generated.unlockchunk.ChunkTuneSavePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Chunk price tuner: three labeled entry fields (base price, per-distance
 * increment, per-unlock increment) over a procedurally drawn panel, a live
 * worked example showing how a cost is computed, and a Save button that
 * sends the fields to the server. Typed values are clamped by
 * {@link AdminConfig} before sending.
 */
@OnlyIn(Dist.CLIENT)
public class ChunkTunerScreen extends Screen {

    private static final int PANEL_WIDTH = 270;
    private static final int PANEL_HEIGHT = 210;
    /**
     * Row offsets from the panel top. Each field is 18 pixels tall and its frame adds 2 pixels on
     * every side.
     */
    private static final int ROW_BASE = 34;
    private static final int ROW_DISTANCE = 64;
    private static final int ROW_UNLOCK = 94;
    /**
     * The field spans x 176 to 258, leaving 12 pixels before the 270-pixel panel edge.
     */
    private static final int FIELD_X = 176;
    private static final int FIELD_WIDTH = 82;

    private EditBox baseField;
    private EditBox distanceField;
    private EditBox unlockField;

    public ChunkTunerScreen() {
        super(Component.translatable("screen.unlockchunk.chunk_tuner.title"));
    }

    private static String key(String path) {
        return "screen.unlockchunk.chunk_tuner." + path;
    }

    /**
     * Does nothing when no player exists, for example on the title screen.
     */
    public static void open() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        minecraft.setScreen(new ChunkTunerScreen());
    }

    /**
     * Centres the panel horizontally. For example, a width of 480 gives (480 - 270) / 2 = 105.
     */
    private int leftPos() {
        return (this.width - PANEL_WIDTH) / 2;
    }

    private int topPos() {
        return (this.height - PANEL_HEIGHT) / 2;
    }

    @Override
    protected void init() {
        super.init();
        // Seed the fields from the current config values.
        baseField = addField(ROW_BASE, AdminConfig.basePrice(), key("base"));
        distanceField = addField(ROW_DISTANCE, AdminConfig.distanceStep(), key("distance"));
        unlockField = addField(ROW_UNLOCK, AdminConfig.perUnlockIncrement(), key("unlock"));

        addRenderableWidget(Button.builder(Component.translatable(key("save")), button -> save())
                .bounds(leftPos() + (PANEL_WIDTH - 100) / 2, topPos() + 154, 100, 20)
                .tooltip(Tooltip.create(Component.translatable(key("save_tooltip"))))
                .build());
        setInitialFocus(baseField);
    }

    /**
     * setValue is subject to the filter set above, so a seed appears only if it is a non-negative
     * number of at most seven digits.
     */
    private EditBox addField(int rowY, int value, String narrationKey) {
        EditBox field = new EditBox(font, leftPos() + FIELD_X, topPos() + rowY,
                FIELD_WIDTH, 18, Component.translatable(narrationKey));
        field.setMaxLength(7);
        // Seven digits at most, so Integer.parseInt in parse stays within int range (9,999,999 at
        // most).
        field.setFilter(text -> text.isEmpty() || text.matches("\\d{1,7}"));
        field.setValue(Integer.toString(value));
        addRenderableWidget(field);
        return field;
    }

    /**
     * A missing or empty field reads as 0. Otherwise the number is passed through
     * AdminConfig.clampChunkValue, so the screen and the payload both use clamped values.
     */
    private static int parse(EditBox field) {
        if (field == null) {
            return 0;
        }
        String text = field.getValue().trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return AdminConfig.clampChunkValue(Integer.parseInt(text));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Each field is parsed once, and that same clamped value is written back and then sent. This
     * way the screen shows exactly what the server receives.
     */
    private void save() {
        int base = parse(baseField);
        int distance = parse(distanceField);
        int unlock = parse(unlockField);
        // Show the clamped values that are sent.
        baseField.setValue(Integer.toString(base));
        distanceField.setValue(Integer.toString(distance));
        unlockField.setValue(Integer.toString(unlock));
        PacketDistributor.sendToServer(new ChunkTuneSavePayload(base, distance, unlock));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The default dimmed background is drawn first, and the panel is painted over it.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);

        int left = leftPos();
        int top = topPos();
        int right = left + PANEL_WIDTH;
        int bottom = top + PANEL_HEIGHT;

        // Panel background with gold trim, in the same style as the ATM.
        graphics.fillGradient(left, top, right, bottom, 0xFF2B2F3A, 0xFF15181D);
        graphics.renderOutline(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF9A7B33);
        graphics.renderOutline(left + 1, top + 1, PANEL_WIDTH - 2, PANEL_HEIGHT - 2, 0xFF3A4250);
        graphics.fillGradient(left + 2, top + 2, right - 2, top + 18, 0xFF3F4855, 0xFF262C36);
        graphics.hLine(left + 2, right - 3, top + 18, 0xFF9A7B33);

        // Backing and frame behind each entry field.
        for (int rowY : new int[] { ROW_BASE, ROW_DISTANCE, ROW_UNLOCK }) {
            int fx = left + FIELD_X - 2;
            int fy = top + rowY - 2;
            graphics.fill(fx, fy, fx + FIELD_WIDTH + 4, fy + 22, 0xFF1B2029);
            graphics.renderOutline(fx, fy, FIELD_WIDTH + 4, 22, 0xFF2C333F);
        }

        // Rules above and below the worked example.
        graphics.hLine(left + 10, right - 11, top + 120, 0xFF3A4250);
        graphics.hLine(left + 10, right - 11, top + 150, 0xFF3A4250);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and the widgets first, so the labels and example text
        // here are drawn on top.
        super.render(graphics, mouseX, mouseY, partialTick);

        int left = leftPos();
        int top = topPos();

        graphics.drawCenteredString(font, title, left + PANEL_WIDTH / 2, top + 6, 0xFFF0D48A);

        // Field labels.
        graphics.drawString(font, Component.translatable(key("base_label")),
                left + 14, top + ROW_BASE + 5, 0xFFE8EDF2, false);
        graphics.drawString(font, Component.translatable(key("distance_label")),
                left + 14, top + ROW_DISTANCE + 5, 0xFFE8EDF2, false);
        graphics.drawString(font, Component.translatable(key("unlock_label")),
                left + 14, top + ROW_UNLOCK + 5, 0xFFE8EDF2, false);

        // Live worked example: base + distance*N + unlocks*M computed from
        // the values currently in the fields (distance 3, 5 unlocks).
        int base = parse(baseField);
        int distance = parse(distanceField);
        int unlock = parse(unlockField);
        int cost = base + 3 * distance + 5 * unlock;
        Component exampleIntro = Component.translatable(key("example_intro"));
        graphics.drawString(font, clip(exampleIntro.getString(), PANEL_WIDTH - 24),
                left + 12, top + 126, 0xFFB9C4D0, false);
        Component example = Component.translatable(key("example_math"),
                base, distance, unlock, cost);
        graphics.drawString(font, clip(example.getString(), PANEL_WIDTH - 24),
                left + 12, top + 138, 0xFFF0D48A, false);

        // Usage hints.
        graphics.drawCenteredString(font,
                Component.translatable(key("hint")),
                left + PANEL_WIDTH / 2, top + 184, 0xFF8E9AA8);
        graphics.drawCenteredString(font,
                Component.translatable(key("hint2")),
                left + PANEL_WIDTH / 2, top + 196, 0xFF6F7B89);
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut to maxWidth - 6 pixels, but no
     * less than 8, to leave room for the ellipsis. With maxWidth 246, it is cut at 240 pixels.
     */
    private String clip(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        return font.plainSubstrByWidth(text, Math.max(8, maxWidth - 6)) + "…";
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
