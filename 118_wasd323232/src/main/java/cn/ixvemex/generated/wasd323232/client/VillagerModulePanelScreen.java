/*
 * Client screen for one block position that shows and edits the modules of a villager material
 * block entity, next to a vehicle preview built from that same entity. Each query reads the block
 * entity at pos again through blockEntity(), so drawing, hint text and button states follow the
 * client world, and every path copes with the block being gone. Clicks never change the entity
 * directly: each edit is sent as ModPackets.sendModulePanel(pos, action, value), and the screen
 * shows the result once the entity changes on the client. tick() rebuilds the preview when the
 * appearance signature changes and keeps the footer buttons and interval box in step, while
 * mouseMoved records at most one hover target for hintText. Layout arithmetic is repeated in the
 * render methods and the hit-test methods, so both sides must change together.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity;
import cn.ixvemex.generated.wasd323232.client.template.GuiPreviewPanelTemplate;
import cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.item.ModItems;
import cn.ixvemex.generated.wasd323232.item.VehicleBlueprintData;
import cn.ixvemex.generated.wasd323232.network.ModPackets;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 村民材料方块的模块面板:左侧模块槽与选项,右侧弹药网格与说明,带载具预览。
 */
public final class VillagerModulePanelScreen extends GuiPreviewPanelTemplate {
    /**
     * Number of main module rows; rows sit 24 pixels apart (SLOT plus SLOT_GAP), so the six rows
     * span 144 pixels below the 14-pixel heading, and the mob-ride toggle is placed right after
     * that span.
     */
    private static final int SLOT_COUNT = 6;
    /** 表情模块所在的槽位下标。 */
    private static final int EXPRESSION_ROW = 5;
    /** 切换「垂泪面部」子选项时发送的槽位下标。 */
    private static final int CRYING_SUB_INDEX = 6;
    /** 切换「凌乱胡须」子选项时发送的槽位下标。 */
    private static final int BEARD_SUB_INDEX = 7;
    /**
     * Side length of the two expression sub-slots; with SUB_GAP between them they occupy 18*2+2 =
     * 38 pixels at the right edge of the left column.
     */
    private static final int SUB = 18;
    private static final int SUB_GAP = 2;

    /**
     * Main slot size and vertical gap; the row pitch SLOT + SLOT_GAP is used the same way by the
     * renderer, slotAt, subAt, mobToggleAt and soundRowTop.
     */
    private static final int SLOT = 20;
    private static final int SLOT_GAP = 4;
    /**
     * Ammo cell size and gap; three cells per row make a grid 20*3+2*2 = 64 pixels wide, which is
     * also the minimum width given to the ammo area.
     */
    private static final int CELL = 20;
    private static final int CELL_GAP = 2;
    /**
     * Height of the mob-ride toggle's hit area, also added to find the bottom of the toggle row
     * when placing the lines below it.
     */
    private static final int TOGGLE_H = 14;
    /** 声音间隔文本输入框宽度。 */
    private static final int SOUND_BOX_W = 30;
    /** 输入框右侧为「秒」单位预留的宽度。 */
    private static final int SOUND_BOX_GAP = 14;
    /**
     * Width of the left module column; the ammo area starts at this offset and the divider is
     * drawn 8 pixels left of it, which is why several widths subtract 8.
     */
    private static final int COLUMN_WIDTH = 200;

    /**
     * Block position this screen edits; it goes into every packet and is used to look the block
     * entity up again on each call.
     */
    private final BlockPos pos;
    /**
     * Signature of the entity state the current preview was built from; tick compares the live
     * signature against it to decide on a rebuild.
     */
    private String appearance = "";
    /**
     * Index of the hovered main slot or -1; this and the hover fields below are recomputed
     * together in mouseMoved.
     */
    private int hoveredSlot = -1;
    private int hoveredCell = -1;
    private boolean hoveredMobToggle;
    private boolean hoveredCryingSub;
    private boolean hoveredBeardSub;
    private boolean hoveredSoundSlider;
    /**
     * True from a left click on the slider until the next mouse release, so drags keep updating
     * even after the cursor leaves the track.
     */
    private boolean draggingSoundSlider;
    private EditBox soundSecondsBox;
    /**
     * Client ticks left to show the out-of-range message and red box text; set to 100 on invalid
     * input and counted down in tick.
     */
    private int intervalWarningTicks;
    /**
     * Focus state of the interval box at the end of the previous tick, used to detect the tick in
     * which it loses focus.
     */
    private boolean soundBoxWasFocused;
    private Button ammoMenuButton;
    private Button mountButton;
    private Button speakerMenuButton;

    /**
     * Private, so instances come only from open, which installs the new screen as the current one.
     */
    private VillagerModulePanelScreen(BlockPos pos) {
        super(Component.translatable("screen.villager_vehicle.panel.title"));
        this.pos = pos;
    }

    public static void open(BlockPos pos) {
        Minecraft.getInstance().setScreen(new VillagerModulePanelScreen(pos));
    }

    @Override
    protected int desiredPanelWidth() {
        return 548;
    }

    @Override
    protected int desiredPanelHeight() {
        return 372;
    }

    @Override
    protected int previewWidthPercent() {
        return 28;
    }

    @Override
    protected Component previewHeading() {
        return Component.translatable("screen.villager_vehicle.panel.preview");
    }

    @Override
    protected Component previewFooterHint() {
        return Component.translatable("screen.villager_vehicle.panel.rotate");
    }

