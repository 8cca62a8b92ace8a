/*
 * Settings panel laid out as a centered column of 210-pixel rows. The first row changes the block
 * limit in steps of 1 or 50 around a disabled label that shows value/cap. The following rows
 * toggle tree mode, drop gathering and the durability report, and cycle the durability mode, and a
 * last row closes the panel. Each button calls a ChainClientState setter, which sends the settings
 * to the server, then rebuilds the widgets so that labels read the new values. extractRenderState
 * draws the title and three hint lines from the same left/top anchor that init uses.
 */
package cn.ixvemex.generated.universalchainmine.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Controls panel for chain-mining settings (K key). */
public final class ChainSettingsScreen extends Screen {
    private static final int ROW_H = 24;
    private static final int WIDE_W = 210;
    private static final int TOP_OFFSET = 84;

    public ChainSettingsScreen() {
        super(Component.translatable("universal_chain_mine.panel.title"));
    }

    @Override
    protected void init() {
        super.init();
        // The row is centered. For a width of 427, left is 213 - 105 = 108.
        int left = this.width / 2 - WIDE_W / 2;
        // The top row sits 84 pixels above the vertical center. For a height of 240, that puts it
        // at y = 36.
        int y = this.height / 2 - TOP_OFFSET;

        // Row 1: [-50][-1][ max-blocks value ][+1][+50]
        int x = left;
        this.addRenderableWidget(Button.builder(Component.literal("-50"), b -> {
            ChainClientState.setMaxBlocks(ChainClientState.maxBlocks - 50);
            // rebuildWidgets clears the widgets and runs init again, which is how the label picks
            // up the new value.
            this.rebuildWidgets();
        }).bounds(x, y, 30, 20).build());
        x += 30;
        // The single-step decrement. Clamping to 1..cap happens in setMaxBlocks, not here.
        this.addRenderableWidget(Button.builder(Component.literal("\u2212"), b -> {
            ChainClientState.setMaxBlocks(ChainClientState.maxBlocks - 1);
            this.rebuildWidgets();
        }).bounds(x, y, 20, 20).build());
        x += 20;
        Button valueView = Button.builder(Component.translatable("universal_chain_mine.panel.maxblocks")
                .append(" " + ChainClientState.maxBlocks + "/" + ChainClientState.cap()), b -> {
        }).bounds(x, y, 110, 20).build();
        // Disabled, with an empty handler, so it only displays the value and the cap.
        valueView.active = false;
        this.addRenderableWidget(valueView);
        x += 110;
        this.addRenderableWidget(Button.builder(Component.literal("+"), b -> {
            ChainClientState.setMaxBlocks(ChainClientState.maxBlocks + 1);
            this.rebuildWidgets();
        }).bounds(x, y, 20, 20).build());
        x += 20;
        this.addRenderableWidget(Button.builder(Component.literal("+50"), b -> {
            ChainClientState.setMaxBlocks(ChainClientState.maxBlocks + 50);
            this.rebuildWidgets();
        }).bounds(x, y, 30, 20).build());
        y += ROW_H;

        this.addRenderableWidget(Button.builder(Component.translatable("universal_chain_mine.panel.tree",
                onOff(ChainClientState.treeMode)), b -> {
            ChainClientState.setTreeMode(!ChainClientState.treeMode);
            this.rebuildWidgets();
        }).bounds(left, y, WIDE_W, 20).build());
        y += ROW_H;

        this.addRenderableWidget(Button.builder(Component.translatable("universal_chain_mine.panel.gather",
                onOff(ChainClientState.gatherDrops)), b -> {
            ChainClientState.setGatherDrops(!ChainClientState.gatherDrops);
            this.rebuildWidgets();
        }).bounds(left, y, WIDE_W, 20).build());
        y += ROW_H;

        this.addRenderableWidget(Button.builder(Component.translatable("universal_chain_mine.panel.durability",
                Component.translatable("universal_chain_mine.panel.durability." + ChainClientState.durabilityMode.jsonName())), b -> {
            ChainClientState.cycleDurabilityMode();
            this.rebuildWidgets();
        }).bounds(left, y, WIDE_W, 20).build());
        y += ROW_H;

        this.addRenderableWidget(Button.builder(Component.translatable("universal_chain_mine.panel.report",
                onOff(ChainClientState.durabilityReport)), b -> {
            ChainClientState.setDurabilityReport(!ChainClientState.durabilityReport);
            this.rebuildWidgets();
        }).bounds(left, y, WIDE_W, 20).build());
        // Leaves an extra 4 pixels before the close button. It then spans y+124 to y+144 from the
        // top row.
        y += ROW_H + 4;

        this.addRenderableWidget(Button.builder(Component.translatable("universal_chain_mine.panel.close"),
                b -> this.onClose()).bounds(left, y, WIDE_W, 20).build());
    }

    private static Component onOff(boolean v) {
        return Component.translatable(v ? "universal_chain_mine.panel.on" : "universal_chain_mine.panel.off");
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int left = this.width / 2 - WIDE_W / 2;
        int y = this.height / 2 - TOP_OFFSET;
        // The title is drawn 18 pixels above the first row.
        graphics.centeredText(this.font, this.title, this.width / 2, y - 18, 0xE0E0E0);
        graphics.text(this.font,
                Component.translatable("universal_chain_mine.panel.hint.keys"),
                left, y + ROW_H * 6 + 8, 0x808080);
        // The hint key depends on serverEnabled, and the cap and radius are passed as string
        // arguments.
        graphics.text(this.font, Component.translatable(
                ChainClientState.serverEnabled ? "universal_chain_mine.panel.hint.server" : "universal_chain_mine.panel.hint.server_off",
                String.valueOf(ChainClientState.cap()), String.valueOf(ChainClientState.serverRadius)),
                left, y + ROW_H * 6 + 22, 0x808080);
        graphics.text(this.font, Component.translatable("universal_chain_mine.panel.hint.durability"),
                left, y + ROW_H * 6 + 36, 0x808080);
    }

    @Override
    public boolean isPauseScreen() {
        // The panel does not pause the game while it is open.
        return false;
    }
}
