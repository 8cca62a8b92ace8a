/*
 * Draws a fixed-size skill tree panel, centred in the window, that lists the skills found in
 * SkillCatalog as icon nodes in a vertically scrollable, scissored viewport, and sends buy or
 * awaken requests through C2SActionPacketSender when a node is clicked. Node positions are set
 * once in the constructor, in panel-relative content coordinates. Every frame, render reads
 * ClientSkillState for ranks, currencies and flags, so nothing here caches game state. Render,
 * mouse wheel, click and drag all use the same scrollY and viewport geometry, so a node's hit box
 * always matches where it was drawn.
 */
package cn.ixvemex.generated.roguelikesskills1bos.client;

import cn.ixvemex.generated.roguelikesskills1bos.RogueSkillsMod;
import cn.ixvemex.generated.roguelikesskills1bos.network.C2SActionPacketSender;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillCatalog;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillDef;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillRarity;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Skill tree panel: a scrollable grid of skill nodes; clicking a node sends a
 * buy or awaken action through C2SActionPacketSender.
 */
public class SkillTreeScreen extends Screen {
    /** Panel footprint. */
    public static final int PW = 416, PH = 300;

    /** panel background, tiled in 16x16 steps */
    private static final ResourceLocation GUI_BG =
            RogueSkillsMod.loc("textures/gui/skill_tree_panel.png");
    /**
     * Side length in pixels of a node tile; also used as the hit box, the drawLink offsets and the
     * scroll step (half an icon per wheel notch).
     */
    private static final int ICON = 32;

    /**
     * Scrollable-viewport geometry: everything under header/resource-bar/sections
     * is drawn through the same vertical offset (scroll). The viewport itself is
     * SCISSORED, so scrolled-off rows can never bleed into the fixed bars. Node
     * world-Y values below are the content Y; the viewport spans the band between
     * the resource bar (y~24) and the bottom hint (y PH-20).
     */
    private static final int VIEW_TOP = 31;   // content-space top (below resource bar, above section labels)
    /**
     * Kept between 0 and maxScroll() by clampScroll(), which runs after every wheel, drag and
     * track jump and again at the start of each render.
     */
    private double scrollY = 0;               // 0 = top; map screen wheel/thumb onto it
    /**
     * Set when the primary button goes down on the scroll bar and cleared on any release, so a
     * drag that leaves the track still moves the thumb.
     */
    private boolean draggingThumb = false;
    /**
     * TRACK_W is the scroll bar width; THUMB_MIN keeps the thumb grabbable when the content is
     * much taller than the view.
     */
    private static final int TRACK_W = 8, THUMB_MIN = 28;
    /**
     * x and y are panel-relative content coordinates; y has scrollY subtracted only when drawn or
     * hit-tested.
     */
    private record Node(SkillDef def, int x, int y) {}

    /**
     * Filled in layout order; find() returns the first node with a matching id.
     */
    private final List<Node> nodes = new ArrayList<>();
    private Button exchangeButton;
    private Button cardsButton;

    /**
     * The layout is built here rather than in init, so resizing the window re-creates only the
     * buttons and never duplicates nodes.
     */
    public SkillTreeScreen() {
        super(Component.m_237115_("gui.rogue_skills.title"));
        buildLayout();
    }

    /**
     * Coordinates sit on roughly 38 to 40 px steps so 32 px tiles leave gaps that drawLink fills.
     * Moving a node changes contentHeight() and therefore the scroll range.
     */
    private void buildLayout() {
        // 角色 branch (left column)
        add("atk1", 12, 44);   add("atk2", 50, 44);   add("atk3", 88, 44);
        add("def1", 12, 82);   add("def2", 50, 82);   add("def3", 88, 82);
        add("spd1", 12, 120);  add("spd2", 50, 120);  add("spd3", 88, 120);
        add("weapon", 12, 164);add("armor", 50, 164); add("walker", 88, 164);
        add("veteran", 12, 202);add("hp", 50, 202);   add("focus", 88, 202);
        // 被动 branch (middle column)
        add("life", 150, 44);     add("bshield", 190, 44);  add("crit", 230, 44);  add("reaper", 270, 44);
        add("steady", 150, 84);   add("light", 190, 84);    add("train", 230, 84); add("revive", 270, 84);
        add("ember", 150, 124);   add("break", 190, 124);   add("becho", 230, 124);
        add("magnet", 150, 164);  add("xsiphon", 190, 164); add("guard", 230, 164);
        // 元素 branch
        add("wind", 150, 210);   add("rock", 190, 210);  add("thunder", 230, 210); add("grass", 270, 210);
        add("water", 150, 250);  add("fire", 190, 250);  add("ice", 230, 250);
        // awakening column (right)
        add("gate", 330, 44);
        add("second", 368, 44); add("fate", 330, 84);  add("end", 368, 84);
    }
    /**
     * Ids that SkillCatalog does not resolve are skipped silently, so a missing skill leaves a
     * hole instead of failing.
     */
    private void add(String id, int x, int y) {
        SkillDef def = SkillCatalog.get(id);
        if (def != null) nodes.add(new Node(def, x, y));
    }

