/*
 * Draws the homestead menu in one of two modes: a list of residences with rename and dispose
 * actions, or a form for creating a residence from two corners and a name. Widgets are rebuilt
 * from scratch whenever the mode changes. Every action sends a payload to the server and closes
 * the screen, so results come back only through a newly opened menu. The mode starts as CREATE
 * when the menu carries a pending two-corner selection from the wand.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public final class HomesteadScreen extends AbstractContainerScreen<HomesteadMenu> {
    private enum Mode {
        LIST,
        CREATE
    }

    /**
     * Opaque ARGB colours shared by the background fill and the label drawing.
     */
    private static final int GOLD = 0xFFD9A441;
    private static final int DARK_BG = 0xFF241A12;
    private static final int PANEL = 0xFF3A2A1B;
    private static final int TEXT = 0xFFFFE8B0;

    /**
     * Both modes reassign nameBox; the six corner boxes are set only by CREATE mode.
     */
    private EditBox nameBox;
    private EditBox firstX;
    private EditBox firstY;
    private EditBox firstZ;
    private EditBox secondX;
    private EditBox secondY;
    private EditBox secondZ;
    /**
     * Holds the UUID string of the residence picked with a row's rename button. A blank value
     * means nothing is picked, which blocks saveRename.
     */
    private String selectedId = "";
    private Mode mode = Mode.LIST;

    public HomesteadScreen(HomesteadMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 380;
        imageHeight = 240;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again after a window resize, so with a pending selection the mode is forced
        // back to CREATE each time.
        if (menu.hasPending()) {
            mode = Mode.CREATE;
        }
        buildScreen();
    }

    private void buildScreen() {
        // Clearing first stops widgets from the previous mode from piling up on a switch.
        clearWidgets();
        if (mode == Mode.CREATE) {
            buildCreateMode();
        } else {
            buildListMode();
        }
    }

    private void buildListMode() {
        nameBox = addRenderableWidget(new EditBox(
            font,
            leftPos + 18,
            topPos + 30,
            170,
            20,
            Component.translatable("gui.more_than_decoration.residence_name")
        ));
        nameBox.setMaxLength(32);
        addRenderableWidget(Button.builder(Component.translatable("gui.more_than_decoration.save"), button -> saveRename())
            .bounds(leftPos + 192, topPos + 29, 70, 21)
            .build());
        addRenderableWidget(Button.builder(
            Component.translatable("gui.more_than_decoration.new_residence"),
            button -> switchToCreate()
        ).bounds(leftPos + 266, topPos + 29, 96, 21).build());

        List<HomesteadMenu.View> views = menu.views();
        int y = topPos + 64;
        // Only the first five views get buttons. Rows are 34 pixels apart starting 64 below
        // topPos, so the fifth row sits at topPos+200.
        for (int i = 0; i < Math.min(views.size(), 5); i++) {
            HomesteadMenu.View view = views.get(i);
            int rowY = y;
            addRenderableWidget(Button.builder(
                Component.translatable("gui.more_than_decoration.rename"),
                button -> {
                    // Picking a row only loads its id and name into the shared name box; nothing
                    // is sent until Save is pressed.
                    selectedId = view.id().toString();
                    nameBox.setValue(view.name());
                }
            ).bounds(leftPos + 270, rowY + 2, 46, 16).build());
            // Dispose sends the payload at once, with no confirmation step.
            addRenderableWidget(Button.builder(
                Component.translatable("gui.more_than_decoration.dispose"),
                button -> dispose(view.id().toString())
            ).bounds(leftPos + 320, rowY + 2, 46, 16).build());
            y += 34;
        }
    }

    private void buildCreateMode() {
        addRenderableWidget(Button.builder(Component.translatable("gui.more_than_decoration.back"), button -> switchToList())
            .bounds(leftPos + 306, topPos + 10, 58, 18)
            .build());
        // Column offsets 70, 140 and 210 line up with the X, Y and Z labels drawn 26 pixels
        // further right in renderLabels. The second row repeats them 40 pixels lower.
        firstX = coordinateBox(70, 42, 64, 0, menu.pendingFirst());
        firstY = coordinateBox(140, 42, 64, 1, menu.pendingFirst());
        firstZ = coordinateBox(210, 42, 64, 2, menu.pendingFirst());
        secondX = coordinateBox(70, 82, 64, 0, menu.pendingSecond());
        secondY = coordinateBox(140, 82, 64, 1, menu.pendingSecond());
        secondZ = coordinateBox(210, 82, 64, 2, menu.pendingSecond());
        nameBox = addRenderableWidget(new EditBox(
            font,
            leftPos + 70,
            topPos + 118,
            210,
            20,
            Component.translatable("gui.more_than_decoration.residence_name")
        ));
        nameBox.setMaxLength(32);
        addRenderableWidget(Button.builder(
            Component.translatable("gui.more_than_decoration.create"),
            button -> submitCreate()
        ).bounds(leftPos + 290, topPos + 116, 76, 22).build());
    }

    // kind selects the axis (0 = X, 1 = Y, otherwise Z); a packed position of 0 leaves the box empty
    private EditBox coordinateBox(int x, int y, int width, long kind, long packedPos) {
        String initial = "";
        if (packedPos != 0L) {
            BlockPos pos = BlockPos.of(packedPos);
            initial = Long.toString(switch ((int) kind) {
                case 0 -> pos.getX();
                case 1 -> pos.getY();
                default -> pos.getZ();
            });
        }
        EditBox box = addRenderableWidget(new EditBox(font, leftPos + x, topPos + y, width, 18, Component.literal("")));
        box.setMaxLength(12);
        // The filter accepts an optional minus followed by digits, so a lone "-" or an empty box
        // is allowed while typing and fails only later, in submitCreate. setValue runs after
        // setFilter, and the initial text, Long.toString of an int, always passes it.
        box.setFilter(text -> text.matches("-?\\d*"));
        box.setValue(initial);
        return box;
    }

    private void switchToCreate() {
        mode = Mode.CREATE;
        buildScreen();
    }

    private void switchToList() {
        mode = Mode.LIST;
        buildScreen();
    }

    private void saveRename() {
        String value = nameBox.getValue().trim();
        // Needs both a non-blank name and a picked row; otherwise the click does nothing and the
        // screen stays open.
        if (!value.isEmpty() && !selectedId.isBlank()) {
            PacketDistributor.sendToServer(new Network.RenamePayload(value, selectedId));
            onClose();
        }
    }

    private void dispose(String residenceId) {
        PacketDistributor.sendToServer(new Network.DisposePayload(residenceId));
        onClose();
    }

    private void submitCreate() {
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) {
            return;
        }
        try {
            // An empty box, a lone "-", or a value outside int range such as 99999999999 (allowed
            // by the 12-char limit) throws here. The catch then drops the whole submission and
            // leaves the screen open.
            int x1 = Integer.parseInt(firstX.getValue());
            int y1 = Integer.parseInt(firstY.getValue());
            int z1 = Integer.parseInt(firstZ.getValue());
            int x2 = Integer.parseInt(secondX.getValue());
            int y2 = Integer.parseInt(secondY.getValue());
            int z2 = Integer.parseInt(secondZ.getValue());
            PacketDistributor.sendToServer(new Network.CreatePayload(x1, y1, z1, x2, y2, z2, name));
            onClose();
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws four layers: the full dark background, a 1-pixel frame inset by 6, a header band
        // from 10 to 26, and a body panel from 54 down to 10 above the bottom edge.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, DARK_BG);
        frame(graphics, leftPos + 6, topPos + 6, imageWidth - 12, imageHeight - 12, GOLD);
        graphics.fill(leftPos + 10, topPos + 10, leftPos + imageWidth - 10, topPos + 26, PANEL);
        graphics.fill(leftPos + 10, topPos + 54, leftPos + imageWidth - 10, topPos + imageHeight - 10, PANEL);
    }

    private void frame(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        // Draws four 1-pixel strips: top, bottom, left, right. The bottom and right strips sit
        // inside the given width and height.
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // renderLabels draws in coordinates already offset by leftPos and topPos, so these values
        // line up with the widget offsets used in the build methods.
        if (mode == Mode.CREATE) {
            graphics.drawString(font, Component.translatable("menu.more_than_decoration.homestead"), 18, 12, TEXT, false);
            graphics.drawString(font, Component.translatable("gui.more_than_decoration.first_corner"), 18, 44, TEXT, false);
            graphics.drawString(font, Component.translatable("gui.more_than_decoration.second_corner"), 18, 84, TEXT, false);
            graphics.drawString(font, Component.literal("X"), 96, 34, TEXT, false);
            graphics.drawString(font, Component.literal("Y"), 166, 34, TEXT, false);
            graphics.drawString(font, Component.literal("Z"), 236, 34, TEXT, false);
            graphics.drawString(font, Component.translatable("gui.more_than_decoration.residence_name"), 18, 122, TEXT, false);
            return;
        }
        graphics.drawString(font, Component.translatable("menu.more_than_decoration.homestead"), 18, 12, TEXT, false);
        graphics.drawString(font, Component.translatable("gui.more_than_decoration.residence_list"), 18, 56, GOLD, false);
        // Text rows start at 67 and step by 34, matching the button rows at 64+2. Rows are drawn
        // at 67, 101, 135, 169 and 203; after the fifth, y reaches 237 and the loop stops, so at
        // most five views get labels, the same as the buttons.
        int y = 67;
        for (HomesteadMenu.View view : menu.views()) {
            graphics.drawString(font, Component.literal(view.name()), 18, y, TEXT, false);
            graphics.drawString(
                font,
                Component.literal("装饰点数：" + view.current() + "   历史最高：" + view.highest()),
                18,
                y + 11,
                GOLD,
                false
            );
            y += 34;
            if (y > 235) {
                break;
            }
        }
    }
}
