/*
 * Lets the player edit a portal gun's target coordinates, dimension, random mode and portal
 * lifetime, and keep a named list of saved locations. init reads these values from the first
 * portal gun found on the player into the screen's own fields. The buttons and lists then change
 * only that local state. Confirm writes it back to the stack and sends it to the server. Page 0
 * shows the saved list and the save controls. Page 1 shows the last death point and other players'
 * positions, which are requested from the server when the screen opens and arrive later through
 * applyNavData.
 */
package cn.lanvovik.portal_gun_mod_1785071291.gui;

import cn.lanvovik.portal_gun_mod_1785071291.component.ModAttachments;
import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.component.PlayerPositionInfo;
import cn.lanvovik.portal_gun_mod_1785071291.component.SavedCoordinate;
import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;
import cn.lanvovik.portal_gun_mod_1785071291.item.custom.PortalGunC137Item;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.PortalNavRequestPayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SaveCoordinatePayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.UpdateCoordinatesPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Both pages share one set of widgets, and setPage toggles visibility. Some buttons on different
 * pages occupy the same position, so only one of each pair is ever shown.
 */
public class CoordinateScreen extends Screen {
    /**
     * Set by the constructor and cleared in onClose, so it is non-null only while a screen is
     * open. Outside code uses it to reach the live screen, for example to hand it navigation data.
     */
    private static CoordinateScreen openInstance;

    private EditBox fieldX;
    private EditBox fieldY;
    private EditBox fieldZ;
    private EditBox fieldLifetime;
    private EditBox nameField;

    private int currentX;
    private int currentY;
    private int currentZ;
    /**
     * Ticks at 20 per second; the lifetime field shows this value divided by 20, so the default
     * 140 appears as 7.
     */
    private int currentLifetimeTicks = 140;
    /**
     * Dimension index: 1 is the Nether, 2 is the End, and any other value is shown as the
     * Overworld.
     */
    private int currentDimension = 0;
    private boolean currentRandomMode = false;
    private List<SavedCoordinate> savedList = new ArrayList<>();
    /**
     * Index of the first saved entry drawn in the list; render and mouseScrolled clamp it to the
     * list's bounds.
     */
    private int scrollOffset = 0;
    private static final int LIST_ITEM_HEIGHT = 14;
    private static final int LIST_WIDTH = 120;
    private static final int LIST_X = 6;

    /**
     * 0 is the store page and 1 is the navigation page; setPage keeps it within that range.
     */
    private int page = 0;
    /**
     * Stays null until applyNavData supplies a death point, and markDeathLocation does nothing
     * while it is null.
     */
    private SavedCoordinate deathLocation = null;
    private List<PlayerPositionInfo> players = new ArrayList<>();
    /**
     * Same role as scrollOffset, but for the player list on page 1.
     */
    private int playerScrollOffset = 0;

    private Button dimensionButton;
    private Button randomButton;
    private Button saveButton;
    private Button quickRecordButton;
    private Button markDeathButton;
    private Button refreshButton;
    private Button pagePrev;
    private Button pageNext;

    public CoordinateScreen() {
        super(Component.translatable("screen.portal_gun_mod_1785071291.coordinate"));
        openInstance = this;
    }

    /**
     * Returns null when no coordinate screen is open.
     */
    public static CoordinateScreen getOpenInstance() {
        return openInstance;
    }

    private static boolean isPortalGun(ItemStack stack) {
        return stack.is(ModItems.PORTAL_GUN.get())
                || stack.is(ModItems.PORTAL_GUN_PRIME.get())
                || stack.is(ModItems.PORTAL_GUN_JR.get())
                || stack.is(ModItems.PORTAL_GUN_EVIL_MORTY.get());
    }