    /**
     * Builds a one-component vehicle from the entity's facing, angle, module flags, sign data and
     * sound settings so the preview matches the block. Returns null when the entity or level is
     * missing and also when any step throws a RuntimeException, so a bad entity state does not
     * escape from the screen.
     */
    @Override
    protected GuiPreviewPanelTemplate.Preview createPreview() {
        try {
            VillagerMaterialBlockEntity be = blockEntity();
            if (be == null || minecraft == null || minecraft.level == null) {
                return null;
            }
            // Facing is encoded with get2DDataValue, the same value appearanceSignature includes,
            // so a rotation both changes the signature and reaches the preview.
            Direction facing = be.getBlockState().getValue(VillagerMaterialBlock.FACING);
            VillagerVehicleEntity.ComponentData component = new VillagerVehicleEntity.ComponentData(
                    0, 0, 0,
                    facing.get2DDataValue(),
                    be.getAngle(),
                    0,
                    "",
                    be.getModule(),
                    be.hasHeadModule(),
                    be.hasTurretLimiterModule(),
                    be.hasSignModule(),
                    be.getSignData().encode(),
                    be.hasGreenRobeModule(),
                    be.hasMobRiding(),
                    be.hasExpressionModule(),
                    be.hasCryingFace(),
                    be.hasArmedOutfitModule(),
                    be.hasBeard(),
                    be.hasSoundModule(),
                    be.getSoundIntervalSeconds(),
                    be.getSoundPlayMode(),
                    be.getSoundTrackSource(),
                    be.getSoundTrackName(),
                    be.hasWhiteRobeModule()
            );
            VillagerVehicleEntity vehicle = VehicleBlueprintData.createVehicle(minecraft.level, 0, 0, 0, List.of(component));
            // Stored only after the vehicle was built, so a failed build leaves the old signature
            // in place and tick will still see a mismatch on its next check.
            appearance = appearanceSignature(be);
            return new GuiPreviewPanelTemplate.Preview(vehicle, 0, 0, 0, 2, 0, 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void init() {
        super.init();
        // The box starts hidden at 0,0 with the text 20; tick shows it only when a sound module is
        // installed, and renderSoundSlider moves it and replaces its text with the entity's
        // interval while it is unfocused.
        soundSecondsBox = new EditBox(font, 0, 0, SOUND_BOX_W, 12,
                Component.translatable("screen.villager_vehicle.panel.sound.input"));
        // At most four characters and a digits-only filter, so the box never holds a sign or
        // letter; values such as 9999 can still be typed and are rejected by
        // applyTypedSoundInterval.
        soundSecondsBox.setMaxLength(4);
        soundSecondsBox.setFilter(VillagerModulePanelScreen::isDigitsOnly);
        soundSecondsBox.setValue("20");
        // Validation runs on every edit, so while typing 30 the intermediate 3 already starts the
        // out-of-range warning until the second digit arrives.
        soundSecondsBox.setResponder(text -> applyTypedSoundInterval());
        soundSecondsBox.setVisible(false);
        addRenderableWidget(soundSecondsBox);
    }

    private static boolean isDigitsOnly(String text) {
        // True for any string made only of ASCII digits, the empty string included, which lets the
        // user clear the box before typing a new value.
        return text.chars().allMatch(ch -> ch >= '0' && ch <= '9');
    }

    @Override
    public void tick() {
        super.tick();
        VillagerMaterialBlockEntity be = blockEntity();
        // Rebuilds only on a signature change; the interval, play mode and track are not part of
        // the signature, so changing them alone keeps the current preview.
        if (be != null && !appearanceSignature(be).equals(appearance)) {
            refreshPreview();
        }
        refreshButtonStates(be);
        if (intervalWarningTicks > 0) {
            intervalWarningTicks--;
        }
        if (soundSecondsBox != null) {
            // Visibility and editability follow the sound module on every tick, so removing the
            // module hides the box at once.
            boolean installed = be != null && be.hasSoundModule();
            soundSecondsBox.setVisible(installed);
            soundSecondsBox.setEditable(installed);
            // If the module goes away while the box has focus, focus is cleared here and the
            // focus-loss branch below still runs, but applyTypedSoundInterval returns early
            // because the module is gone.
            if (!installed && soundBoxWasFocused) {
                setFocused(null);
            }
            // 输入框失焦时应用输入。
            if (soundBoxWasFocused && !soundSecondsBox.isFocused()) {
                applyTypedSoundInterval();
            }
            // Stored as false whenever the module is missing, so a hidden box cannot trigger the
            // focus-loss branch on a later tick.
            soundBoxWasFocused = installed && soundSecondsBox.isFocused();
        }
    }

    @Override
    protected void initFooterButtons() {
        addFooterButton(Component.translatable("screen.villager_vehicle.panel.close"), 60, 0, button -> onClose());
        ammoMenuButton = addFooterButton(Component.translatable("screen.villager_vehicle.panel.ammo_menu"), 132, 1, button -> {
            // 打开弹药菜单,面板随即关闭。
            ModPackets.sendModulePanel(pos, 3, 0);
            // onClose clears the screen only if this panel is still current, so a screen that
            // became current in the meantime is left open.
            onClose();
        });
        mountButton = addFooterButton(Component.translatable("screen.villager_vehicle.panel.mount"), 96, 2, button -> {
            ModPackets.sendModulePanel(pos, 2, 0); // 动作2=骑乘/下车(文案随状态切换)
            onClose();
        });
        // Opens the speaker menu for the same pos on the client, with no packet sent and without
        // calling onClose.
        speakerMenuButton = addFooterButton(Component.translatable("screen.villager_vehicle.panel.speaker_menu"), 88, 3,
                button -> VillagerSpeakerMenuScreen.open(pos));
    }

    /** 按状态启停底栏按钮(无对应模块且不可骑乘/下车时置灰)。 */
    private void refreshButtonStates(VillagerMaterialBlockEntity be) {
        // The ammo button needs ammo storage and the speaker button needs a sound module; with no
        // block entity both are disabled.
        if (ammoMenuButton != null) {
            ammoMenuButton.active = be != null && be.hasAmmoStorage();
        }
        if (speakerMenuButton != null) {
            speakerMenuButton.active = be != null && be.hasSoundModule();
        }
        if (mountButton == null) {
            return;
        }
        // Seated means the player rides a VillagerSeatEntity bound to this exact pos; a seat bound
        // to another block does not count.
        boolean seated = minecraft != null && minecraft.player != null
                && minecraft.player.getVehicle() instanceof VillagerSeatEntity seat
                && seat.getBoundPos().equals(pos);
        // 已坐在本方块的座椅上可下车;装有框架才可上车。
        boolean frame = be != null && VillagerMaterialBlock.isFrameModule(be.getModule());
        mountButton.active = seated || frame;
        // Seated gives the dismount text; an existing entity without a frame module gives the
        // no-frame text; otherwise, a missing entity included, the plain mount text is shown,
        // while the button stays disabled unless seated or framed.
        mountButton.setMessage(Component.translatable(seated ? "screen.villager_vehicle.panel.dismount"
                : be != null && !frame ? "screen.villager_vehicle.panel.mount_no_frame"
                : "screen.villager_vehicle.panel.mount"));
    }

    @Override
    public void renderInfoArea(GuiGraphics graphics, int x, int y, int width, int height) {
        VillagerMaterialBlockEntity be = blockEntity();
        renderModuleColumn(graphics, be, x, y);
        int rightX = x + COLUMN_WIDTH;
        graphics.vLine(rightX - 8, y - 2, y + height + 2, 0xFF3A485A);
        // The right column's width is the rest of the info area but never below the 64-pixel grid;
        // an info area 300 wide gives 100.
        renderAmmoArea(graphics, be, rightX, y, Math.max(CELL * 3 + CELL_GAP * 2, width - COLUMN_WIDTH));
    }

    /** 左列:六个模块槽、表情子选项、生物骑乘开关、连接信息与声音间隔。 */
    private void renderModuleColumn(GuiGraphics graphics, VillagerMaterialBlockEntity be, int x, int y) {
        graphics.drawString(font, Component.translatable("screen.villager_vehicle.panel.slots"), x, y, 0xFFFFB54A);
        for (int index = 0; index < SLOT_COUNT; index++) {
            int slotX = x;
            // Row top is y + 14 + index * 24; index 5, the expression row, sits 134 pixels below
            // y, and slotAt uses the same formula.
            int slotY = y + 14 + index * (SLOT + SLOT_GAP);
            boolean installed = be != null && VillagerMaterialBlock.isModuleInstalled(be, index);
            graphics.fill(slotX, slotY, slotX + SLOT, slotY + SLOT, installed ? 0xFF2A3A2F : 0xFF242A33);
            graphics.renderOutline(slotX, slotY, SLOT, SLOT, index == hoveredSlot ? 0xFFFFFFFF
                    : installed ? 0xFF5FA873 : 0xFF52677D);
            if (installed) {
                // An installed slot shows its module icon inset by 2 pixels; iconFor is only
                // reached here for installed slots.
                graphics.renderItem(iconFor(be, index), slotX + 2, slotY + 2);
            } else {
                // 空槽画加号。
                int mid = SLOT / 2;
                graphics.fill(slotX + mid - 1, slotY + 5, slotX + mid + 1, slotY + SLOT - 5, 0xFF7C8894);
                graphics.fill(slotX + 5, slotY + mid - 1, slotX + SLOT - 5, slotY + mid + 1, 0xFF7C8894);
            }
            int textX = slotX + SLOT + 6;
            graphics.drawString(font, Component.translatable(categoryKey(index)), textX, slotY + 1, 0xFF80C8FF);
            String status = installed ? installedName(be, index) : trans("screen.villager_vehicle.panel.empty");
            // The expression row stops its status text 4 pixels before the crying sub-slot: textX
            // is x+26 and cryingSubX is x+154, giving 124 pixels, while other rows get 166,
            // reaching x+192, the column's inner edge.
            int statusWidth = index == EXPRESSION_ROW
                    ? Math.max(32, cryingSubX(x) - textX - 4) : 166;
            graphics.drawString(font, trim(status, statusWidth), textX, slotY + 11,
                    installed ? 0xFF65D886 : 0xFF8B95A0, false);
        }
        // 表情槽同一行右侧的垂泪/胡须两个子选项槽。
        int expressionRowY = y + 14 + EXPRESSION_ROW * (SLOT + SLOT_GAP);
        // Both sub-slots share the expression row's y, and subAt recomputes the same row from
        // infoAreaY for hit tests.
        renderCryingSubSlot(graphics, be, x, expressionRowY);
        renderBeardSubSlot(graphics, be, x, expressionRowY);
        // The toggle sits 4 pixels under the last slot row, at y+162; mobToggleAt uses the same
        // offset.
        renderMobRideToggle(graphics, be, x, y + 14 + SLOT_COUNT * (SLOT + SLOT_GAP) + 4);
        int mobBottom = y + 14 + SLOT_COUNT * (SLOT + SLOT_GAP) + 4 + TOGGLE_H;
        if (be != null) {
            graphics.drawString(font, Component.translatable("screen.villager_vehicle.panel.connections",
                    be.hasConnections() ? trans("screen.villager_vehicle.panel.used")
                            : trans("screen.villager_vehicle.panel.unused"),
                    be.getConnectionCount()), x, mobBottom + 6, 0xFF9099A4);
        }
        // The interval row is drawn only with a sound module, matching the box visibility set in
        // tick and the guard in soundSliderAt.
        if (be != null && be.hasSoundModule()) {
            // 声音间隔:滑块 + 手动输入框。
            renderSoundSlider(graphics, be, x, soundRowTop());
        }
    }

    /** 声音间隔行 Y:骑乘开关下方,封顶在底栏按钮上方。 */
    private int soundRowTop() {
        // Recomputes the toggle's bottom from infoAreaY so hit tests can find the row without a
        // render call; the row goes 20 pixels below the toggle unless that comes within 26 pixels
        // of the footer buttons.
        int mobBottom = infoAreaY() + 14 + SLOT_COUNT * (SLOT + SLOT_GAP) + 4 + TOGGLE_H;
        return Math.min(mobBottom + 20, footerButtonY() - 26);
    }

    /** 声音模块 20..300 秒滑块 + 间隔提示,交互在 mouseClicked/mouseDragged 里处理。 */
    private void renderSoundSlider(GuiGraphics graphics, VillagerMaterialBlockEntity be, int x, int top) {
        int trackX = x;
        int trackWidth = COLUMN_WIDTH - 8;
        int seconds = be.getSoundIntervalSeconds();
        // Maps 20..300 seconds onto 0..1; 160 seconds gives 0.5 and the knob lands at trackX +
        // round(0.5*191) = trackX + 96.
        double fraction = (seconds - 20) / 280.0;
        int trackY = top + 12;
        // While warning ticks remain, the label is replaced by the red range message and the box
        // text turns red.
        boolean warning = intervalWarningTicks > 0;
        if (warning) {
            graphics.drawString(font, Component.translatable("screen.villager_vehicle.panel.sound.out_of_range",
                    20, 300),
                    trackX, top, 0xFFFF5555);
        } else {
            graphics.drawString(font, Component.translatable("screen.villager_vehicle.panel.sound.interval",
                    formatInterval(seconds)), trackX, top, 0xFF80C8FF);
        }
        // 轨道 + 滑块。
        graphics.fill(trackX, trackY + 2, trackX + trackWidth, trackY + 4, 0xFF3A485A);
        int knob = trackX + (int) Math.round(fraction * (trackWidth - 1));
        int knobColor = hoveredSoundSlider || draggingSoundSlider ? 0xFFFFFFFF : 0xFF65D886;
        // The knob is 5 pixels wide, from two left of the computed x to two right of it, and 8
        // pixels tall.
        graphics.fill(knob - 2, trackY, knob + 3, trackY + 8, knobColor);
        // 间隔输入框 +「秒」单位;超范围时文字标红。
        if (soundSecondsBox != null) {
            int boxX = soundBoxX();
            soundSecondsBox.setPosition(boxX, top - 1);
            // The text is overwritten every frame only while unfocused, so typing is not undone
            // and an interval changed elsewhere shows up as soon as focus leaves.
            if (!soundSecondsBox.isFocused()) {
                soundSecondsBox.setValue(String.valueOf(seconds));
            }
            soundSecondsBox.setTextColor(warning ? 0xFFFF6666 : 0xFFE0E0E0);
            graphics.drawString(font, Component.translatable("screen.villager_vehicle.panel.sound.second_unit"),
                    boxX + SOUND_BOX_W + 2, top + 2, 0xFF9099A4);
        }
    }

    /** 间隔输入框 X:贴信息列右缘,后面留出「秒」的位置。 */
    private int soundBoxX() {
        // Right-aligned in the column: x + 200 - 8 - 30 - 14 = x + 148, leaving 14 pixels for the
        // unit label drawn at boxX + 32.
        return infoAreaX() + COLUMN_WIDTH - 8 - SOUND_BOX_W - SOUND_BOX_GAP;
    }

    private boolean soundBoxAt(double mouseX, double mouseY) {
        if (soundSecondsBox == null || !soundSecondsBox.isVisible()) {
            return false;
        }
        int boxX = soundBoxX();
        int top = soundRowTop();
        // Hit area is the box widened by 2 pixels each side and extended a few pixels above and
        // below; it follows soundRowTop, the same top used when drawing.
        return mouseX >= boxX - 2 && mouseX <= boxX + SOUND_BOX_W + 2 && mouseY >= top - 3 && mouseY <= top + 13;
    }

    /** 输入框解析→校验→同步;非法则不发送并显示红色提示。 */
    private void applyTypedSoundInterval() {
        VillagerMaterialBlockEntity be = blockEntity();
        // Without an entity or sound module nothing is checked or sent, which keeps focus loss on
        // a hidden box silent.
        if (be == null || !be.hasSoundModule() || soundSecondsBox == null) {
            return;
        }
        String text = soundSecondsBox.getValue().trim();
        Integer seconds = null;
        if (!text.isEmpty()) {
            try {
                seconds = Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
                // 无法解析:按无效输入处理。
            }
        }
        // Empty text or any value outside 20..300 starts a 100-tick warning and sends nothing; 15
        // and 400 both warn.
        if (seconds == null || seconds < 20 || seconds > 300) {
            intervalWarningTicks = 100;
            return;
        }
        intervalWarningTicks = 0;
        // 数值未变则不发包。
        if (seconds != be.getSoundIntervalSeconds()) {
            // Action 5 carries the new interval in seconds; an unchanged value sends no packet, so
            // focusing and leaving without an edit is silent.
            ModPackets.sendModulePanel(pos, 5, seconds.intValue());
        }
    }

    /** 间隔秒数→显示文本:<60s 显示秒数,整分钟显示分钟数,否则显示分+秒。 */
    private static String formatInterval(int seconds) {
        // 45 gives the seconds text; 120 gives m=2, s=0 and the minutes text; 150 gives m=2, s=30
        // and the mixed text.
        if (seconds < 60) {
            return trans("screen.villager_vehicle.panel.sound.seconds", seconds);
        }
        int m = seconds / 60;
        int s = seconds % 60;
        if (s == 0) {
            return trans("screen.villager_vehicle.panel.sound.minutes", m);
        }
        return trans("screen.villager_vehicle.panel.sound.mixed", m, s);
    }

    /** 渲染「垂泪面部」子选项槽。 */
    private void renderCryingSubSlot(GuiGraphics g, VillagerMaterialBlockEntity be, int x, int rowY) {
        renderExpressionSubSlot(g, be, cryingSubX(x), rowY,
                be != null && be.hasCryingFace(), hoveredCryingSub, ModItems.MODULE_CRYING_FACE.get());
    }

    /** 渲染「凌乱胡须」子选项槽。 */
    private void renderBeardSubSlot(GuiGraphics g, VillagerMaterialBlockEntity be, int x, int rowY) {
        renderExpressionSubSlot(g, be, beardSubX(x), rowY,
                be != null && be.hasBeard(), hoveredBeardSub, ModItems.MODULE_BEARD.get());
    }

    /**
     * 表情两子选项的共用绘制:已选→显示图标;
     * 表情已装但未选→画加号;表情未装→画锁形表示不可用。
     */
    private void renderExpressionSubSlot(GuiGraphics g, VillagerMaterialBlockEntity be,
                                         int subX, int rowY, boolean on, boolean hovered, Item icon) {
        // The expression module decides between the locked look and the selectable look; on only
        // decides whether the icon or the plus is drawn inside.
        boolean base = be != null && be.hasExpressionModule();
        int subY = rowY + 3;
        g.fill(subX, subY, subX + SUB, subY + SUB,
                !base ? 0xFF2A2E34 : on ? 0xFF2A3A2F : 0xFF242A33);
        g.renderOutline(subX, subY, SUB, SUB, hovered ? 0xFFFFFFFF
                : !base ? 0xFF3A4450 : on ? 0xFF5FA873 : 0xFF52677D);
        if (on) {
            g.renderItem(new ItemStack(icon), subX + 1, subY + 1);
        } else if (base) {
            // 已装未选:画加号(同主槽空格)。
            int mid = SUB / 2;
            g.fill(subX + mid - 1, subY + 4, subX + mid + 1, subY + SUB - 4, 0xFF7C8894);
            g.fill(subX + 4, subY + mid - 1, subX + SUB - 4, subY + mid + 1, 0xFF7C8894);
        } else {
            // 表情未装:画锁形表示本行不可用。
            int pad = 4;
            int dim = 0xFF5A6270;
            // The lock is a body rectangle in the lower half plus two thin posts and a top bar
            // forming the shackle.
            g.fill(subX + pad, subY + 8, subX + SUB - pad, subY + SUB - 2, dim);
            g.fill(subX + pad + 2, subY + pad, subX + pad + 3, subY + pad + 4, dim);
            g.fill(subX + SUB - pad - 3, subY + pad, subX + SUB - pad - 2, subY + pad + 4, dim);
            g.fill(subX + pad + 2, subY + pad, subX + SUB - pad - 2, subY + pad + 1, dim);
        }
    }

    // —— 两个子选项的 X 坐标(靠模块列右缘)——
    private static int cryingSubX(int x) {
        // Crying starts at x+154 and beard at x+174, leaving SUB_GAP of 2 pixels between them and
        // ending 8 pixels before the column edge.
        return x + COLUMN_WIDTH - 8 - (SUB * 2 + SUB_GAP);
    }

    private static int beardSubX(int x) {
        return x + COLUMN_WIDTH - 8 - SUB;
    }

    /** 生物骑乘开关:非载客框架时灰显。 */
    private void renderMobRideToggle(GuiGraphics graphics, VillagerMaterialBlockEntity be, int x, int y) {
        // Mob riding counts as on only with a passenger frame, so a stored flag on another frame
        // is shown as locked.
        boolean passengerFrame = be != null && VillagerMaterialBlock.isPassengerFrameModule(be.getModule());
        boolean on = passengerFrame && be.hasMobRiding();
        int box = 12;
        int fill = !passengerFrame ? 0xFF2A2E34 : on ? 0xFF2A3A2F : 0xFF242A33;
        int outline = hoveredMobToggle ? 0xFFFFFFFF : !passengerFrame ? 0xFF3A4450 : on ? 0xFF5FA873 : 0xFF52677D;
        graphics.fill(x, y, x + box, y + box, fill);
        graphics.renderOutline(x, y, box, box, outline);
        if (on) {
            graphics.fill(x + 3, y + 3, x + box - 3, y + box - 3, 0xFF65D886);
        }
        Component label = Component.translatable(on ? "screen.villager_vehicle.panel.mob_ride.on"
                : passengerFrame ? "screen.villager_vehicle.panel.mob_ride.off" : "screen.villager_vehicle.panel.mob_ride.locked");
        // Label colour is green when on, grey when off and dim when locked.
        graphics.drawString(font, label, x + box + 6, y + 2, passengerFrame ? on ? 0xFF65D886 : 0xFF8B95A0 : 0xFF5A6270);
    }

    /** 槽位图标:对应模块的物品;未知槽位返回空物品。 */
    private static ItemStack iconFor(VillagerMaterialBlockEntity be, int index) {
        // Slot 2 shows the sound module before the turret limiter; slot 4 prefers armed outfit,
        // then white robe, and falls back to green robe without checking it, since callers only
        // use this for installed slots.
        return switch (index) {
            case 0 -> VillagerMaterialBlock.moduleStack(be.getModule());
            case 1 -> new ItemStack(ModItems.MODULE_HEAD.get());
            case 2 -> be.hasSoundModule() ? new ItemStack(ModItems.MODULE_SOUND.get())
                    : new ItemStack(ModItems.MODULE_TURRET_LIMITER.get());
            case 3 -> new ItemStack(ModItems.MODULE_SIGN.get());
            case 4 -> be.hasArmedOutfitModule() ? new ItemStack(ModItems.MODULE_ARMED_OUTFIT.get())
                    : be.hasWhiteRobeModule() ? new ItemStack(ModItems.MODULE_WHITE_ROBE.get())
                    : new ItemStack(ModItems.MODULE_GREEN_ROBE.get());
            case 5 -> new ItemStack(ModItems.MODULE_EXPRESSION.get());
            default -> ItemStack.EMPTY;
        };
    }

    private static String installedName(VillagerMaterialBlockEntity be, int index) {
        if (index == 0) {
            return be.getModule(); // 主模块直接显示模块名
        }
        ItemStack icon = iconFor(be, index);
        // Slots other than the main one use the item's display name; an unknown index gives the
        // empty string.
        return icon.isEmpty() ? "" : icon.getHoverName().getString();
    }

    private static String categoryKey(int index) {
        // Index 5 and any index outside 0..4 fall to the expression key; descriptionKey follows
        // the same mapping.
        return switch (index) {
            case 0 -> "screen.villager_vehicle.panel.slot.main";
            case 1 -> "screen.villager_vehicle.panel.slot.core";
            case 2 -> "screen.villager_vehicle.panel.slot.sub";
            case 3 -> "screen.villager_vehicle.panel.slot.sign";
            case 4 -> "screen.villager_vehicle.panel.slot.deco";
            default -> "screen.villager_vehicle.panel.slot.expression";
        };
    }

    private static String descriptionKey(int index) {
        return switch (index) {
            case 0 -> "screen.villager_vehicle.panel.desc.main";
            case 1 -> "screen.villager_vehicle.panel.desc.core";
            case 2 -> "screen.villager_vehicle.panel.desc.sub";
            case 3 -> "screen.villager_vehicle.panel.desc.sign";
            case 4 -> "screen.villager_vehicle.panel.desc.deco";
            default -> "screen.villager_vehicle.panel.desc.expression";
        };
    }

    /** 弹药区:未解锁时网格灰显并画横线、标题附锁定提示;下方为说明文字。 */
    private void renderAmmoArea(GuiGraphics graphics, VillagerMaterialBlockEntity be, int x, int y, int width) {
        // Unlocked only with ammo storage; a locked grid shows red-tinted cells with a dash and no
        // items.
        boolean unlocked = be != null && be.hasAmmoStorage();
        graphics.drawString(font, Component.translatable("screen.villager_vehicle.panel.ammo")
                        .append(unlocked ? Component.empty()
                                : Component.literal("（" + trans("screen.villager_vehicle.panel.ammo_locked") + "）"))
                        .withStyle(unlocked ? ChatFormatting.GOLD : ChatFormatting.GRAY),
                x, y, 0xFFFFFFFF);
        int gridTop = y + 14;
        int gridWidth = CELL * 3 + CELL_GAP * 2;
        // The grid is centred in the area: a width of 100 gives an offset of (100 - 64) / 2 = 18,
        // and the offset is never negative.
        int gridX = x + Math.max(0, (width - gridWidth) / 2);
        for (int cell = 0; cell < 9; cell++) {
            // Cells run row-major: cell % 3 is the column and cell / 3 the row, so cell 5 is
            // column 2, row 1.
            int cellX = gridX + (cell % 3) * (CELL + CELL_GAP);
            int cellY = gridTop + (cell / 3) * (CELL + CELL_GAP);
            graphics.fill(cellX, cellY, cellX + CELL, cellY + CELL, unlocked ? 0xFF242A33 : 0xFF241B1B);
            graphics.renderOutline(cellX, cellY, CELL, CELL, unlocked
                    ? (cell == hoveredCell ? 0xFFFFFFFF : 0xFF52677D) : 0xFF6E4646);
            if (!unlocked) {
                graphics.fill(cellX + 6, cellY + 8, cellX + CELL - 6, cellY + 10, 0xFF9A6060);
            } else {
                // The cell number is used directly as the block entity's item slot, so cells 0..8
                // show slots 0..8.
                ItemStack stack = be.getItem(cell);
                if (!stack.isEmpty()) {
                    graphics.renderItem(stack, cellX + 2, cellY + 2);
                }
            }
        }
        // 说明区下移到弹药网格(3×(20+2)=66)之下，免与之重叠。
        int textTop = gridTop + 3 * (CELL + CELL_GAP) + 8;
        graphics.drawWordWrap(font, Component.literal(hintText(be, unlocked)),
                x, textTop, Math.max(64, width), 0xFFC5C9D0);
    }

    /** 说明文字:按当前悬停的控件给出说明,否则显示默认提示。 */
    private String hintText(VillagerMaterialBlockEntity be, boolean unlocked) {
        // A missing entity is handled first, so the branches below can read be; the hover flags
        // checked next are exclusive because mouseMoved sets at most one.
        if (be == null) {
            return trans("screen.villager_vehicle.panel.desc.gone");
        }
        if (hoveredSlot >= 0) {
            String current = VillagerMaterialBlock.isModuleInstalled(be, hoveredSlot)
                    ? trans("screen.villager_vehicle.panel.installed", installedName(be, hoveredSlot))
                    : trans("screen.villager_vehicle.panel.empty");
            // Builds the category and current contents on one line and the slot description on the
            // next.
            return trans(categoryKey(hoveredSlot)) + " — " + current + "\n" + trans(descriptionKey(hoveredSlot));
        }
        if (hoveredCryingSub) {
            if (be != null && be.hasExpressionModule()) {
                return trans(be.hasCryingFace() ? "screen.villager_vehicle.panel.desc.crying.on"
                        : "screen.villager_vehicle.panel.desc.crying.off");
            }
            return trans("screen.villager_vehicle.panel.desc.crying.locked");
        }
        if (hoveredBeardSub) {
            if (be != null && be.hasExpressionModule()) {
                return trans(be.hasBeard() ? "screen.villager_vehicle.panel.desc.beard.on"
                        : "screen.villager_vehicle.panel.desc.beard.off");
            }
            return trans("screen.villager_vehicle.panel.desc.beard.locked");
        }
        if (hoveredMobToggle) {
            boolean passengerFrame = VillagerMaterialBlock.isPassengerFrameModule(be.getModule());
            if (!passengerFrame) {
                return trans("screen.villager_vehicle.panel.desc.mob_ride.locked");
            }
            return trans(be.hasMobRiding()
                    ? "screen.villager_vehicle.panel.desc.mob_ride.on"
                    : "screen.villager_vehicle.panel.desc.mob_ride.off");
        }
        if (hoveredSoundSlider) {
            return trans("screen.villager_vehicle.panel.desc.sound",
                    formatInterval(be.getSoundIntervalSeconds()));
        }
        if (unlocked && hoveredCell >= 0) {
            // Cell hints use the 1-based cell number, so hovered cell 2 shows 3, followed by the
            // stack name and count or the empty text.
            ItemStack stack = be.getItem(hoveredCell);
            return trans("screen.villager_vehicle.panel.desc.cell", hoveredCell + 1) + " "
                    + (stack.isEmpty() ? trans("screen.villager_vehicle.panel.cell.empty")
                    : stack.getHoverName().getString() + " x" + stack.getCount() + "（" + trans("screen.villager_vehicle.panel.cell.take") + "）");
        }
        if (!unlocked) {
            return trans("screen.villager_vehicle.panel.desc.locked");
        }
        return trans("screen.villager_vehicle.panel.desc.hint") + "\n" + trans("screen.villager_vehicle.panel.desc.ammo");
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons and unmatched left clicks go to the
        // template.
        if (button == 0) {
            int slot = slotAt(mouseX, mouseY);
            if (slot >= 0) {
                // Action 0 with index 0..5 toggles a main slot; the expression sub-options reuse
                // the same action with 6 and 7.
                ModPackets.sendModulePanel(pos, 0, slot);
                return true;
            }
            // 表情的两个子选项与模块槽共用切换动作,以下标 6/7 区分。
            if (cryingSubAt(mouseX, mouseY)) {
                ModPackets.sendModulePanel(pos, 0, CRYING_SUB_INDEX);
                return true;
            }
            if (beardSubAt(mouseX, mouseY)) {
                ModPackets.sendModulePanel(pos, 0, BEARD_SUB_INDEX);
                return true;
            }
            if (mobToggleAt(mouseX, mouseY)) {
                // Action 4 toggles mob riding; it is sent without checking the frame here.
                ModPackets.sendModulePanel(pos, 4, 0);
                return true;
            }
            if (soundSliderAt(mouseX, mouseY)) {
                // 点到滑块时先让间隔输入框失焦。
                setFocused(null);
                draggingSoundSlider = true;
                // The value is applied at the click position at once, so a single click without
                // dragging also picks an interval.
                pushSoundInterval(mouseX);
                return true;
            }
            int cell = cellAt(mouseX, mouseY);
            if (cell >= 0) {
                // Action 1 carries the cell index; cellAt gives -1 when locked, so locked clicks
                // fall through to the template.
                ModPackets.sendModulePanel(pos, 1, cell);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // Hover priority is main slot, crying, beard, mob toggle, sound row, ammo cell; each later
        // flag is forced off when an earlier one is set.
        hoveredSlot = slotAt(mouseX, mouseY);
        // 按优先级只记录一个悬停目标:主槽 > 子选项 > 骑乘开关 > 声音 > 弹药格。
        hoveredCryingSub = hoveredSlot < 0 && cryingSubAt(mouseX, mouseY);
        hoveredBeardSub = hoveredSlot < 0 && !hoveredCryingSub && beardSubAt(mouseX, mouseY);
        hoveredMobToggle = hoveredSlot < 0 && !hoveredCryingSub && !hoveredBeardSub && mobToggleAt(mouseX, mouseY);
        // The sound hover covers both the track and the box, so the interval hint appears over
        // either.
        hoveredSoundSlider = hoveredSlot < 0 && !hoveredCryingSub && !hoveredBeardSub && !hoveredMobToggle
                && (soundSliderAt(mouseX, mouseY) || soundBoxAt(mouseX, mouseY));
        hoveredCell = hoveredSlot < 0 && !hoveredMobToggle && !hoveredSoundSlider
                && !hoveredCryingSub && !hoveredBeardSub
                ? cellAt(mouseX, mouseY) : -1;
        super.mouseMoved(mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the x coordinate matters while dragging, so moving vertically off the track keeps
        // adjusting the value.
        if (draggingSoundSlider) {
            pushSoundInterval(mouseX);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on any button release, before the template handles it.
        draggingSoundSlider = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** 滑块轨道命中区(轨道加左右 3px、上下容差,扩大可点/可拖区域):仅有声音模块时生效;排除间隔输入框本体。 */
    private boolean soundSliderAt(double mouseX, double mouseY) {
        VillagerMaterialBlockEntity be = blockEntity();
        if (be == null || !be.hasSoundModule()) {
            return false;
        }
        // The box is excluded so clicks there reach super.mouseClicked and focus it instead of
        // moving the slider.
        if (soundBoxAt(mouseX, mouseY)) {
            return false;
        }
        int trackX = infoAreaX();
        int trackWidth = COLUMN_WIDTH - 8;
        int trackY = soundRowTop() + 12;
        // Padded hit area: 3 pixels past each end of the track, 4 above its top and 12 below it.
        return mouseX >= trackX - 3 && mouseX <= trackX + trackWidth + 3 && mouseY >= trackY - 4 && mouseY <= trackY + 12;
    }

    /** 滑块位置 → 整秒间隔(20..300):按 5 秒步进。 */
    private int soundSliderSecondsAt(double mouseX) {
        int trackX = infoAreaX();
        int trackWidth = COLUMN_WIDTH - 8;
        // Clamped to 0..1 so positions left of the track give 20 and right of it 300; an offset of
        // 100 gives 100/191 ≈ 0.524, 29.3 steps, rounded to 29, so 20 + 145 = 165 seconds.
        double fraction = Math.max(0, Math.min(1, (mouseX - trackX) / (double) (trackWidth - 1)));
        int step = 5;
        int range = 280;
        int seconds = 20 + (int) Math.round(fraction * range / step) * step;
        // The stepped value still passes through the entity's clampSoundInterval before use.
        return VillagerMaterialBlockEntity.clampSoundInterval(seconds);
    }

    /** 滑块取值→同步(滑块是合法选择,清输入框的非法红字);数值未变不发包。 */
    private void pushSoundInterval(double mouseX) {
        VillagerMaterialBlockEntity be = blockEntity();
        if (be == null || !be.hasSoundModule()) {
            return;
        }
        int seconds = soundSliderSecondsAt(mouseX);
        // The warning is cleared only when a new value is sent; dragging to the current value
        // leaves any warning running.
        if (seconds != be.getSoundIntervalSeconds()) {
            intervalWarningTicks = 0;
            ModPackets.sendModulePanel(pos, 5, seconds);
        }
    }

    /**
     * Only the 20-pixel squares count, not the labels beside them; edges are inclusive, and the
     * same x range as the render column is assumed.
     */
    private int slotAt(double mouseX, double mouseY) {
        int x = infoAreaX();
        int top = infoAreaY() + 14;
        for (int index = 0; index < SLOT_COUNT; index++) {
            int slotY = top + index * (SLOT + SLOT_GAP);
            if (mouseX >= x && mouseX <= x + SLOT && mouseY >= slotY && mouseY <= slotY + SLOT) {
                return index;
            }
        }
        return -1;
    }

    private boolean mobToggleAt(double mouseX, double mouseY) {
        int x = infoAreaX();
        // The toggle's hit area spans the column width minus 8 and 14 pixels of height, covering
        // the label as well as the box.
        int y = infoAreaY() + 14 + SLOT_COUNT * (SLOT + SLOT_GAP) + 4;
        return mouseX >= x && mouseX <= x + COLUMN_WIDTH - 8 && mouseY >= y && mouseY <= y + TOGGLE_H;
    }

    /** 垂泪子选项命中区。 */
    private boolean cryingSubAt(double mouseX, double mouseY) {
        return subAt(mouseX, mouseY, cryingSubX(infoAreaX()));
    }

    /** 胡须子选项命中区。 */
    private boolean beardSubAt(double mouseX, double mouseY) {
        return subAt(mouseX, mouseY, beardSubX(infoAreaX()));
    }

    private boolean subAt(double mouseX, double mouseY, int subX) {
        // The expression row top plus 3, the same offset renderExpressionSubSlot uses for drawing.
        int rowY = infoAreaY() + 14 + EXPRESSION_ROW * (SLOT + SLOT_GAP);
        int subY = rowY + 3;
        return mouseX >= subX && mouseX <= subX + SUB && mouseY >= subY && mouseY <= subY + SUB;
    }

    private int cellAt(double mouseX, double mouseY) {
        // Locked storage or a missing entity gives -1, so locked cells neither highlight nor react
        // to clicks.
        VillagerMaterialBlockEntity be = blockEntity();
        if (be == null || !be.hasAmmoStorage()) {
            return -1;
        }
        // Repeats the width and centring arithmetic of renderInfoArea and renderAmmoArea; changing
        // one without the other misaligns clicks with cells.
        int width = Math.max(CELL * 3 + CELL_GAP * 2, infoAreaWidth() - COLUMN_WIDTH);
        int gridX = infoAreaX() + COLUMN_WIDTH + Math.max(0, (width - (CELL * 3 + CELL_GAP * 2)) / 2);
        int gridTop = infoAreaY() + 14;
        for (int cell = 0; cell < 9; cell++) {
            int cellX = gridX + (cell % 3) * (CELL + CELL_GAP);
            int cellY = gridTop + (cell / 3) * (CELL + CELL_GAP);
            if (mouseX >= cellX && mouseX <= cellX + CELL && mouseY >= cellY && mouseY <= cellY + CELL) {
                return cell;
            }
        }
        return -1;
    }

    private VillagerMaterialBlockEntity blockEntity() {
        // Null when the client, its level, or an entity of this type at pos is missing, for
        // example after the block is broken.
        return minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof VillagerMaterialBlockEntity be
                ? be : null;
    }

    private String appearanceSignature(VillagerMaterialBlockEntity be) {
        // Pipe-joined flags plus module name, angle, facing and encoded sign data; any change to
        // one of them makes tick rebuild the preview.
        return be.getModule() + "|" + be.hasHeadModule() + "|" + be.hasTurretLimiterModule()
                + "|" + be.hasSignModule() + "|" + be.hasGreenRobeModule() + "|" + be.getAngle()
                + "|" + be.getBlockState().getValue(VillagerMaterialBlock.FACING).get2DDataValue()
                + "|" + be.getSignData().encode()
                + "|" + be.hasMobRiding()
                + "|" + be.hasExpressionModule()
                + "|" + be.hasCryingFace()
                + "|" + be.hasArmedOutfitModule()
                + "|" + be.hasBeard()
                + "|" + be.hasSoundModule()
                + "|" + be.hasWhiteRobeModule();
    }

    private String trim(String text, int maxWidth) {
        // Cuts the text to the longest prefix that fits maxWidth pixels in this font, with no
        // ellipsis added.
        return font.plainSubstrByWidth(text, maxWidth);
    }

    private static String trans(String key, Object... args) {
        // Resolves the key with its arguments to a plain string in the client's current language.
        return Component.translatable(key, args).getString();
    }

    @Override
    public void onClose() {
        // 仅当本界面仍在显示时才关闭,不影响已切换到的其他界面。
        if (minecraft != null && minecraft.screen == this) {
            minecraft.setScreen(null);
        }
    }

}