    // ---- viewport (scroll) geometry, all relative to panel ----
    private int panelLeft() { return (this.f_96543_ - PW) / 2; }
    /**
     * Clamped to 4 so that on a window shorter than PH the panel's top stays visible and the
     * overflow goes off the bottom.
     */
    private int panelTop() { return Math.max(4, (this.f_96544_ - PH) / 2); }
    /** bottom hint band (fixed) starts here; scrollable viewport spans VIEW_TOP..this */
    private int viewBottom() { return PH - 20; }
    /**
     * With PH = 300 this is 280 - 31 = 249 px of scrollable band.
     */
    private int viewH() { return viewBottom() - VIEW_TOP; }
    /**
     * Track's left edge in panel space: 416 - 8 - 4 = 404, leaving a 4 px margin before the right
     * rim.
     */
    private int trackX() { return PW - TRACK_W - 4; }
    /** content-space bottom most extreme node (y+32), plus breathing room */
    private int contentHeight() {
        // Starts from a floor of 31 + 195 = 226 and grows to the lowest node's bottom edge; with
        // the y = 250 row present that is 282, plus 2 gives 284.
        int h = VIEW_TOP + 195;
        for (Node node : nodes) h = Math.max(h, node.y() + ICON);
        return h + 2;
    }
    /**
     * For the example above, 284 - 249 = 35 px of scroll; zero or less means everything fits, and
     * the scroll bar and wheel are then disabled.
     */
    private double maxScroll() { return Math.max(0, contentHeight() - viewH()); }
    private void clampScroll() { scrollY = Math.max(0, Math.min(maxScroll(), scrollY)); }
    /**
     * Thumb length is proportional to the visible fraction: 249 * 249 / 284 = 218 px. The long
     * cast prevents int overflow and Math.max(1, ...) guards against dividing by zero.
     */
    private int thumbHeight() { return Math.max(THUMB_MIN, (int) ((long) viewH() * viewH() / Math.max(1, contentHeight()))); }
    /**
     * Maps scrollY onto the free track travel: with a 218 px thumb, travel is 31, so scrollY 35
     * puts the thumb top at 31 + 31 = 62.
     */
    private int thumbTop() {
        double frac = maxScroll() <= 0 ? 0 : scrollY / maxScroll();
        return VIEW_TOP + (int) Math.round((viewH() - thumbHeight()) * frac);
    }
    /**
     * Inverse of thumbTop, centring the thumb on panelY: with travel 31 and maxScroll 35, panelY
     * 155.5 gives (155.5 - 31 - 109) / 31 * 35 = 17.5. Both are zero when nothing overflows, and
     * the clamp absorbs points past either end.
     */
    private void setScrollFromPoint(double panelY) {
        int travel = viewH() - thumbHeight();
        if (travel <= 0 || maxScroll() <= 0) { scrollY = 0; return; }
        scrollY = ((panelY - VIEW_TOP - thumbHeight() / 2.0) / travel) * maxScroll();
        clampScroll();
    }