    /**
     * Checks the main hand first, then the offhand, then each inventory slot in index order, and
     * returns the first portal gun found. If none is found it returns the offhand stack, which is
     * not a gun, so callers that write to the result check isPortalGun first.
     */
    private static ItemStack findPortalGun(Player player) {
        ItemStack stack = player.getMainHandItem();
        if (!isPortalGun(stack)) stack = player.getOffhandItem();
        if (!isPortalGun(stack)) {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack candidate = player.getInventory().getItem(i);
                if (isPortalGun(candidate)) return candidate;
            }
        }
        return stack;
    }

    /**
     * Reads defaults from the gun's data components before building widgets, because the fields
     * are filled from these values. With no gun held, the getOrDefault fallbacks give 0, 64, 0,
     * the Overworld, random off, 140 ticks and an empty list.
     */
    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        int startY = this.height / 2 - 90;

        Minecraft mc = Minecraft.getInstance();
        ItemStack heldGun = findPortalGun(mc.player);

        currentX = heldGun.getOrDefault(ModDataComponents.COORD_X.get(), 0);
        currentY = heldGun.getOrDefault(ModDataComponents.COORD_Y.get(), 64);
        currentZ = heldGun.getOrDefault(ModDataComponents.COORD_Z.get(), 0);
        currentDimension = heldGun.getOrDefault(ModDataComponents.DIMENSION.get(), 0);
        currentRandomMode = heldGun.getOrDefault(ModDataComponents.RANDOM_MODE.get(), false);
        currentLifetimeTicks = heldGun.getOrDefault(ModDataComponents.PORTAL_LIFETIME.get(), 140);
        // Copied into a new list so later adds and removes change only the screen's list until it
        // is written back to the stack.
        savedList = new ArrayList<>(heldGun.getOrDefault(ModDataComponents.SAVED_COORDINATES.get(), new ArrayList<>()));
        scrollOffset = 0;

        this.fieldX = new EditBox(font, centerX - 50, startY, 100, 20, Component.literal("X"));
        this.fieldX.setValue(String.valueOf(currentX));
        // The pattern accepts an empty string and a lone minus sign so partial input can be typed;
        // parseIntSafe turns those into 0.
        this.fieldX.setFilter(s -> s.matches("-?\\d*"));
        addRenderableWidget(this.fieldX);

        this.fieldY = new EditBox(font, centerX - 50, startY + 25, 100, 20, Component.literal("Y"));
        this.fieldY.setValue(String.valueOf(currentY));
        this.fieldY.setFilter(s -> s.matches("-?\\d*"));
        addRenderableWidget(this.fieldY);

        this.fieldZ = new EditBox(font, centerX - 50, startY + 50, 100, 20, Component.literal("Z"));
        this.fieldZ.setValue(String.valueOf(currentZ));
        this.fieldZ.setFilter(s -> s.matches("-?\\d*"));
        addRenderableWidget(this.fieldZ);

        this.dimensionButton = Button.builder(Component.translatable("screen.portal_gun_mod_1785071291.dimension", getDimensionDisplayName(currentDimension)), btn -> {
            // Cycles 0 to 1 to 2 and back to 0.
            currentDimension = (currentDimension + 1) % 3;
            btn.setMessage(Component.translatable("screen.portal_gun_mod_1785071291.dimension", getDimensionDisplayName(currentDimension)));
        }).pos(centerX - 50, startY + 75).size(100, 20).build();
        addRenderableWidget(this.dimensionButton);

        this.randomButton = Button.builder(Component.translatable("screen.portal_gun_mod_1785071291.random_mode", currentRandomMode ? Component.translatable("screen.portal_gun_mod_1785071291.on") : Component.translatable("screen.portal_gun_mod_1785071291.off")), btn -> {
            currentRandomMode = !currentRandomMode;
            btn.setMessage(Component.translatable("screen.portal_gun_mod_1785071291.random_mode", currentRandomMode ? Component.translatable("screen.portal_gun_mod_1785071291.on") : Component.translatable("screen.portal_gun_mod_1785071291.off")));
        }).pos(centerX - 50, startY + 100).size(100, 20).build();
        addRenderableWidget(this.randomButton);

        this.fieldLifetime = new EditBox(font, centerX - 50, startY + 125, 100, 20,
                Component.translatable("screen.portal_gun_mod_1785071291.lifetime"));
        this.fieldLifetime.setValue(String.valueOf(currentLifetimeTicks / 20));
        // No minus sign is allowed here, so the lifetime in seconds can't be typed as negative.
        this.fieldLifetime.setFilter(s -> s.matches("\\d*"));
        addRenderableWidget(this.fieldLifetime);

        this.nameField = new EditBox(font, centerX - 50, startY + 155, 100, 20,
                Component.translatable("screen.portal_gun_mod_1785071291.save_name"));
        this.nameField.setMaxLength(32);
        addRenderableWidget(this.nameField);

        this.saveButton = Button.builder(Component.translatable("screen.portal_gun_mod_1785071291.save"), btn -> saveEntry())
                .pos(centerX - 50, startY + 180).size(100, 20).build();
        addRenderableWidget(this.saveButton);

        // Placed at the same spot as the name field, and the death button below at the same spot
        // as the save button; setPage shows only one of each pair.
        this.quickRecordButton = Button.builder(Component.translatable("screen.portal_gun_mod_1785071291.quick_record"),
                        btn -> quickRecordCurrent()).pos(centerX - 50, startY + 155).size(100, 20).build();
        addRenderableWidget(this.quickRecordButton);

        this.markDeathButton = Button.builder(Component.translatable("screen.portal_gun_mod_1785071291.mark_death"),
                        btn -> markDeathLocation()).pos(centerX - 50, startY + 180).size(100, 20).build();
        addRenderableWidget(this.markDeathButton);

        this.refreshButton = Button.builder(Component.translatable("screen.portal_gun_mod_1785071291.refresh"),
                        btn -> requestNavData()).pos(centerX + 60, startY + 180).size(60, 20).build();
        addRenderableWidget(this.refreshButton);

        Button confirmButton = Button.builder(Component.translatable("screen.portal_gun_mod_1785071291.confirm"), btn -> {
                    // Saves before closing so the values are written while the player reference is
                    // still used by this screen.
                    saveCoordinates();
                    onClose();
                }).pos(centerX - 50, startY + 205).size(100, 20)
                .build();
        addRenderableWidget(confirmButton);

        this.pagePrev = Button.builder(Component.translatable("screen.portal_gun_mod_1785071291.page_prev"),
                btn -> setPage(0)).pos(this.width - 200, 8).size(90, 20).build();
        addRenderableWidget(this.pagePrev);

        this.pageNext = Button.builder(Component.translatable("screen.portal_gun_mod_1785071291.page_next"),
                btn -> setPage(1)).pos(this.width - 100, 8).size(90, 20).build();
        addRenderableWidget(this.pageNext);

        // The reply arrives asynchronously through applyNavData; until then page 1 shows the
        // no-death message and an empty player list.
        requestNavData();
        setPage(0);
    }

    /**
     * Any value outside 0 to 1 is clamped, so setPage(5) selects page 1. The arrow pointing at the
     * current page is disabled, while both arrows stay visible.
     */
    private void setPage(int newPage) {
        this.page = Math.max(0, Math.min(1, newPage));
        boolean storePage = this.page == 0;
        boolean navPage = this.page == 1;
        this.nameField.visible = storePage;
        this.saveButton.visible = storePage;
        this.fieldLifetime.visible = storePage;
        this.randomButton.visible = storePage;
        this.quickRecordButton.visible = navPage;
        this.markDeathButton.visible = navPage;
        this.refreshButton.visible = navPage;
        this.pagePrev.active = this.page == 1;
        this.pageNext.active = this.page == 0;
        this.pagePrev.visible = true;
        this.pageNext.visible = true;
    }

    private void requestNavData() {
        PacketDistributor.sendToServer(new PortalNavRequestPayload());
    }

    /**
     * Replaces the navigation data and resets the player list scroll, because the old offset may
     * be past the end of the new list.
     */
    public void applyNavData(SavedCoordinate death, java.util.List<PlayerPositionInfo> ps) {
        this.deathLocation = death;
        this.players = new ArrayList<>(ps);
        this.playerScrollOffset = 0;
    }

    /**
     * Uses floor rather than a plain int cast so that negative positions round toward the block
     * the player stands in; x = -3.7 gives -4, while a cast would give -3.
     */
    private void quickRecordCurrent() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        this.currentX = (int) Math.floor(mc.player.getX());
        this.currentY = (int) Math.floor(mc.player.getY());
        this.currentZ = (int) Math.floor(mc.player.getZ());
        this.currentDimension = ModAttachments.dimensionId(mc.player.level().dimension());
        // Random mode is switched off so that the exact recorded point is used, and the button
        // label is updated to match.
        this.currentRandomMode = false;
        this.fieldX.setValue(String.valueOf(currentX));
        this.fieldY.setValue(String.valueOf(currentY));
        this.fieldZ.setValue(String.valueOf(currentZ));
        this.randomButton.setMessage(Component.translatable("screen.portal_gun_mod_1785071291.random_mode",
                Component.translatable("screen.portal_gun_mod_1785071291.off")));
        this.dimensionButton.setMessage(Component.translatable("screen.portal_gun_mod_1785071291.dimension",
                getDimensionDisplayName(currentDimension)));
    }

    private void markDeathLocation() {
        if (deathLocation == null) return;
        this.currentX = deathLocation.x();
        this.currentY = deathLocation.y();
        this.currentZ = deathLocation.z();
        this.currentDimension = deathLocation.dimension();
        this.currentRandomMode = false;
        this.fieldX.setValue(String.valueOf(currentX));
        this.fieldY.setValue(String.valueOf(currentY));
        this.fieldZ.setValue(String.valueOf(currentZ));
        this.randomButton.setMessage(Component.translatable("screen.portal_gun_mod_1785071291.random_mode",
                Component.translatable("screen.portal_gun_mod_1785071291.off")));
        this.dimensionButton.setMessage(Component.translatable("screen.portal_gun_mod_1785071291.dimension",
                getDimensionDisplayName(currentDimension)));
    }

    /**
     * A random offset in each axis lies in -2 to 2, so the target is within the 5 by 5 square
     * around the player. Y and dimension are copied unchanged.
     */
    private void loadPlayerEntry(PlayerPositionInfo target) {
        Random r = new Random();
        int dx = 0;
        int dz = 0;
        // Pick a random offset next to the player, never the player's own block
        while (dx == 0 && dz == 0) {
            // nextInt(5) returns 0 to 4, and subtracting 2 shifts the range to -2 to 2.
            dx = r.nextInt(5) - 2;
            dz = r.nextInt(5) - 2;
        }
        this.currentX = target.x() + dx;
        this.currentZ = target.z() + dz;
        this.currentY = target.y();
        this.currentDimension = target.dimension();
        this.currentRandomMode = false;
        this.fieldX.setValue(String.valueOf(currentX));
        this.fieldY.setValue(String.valueOf(currentY));
        this.fieldZ.setValue(String.valueOf(currentZ));
        this.randomButton.setMessage(Component.translatable("screen.portal_gun_mod_1785071291.random_mode",
                Component.translatable("screen.portal_gun_mod_1785071291.off")));
        this.dimensionButton.setMessage(Component.translatable("screen.portal_gun_mod_1785071291.dimension",
                getDimensionDisplayName(currentDimension)));
    }

    @Override
    public void onClose() {
        // Cleared before closing so getOpenInstance stops returning a screen that is going away.
        openInstance = null;
        super.onClose();
    }

    /**
     * Any index other than 1 or 2, including negative ones, falls back to the Overworld name.
     */
    private String getDimensionDisplayName(int dim) {
        return switch (dim) {
            case 1 -> "the_nether";
            case 2 -> "the_end";
            default -> "overworld";
        };
    }

    /**
     * Reads coordinates from the text fields rather than the current fields, so hand-typed values
     * win over the last button action. Values are written only when a real portal gun is found;
     * otherwise nothing is stored or sent.
     */
    private void saveCoordinates() {
        int x = parseIntSafe(fieldX.getValue());
        int y = parseIntSafe(fieldY.getValue());
        int z = parseIntSafe(fieldZ.getValue());
        // Seconds are converted to ticks with a floor of one second. An empty field or "0" gives
        // 20 ticks, and "7" gives 140.
        int lifetimeTicks = Math.max(1, parseIntSafe(fieldLifetime.getValue())) * 20;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            ItemStack heldGun = findPortalGun(mc.player);
            if (isPortalGun(heldGun)) {
                // The local stack is updated at once, and the same values go to the server in the
                // payload below.
                heldGun.set(ModDataComponents.COORD_X.get(), x);
                heldGun.set(ModDataComponents.COORD_Y.get(), y);
                heldGun.set(ModDataComponents.COORD_Z.get(), z);
                heldGun.set(ModDataComponents.DIMENSION.get(), currentDimension);
                heldGun.set(ModDataComponents.RANDOM_MODE.get(), currentRandomMode);
                heldGun.set(ModDataComponents.PORTAL_LIFETIME.get(), lifetimeTicks);

                PacketDistributor.sendToServer(new UpdateCoordinatesPayload(x, y, z, currentDimension, currentRandomMode, lifetimeTicks));
                PortalGunC137Item.triggerDebugDimension(mc.player, heldGun);
            }
        }
    }

    /**
     * Blank or whitespace-only names are ignored, and duplicate names are accepted as separate
     * entries. The local stack gets the whole list, but only the new entry is sent to the server.
     */
    private void saveEntry() {
        String name = nameField.getValue().trim();
        if (name.isEmpty()) return;
        int x = parseIntSafe(fieldX.getValue());
        int y = parseIntSafe(fieldY.getValue());
        int z = parseIntSafe(fieldZ.getValue());
        SavedCoordinate entry = new SavedCoordinate(name, x, y, z, currentDimension);
        savedList.add(entry);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            ItemStack heldGun = findPortalGun(mc.player);
            if (isPortalGun(heldGun)) {
                heldGun.set(ModDataComponents.SAVED_COORDINATES.get(), new ArrayList<>(savedList));
                PacketDistributor.sendToServer(new SaveCoordinatePayload(entry));
            }
        }

        nameField.setValue("");
        // Points the list at the newest entry; render then clamps it. With 20 entries and 14
        // visible rows, 19 becomes 6, so rows 6 to 19 are shown and the new entry is last.
        scrollOffset = Math.max(0, savedList.size() - 1);
    }

    /**
     * Copies only position and dimension. Random mode and lifetime keep their current values, and
     * nothing is written to the stack until Confirm.
     */
    private void loadSavedEntry(SavedCoordinate entry) {
        currentX = entry.x();
        currentY = entry.y();
        currentZ = entry.z();
        currentDimension = entry.dimension();
        fieldX.setValue(String.valueOf(currentX));
        fieldY.setValue(String.valueOf(currentY));
        fieldZ.setValue(String.valueOf(currentZ));
        dimensionButton.setMessage(Component.translatable("screen.portal_gun_mod_1785071291.dimension",
                getDimensionDisplayName(currentDimension)));
    }

    /**
     * An out-of-range index does nothing. After removal the full remaining list is written to the
     * local stack, and no payload is sent.
     */
    @SuppressWarnings("unused")
    private void deleteSavedEntry(int index) {
        if (index < 0 || index >= savedList.size()) return;
        savedList.remove(index);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            ItemStack heldGun = findPortalGun(mc.player);
            if (isPortalGun(heldGun)) {
                heldGun.set(ModDataComponents.SAVED_COORDINATES.get(), new ArrayList<>(savedList));
            }
        }
    }

    /**
     * Returns 0 for any text that is not an int. This covers "", "-", and numbers beyond the int
     * range such as "99999999999".
     */
    private int parseIntSafe(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int centerX = this.width / 2;
        int startY = this.height / 2 - 90;

        graphics.drawString(this.font, Component.literal("X:"), centerX - 70, startY + 6, 0xFFFFFF, false);
        graphics.drawString(this.font, Component.literal("Y:"), centerX - 70, startY + 31, 0xFFFFFF, false);
        graphics.drawString(this.font, Component.literal("Z:"), centerX - 70, startY + 56, 0xFFFFFF, false);
        if (page == 0) {
            graphics.drawString(this.font, Component.translatable("screen.portal_gun_mod_1785071291.lifetime"), centerX - 70, startY + 131, 0xFFFFFF, false);
        }
        graphics.drawCenteredString(this.font, this.title, centerX, startY - 20, 0xFFFFFF);

        int listAreaTop = startY;
        int listAreaBottom = startY + 200;
        // Half-transparent black backing, padded by 2 pixels on each side of the list area.
        graphics.fill(LIST_X - 2, listAreaTop - 2, LIST_X + LIST_WIDTH + 2, listAreaBottom + 2, 0x80000000);

        graphics.drawCenteredString(this.font,
                Component.translatable("screen.portal_gun_mod_1785071291.page", page + 1, 2),
                this.width - 110 - 35, 32, 0xCCCCCC);

        if (page == 0) {
            graphics.drawString(this.font, Component.translatable("screen.portal_gun_mod_1785071291.saved_list"),
                    LIST_X + 2, listAreaTop - 12, 0xCCCCCC, false);
            // 200 / 14 gives 14 visible rows.
            int visibleCount = (listAreaBottom - listAreaTop) / LIST_ITEM_HEIGHT;
            int totalItems = savedList.size();
            // The offset is clamped here as well as in mouseScrolled, because the list can shrink
            // or be replaced between frames.
            if (visibleCount < totalItems) {
                int maxOffset = Math.max(0, totalItems - visibleCount);
                if (scrollOffset > maxOffset) scrollOffset = maxOffset;
                if (scrollOffset < 0) scrollOffset = 0;
            } else {
                scrollOffset = 0;
            }
            for (int i = 0; i < visibleCount; i++) {
                int idx = i + scrollOffset;
                if (idx >= totalItems) break;
                SavedCoordinate entry = savedList.get(idx);
                int entryY = listAreaTop + i * LIST_ITEM_HEIGHT;
                // The right edge is inclusive and the bottom edge exclusive, so a point on the
                // border between two rows belongs to the lower row only.
                boolean hovered = mouseX >= LIST_X && mouseX <= LIST_X + LIST_WIDTH
                        && mouseY >= entryY && mouseY < entryY + LIST_ITEM_HEIGHT;
                if (hovered) {
                    graphics.fill(LIST_X, entryY, LIST_X + LIST_WIDTH, entryY + LIST_ITEM_HEIGHT, 0x60FFFFFF);
                }
                String dimLabel = getDimensionDisplayName(entry.dimension());
                String text = entry.name() + " [" + entry.x() + "," + entry.y() + "," + entry.z() + "] " + dimLabel;
                // When the text is wider than the panel's inner width, it is cut to its first 20
                // characters plus an ellipsis.
                if (font.width(text) > LIST_WIDTH - 4) {
                    text = text.substring(0, Math.min(text.length(), 20)) + "...";
                }
                int textColor = hovered ? 0xFFFF55 : 0xAAFFAA;
                graphics.drawString(this.font, text, LIST_X + 2, entryY + 3, textColor, false);
            }
        } else {
            if (deathLocation == null) {
                graphics.drawString(this.font, Component.translatable("screen.portal_gun_mod_1785071291.no_death"),
                        LIST_X + 2, listAreaTop, 0xFF5555, false);
            } else {
                Component deathLine = Component.translatable("screen.portal_gun_mod_1785071291.last_death",
                        deathLocation.x(), deathLocation.y(), deathLocation.z(),
                        getDimensionDisplayName(deathLocation.dimension()));
                graphics.drawString(this.font, deathLine, LIST_X + 2, listAreaTop, 0xFFAA55, false);
            }
            // Player rows start one row lower, leaving the top row for the death line, so 186 / 14
            // gives 13 visible rows.
            int playersTop = listAreaTop + LIST_ITEM_HEIGHT;
            graphics.drawString(this.font, Component.translatable("screen.portal_gun_mod_1785071291.player_list"),
                    LIST_X + 2, playersTop - 12, 0xCCCCCC, false);
            int visibleCount = (listAreaBottom - playersTop) / LIST_ITEM_HEIGHT;
            int totalItems = players.size();
            if (visibleCount < totalItems) {
                int maxOffset = Math.max(0, totalItems - visibleCount);
                if (playerScrollOffset > maxOffset) playerScrollOffset = maxOffset;
                if (playerScrollOffset < 0) playerScrollOffset = 0;
            } else {
                playerScrollOffset = 0;
            }
            for (int i = 0; i < visibleCount; i++) {
                int idx = i + playerScrollOffset;
                if (idx >= totalItems) break;
                PlayerPositionInfo info = players.get(idx);
                int entryY = playersTop + i * LIST_ITEM_HEIGHT;
                boolean hovered = mouseX >= LIST_X && mouseX <= LIST_X + LIST_WIDTH
                        && mouseY >= entryY && mouseY < entryY + LIST_ITEM_HEIGHT;
                if (hovered) {
                    graphics.fill(LIST_X, entryY, LIST_X + LIST_WIDTH, entryY + LIST_ITEM_HEIGHT, 0x60FFFFFF);
                }
                String text = info.name() + " [" + getDimensionDisplayName(info.dimension()) + "]";
                if (font.width(text) > LIST_WIDTH - 4) {
                    // Player entries are cut at 18 characters rather than 20.
                    text = text.substring(0, Math.min(text.length(), 18)) + "...";
                }
                int textColor = hovered ? 0xFFFF55 : 0x55FFFF;
                graphics.drawString(this.font, text, LIST_X + 2, entryY + 3, textColor, false);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int startY = this.height / 2 - 90;
        if (page == 0) {
            int listTop = startY;
            // height / 2 + 110 equals startY + 200, the panel bottom used in render, so maxVisible
            // is 14 here as well.
            int maxVisible = (this.height / 2 + 110 - listTop) / LIST_ITEM_HEIGHT;
            for (int i = 0; i < maxVisible; i++) {
                int idx = i + scrollOffset;
                if (idx >= savedList.size()) break;
                int entryY = listTop + i * LIST_ITEM_HEIGHT;
                if (mouseX >= LIST_X && mouseX <= LIST_X + LIST_WIDTH
                        && mouseY >= entryY && mouseY < entryY + LIST_ITEM_HEIGHT) {
                    if (button == 0) loadSavedEntry(savedList.get(idx));
                    return true;
                }
            }
        } else {
            int playersTop = startY + LIST_ITEM_HEIGHT;
            // Starting one row lower gives the same 13 rows that render draws for players.
            int maxVisible = (this.height / 2 + 110 - playersTop) / LIST_ITEM_HEIGHT;
            for (int i = 0; i < maxVisible; i++) {
                int idx = i + playerScrollOffset;
                if (idx >= players.size()) break;
                int entryY = playersTop + i * LIST_ITEM_HEIGHT;
                if (mouseX >= LIST_X && mouseX <= LIST_X + LIST_WIDTH
                        && mouseY >= entryY && mouseY < entryY + LIST_ITEM_HEIGHT) {
                    if (button == 0) loadPlayerEntry(players.get(idx));
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= LIST_X && mouseX <= LIST_X + LIST_WIDTH) {
            int startY = this.height / 2 - 90;
            if (page == 0) {
                scrollOffset -= (int) scrollY;
                // The maximum offset is the item count minus the visible rows. For example, 20
                // saved entries and 14 rows allow offsets 0 to 6.
                int maxOffset = Math.max(0, savedList.size() - (this.height / 2 + 110 - startY) / LIST_ITEM_HEIGHT);
                scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
            } else {
                playerScrollOffset -= (int) scrollY;
                int playersTop = startY + LIST_ITEM_HEIGHT;
                int maxOffset = Math.max(0, players.size() - (this.height / 2 + 110 - playersTop) / LIST_ITEM_HEIGHT);
                playerScrollOffset = Math.max(0, Math.min(playerScrollOffset, maxOffset));
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
