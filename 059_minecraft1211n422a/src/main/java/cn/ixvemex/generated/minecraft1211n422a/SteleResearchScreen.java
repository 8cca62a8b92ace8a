/*
 * Client screen for one stele position that shows the research state the server sends and lets the
 * player ask for one more research. The constructor and update copy payload fields into local
 * state. tick counts the cooldown down locally, and the button is enabled and labelled from that
 * state. A click blocks further clicks until the next update arrives with fresh values.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Small client GUI for researching the stele.
 *
 * <p>The GUI presents the state sent by the server and sends a single
 * research request.</p>
 */
public final class SteleResearchScreen extends Screen {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 238;

    private static final String[] RUNES = {
            "ᚠ ᛉ ᚱ ᛟ ᚾ",
            "ᛞ ᚲ ᛇ ᛒ",
            "ᛏ ᛃ ᚹ ᛗ ᛝ",
            "ᚦ ᛚ ᛜ ᛈ"
    };

    /**
     * The stele position sent with each research request and matched by isFor.
     */
    private final BlockPos pos;

    private int uses;
    private int manaCost;
    private int cooldownTicks;
    private String statusKey;
    private String rewardName;
    private int rewardCount;

    private int left;
    private int top;
    private int animationTicks;
    /**
     * Set on sending a request and cleared only in update. While it is set, the button stays
     * disabled.
     */
    private boolean awaitingResponse;
    private Button researchButton;

    public SteleResearchScreen(OpenSteleResearchPayload payload) {
        super(Component.translatable("gui.dimensional_mana.stele.title"));
        this.pos = payload.pos();
        apply(payload);
    }

    public boolean isFor(BlockPos otherPos) {
        return pos.equals(otherPos);
    }

    /**
     * A server reply replaces all shown values, including the cooldown, and re-enables the button
     * if the new state allows it.
     */
    public void update(OpenSteleResearchPayload payload) {
        apply(payload);
        awaitingResponse = false;
        refreshButton();
    }

    private void apply(OpenSteleResearchPayload payload) {
        this.uses = payload.uses();
        this.manaCost = payload.manaCost();
        this.cooldownTicks = payload.cooldownTicks();
        this.statusKey = payload.statusKey();
        this.rewardName = payload.rewardName();
        this.rewardCount = payload.rewardCount();
    }

    @Override
    protected void init() {
        // Centres the panel. init runs again on resize, so clearWidgets drops the old button
        // before a new one is built at the new position.
        left = (width - PANEL_WIDTH) / 2;
        top = (height - PANEL_HEIGHT) / 2;
        clearWidgets();

        researchButton = Button.builder(
                Component.translatable("gui.dimensional_mana.stele.research"),
                button -> research()
        ).bounds(left + 120, top + PANEL_HEIGHT - 34, 120, 20).build();
        addRenderableWidget(researchButton);
        refreshButton();
    }

    private void research() {
        // Same conditions as the button's active flag, checked again here before anything is sent.
        if (awaitingResponse || cooldownTicks > 0 || uses >= SteleResearchData.MAX_DAILY_USES) {
            return;
        }
        awaitingResponse = true;
        refreshButton();
        PacketDistributor.sendToServer(new SteleResearchActionPayload(pos));
    }

    @Override
    public void tick() {
        animationTicks++;
        // Local countdown, so the label and button change without waiting for a new payload.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }
        refreshButton();
    }

    private void refreshButton() {
        // init creates the button, so calls from tick or update before init do nothing.
        if (researchButton == null) {
            return;
        }
        boolean canResearch = !awaitingResponse
                && cooldownTicks <= 0
                && uses < SteleResearchData.MAX_DAILY_USES;
        researchButton.active = canResearch;
        if (awaitingResponse) {
            researchButton.setMessage(Component.translatable("gui.dimensional_mana.stele.reading"));
        } else if (cooldownTicks > 0) {
            // Rounds ticks up to whole seconds: 160 ticks gives 8, 21 gives 2 and 1 gives 1.
            int seconds = Math.max(1, (cooldownTicks + 19) / 20);
            researchButton.setMessage(Component.translatable(
                    "gui.dimensional_mana.stele.cooldown_button", seconds));
        } else if (uses >= SteleResearchData.MAX_DAILY_USES) {
            researchButton.setMessage(Component.translatable("gui.dimensional_mana.stele.exhausted"));
        } else {
            researchButton.setMessage(Component.translatable("gui.dimensional_mana.stele.research"));
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xD0030209);
        graphics.fillGradient(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT,
                0xF0140C24, 0xF0021520);
        graphics.renderOutline(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF9E70D1);
        graphics.renderOutline(left + 5, top + 5, PANEL_WIDTH - 10, PANEL_HEIGHT - 10, 0xFF3F7B89);

        graphics.drawCenteredString(font, title, width / 2, top + 13, 0xFFFFE4A8);
        graphics.drawCenteredString(font, Component.translatable(
                "gui.dimensional_mana.stele.subtitle"), width / 2, top + 29, 0xFFA78CC2);
        for (int i = 0; i < RUNES.length; i++) {
            // Each rune line sways with its own phase. x moves up to 7 pixels, odd rows sit 42
            // pixels lower, and y wobbles up to 8 pixels. Alpha follows the x sway from 150 to 220
            // and is then shifted into the top byte of the colour.
            double sway = Math.sin((animationTicks + partialTick) * 0.065 + i * 1.7);
            int runeX = left + 48 + i * 72 + (int) Math.round(sway * 7.0);
            int runeY = top + 62 + (i % 2) * 42 + (int) Math.round(Math.cos((animationTicks + partialTick) * 0.05 + i) * 8.0);
            int alpha = 0x96 + (int) Math.round((sway + 1.0) * 35);
            int color = (Math.min(0xFF, alpha) << 24) | (i % 2 == 0 ? 0x008EDCFF : 0x00D79AFF);
            graphics.drawCenteredString(font, RUNES[i], runeX, runeY, color);
        }

        int infoY = top + 137;
        graphics.drawCenteredString(font, Component.translatable(
                "gui.dimensional_mana.stele.uses", uses, SteleResearchData.MAX_DAILY_USES),
                width / 2, infoY, 0xFFD9C6E9);
        // The cost line is hidden once the day's uses are spent.
        if (uses < SteleResearchData.MAX_DAILY_USES) {
            graphics.drawCenteredString(font, Component.translatable(
                    "gui.dimensional_mana.stele.cost", manaCost),
                    width / 2, infoY + 14, 0xFF78D8FF);
        }

        if (statusKey != null && !statusKey.isBlank()) {
            Component status = statusComponent();
            // Keys ending in "success" get one colour, and all others get another.
            int color = statusKey.endsWith("success") ? 0xFF8FFFC1 : 0xFFFF9D9D;
            graphics.drawCenteredString(font, status, width / 2, infoY + 32, color);
        }
    }

    /**
     * Picks format arguments by key suffix: reward name and count for success, remaining seconds
     * rounded up as on the button for cooldown, the cost for no_mana, and none otherwise.
     */
    private Component statusComponent() {
        if (statusKey.endsWith("success")) {
            return Component.translatable(statusKey, rewardName, rewardCount);
        }
        if (statusKey.endsWith("cooldown")) {
            return Component.translatable(statusKey, Math.max(1, (cooldownTicks + 19) / 20));
        }
        if (statusKey.endsWith("no_mana")) {
            return Component.translatable(statusKey, manaCost);
        }
        return Component.translatable(statusKey);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
