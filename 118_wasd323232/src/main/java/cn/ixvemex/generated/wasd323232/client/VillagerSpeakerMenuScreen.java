/*
 * A client screen for editing the speaker settings of the block entity at one fixed position. It
 * shows four mode buttons, a fixed column of built-in tracks and a scrollable column of track
 * names read from a folder. Every button or row click goes through applySettings, which sets the
 * local mode, source and track fields and sends all three in a packet. render then overwrites
 * those fields from the block entity on each frame, so the text shown follows the block entity's
 * stored values. tick closes the screen once the block entity is gone, and the close button
 * returns to the module panel screen.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity;
import cn.ixvemex.generated.wasd323232.network.ModPackets;
import cn.ixvemex.generated.wasd323232.sound.VillagerSoundFolders;
import cn.ixvemex.generated.wasd323232.sound.VillagerSpeakerPlayback;
import cn.ixvemex.generated.wasd323232.sound.VillagerVanillaSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class VillagerSpeakerMenuScreen extends Screen {
	private static final int PANEL_W = 344;
	private static final int PANEL_H = 246;
	/**
	 * Row height and row count shared by hit testing, scrolling and drawing; LIST_TOP and MODE_TOP
	 * are offsets from panelY.
	 */
	private static final int ROW_H = 11;
	private static final int VISIBLE_ROWS = 9;
	private static final int LIST_TOP = 78;
	private static final int MODE_TOP = 30;

	private final BlockPos pos;
	private int panelX;
	private int panelY;
	/**
	 * Per modeName, 0 is random, 1 designated, 2 sequential and 3 loop; source 0 means the
	 * built-in list and 1 the folder list.
	 */
	private int mode;
	private int source;
	private String track = "";
	/**
	 * Index of the first visible folder row, kept between 0 and size minus VISIBLE_ROWS.
	 */
	private int folderScroll;
	private List<String> folderTracks = List.of();

	public VillagerSpeakerMenuScreen(BlockPos pos) {
		super(Component.translatable("screen.villager_vehicle.speaker_menu.title"));
		// The immutable copy keeps later changes to a mutable caller position from moving the
		// screen's target.
		this.pos = pos.immutable();
	}

	public static void open(BlockPos pos) {
		// The screen opens only when the client level holds a matching block entity at pos.
		if (blockEntityAt(pos) != null) {
			Minecraft.getInstance().setScreen(new VillagerSpeakerMenuScreen(pos));
		}
	}

	private static VillagerMaterialBlockEntity blockEntityAt(BlockPos pos) {
		Minecraft mc = Minecraft.getInstance();
		// Yields null when there is no client, no level, or the block entity there has another
		// type.
		return mc == null || mc.level == null ? null : mc.level.getBlockEntity(pos) instanceof VillagerMaterialBlockEntity be ? be : null;
	}

	@Override
	protected void init() {
		// Centres the panel; with width 480, panelX is (480 - 344) / 2 = 68.
		panelX = (width - PANEL_W) / 2;
		panelY = (height - PANEL_H) / 2;

		int btnW = 76;
		int gap = 4;
		int modeX = panelX + 12;
		String[] modeKeys = {
				"screen.villager_vehicle.speaker_menu.mode.random",
				"screen.villager_vehicle.speaker_menu.mode.designated",
				"screen.villager_vehicle.speaker_menu.mode.sequential",
				"screen.villager_vehicle.speaker_menu.mode.loop"
		};
		// Buttons sit 80 px apart, so the fourth starts at modeX + 240 and ends 328 px into the
		// 344 px panel.
		for (int i = 0; i < modeKeys.length; i++) {
			final int m = i;
			// A mode button keeps the current source and track and changes only the mode; m is a
			// final copy of i for the lambda.
			addRenderableWidget(Button.builder(Component.translatable(modeKeys[i]), button -> applySettings(m, source, track))
					.bounds(modeX + i * (btnW + gap), panelY + MODE_TOP, btnW, 20)
					.build());
		}
		addRenderableWidget(Button.builder(Component.translatable("screen.villager_vehicle.speaker_menu.refresh"), button -> reloadFolderTracks())
				.bounds(panelX + PANEL_W - 12 - 52, panelY + MODE_TOP + 26, 52, 16)
				.build());
		// The preview uses effectiveTrack, so with nothing selected it plays the first track of
		// the current source.
		addRenderableWidget(Button.builder(Component.translatable("screen.villager_vehicle.speaker_menu.preview"), button -> VillagerSpeakerPlayback.previewTrack(source, effectiveTrack()))
				.bounds(panelX + 12, panelY + PANEL_H - 30, 88, 20)
				.build());
		addRenderableWidget(Button.builder(Component.translatable("screen.villager_vehicle.speaker_menu.close"), button -> returnToPanel())
				.bounds(panelX + PANEL_W - 12 - 60, panelY + PANEL_H - 30, 60, 20)
				.build());
		// init runs again on resize; folderScroll keeps its value and is clamped against the new
		// list.
		reloadFolderTracks();
	}

	private void reloadFolderTracks() {
		VillagerSoundFolders.ensureFolder();
		List<String> names = new ArrayList<>(VillagerSoundFolders.folderTrackList());
		folderTracks = List.copyOf(names);
		// With 12 tracks the top scroll is 3, so a scroll of 5 becomes 3; with 4 tracks it becomes
		// 0.
		folderScroll = Math.max(0, Math.min(folderScroll, Math.max(0, folderTracks.size() - VISIBLE_ROWS)));
	}

	@Override
	public void tick() {
		super.tick();
		if (blockEntityAt(pos) == null) {
			// Closes the screen once the block is gone, for example after it is broken.
			minecraft.setScreen(null);
		}
	}

	private void applySettings(int mode, int source, String track) {
		this.mode = mode;
		this.source = source;
		this.track = track;
		// The packet always carries all three values, even when a click changes only one.
		ModPackets.sendSpeakerSettings(pos, mode, source, track);
	}

	private String effectiveTrack() {
		if (!track.isEmpty()) {
			return track;
		}
		// When no track is set, source 0 falls back to the first built-in track, and source 1
		// falls back to the first folder track, or to an empty string if the folder list is empty.
		return source == 0
				? VillagerVanillaSounds.TRACKS.get(0).id()
				: folderTracks.isEmpty() ? "" : folderTracks.get(0);
	}

	private void returnToPanel() {
		if (blockEntityAt(pos) != null) {
			VillagerModulePanelScreen.open(pos);
		} else {
			minecraft.setScreen(null);
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Widgets get the click first, so a press on a button is never read as a list row.
		if (super.mouseClicked(mouseX, mouseY, button)) {
			return true;
		}
		int colW = 154;
		int leftX = panelX + 12;
		int rightX = leftX + colW + 12;
		// floor keeps clicks just above the list out of row 0: at panelY + 72, (-6) / 11 is about
		// -0.55, which floors to -1 where truncation would give 0.
		int row = (int) Math.floor((mouseY - (panelY + LIST_TOP)) / ROW_H);
		// The built-in column does not scroll, so only its first nine tracks can be clicked.
		if (mouseX >= leftX && mouseX <= leftX + colW && row >= 0 && row < VillagerVanillaSounds.TRACKS.size() && row < VISIBLE_ROWS) {
			VillagerVanillaSounds.Track chosen = VillagerVanillaSounds.TRACKS.get(row);
			applySettings(mode, 0, chosen.id());
			return true;
		}
		if (mouseX >= rightX && mouseX <= rightX + colW && row >= 0 && row < VISIBLE_ROWS) {
			// Visible rows map through the scroll offset; row 2 with a scroll of 3 selects index
			// 5.
			int index = folderScroll + row;
			if (index >= 0 && index < folderTracks.size()) {
				applySettings(mode, 1, folderTracks.get(index));
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		int colW = 154;
		int rightX = panelX + 12 + colW + 12;
		boolean overFolder = mouseX >= rightX && mouseX <= rightX + colW
				&& mouseY >= panelY + LIST_TOP && mouseY <= panelY + LIST_TOP + VISIBLE_ROWS * ROW_H;
		if (overFolder && folderTracks.size() > VISIBLE_ROWS) {
			// signum turns any wheel delta into one row; positive scrollY moves toward the top,
			// and the result is clamped to the valid range.
			folderScroll = Math.max(0, Math.min(folderTracks.size() - VISIBLE_ROWS, folderScroll - (int) Math.signum(scrollY)));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(0, 0, width, height, 0x90000000);
		graphics.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xFF1B222C);
		graphics.renderOutline(panelX, panelY, PANEL_W, PANEL_H, 0xFF52677D);
		graphics.drawCenteredString(font, title, panelX + PANEL_W / 2, panelY + 8, 0xFFFFFFFF);

		// Keep the displayed settings in sync with the block entity
		VillagerMaterialBlockEntity be = blockEntityAt(pos);
		// Values just set by applySettings are replaced here on the next frame by what the block
		// entity reports.
		if (be != null) {
			mode = be.getSoundPlayMode();
			source = be.getSoundTrackSource();
			track = be.getSoundTrackName();
		}

		graphics.drawCenteredString(font,
				Component.translatable("screen.villager_vehicle.speaker_menu.now", modeName(mode), sourceName(source), displayTrack()),
				panelX + PANEL_W / 2, panelY + 20, 0xFF9AD0A0);

		int colW = 154;
		int leftX = panelX + 12;
		int rightX = leftX + colW + 12;
		renderVanillaColumn(graphics, leftX, colW, mouseX, mouseY);
		renderFolderColumn(graphics, rightX, colW, mouseX, mouseY);

		// The hint sits below the last row, LIST_TOP + 99 + 8 = 185 px under the panel top.
		int hintY = panelY + LIST_TOP + VISIBLE_ROWS * ROW_H + 8;
		graphics.drawString(font, Component.translatable("screen.villager_vehicle.speaker_menu.hint"),
				panelX + 12, hintY, 0xFF8A97A8);

		// The superclass draws the widgets last, so the buttons appear on top of the panel fill.
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	private Component modeName(int mode) {
		return switch (mode) {
			case 1 -> Component.translatable("screen.villager_vehicle.speaker_menu.mode.designated");
			case 2 -> Component.translatable("screen.villager_vehicle.speaker_menu.mode.sequential");
			case 3 -> Component.translatable("screen.villager_vehicle.speaker_menu.mode.loop");
			// Any value outside 1 to 3 is shown as random.
			default -> Component.translatable("screen.villager_vehicle.speaker_menu.mode.random");
		};
	}

	private Component sourceName(int source) {
		// Any nonzero source is labelled as the folder.
		return Component.translatable(source == 0
				? "screen.villager_vehicle.speaker_menu.col.vanilla"
				: "screen.villager_vehicle.speaker_menu.col.folder");
	}

	private String displayTrack() {
		if (track.isEmpty()) {
			return trans("screen.villager_vehicle.speaker_menu.no_track");
		}
		VillagerVanillaSounds.Track known = VillagerVanillaSounds.byId(track);
		// Ids that match a built-in track show its translated name; any other id, such as a folder
		// file name, is shown as is.
		return known != null ? trans(known.nameKey()) : track;
	}

	private String trans(String key) {
		return Component.translatable(key).getString();
	}

	private void renderVanillaColumn(GuiGraphics graphics, int x, int colW, int mouseX, int mouseY) {
		graphics.drawString(font, Component.translatable("screen.villager_vehicle.speaker_menu.col.vanilla"),
				x, panelY + LIST_TOP - 12, 0xFFFFB54A);
		for (int i = 0; i < VillagerVanillaSounds.TRACKS.size() && i < VISIBLE_ROWS; i++) {
			VillagerVanillaSounds.Track row = VillagerVanillaSounds.TRACKS.get(i);
			boolean selected = source == 0 && row.id().equals(track);
			drawRow(graphics, x, colW, panelY + LIST_TOP + i * ROW_H, trans(row.nameKey()), selected,
					hovered(mouseX, mouseY, x, colW, panelY + LIST_TOP + i * ROW_H));
		}
	}

	private void renderFolderColumn(GuiGraphics graphics, int x, int colW, int mouseX, int mouseY) {
		graphics.drawString(font, Component.translatable("screen.villager_vehicle.speaker_menu.col.folder"),
				x, panelY + LIST_TOP - 12, 0xFFFFB54A);
		if (folderTracks.isEmpty()) {
			graphics.drawString(font, Component.translatable("screen.villager_vehicle.speaker_menu.folder.empty"),
					x + 2, panelY + LIST_TOP + 2, 0xFF8A97A8);
		}
		// The loop stops at the end of the list, so fewer than nine rows are drawn near the
		// bottom.
		for (int i = 0; i < VISIBLE_ROWS; i++) {
			int index = folderScroll + i;
			if (index >= folderTracks.size()) {
				break;
			}
			String name = folderTracks.get(index);
			boolean selected = source == 1 && name.equals(track);
			// Folder names are cut to colW - 6 = 148 px so they stay inside the row.
			drawRow(graphics, x, colW, panelY + LIST_TOP + i * ROW_H, font.plainSubstrByWidth(name, colW - 6), selected,
					hovered(mouseX, mouseY, x, colW, panelY + LIST_TOP + i * ROW_H));
		}
		if (folderTracks.size() > VISIBLE_ROWS) {
			// The counter shows the 1-based first visible row, so a scroll of 3 over 12 tracks
			// reads "4/12".
			graphics.drawString(font, (folderScroll + 1) + "/" + folderTracks.size(),
					x + colW - 28, panelY + LIST_TOP - 12, 0xFF8A97A8);
		}
	}

	private boolean hovered(int mouseX, int mouseY, int x, int colW, int rowY) {
		// The bottom bound, ROW_H - 1, matches the 10 px filled row and leaves the 1 px gap
		// between rows unhovered.
		return mouseX >= x && mouseX <= x + colW && mouseY >= rowY && mouseY <= rowY + ROW_H - 1;
	}

	private void drawRow(GuiGraphics graphics, int x, int colW, int rowY, String label, boolean selected, boolean hot) {
		// Selection takes priority over hover when choosing the row background.
		int bg = selected ? 0xFF2F6B45 : hot ? 0xFF2A3442 : 0xFF212936;
		graphics.fill(x, rowY, x + colW, rowY + ROW_H - 1, bg);
		graphics.drawString(font, label, x + 3, rowY + 1, selected ? 0xFFFFFFFF : 0xFFC8D2DE);
	}
}