    @Override
    protected void m_7856_() {
        // Buttons are placed relative to the panel origin, so they follow it when the window is
        // resized and init runs again.
        int left = panelLeft(), top = panelTop();
        this.m_142416_(Button
                .m_253074_(Component.m_237115_("gui.rogue_skills.close"), b -> this.f_96541_.m_91152_(null))
                .m_252987_(left + PW - 62, top + 5, 56, 14).m_253136_());

        // The 10 passed to the label matches the kp >= 10 check that enables this button in
        // render.
        exchangeButton = this.m_142416_(Button
                .m_253074_(Component.m_237110_("gui.rogue_skills.exchange", 10),
                        b -> C2SActionPacketSender.exchange())
                .m_252987_(left + PW - 190, top + 5, 82, 14).m_253136_());
        // Sits in the fixed bottom band at PH - 20, outside the scissored viewport, so scrolling
        // never moves it.
        cardsButton = this.m_142416_(Button
                .m_253074_(Component.m_237115_("gui.rogue_skills.show_cards"), b -> C2SActionPacketSender.openCards())
                .m_252987_(left + 6, top + PH - 20, 96, 16).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Fixed chrome (background, frame, title, resource bar) is drawn before the scissor and is
        // never offset by scrollY.
        int left = panelLeft(), top = panelTop();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.blitRepeating(GUI_BG, left, top, PW, PH, 0, 0, 16, 16, 16, 16);
        drawFrame(graphics, left, top);
        graphics.m_280653_(this.f_96547_, this.f_96539_, left + PW / 2, top + 8, 0xFFE7C87A);
        renderResourceBar(graphics, left, top);

        // clamp + map mouse into content space for hit-testing; draw things at
        // content-Y + body (scrollY shifts everything between resource bar & hint)
        clampScroll();
        // Origin for scrolled content: every node, section label and boss log line is drawn at
        // body + contentY, so a scrollY of 35 lifts them all by 35 px.
        int body = top - (int) Math.round(scrollY);
        // scissor the scrollable region (nodes + section labels/links; NO fixed bars)
        graphics.m_280588_(left + 2, top + VIEW_TOP, left + PW - TRACK_W - 4, top + viewBottom());
        // Section labels, ladder links, nodes and the boss log are drawn only while the scissor is
        // active, so rows scrolled past VIEW_TOP or viewBottom are clipped.
        renderSections(graphics, left, body);
        // Holds the last node under the cursor; its tooltip is drawn after the scissor is lifted
        // so it is not clipped.
        Node hovered = null;
        for (Node node : nodes) {
            int x = left + node.x(), y = body + node.y();
            // The extra band test stops a node that is scrolled out of view, and therefore
            // clipped, from still reacting to the cursor over the fixed bars.
            boolean in = mouseX >= x && mouseX < x + ICON && mouseY >= y && mouseY < y + ICON
                    && mouseY >= top + VIEW_TOP && mouseY < top + viewBottom();
            if (in) hovered = node;
            renderNode(graphics, node, x, y, in);
        }
        // Receives body as its top, so the boss log scrolls with the nodes.
        renderBossLog(graphics, left, body);
        // Ends the scissor before the scroll bar, hints and tooltip, which must stay visible
        // across the whole panel.
        graphics.m_280618_();
        renderScrollBar(graphics, left, top, mouseX, mouseY);

        // Refreshed every frame from ClientSkillState, so the button follows server updates
        // without init being called again.
        if (exchangeButton != null) exchangeButton.f_93623_ = ClientSkillState.credit() > 0 && ClientSkillState.kp() >= 10;
        // The cards button is shown only while an offer is pending.
        if (cardsButton != null) cardsButton.f_93624_ = ClientSkillState.offerPending();
        graphics.m_280430_(this.f_96547_,
                Component.m_237115_("gui.rogue_skills.hint"), left + PW / 2 - 100, top + PH - 15, 0xFFAAAAAA);
        // Right-aligned: the text width is measured and subtracted from the panel's right edge
        // minus 8.
        if (!ClientSkillState.worldName().isEmpty()) {
            String world = ClientSkillState.worldName();
            graphics.m_280430_(this.f_96547_,
                    Component.m_237110_("gui.rogue_skills.world", world),
                    left + PW - 8 - this.f_96547_.m_92852_(Component.m_237110_("gui.rogue_skills.world", world)),
                    top + PH - 15, 0xFF8A8A8A);
        }
        // Drawn after every other panel element so the tooltip sits over the nodes.
        if (hovered != null) renderHint(graphics, hovered, mouseX, mouseY);
        // Calling super last draws the registered buttons on top of the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // ===================== panel chrome =====================

    private void drawFrame(GuiGraphics g, int left, int top) {
        // 2-px border + inner shadow, all vanilla fill calls (pixel-crisp)
        g.m_280509_(left, top, left + PW, top + 2, 0xFF6A5632);              // top rim
        // The four rims are 2 px fills along each edge, matching the panel footprint exactly.
        g.m_280509_(left, top + PH - 2, left + PW, top + PH, 0xFF6A5632);    // bottom rim
        g.m_280509_(left, top, left + 2, top + PH, 0xFF6A5632);              // left rim
        g.m_280509_(left + PW - 2, top, left + PW, top + PH, 0xFF6A5632);    // right rim
        // One-pixel translucent strip just inside the top rim.
        g.m_280509_(left + 2, top + 2, left + PW - 2, top + 3, 0x60000000);  // inset shadow
    }

    // ===================== resource bar + sections =====================

    private void renderResourceBar(GuiGraphics g, int left, int top) {
        // The literal 60 is passed as a format argument beside the kp value.
        Component line = Component.m_237110_("gui.rogue_skills.resources",
                ClientSkillState.sp(), ClientSkillState.invested(), ClientSkillState.kp(), 60,
                ClientSkillState.credit(), ClientSkillState.ap(), ClientSkillState.rerolls(),
                ClientSkillState.level(), ClientSkillState.nextSpLevels());
        g.m_280430_(this.f_96547_, line, left + 10, top + 24, 0xFFD8D2C3);
    }

    /** Slim track + draggable thumb; drawn ONLY when the tree overflows the view. */
    private void renderScrollBar(GuiGraphics g, int left, int top, int mouseX, int mouseY) {
        // No track or thumb is drawn unless the content overflows, which matches the checks in the
        // wheel and click handlers.
        if (maxScroll() <= 0) return;
        int x = left + trackX(), y0 = top + VIEW_TOP, h = viewH();
        g.m_280509_(x, y0, x + TRACK_W, y0 + h, 0x991A150E);          // track
        int th = thumbHeight(), ty = top + thumbTop();
        // Hover test has 1 px of horizontal slack on each side, the same margin the click handler
        // uses for the track.
        boolean overThumb = mouseX >= x - 1 && mouseX <= x + TRACK_W + 1 && mouseY >= ty && mouseY <= ty + th;
        int color = (draggingThumb || overThumb) ? 0xFFE7C87A : 0xFF8A6D3B;
        g.m_280509_(x, ty, x + TRACK_W, ty + th, color);
        g.m_280509_(x, ty, x + TRACK_W, ty + 1, 0x66FFFFFF);          // thumb highlight
        g.m_280509_(x, ty + th - 1, x + TRACK_W, ty + th, 0x40000000);
    }

    /**
     * Takes the scrolled body origin as top; the element label is placed from VIEW_TOP + 168 =
     * 199, just above the y = 210 element row.
     */
    private void renderSections(GuiGraphics g, int left, int top) {
        g.m_280430_(this.f_96547_, Component.m_237115_("gui.rogue_skills.section.base"), left + 12, top + 34, 0xFF9A8E6A);
        g.m_280430_(this.f_96547_, Component.m_237115_("gui.rogue_skills.section.passive"), left + 150, top + 34, 0xFF9A8E6A);
        g.m_280430_(this.f_96547_, Component.m_237115_("gui.rogue_skills.section.awaken"), left + 330, top + 34, 0xFF9A8E6A);
        // Only the atk, def and spd ladders get links; other prerequisites are shown only in the
        // tooltip.
        g.m_280430_(this.f_96547_, Component.m_237115_("gui.rogue_skills.section.element"), left + 150, top + VIEW_TOP + 168, 0xFF9A8E6A);
        // sub-ladder connectors: a straight horizontal link, tinted once taken
        drawLink(g, left, top, "atk1", "atk2"); drawLink(g, left, top, "atk2", "atk3");
        drawLink(g, left, top, "def1", "def2"); drawLink(g, left, top, "def2", "def3");
        drawLink(g, left, top, "spd1", "spd2"); drawLink(g, left, top, "spd2", "spd3");
    }
    /**
     * Missing endpoints draw nothing. The bar runs from a's right edge to b's left edge at a's
     * vertical middle, so atk1 (x 12) to atk2 (x 50) gives 12 + 32 = 44 up to 50, a 6 px link that
     * is 2 px tall.
     */
    private void drawLink(GuiGraphics g, int left, int top, String from, String to) {
        Node a = find(from); Node b = find(to);
        if (a == null || b == null) return;
        // Tint depends only on the source rank: a rank above 0 in the lower skill marks the link
        // as taken.
        int color = ClientSkillState.rank(from) > 0 ? 0xFFC9A24B : 0xFF4A4A4A;
        g.m_280509_(left + a.x() + ICON, top + a.y() + ICON / 2, left + b.x(), top + a.y() + ICON / 2 + 2, color);
    }
    /**
     * Linear search over the node list, returning null for an unknown id.
     */
    private Node find(String id) {
        for (Node n : nodes) if (n.def().id.equals(id)) return n;
        return null;
    }

    // ===================== node drawing =====================

    private void renderNode(GuiGraphics g, Node node, int x, int y, boolean hover) {
        // Draws a tile from the current rank: border and fill by owned or maxed state, art or
        // short label, stripes, rank badge, cost badge, one state overlay, and an outline ring.
        SkillDef def = node.def();
        int rank = ClientSkillState.rank(def.id);
        boolean maxed = rank >= def.maxRank;
        boolean treeBuyable = buyable(def, rank);
        // Because && binds tighter than ||, this reads (prerequisite set and unowned) or
        // extraLocked, so "end" can be locked even with no prerequisite.
        boolean locked = def.prerequisite != null && ClientSkillState.rank(def.prerequisite) < 1
                || extraLocked(def);

        // icon tile: BORDER by possession state, dark fill
        g.m_280509_(x, y, x + ICON, y + ICON, maxed ? 0xFF2E2418 : rank > 0 ? 0xFF3B3450 : 0xFF242424);
        // Inner fill leaves a 1 px ring of the border color around the tile.
        g.m_280509_(x + 1, y + 1, x + ICON - 1, y + ICON - 1, maxed ? 0xFF1D1A2E : 0xFF101010);
        // item art when the skill has an icon, otherwise its short label
        if (def.icon != null) {
            g.m_280398_(RogueSkillsMod.loc(
                    "textures/item/" + def.icon + ".png"), x, y, 0, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
        } else {
            g.m_280653_(this.f_96547_, Component.m_237115_("skill." + def.id + ".short"), x + ICON / 2, y + 9, 0xFFD8D2C3);
        }
        // rarity stripe on top, state stripe at the bottom, roman rank badge
        g.m_280509_(x, y, x + ICON, y + 2, def.rarity.guiColor);
        // The green and gold bottom stripes are exclusive, since the first requires !maxed.
        if (rank > 0 && !maxed) g.m_280509_(x, y + ICON - 2, x + ICON, y + ICON, 0xFF6FE060);
        if (maxed) g.m_280509_(x, y + ICON - 2, x + ICON, y + ICON, 0xFFD8B24C);
        if (rank > 0) {
            g.m_280488_(this.f_96547_, SkillTexts.roman(rank), x + 2, y + ICON - 11, 0xFFE7C87A);
        }
        // live SP/AP cost badge (bottom-right): green when affordable, red when not
        int cost = def.costForRank(rank);
        // Awakening skills are priced in AP, all others in SP; this matches the sender choice in
        // the click handler and the tooltip's cost key.
        boolean ap = (def.kind == SkillDef.Kind.AWAKENING);
        // costForRank is called with the current rank; a result of 0 or less hides the badge.
        // Green or red compares against the matching currency, e.g. a cost of 3 with 2 SP shows
        // red "3SP".
        if (treeBuyable && !maxed && cost > 0) {
            int enough = ap ? ClientSkillState.ap() : ClientSkillState.sp();
            g.m_280488_(this.f_96547_, cost + (ap ? "AP" : "SP"), x + ICON - 22, y + ICON - 11,
                    enough >= cost ? 0xFFB9F0A8 : 0xFFE07A7A);
        }
        // card-only "?" marker ON THE ICON until unlocked (rank 1)
        if (def.kind == SkillDef.Kind.CARD_ONLY && rank == 0) {
            // Overlays are mutually exclusive in this order: an unowned card-only skill shows "?"
            // even if it is also locked; otherwise locked shows the hatch, otherwise an owned
            // passive shows the card badge.
            g.m_280509_(x + 1, y + 1, x + ICON - 1, y + ICON - 1, 0x90000000);
            g.m_280137_(this.f_96547_, "?", x + ICON / 2, y + ICON / 2 - 5, 0xFFDDDDDD);
        } else if (locked) {
            // Fourteen 2x2 squares (i = 0..26) along the tile diagonal form the locked hatch.
            for (int i = 0; i < ICON - 4; i += 2) g.m_280509_(x + 2 + i, y + 2 + i, x + 4 + i, y + 4 + i, 0xC0202020);
        } else if (def.kind == SkillDef.Kind.PASSIVE_TREE && rank >= 1) {
            // owned passive -> card badge, no longer bought from the tree
            g.m_280653_(this.f_96547_, Component.m_237115_("gui.rogue_skills.card_badge"),
                    x + ICON / 2, y + ICON / 2 - 5, 0xFF9AD8B0);
        }
        // Hover always wins with a white ring; otherwise a ring appears only on skills still
        // purchasable from the tree.
        if (hover) {
            g.m_280637_(x, y, ICON, ICON, 0xFFFFFFFF);
        } else if (treeBuyable && !maxed) {
            // idle outer ring keyed to the RARITY color
            g.m_280637_(x, y, ICON, ICON, def.rarity.guiColor | 0x60000000);
        }
    }

    /**
     * Rank limits are checked by callers; this only rules out card-only skills and passives
     * already owned at rank 1 or higher.
     */
    private static boolean buyable(SkillDef def, int rank) {
        if (def.kind == SkillDef.Kind.CARD_ONLY) return false;
        if (def.kind == SkillDef.Kind.PASSIVE_TREE && rank >= 1) return false;
        return true;
    }

    /**
     * Counts how many of ember, break and becho have a rank above 0, from 0 to 3.
     */
    private static int legendaryOwned() {
        int n = 0;
        if (ClientSkillState.rank("ember") > 0) n++;
        if (ClientSkillState.rank("break") > 0) n++;
        if (ClientSkillState.rank("becho") > 0) n++;
        return n;
    }
    /** end stays locked until at least 2 legendaries are owned */
    private static boolean extraLocked(SkillDef def) {
        // Applies only to the id "end"; every other skill returns false here.
        return "end".equals(def.id) && legendaryOwned() < 2;
    }

    // ===================== hover hint =====================

    private void renderHint(GuiGraphics g, Node node, int mouseX, int mouseY) {
        // Assembles the tooltip top to bottom: name and rarity, rank out of max, description,
        // source, then at most one status line from maxed, missing prerequisite or cost, followed
        // by the legendary requirement and the cap context.
        SkillDef def = node.def();
        int rank = ClientSkillState.rank(def.id);
        List<Component> lines = new ArrayList<>();
        lines.add(SkillTexts.name(def.id).m_6881_().m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_("  · ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(SkillTexts.rarityName(def.id)));
        // Math.max(rank, 0) keeps a negative rank from reaching roman(); the description below
        // uses at least rank 1, so an unowned skill previews its first rank.
        lines.add(Component.m_237110_("gui.rogue_skills.rank_line",
                SkillTexts.roman(Math.max(rank, 0)), SkillTexts.roman(def.maxRank)));
        // Empty components act as blank spacer lines between the blocks.
        lines.add(Component.m_237119_());
        // rank-resolved description
        lines.addAll(SkillTexts.descLines(def.id, Math.max(rank, 1)));
        lines.add(Component.m_237119_());
        // The source line reflects the current rank, so an owned passive switches from the tree
        // wording to the passive wording.
        lines.add(Component.m_237115_(sourceKey(def, rank)));
        // Order matters: a maxed skill never shows a prerequisite or cost, and a missing
        // prerequisite hides the cost even when the skill is buyable.
        if (rank >= def.maxRank) {
            lines.add(Component.m_237115_("gui.rogue_skills.maxed").m_130940_(ChatFormatting.GOLD));
        } else if (def.prerequisite != null && ClientSkillState.rank(def.prerequisite) < 1) {
            lines.add(Component.m_237110_("gui.rogue_skills.prereq", SkillTexts.name(def.prerequisite))
                    .m_130940_(ChatFormatting.RED));
        } else if (buyable(def, rank)) {
            int cost = def.costForRank(rank);
            // As on the tile badge, a cost of 0 or less adds no line.
            if (cost > 0) lines.add(Component.m_237110_(
                    def.kind == SkillDef.Kind.AWAKENING ? "gui.rogue_skills.cost_ap" : "gui.rogue_skills.cost_sp", cost));
        }
        // Added independently of the status chain, so "end" can show both a missing prerequisite
        // and the legendary count (current, out of 2).
        if (extraLocked(def)) lines.add(Component.m_237110_("gui.rogue_skills.legend_need",
                legendaryOwned(), 2).m_130940_(ChatFormatting.RED));
        // cap context for the skill's stat, if it has one
        Component capLine = capContext(def.id);
        // Copied before styling so the gray color is not applied to the returned component.
        if (capLine != null) lines.add(capLine.m_6881_().m_130940_(ChatFormatting.GRAY));
        List<FormattedCharSequence> seqs = new ArrayList<>();
        // Each line is wrapped to 214 px and the pieces are flattened so one call renders the
        // whole tooltip.
        for (Component c : lines)
            seqs.addAll(this.f_96547_.m_92923_(c, 214));
        g.m_280245_(this.f_96547_, seqs, mouseX, mouseY);
    }

    /**
     * Unknown kinds fall back to the tree source key.
     */
    private static String sourceKey(SkillDef def, int rank) {
        switch (def.kind) {
            case CARD_ONLY: return rank > 0 ? "gui.rogue_skills.source.card" : "gui.rogue_skills.source.card_locked";
            case AWAKENING: return "gui.rogue_skills.source.awaken";
            case PASSIVE_TREE: return rank >= 1 ? "gui.rogue_skills.source.passive" : "gui.rogue_skills.source.tree";
            default: return "gui.rogue_skills.source.tree";
        }
    }

    /**
     * Pairs the player's current total for a stat, from ClientSkillState, with a fixed cap: 0.45
     * for damage and 0.25 for defense and speed. Skills with no listed id return null and get no
     * cap line.
     */
    private Component capContext(String id) {
        switch (id) {
            // Case labels fall through, so every id in a group shares one message.
            case "atk1": case "atk2": case "atk3": case "veteran": case "focus": case "train":
                return Component.m_237110_("gui.rogue_skills.cap.dmg",
                        SkillTexts.pct(ClientSkillState.residentDamage()), SkillTexts.pct(0.45f));
            case "def1": case "def2": case "def3": case "steady":
                return Component.m_237110_("gui.rogue_skills.cap.def",
                        SkillTexts.pct(ClientSkillState.residentDefense()), SkillTexts.pct(0.25f));
            case "spd1": case "spd2": case "spd3": case "light": case "walker": case "life":
                return Component.m_237110_("gui.rogue_skills.cap.speed",
                        SkillTexts.pct(ClientSkillState.residentSpeed()), SkillTexts.pct(0.25f));
            case "hp":
                return Component.m_237110_("gui.rogue_skills.cap.health", 8);
            case "weapon":
                return Component.m_237110_("gui.rogue_skills.cap.fixed", 5);
            case "crit":
                return Component.m_237110_("gui.rogue_skills.cap.crit", SkillTexts.pct(0.05f), SkillTexts.pct(0.12f));
            case "reaper": case "break": case "becho":
                return Component.m_237110_("gui.rogue_skills.cap.temp", SkillTexts.pct(0.65f));
            default:
                return null;
        }
    }

    // ===================== boss log =====================

    private void renderBossLog(GuiGraphics g, int left, int top) {
        // Anchored at panel x 306, in the awakening column below its rows, and offset by the
        // scrolled origin.
        int x = left + 306, y = top + 136;
        g.m_280430_(this.f_96547_, Component.m_237115_("gui.rogue_skills.boss.title"), x, y, 0xFF9A8E6A);
        y += 11;
        // Each bossLine call returns the next y, 11 px lower, so the four lines stack without
        // explicit offsets.
        y = bossLine(g, x, y, "wither", ClientSkillState.bossDone("wither"));
        y = bossLine(g, x, y, "dragon", ClientSkillState.bossDone("dragon"));
        y = bossLine(g, x, y, "raid", ClientSkillState.bossDone("raid"));
        y = bossLine(g, x, y, "elder", ClientSkillState.bossDone("elder"));
        y += 3;
        // The current pity counters are shown against fixed thresholds of 8 and 30; the legendary
        // line also receives the legendary rarity color as a format argument.
        g.m_280430_(this.f_96547_, Component.m_237110_("gui.rogue_skills.pity",
                ClientSkillState.pityRare(), 8), x, y, 0xFF8FA3D8);
        y += 11;
        g.m_280430_(this.f_96547_, Component.m_237110_("gui.rogue_skills.pity.legend",
                ClientSkillState.pityLegend(), 30, SkillRarity.LEGENDARY.guiColor),
                x, y, 0xFFD89A5A);
    }
    /**
     * The mark is green with a check when done and gray with a cross otherwise, and the whole line
     * takes a matching color.
     */
    private int bossLine(GuiGraphics g, int x, int y, String key, boolean done) {
        Component mark = Component.m_237113_(done ? "✓ " : "✗ ")
                .m_130940_(done ? ChatFormatting.GREEN : ChatFormatting.GRAY);
        g.m_280430_(this.f_96547_, mark.m_6879_().m_7220_(
                Component.m_237115_("boss.rogue_skills." + key)), x, y, done ? 0xFF90EE90 : 0xFFAAAAAA);
        // Line height of 11 px, shared with the header spacing in renderBossLog.
        return y + 11;
    }

    /**
     * Scrolls only while content overflows and the cursor is inside the viewport, from the left
     * rim to 2 px past the track. One notch of amount 1 moves 16 px, and a positive amount scrolls
     * toward the top.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        if (maxScroll() <= 0) return false;
        int left = panelLeft(), top = panelTop();
        if (mouseX < left + 2 || mouseX >= left + trackX() + TRACK_W + 2) return false;
        if (mouseY < top + VIEW_TOP || mouseY >= top + viewBottom()) return false;
        scrollY -= amount * (ICON / 2);
        clampScroll();
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons get the click first; only a primary click that no widget consumed reaches the
        // scroll bar and nodes.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        int left = panelLeft(), top = panelTop();
        double rx = mouseX - left, ry = mouseY - top;
        // scrollbar: grab thumb -> drag; click in track -> jump there
        if (maxScroll() > 0 && rx >= trackX() - 1 && rx <= trackX() + TRACK_W + 1
                && ry >= VIEW_TOP && ry <= viewBottom()) {
            // Pressing on the thumb keeps the current position and starts a drag; pressing
            // elsewhere on the track also jumps so the thumb centres on the click.
            draggingThumb = true;
            if (ry < thumbTop() || ry > thumbTop() + thumbHeight()) setScrollFromPoint(ry);
            return true;
        }
        // Rebuilds the same scrolled origin and band test as render, so the node hit is exactly
        // the drawn tile.
        int body = top - (int) Math.round(scrollY);
        for (Node node : nodes) {
            int x = left + node.x(), y = body + node.y();
            if (mouseX < x || mouseX >= x + ICON || mouseY < y || mouseY >= y + ICON
                    || mouseY < top + VIEW_TOP || mouseY >= top + viewBottom()) continue;
            int rank = ClientSkillState.rank(node.def().id);
            // A click on a non-buyable or maxed node is consumed without sending anything, so it
            // does not fall through to other handlers.
            if (!buyable(node.def(), rank) || rank >= node.def().maxRank) return true;
            // Awakening skills go through awake and all others through buy, mirroring the AP and
            // SP split in the cost badge.
            if (node.def().kind == SkillDef.Kind.AWAKENING) C2SActionPacketSender.awake(node.def().id);
            else C2SActionPacketSender.buy(node.def().id);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, the mouse Y is converted to panel space and the thumb is re-centred on
        // it, even if the cursor has left the track.
        if (draggingThumb) { setScrollFromPoint(mouseY - panelTop()); return true; }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Cleared before delegating, so any release ends a thumb drag, whichever button it was.
        draggingThumb = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() { return false; }
}
