/*
 * Shows a control panel for one drone entity, found by its network id in the client player's
 * level, and turns each button press into a packet sent to the server; the screen changes no drone
 * state itself. Every action first re-resolves the drone through getDrone, and tick and render do
 * the same, closing the screen as soon as the drone is gone, dead or no longer controllable by
 * this player. init must run before updateWidgets, which reads the widget fields without null
 * checks and rewrites labels, visibility and active flags from the drone's synced state on every
 * tick and every frame.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.DroneEntity;
import cn.ixvemex.generated.generatedmod.ModNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DroneControlScreen extends Screen {
    /**
     * Panel size in GUI pixels; the ROW_ constants below are y offsets from the panel's top edge,
     * and since buttons are 20 high, rows 24 apart leave a 4-pixel gap between them.
     */
    private static final int PANEL_WIDTH = 318;
    private static final int PANEL_HEIGHT = 286;
    private static final int PANEL = 0xF0162329;
    private static final int EDGE = 0xFF45C7D1;
    private static final int TEXT = 0xFFE6F6F7;
    private static final int MUTED = 0xFFA9C4C7;
    private static final int CYAN = 0xFF68E4EA;
    private static final int GREEN = 0xFFA0FFB0;
    private static final int ORANGE = 0xFFFFB15A;
    private static final int ROW_HEADER_DIVIDER = 49;
    private static final int ROW_MODE_0 = 68;
    private static final int ROW_MODE_1 = 92;
    private static final int ROW_DETAIL_DIVIDER = 119;
    private static final int ROW_DETAIL_TEXT = 126;
    private static final int ROW_DETAIL_SUBTEXT = 137;
    private static final int ROW_SWEEP_PATROL = 150;
    private static final int ROW_OPERATION = 174;
    private static final int ROW_TARGET_INPUT = 198;
    private static final int ROW_TARGET_ACTIONS = 222;
    private static final int ROW_SHUTDOWN = 246;
    private static final int ROW_FOOTER_DIVIDER = 270;
    private static final int ROW_FOOTER_TEXT = 275;

    /**
     * Network id of the drone; it is the only link to the entity, which is looked up again on each
     * use rather than held.
     */
    private final int entityId;
    /**
     * In each button array, a slot's index is the value that button sends and the value
     * updateWidgets compares against to mark it selected.
     */
    private final Button[] modeButtons = new Button[4];
    private final Button[] sweepButtons = new Button[2];
    private final Button[] patrolButtons = new Button[2];
    private final Button[] operationButtons = new Button[2];
    private Button setPatrolCenterButton;
    private EditBox targetPlayerBox;
    private Button setTargetPlayerButton;
    private Button clearTargetPlayerButton;
    private Button shutdownButton;

    public DroneControlScreen(int entityId) {
        super(Component.translatable("screen.generated_mod.drone_panel"));
        this.entityId = entityId;
    }

    @Override
    protected void init() {
        int left = panelLeft();
        int top = panelTop();
        int buttonWidth = 142;
        // Right-column x, mirroring the 14-pixel left margin: 318 - 14 - 142 puts it at left +
        // 162, the same x used by the lower right-hand buttons.
        int rightX = left + PANEL_WIDTH - 14 - buttonWidth;
        for (int index = 0; index < modeButtons.length; index++) {
            // Even indices go left and odd ones right, the first two on ROW_MODE_0 and the rest on
            // ROW_MODE_1, so index 3 lands at rightX on row 92.
            int x = index % 2 == 0 ? left + 14 : rightX;
            int y = top + (index / 2 == 0 ? ROW_MODE_0 : ROW_MODE_1);
            // The lambda needs an effectively final copy because index keeps changing; capturing
            // index directly would not compile.
            int mode = index;
            modeButtons[index] = addRenderableWidget(Button.builder(DroneEntity.modeName(index), button -> selectMode(mode))
                    .bounds(x, y, buttonWidth, 20)
                    .build());
        }
        for (int index = 0; index < sweepButtons.length; index++) {
            int x = index == 0 ? left + 14 : rightX;
            int mode = index;
            sweepButtons[index] = addRenderableWidget(Button.builder(DroneEntity.sweepModeName(index), button -> selectSweepMode(mode))
                    .bounds(x, top + ROW_SWEEP_PATROL, buttonWidth, 20)
                    .build());
        }
        // Patrol buttons take the same row and columns as the sweep buttons; updateWidgets keeps
        // at most one of the two pairs visible, chosen by the mode.
        for (int index = 0; index < patrolButtons.length; index++) {
            int x = index == 0 ? left + 14 : rightX;
            int mode = index;
            patrolButtons[index] = addRenderableWidget(Button.builder(DroneEntity.patrolModeName(index), button -> selectPatrolMode(mode))
                    .bounds(x, top + ROW_SWEEP_PATROL, buttonWidth, 20)
                    .build());
        }
        for (int index = 0; index < operationButtons.length; index++) {
            int x = index == 0 ? left + 14 : rightX;
            int operation = index;
            operationButtons[index] = addRenderableWidget(Button.builder(DroneEntity.operationModeName(index),
                            button -> selectOperationMode(operation))
                    .bounds(x, top + ROW_OPERATION, buttonWidth, 20)
                    .build());
        }
        targetPlayerBox = addRenderableWidget(new EditBox(font, left + 14, top + ROW_TARGET_INPUT, 170, 20,
                Component.translatable("label.generated_mod.drone_target_player_hint")));
        // Limits typed names to 16 characters before they can be sent as the target.
        targetPlayerBox.setMaxLength(16);
        targetPlayerBox.setValue("");
        setTargetPlayerButton = addRenderableWidget(Button.builder(Component.translatable("button.generated_mod.drone_set_target"),
                        button -> setTargetPlayer())
                .bounds(left + 190, top + ROW_TARGET_INPUT, 114, 20)
                .build());
        clearTargetPlayerButton = addRenderableWidget(Button.builder(Component.translatable("button.generated_mod.drone_clear_target"),
                        button -> clearTargetPlayer())
                .bounds(left + 14, top + ROW_TARGET_ACTIONS, 142, 20)
                .build());
        setPatrolCenterButton = addRenderableWidget(Button.builder(Component.translatable("button.generated_mod.drone_set_patrol_center"),
                        button -> setPatrolCenter())
                .bounds(left + 162, top + ROW_TARGET_ACTIONS, 142, 20)
                .build());
        shutdownButton = addRenderableWidget(Button.builder(Component.translatable("button.generated_mod.drone_shutdown"),
                        button -> shutdownDrone())
                .bounds(left + 14, top + ROW_SHUTDOWN, 142, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left + 162, top + ROW_SHUTDOWN, 142, 20)
                .build());
        // Sets labels and states at once so the first frame does not show the default labels; if
        // the drone cannot be resolved, the first tick or render closes the screen.
        DroneEntity drone = getDrone();
        if (drone != null) {
            updateWidgets(drone);
        }
    }

    /**
     * Each sender below re-checks getDrone so no packet goes out once the drone is gone or out of
     * this player's control; the payload carries only the entity id and the chosen value.
     */
    private void selectMode(int mode) {
        if (getDrone() != null) {
            PacketDistributor.sendToServer(new ModNetworking.DroneModePayload(entityId, mode));
        }
    }

    private void selectSweepMode(int sweepMode) {
        if (getDrone() != null) {
            // As this screen uses it, the second argument picks which setting changes (0 sweep, 1
            // patrol, 2 patrol centre, 3 operation mode) and the third carries the new value.
            PacketDistributor.sendToServer(new ModNetworking.DroneControlPayload(
                    entityId, 0, sweepMode));
        }
    }

    private void selectPatrolMode(int patrolMode) {
        if (getDrone() != null) {
            PacketDistributor.sendToServer(new ModNetworking.DroneControlPayload(
                    entityId, 1, patrolMode));
        }
    }

    private void setPatrolCenter() {
        if (getDrone() != null) {
            // The value is fixed at 0 here; the request carries no position, only the kind 2.
            PacketDistributor.sendToServer(new ModNetworking.DroneControlPayload(
                    entityId, 2, 0));
        }
    }

    private void selectOperationMode(int operationMode) {
        if (getDrone() != null) {
            PacketDistributor.sendToServer(new ModNetworking.DroneControlPayload(
                    entityId, 3, operationMode));
        }
    }

    private void setTargetPlayer() {
        if (getDrone() != null && targetPlayerBox != null) {
            // Sends the box text as typed, without trimming.
            PacketDistributor.sendToServer(new ModNetworking.DroneTargetPlayerPayload(entityId, targetPlayerBox.getValue()));
        }
    }

    private void clearTargetPlayer() {
        if (getDrone() != null) {
            PacketDistributor.sendToServer(new ModNetworking.DroneTargetPlayerPayload(entityId, ""));
            // Empties the box as well, so the old name is not left there to be sent again by the
            // set button.
            if (targetPlayerBox != null) {
                targetPlayerBox.setValue("");
            }
        }
    }

    private void shutdownDrone() {
        if (getDrone() != null) {
            // The screen closes right after sending, without waiting for the server to report the
            // drone powered down.
            PacketDistributor.sendToServer(new ModNetworking.DroneShutdownPayload(entityId));
            onClose();
        }
    }

    /**
     * Resolves the drone fresh from the client level on every call; returns null when there is no
     * client or player, the id maps to no entity or to a non-drone, the drone is dead, or
     * canBeControlledBy rejects the player.
     */
    private DroneEntity getDrone() {
        if (minecraft == null || minecraft.player == null) {
            return null;
        }
        if (!(minecraft.player.level().getEntity(entityId) instanceof DroneEntity drone)
                || !drone.isAlive()
                || !drone.canBeControlledBy(minecraft.player)) {
            return null;
        }
        return drone;
    }

    /**
     * Re-derives every widget state from the drone; the selected option is disabled and relabelled
     * with the drone_selected key wrapping its name, so pressing it cannot resend the current
     * value.
     */
    private void updateWidgets(DroneEntity drone) {
        for (int index = 0; index < modeButtons.length; index++) {
            boolean selected = drone.getMode() == index;
            modeButtons[index].active = !selected;
            modeButtons[index].setMessage(selected
                    ? Component.translatable("button.generated_mod.drone_selected", DroneEntity.modeName(index))
                    : DroneEntity.modeName(index));
        }
        // Sweep choices show only in mode 1 and patrol choices only in mode 3, so in the other
        // modes the shared row stays empty; active also follows visibility.
        boolean sweepVisible = drone.getMode() == 1;
        for (int index = 0; index < sweepButtons.length; index++) {
            boolean selected = drone.getSweepMode() == index;
            sweepButtons[index].visible = sweepVisible;
            sweepButtons[index].active = sweepVisible && !selected;
            sweepButtons[index].setMessage(selected
                    ? Component.translatable("button.generated_mod.drone_selected", DroneEntity.sweepModeName(index))
                    : DroneEntity.sweepModeName(index));
        }
        boolean patrolVisible = drone.getMode() == 3;
        for (int index = 0; index < patrolButtons.length; index++) {
            boolean selected = drone.getPatrolMode() == index;
            patrolButtons[index].visible = patrolVisible;
            patrolButtons[index].active = patrolVisible && !selected;
            patrolButtons[index].setMessage(selected
                    ? Component.translatable("button.generated_mod.drone_selected", DroneEntity.patrolModeName(index))
                    : DroneEntity.patrolModeName(index));
        }
        // The patrol centre button appears and works only together with the patrol choices.
        setPatrolCenterButton.visible = patrolVisible;
        setPatrolCenterButton.active = patrolVisible;
        for (int index = 0; index < operationButtons.length; index++) {
            boolean selected = drone.getOperationMode() == index;
            operationButtons[index].active = !selected;
            operationButtons[index].setMessage(selected
                    ? Component.translatable("button.generated_mod.drone_selected", DroneEntity.operationModeName(index))
                    : DroneEntity.operationModeName(index));
        }
        if (targetPlayerBox != null) {
            // The drone's current target name is given as suggestion text rather than written into
            // the box, so it does not overwrite what the player is typing.
            targetPlayerBox.setSuggestion(drone.targetPlayerName().getString());
        }
        setTargetPlayerButton.active = true;
        // Clear is offered only while the drone reports a target; shutdown only while it has
        // battery power and is switched on.
        clearTargetPlayerButton.active = drone.getTargetPlayer() != null;
        shutdownButton.active = drone.hasBatteryPower() && drone.isPoweredOn();
    }

    @Override
    public void tick() {
        super.tick();
        // Closes the screen once the drone can no longer be resolved; otherwise refreshes widgets
        // so state changes synced from the server show while the screen stays open.
        DroneEntity drone = getDrone();
        if (drone == null) {
            onClose();
            return;
        }
        updateWidgets(drone);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // render draws the background itself, under the panel; the base render's call draws none over it.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Same check as tick, so no frame is drawn for a missing drone. Drawing order is
        // background, panel fill and outline, dividers and text, then the widgets last.
        DroneEntity drone = getDrone();
        if (drone == null) {
            onClose();
            return;
        }
        updateWidgets(drone);
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = panelLeft();
        int top = panelTop();
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, PANEL);
        graphics.renderOutline(left, top, PANEL_WIDTH, PANEL_HEIGHT, EDGE);
        graphics.fill(left + 1, top + ROW_HEADER_DIVIDER, left + PANEL_WIDTH - 1,
                top + ROW_HEADER_DIVIDER + 1, 0xFF31565B);
        graphics.fill(left + 1, top + ROW_DETAIL_DIVIDER, left + PANEL_WIDTH - 1,
                top + ROW_DETAIL_DIVIDER + 1, 0xFF31565B);
        graphics.fill(left + 1, top + ROW_FOOTER_DIVIDER, left + PANEL_WIDTH - 1,
                top + ROW_FOOTER_DIVIDER + 1, 0xFF31565B);
        graphics.drawCenteredString(font, title, width / 2, top + 8, TEXT);
        graphics.drawCenteredString(font, Component.translatable("label.generated_mod.drone_mode",
                DroneEntity.modeName(drone.getMode())), width / 2, top + 21, GREEN);
        // Read once so the number and its colour agree; the long arithmetic below keeps battery +
        // 23999 from overflowing int, and for example 30000 ticks shows 53999 / 24000 = 2 days.
        int battery = drone.getBatteryTicks();
        // Remaining battery in whole in-game days (24000 ticks each), rounded up
        long daysRemaining = (battery + 23999L) / 24000L;
        graphics.drawCenteredString(font, Component.translatable("label.generated_mod.drone_battery",
                        battery, 48000, daysRemaining), width / 2, top + 35,
                battery > 0 ? CYAN : ORANGE);
        graphics.drawString(font, Component.translatable("label.generated_mod.drone_commands"), left + 14, top + 55, MUTED, false);
        renderModeDetail(graphics, drone, left, top);
        graphics.drawString(font, Component.translatable("label.generated_mod.drone_operation",
                DroneEntity.operationModeName(drone.getOperationMode())), left + 14, top + ROW_FOOTER_TEXT, TEXT, false);
        // Three states: no battery power shows offline in orange, battery and powered on shows
        // online in green, and battery but switched off shows the shutdown status, also in orange.
        graphics.drawString(font, Component.translatable(!drone.hasBatteryPower()
                        ? "label.generated_mod.drone_offline"
                        : drone.isPoweredOn()
                        ? "label.generated_mod.drone_online"
                        : "label.generated_mod.drone_shutdown_status"),
                left + 162, top + ROW_FOOTER_TEXT,
                !drone.hasBatteryPower() ? ORANGE : drone.isPoweredOn() ? GREEN : ORANGE, false);
        // Called last so the buttons and the edit box draw over the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Fills the detail area between the dividers according to the mode: 2 and any value not listed
     * get one centred line, while 1 and 3 show the current setting, and 3 adds the patrol centre
     * as floored block coordinates on a second line.
     */
    private void renderModeDetail(GuiGraphics graphics, DroneEntity drone, int left, int top) {
        switch (drone.getMode()) {
            case 2 -> graphics.drawCenteredString(font,
                    Component.translatable("label.generated_mod.drone_follow_active"),
                    width / 2, top + ROW_DETAIL_TEXT, TEXT);
            case 1 -> graphics.drawString(font, Component.translatable("label.generated_mod.drone_sweep_setting",
                            DroneEntity.sweepModeName(drone.getSweepMode())), left + 14, top + ROW_DETAIL_TEXT,
                    TEXT, false);
            case 3 -> {
                graphics.drawString(font, Component.translatable("label.generated_mod.drone_patrol_setting",
                        DroneEntity.patrolModeName(drone.getPatrolMode())), left + 14, top + ROW_DETAIL_TEXT,
                        TEXT, false);
                // Mth.floor turns, for example, x = -3.4 into -4, giving block coordinates instead
                // of truncating toward zero.
                Vec3 center = drone.getPatrolCenter();
                graphics.drawString(font, Component.translatable("label.generated_mod.drone_patrol_center",
                                Mth.floor(center.x),
                                Mth.floor(center.y),
                                Mth.floor(center.z)), left + 14, top + ROW_DETAIL_SUBTEXT,
                        MUTED, false);
            }
            default -> graphics.drawCenteredString(font, Component.translatable("label.generated_mod.drone_protect_active"),
                    width / 2, top + ROW_DETAIL_TEXT, TEXT);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }

    /**
     * Centres the panel; on a 427-pixel-wide GUI the left edge is 213 - 159 = 54.
     */
    private int panelLeft() {
        return width / 2 - PANEL_WIDTH / 2;
    }

    private int panelTop() {
        return height / 2 - PANEL_HEIGHT / 2;
    }
}
