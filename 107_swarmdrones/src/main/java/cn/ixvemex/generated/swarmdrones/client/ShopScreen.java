/*
 * Client-side point-shop screen that draws three tabs (a two-pane tactical upgrade browser, a
 * price-sorted point store and a paged custom shop), plus an optional revive list left of the
 * panel, and turns clicks into network requests. Each frame m_88315_ recomputes the panel
 * position, draws the header and tabs, then draws the active tab inside a scissor, translated by
 * that tab's scroll offset. The mouse handlers rebuild the same geometry from the same helpers, so
 * hit tests line up with what was drawn. Drawing and input share instance fields: the selected
 * tab, open group, selected child slot, custom page, three scroll offsets and the active drag
 * pane. Purchases and selections are not applied locally; they only go out through NetworkHandler,
 * and every shown value is read from the Client* state holders.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.nuke.NukeKind;
import cn.ixvemex.generated.swarmdrones.sentry.SentryActions;
import cn.ixvemex.generated.swarmdrones.sentry.SentryAmmo;
import cn.ixvemex.generated.swarmdrones.sentry.SentryKind;
import cn.ixvemex.generated.swarmdrones.shop.CustomShopEntry;
import cn.ixvemex.generated.swarmdrones.upgrade.AmmoAddon;
import cn.ixvemex.generated.swarmdrones.upgrade.AmmoType;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeKind;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Point shop with three tabs:
 * <ul>
 *   <li>Tactical, left pane: {@link #GROUP_COUNT} collapsible parent groups; expanding one shows
 *       its child upgrades/actions with tier progress.</li>
 *   <li>Tactical, right pane: the selected child's description plus selectable
 *       tier/value/price cards.</li>
 *   <li>Store and custom shop tabs share one scrollable content area.</li>
 * </ul>
 * <p>A revive list is drawn left of the panel when the screen has room for it.
 */
@OnlyIn(Dist.CLIENT)
public class ShopScreen extends Screen {
    /**
     * Fixed logical height of every page except the ammo pane. With the full 336-pixel panel the
     * viewport is 336 - 86 - 12 = 238, so at full size the content fits without scrolling, and
     * smaller panels scroll by the difference.
     */
    private static final int DESIGN_CONTENT_H = 238;
    /** Panel width (content 380 + 14px margins). */
    private static final int PANEL_W = 408;
    /** Maximum overall panel height; we shrink on small screens. */
    private static final int PANEL_H = 336;
    /** Height of the header above the tabs. */
    private static final int HEADER_H = 46;
    /**
     * Tab buttons are laid out left to right with an 8-pixel gap, so tab i starts at x + PAD + i *
     * 106. drawTabs and the click handler both use this formula.
     */
    private static final int TAB_W = 98;
    private static final int TAB_H = 22;
    /**
     * Horizontal inset used throughout the panel; the content width is PANEL_W - 2 * PAD = 380.
     */
    private static final int PAD = 14;

    /** Left parent-group column width. */
    private static final int CAT_W = 126;
    /** Child row indent inside the left column. */
    private static final int CHILD_INDENT = 12;

    /** Store card metrics. */
    private static final int STORE_CARD_H = 52;
    /**
     * storeLayout clamps store card height between STORE_MIN_CARD_H and STORE_CARD_H and separates
     * the cards by this gap.
     */
    private static final int STORE_CARD_GAP = 8;
    private static final int STORE_MIN_CARD_H = 30;
    private static final int STORE_TOP_PAD = 2;
    /**
     * Height reserved for the nuke-case info line and the inline revive button, between the top
     * padding and the first store card.
     */
    private static final int STORE_LINE_H = 14;
    /** Store entry indices in the default order; price sorting changes their display order. */
    private static final int STORE_PHONE = 0;
    private static final int STORE_SENTRY = 1;
    private static final int STORE_NUKE_CASE = 2;
    /**
     * STORE_DEFIB exists only when the downed feature is enabled, and STORE_NUKE_CASE only when
     * nukes are enabled. storeCount and storeItemAt must agree on which optional entries exist.
     */
    private static final int STORE_DEFIB = 3;

    /** Inline revive button and revive side-list metrics. */
    private static final int REVIVE_BTN_W = 138;
    private static final int REVIVE_BTN_H = 15;
    /**
     * One revive row plus its gap is 27 pixels; reviveRowY and reviveRowCap both step by this
     * amount.
     */
    private static final int REVIVE_ROW_H = 24;
    private static final int REVIVE_ROW_GAP = 3;
    private static final int REVIVE_FACE = 16;
    /**
     * reviveListWidth returns 0 when the space left of the panel is below REVIVE_LIST_MIN_W. That
     * hides the side list and makes the store tab show its inline revive button instead.
     */
    private static final int REVIVE_LIST_MIN_W = 96;
    private static final int REVIVE_LIST_MAX_W = 172;
    private static final int REVIVE_LIST_GAP = 8;

    /** Room kept right of a child name for its tag or tier dots. */
    private static final int CHILD_RIGHT_GUTTER = 42;
    /**
     * Right margin for the value line of a two-line child row; the name line above it reserves the
     * larger CHILD_RIGHT_GUTTER.
     */
    private static final int CHILD_VALUE_GUTTER = 8;

    /**
     * Tier and ammo chips are CHIP_W wide in a two-column grid placed by gridX; two chips plus the
     * gap span 230 pixels.
     */
    private static final int CHIP_W = 112;
    private static final int CHIP_H = 34;
    private static final int CHIP_GAP = 6;
    /** Top offset of the option grid below the detail header. */
    private static final int OPT_TOP = 34;
    /** Compact ammo chips. */
    private static final int AMMO_CHIP_H = 25;
    /**
     * Ammo chips are shorter and packed tighter than tier chips, so a row of ammo chips steps 28
     * pixels against 40 for tier chips.
     */
    private static final int AMMO_CHIP_GAP = 3;
    /** Add-on card metrics in the ammo panel. */
    private static final int ADDON_MIN_H = 16;
    /**
     * addonCardH clamps each add-on card between ADDON_MIN_H and ADDON_MAX_H. The placeholder card
     * for an ammo without add-ons is drawn at ADDON_MAX_H.
     */
    private static final int ADDON_MAX_H = 22;
    private static final int ADDON_GAP = 3;
    /** Largest per-ammo add-on list — sizes the section so the header never moves. */
    private static final int MAX_ADDONS = computeMaxAddons();

    // Palette: dark panels, teal accent; red = not affordable, green = affordable/positive.
    private static final int COL_PANEL = 0xFF0E1218;
    private static final int COL_PANEL_DEEP = 0xFF0A0D12;
    private static final int COL_CARD = 0xFF151B24;
    private static final int COL_CARD_HOVER = 0xFF1D2530;
    private static final int COL_CARD_ON = 0xFF102A2A;
    /**
     * Border and dim-accent colours carry a partial alpha in the top byte so they blend over the
     * panel; the solid colours use a full 0xFF alpha.
     */
    private static final int COL_BORDER = 0x24FFFFFF;
    private static final int COL_BORDER_HI = 0x5535D3C0;
    private static final int COL_TEXT = 0xFFEDF2F7;
    private static final int COL_MUTED = 0xFF8A97A6;
    private static final int COL_DIM = 0xFF5C6875;
    private static final int COL_ACCENT = 0xFF35D3C0;
    private static final int COL_ACCENT_DIM = 0x3335D3C0;
    private static final int COL_BAD = 0xFFFF6B6B;
    private static final int COL_GOOD = 0xFF6FDC8C;
    private static final int COL_SENTRY = 0xFFFF8A3A;
    private static final int COL_NUKE = 0xFFFF4D4D;

    /** Top tabs, indexed by {@link #tab}: 0 = tactical split, 1 = point store, 2 = custom shop. */
    private static final String[] TAB_KEYS = {
            "gui.swarm_drones.shop.tab_tactical",
            "gui.swarm_drones.shop.tab_store",
            "gui.swarm_drones.shop.tab_custom"
    };

    /** Selectable option slots (child slots) shown on the right detail pane. */
    private static final int SLOT_AMMO = 3;
    /**
     * Slots 0 to 2 are UpgradeKind ordinals, which childTierCount, childTier and slotNameKey pass
     * to UpgradeKind.byIndex. Slots 3 and 4 are the ammo and strike panes, which have no tier
     * ladder.
     */
    private static final int SLOT_STRIKE = 4;
    /** Interactive sentry slots. */
    private static final int SLOT_SENTRY_LIFETIME = 5;
    private static final int SLOT_SENTRY_DAMAGE = 6;
    private static final int SLOT_SENTRY_RANGE = 7;
    private static final int SLOT_SENTRY_RATE = 8;
    /**
     * isSentryTierSlot covers 5 to 8 only, so every method handles the sentry ammo slot
     * separately. SentryKind.byIndex receives slot - 5.
     */
    private static final int SLOT_SENTRY_AMMO = 9;
    /** Interactive nuke-case slots. */
    private static final int SLOT_NUKE_RANGE = 10;
    private static final int SLOT_NUKE_DAMAGE = 11;
    private static final int SLOT_NUKE_TERRAIN = 12;
    private static final int SLOT_NUKE_SHOCKWAVE = 13;
    /**
     * nukeKindOf maps these slots 10 to 14 onto NukeKind.byIndex(0) to NukeKind.byIndex(4);
     * isNukeTierSlot accepts the whole range.
     */
    private static final int SLOT_NUKE_EMBER = 14;

    /** Parent group indices — in the left column, top → bottom. */
    private static final int GROUP_DRONE = 0;
    private static final int GROUP_SENTRY = 1;
    private static final int GROUP_NUKE = 2;
    /**
     * GROUP_COUNT matches the length of GROUP_CHILD_SLOTS; layoutRows walks groups 0 to
     * GROUP_COUNT - 1 and groupNameKey and firstSlotOf switch on these values.
     */
    private static final int GROUP_COUNT = 3;

    /** Child slots that belong to each parent group. */
    private static final int[] DRONE_CHILD_SLOTS = {0, 1, 2, SLOT_AMMO, SLOT_STRIKE};
    private static final int[] SENTRY_CHILD_SLOTS = {
            SLOT_SENTRY_LIFETIME, SLOT_SENTRY_DAMAGE, SLOT_SENTRY_RANGE,
            SLOT_SENTRY_RATE, SLOT_SENTRY_AMMO};
    /**
     * Each group lists five children. rowCount and layoutRows size the left column using
     * NUKE_CHILD_SLOTS.length as the child count of whichever group is open.
     */
    private static final int[] NUKE_CHILD_SLOTS = {
            SLOT_NUKE_RANGE, SLOT_NUKE_DAMAGE, SLOT_NUKE_TERRAIN,
            SLOT_NUKE_SHOCKWAVE, SLOT_NUKE_EMBER};
    /** Child slots owned by each parent group — drives expansion and click routing. */
    private static final int[][] GROUP_CHILD_SLOTS = {DRONE_CHILD_SLOTS, SENTRY_CHILD_SLOTS, NUKE_CHILD_SLOTS};

    /** Child-row accent bars, in child-slot order. */
    private static final int[] SLOT_COLORS = {0xFF3FB6E8, 0xFF9B7BFF, 0xFFFF6B5A, 0xFF6FD84A};
    /**
     * Indexed by NukeKind ordinal through floorMod, so if there are more nuke kinds than colours
     * the index wraps around instead of running past the end.
     */
    private static final int[] NUKE_SLOT_COLORS = {0xFFFF7A5A, 0xFFFF4D4D, 0xFFD94A2B,
            0xFFFFA033, 0xFFFFC24D};

    /** Shared drone-point icon. */
    private static final ItemStack ICON = new ItemStack(Items.f_42416_);

    /**
     * Panel origin in screen pixels, without the appear slide. m_88315_ recomputes both every
     * frame, and the input handlers read these unslid values.
     */
    private int left;
    private int top;
    /** Effective panel height, shrunk on small screens. */
    private int panelH = PANEL_H;
    /** Selected top tab. */
    private int tab;
    /** Expanded parent group in the left column. */
    private int openGroup = GROUP_DRONE;
    /** Selected child slot shown on the right. */
    private int slot = UpgradeKind.RANGE.ordinal();
    /**
     * Zero-based page of the custom tab. drawCustomShop clamps it to customMaxPage when entries
     * shrink, and the pager buttons move it by one within 0..customMaxPage.
     */
    private int customPage;
    /** Vertical scroll offsets for each scrollable region, in content pixels. */
    private int scroll;          // store / custom tabs
    private int tacticalParentScroll; // drone-group column
    private int tacticalChildScroll;  // right settings pane
    /** 1/2 = active tactical scrollbar drag, 3 = store/custom, 0 = none. */
    private int draggingPane;
    /** Item shown in the custom tab's hovering tooltip, empty = none. */
    private ItemStack customHover = ItemStack.f_41583_;
    /** Top of the revive side list; kept level with the panel each frame. */
    private int reviveListTop;
    /** Detail line of the hovered revive row for the deferred tooltip, else null. */
    private Component reviveHover;
    /** 0→1 ease-out panel-appear progress. */
    private float appear;
    /** Height of a sentry ammo chip. */
    private static final int SENTRY_AMMO_H = 24;

    /**
     * The screen title comes from a translation key; drawHeader draws the same key again itself at
     * 1.5× scale.
     */
    public ShopScreen() {
        super(Component.m_237115_("gui.swarm_drones.shop.title"));
    }

    /** Open the shop. */
    public static void open() {
        // Installs a new instance, so the tab, scroll offsets, selection and appear animation
        // start from their field defaults each time the shop opens.
        Minecraft.m_91087_().m_91152_(new ShopScreen());
    }

    @Override
    protected void m_7856_() {
        // Derives the panel geometry from f_96543_ and f_96544_. m_88315_ repeats the same
        // calculation every frame, so these values only matter until the first frame is drawn.
        panelH = panelHeight(f_96544_);
        left = (f_96543_ - PANEL_W) / 2;
        top = topOf(f_96544_);
        // The revive list starts level with the panel top; render keeps it in sync.
        reviveListTop = top;
    }

    /** Effective panel height for a given screen, with a minimum and margin. */
    private static int panelHeight(int height) {
        // Keeps 4 pixels of margin above and below, with a floor of 180 and a cap of PANEL_H. A
        // 300-pixel-tall screen gives min(336, max(180, 292)) = 292; a 150-pixel screen gives 180,
        // which is taller than the screen.
        return Math.min(PANEL_H, Math.max(180, height - 8));
    }

    /** Top y of the centered panel for a given screen height. */
    private static int topOf(int height) {
        // Centers the panel vertically but clamps the top to 2. When the panel is taller than the
        // screen, for example (150 - 180) / 2 = -15, it pins near the top and overflows at the
        // bottom instead.
        return Math.max(2, (height - panelHeight(height)) / 2);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // appear grows by 0.14 per frame and reaches 1 on the eighth frame. Nothing resets it, so
        // the fade and slide play once per screen instance.
        appear = Math.min(1f, appear + 0.14f);   // fades + slides in over a few frames
        // Quadratic ease-out. At appear 0.5 the ease is 1 - 0.25 = 0.75, which gives a backdrop
        // alpha of 135 and a slide of 2 pixels.
        float ease = 1f - (1f - appear) * (1f - appear);
        // The eased alpha is shifted into the top byte and ORed with a fixed RGB, so the backdrop
        // fades in from transparent.
        g.m_280509_(0, 0, f_96543_, f_96544_, ((int) (180 * ease) << 24) | 0x06080B); // dim
        left = (f_96543_ - PANEL_W) / 2;
        // Re-center in case the screen size changed between init and render (GUI scale /
        // window resize), so the panel never ends up partly off-screen.
        panelH = panelHeight(f_96544_);
        top = topOf(f_96544_);
        int slide = (int) ((1f - ease) * 10);    // gentle upward settle
        // x and y include the slide and are only used for drawing. left and top stay unslid, and
        // the mouse handlers rely on those.
        int x = left, y = top + slide;
        drawFrame(g, x, y);
        drawHeader(g, x, y, mouseX, mouseY);
        // drawTabs returns the content top, 86 pixels below y (46 header + 9 + 22 tab + 9). The
        // mouse handlers recompute the same 86-pixel offset from top.
        int contentY = drawTabs(g, x, y, mouseX, mouseY);

        // Scrollable region below the tabs.
        int viewH = viewportHeight(contentY);
        // Clamped every frame because the page height changes with tab and slot, and the viewport
        // changes on resize. A stale larger offset would otherwise scroll past the end of the
        // content.
        scroll = clampInt(scroll, 0, Math.max(0, pageContentHeight() - viewH));
        // Cleared before drawing so that only an item hovered during this frame's custom-tab pass
        // produces a tooltip.
        customHover = ItemStack.f_41583_;
        // The tactical tab manages its own two scroll offsets and scissors. The store and custom
        // tabs share the single scroll offset and the scissor set up here.
        if (tab == 0) {
            drawTacticalSplit(g, x, contentY, mouseX, mouseY, viewH);
        } else {
            // Mouse y converted to content space. With scroll 20, a cursor at screen y 150 is
            // tested against content y 170, matching the -scroll translation applied below.
            int hitY = mouseY + scroll;
            // The scissor confines drawing to the viewport band. It is removed after the pose is
            // popped, so the scrollbar and tooltips draw unclipped.
            g.m_280588_(x, contentY, x + PANEL_W, contentY + viewH);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0.0F, -scroll, 0.0F);
            if (tab == 1) {
                drawStore(g, x, contentY, mouseX, hitY);
            } else {
                drawCustomShop(g, x, contentY, mouseX, hitY);
            }
            g.m_280168_().m_85849_();
            g.m_280618_();
            drawScrollBar(g, x, contentY, viewH);
        }
        // The item tooltip is drawn after the scissor is removed, so it can extend outside the
        // content area.
        if (!customHover.m_41619_()) {
            g.m_280153_(f_96547_, customHover, mouseX, mouseY);
        }
        // The revive list sits left of the panel, outside any content scissor.
        reviveListTop = y;
        // reviveListTop is stored before drawing so that reviveRowAt hit-tests rows at the same y,
        // including the current slide offset.
        drawReviveList(g, y, mouseX, mouseY);
        // reviveHover is reset and refilled inside drawReviveList, so this tooltip reflects only
        // the current frame and is drawn above everything else.
        if (reviveHover != null) {
            g.m_280557_(f_96547_, reviveHover, mouseX, mouseY);
        }
    }

    /** Visible height of the scrollable region for the given top y. */
    private int viewportHeight(int contentY) {
        // Subtracts the header-and-tab block and a 12-pixel bottom margin from the panel height,
        // with a floor of 40. At panelH 336 and contentY = top + 86 this gives 238.
        return Math.max(40, panelH - (contentY - top) - 12);
    }

    private static int clampInt(int v, int lo, int hi) {
        // If lo were greater than hi the result would be lo. Every caller passes 0 and max(0,
        // ...), so the range is never inverted.
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** Thin right-edge scrollbar; only drawn when the region actually overflows. */
    private void drawScrollBar(GuiGraphics g, int x, int contentY, int viewH) {
        // max is the scrollable distance. Zero means the page fits, and then no bar is drawn.
        int max = Math.max(0, pageContentHeight() - viewH);
        if (max <= 0) return;
        int trackX = x + PANEL_W - 6;
        g.m_280509_(trackX, contentY, trackX + 3, contentY + viewH, 0x22FFFFFF);
        // Thumb length is proportional to the visible fraction, with a 12-pixel minimum. A viewH
        // of 200 over content 238 gives 200 * 200 / 238 = 168.
        int thumbH = Math.max(12, viewH * viewH / Math.max(1, pageContentHeight()));
        // The thumb travels over viewH - thumbH. With max 38 and scroll 19 it sits (200 - 168) *
        // 19 / 38 = 16 pixels down. The product is computed in long.
        int thumbY = contentY + (int) ((long) (viewH - thumbH) * scroll / max);
        g.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbH,
                draggingPane == 3 ? COL_ACCENT : 0xAA35D3C0);
    }

    /** True when a screen point lands on the scrollbar track strip. */
    private boolean onScrollTrack(double mx, double my, int contentY, int viewH) {
        // The hit strip spans trackX - 5 to trackX + 6, wider than the drawn 3-pixel track, and
        // counts only when the page overflows.
        int trackX = left + PANEL_W - 6;
        return Math.max(0, pageContentHeight() - viewH) > 0
                && mx >= trackX - 5 && mx <= trackX + 6
                && my >= contentY && my <= contentY + viewH;
    }

    /** Map a drag y to the scroll offset so the thumb follows the cursor. */
    private void scrollFromMouse(double my, int contentY, int viewH) {
        int max = Math.max(0, pageContentHeight() - viewH);
        // Maps the cursor's position within the viewport linearly onto 0..max. With max 38 and
        // viewH 200, a cursor 100 pixels below contentY gives round(19.0) = 19. Positions above or
        // below the viewport clamp to the ends.
        scroll = clampInt((int) Math.round((my - contentY) * max / Math.max(1.0, viewH)), 0, max);
    }

    /**
     * Which tactical pane's scrollbar (1 = drone column, 2 = settings pane) the screen
     * point lands on, or 0. Only meaningful in the two-column tab; each column has its
     * own sliver so the drone-group column never steals the settings pane's bar.
     */
    private int tacticalTrackAt(double mx, double my, int x, int contentY, int viewH) {
        // Both tactical panes use pageContentHeight, so either both have a scrollbar or neither
        // does.
        if (tab != 0 || Math.max(0, pageContentHeight() - viewH) <= 0
                || my < contentY || my > contentY + viewH) {
            return 0;
        }
        int cx = x + PAD;
        // The drone-column strip spans cx + CAT_W - 10 to cx + CAT_W + 1, around the bar drawn at
        // cx + CAT_W - 5. With cx = x + 14 that is x + 130 to x + 141.
        if (mx >= cx + CAT_W - 10 && mx <= cx + CAT_W + 1) return 1;
        int trackX = x + PANEL_W - 6;
        // The settings pane uses the same right-edge strip as the store and custom tabs.
        if (mx >= trackX - 5 && mx <= trackX + 6) return 2;
        return 0;
    }

    /** Independent scroll for one tactical pane, driven by a scrollbar drag. */
    private void paneScrollFromMouse(double my, int contentY, int viewH, int pane) {
        int max = Math.max(0, pageContentHeight() - viewH);
        // Same mapping as scrollFromMouse, but the result goes to the pane's own offset. A pane
        // value other than 1 or 2 computes a value and stores it nowhere.
        int value = clampInt((int) Math.round((my - contentY) * max / Math.max(1.0, viewH)), 0, max);
        if (pane == 1) tacticalParentScroll = value; else if (pane == 2) tacticalChildScroll = value;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // While a scrollbar drag is active, the drag event is consumed here and the absolute
        // cursor y becomes the scroll position. Other drags fall through to the superclass.
        if (draggingPane != 0) {
            // Content top rebuilt from the unslid top, the same value the click handler used when
            // the drag began.
            int contentY = top + HEADER_H + 9 + TAB_H + 9;
            int viewH = viewportHeight(contentY);
            if (draggingPane == 3) scrollFromMouse(my, contentY, viewH);
            else paneScrollFromMouse(my, contentY, viewH, draggingPane);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Releasing any button ends a scrollbar drag.
        draggingPane = 0;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 258) { // Tab closes the screen
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Same content geometry as the click and drag handlers use.
        int contentY = top + HEADER_H + 9 + TAB_H + 9;
        int viewH = viewportHeight(contentY);
        int max = Math.max(0, pageContentHeight() - viewH);
        // Wheel events outside the viewport band, or on a page that fits, go to the superclass
        // unchanged.
        if (max <= 0 || my < contentY || my > contentY + viewH) {
            return super.m_6050_(mx, my, delta);
        }
        // Mouse wheel scrolls whichever page is active; negative delta = scroll down.
        int step = (int) Math.round(delta * 24);
        // Each wheel unit is 24 pixels and the step is subtracted, so a delta of 1 lowers the
        // offset by 24 and a delta of -1 raises it by 24.
        if (tab == 0) {
            // Scroll the pane under the cursor: parent column vs. settings pane.
            int pane = mx < left + PAD + CAT_W ? 1 : 2;
            // The split is at the left column's right edge, left + 14 + 126 = left + 140.
            // Everything right of it, including the gap between the columns, scrolls the settings
            // pane.
            if (pane == 1) tacticalParentScroll = clampInt(tacticalParentScroll - step, 0, max);
            else tacticalChildScroll = clampInt(tacticalChildScroll - step, 0, max);
            return true;
        }
        scroll = clampInt(scroll - step, 0, max);
        return true;
    }

    // ---- Frame / header / tabs ----------------------------------------------

    private void drawFrame(GuiGraphics g, int x, int y) {
        // The shadow is the same rounded shape offset 2 right and 4 down, drawn first so the panel
        // covers all of it except the offset edges.
        UiDraw.rounded(g, x + 2, y + 4, PANEL_W, panelH, 10, 0x66000000); // soft shadow
        UiDraw.bordered(g, x, y, PANEL_W, panelH, 10, COL_BORDER, COL_PANEL);
        // Vertical gradient across the header band, fading from a faint tint at the top to
        // transparent at the divider.
        g.m_280024_(x + 1, y + 1, x + PANEL_W - 1, y + HEADER_H, 0x1A5B7186, 0x00000000);
        // One-pixel divider under the header, inset by PAD on both sides.
        g.m_280509_(x + PAD, y + HEADER_H, x + PANEL_W - PAD, y + HEADER_H + 1, 0x1FFFFFFF);
    }

    private void drawHeader(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        var f = f_96547_;
        UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.title").getString(),
                x + PAD, y + 10, 1.5f, COL_TEXT, true);
        UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.subtitle").getString(),
                x + PAD + 1, y + 29, 0.85f, COL_ACCENT, false);

        // Player point badge: priced upgrades are bought with points.
        String pts = String.valueOf(ClientPoints.displayValue());
        // The badge shows ClientPoints.displayValue(), while affordability elsewhere uses
        // ClientPoints.target(). Width is 20 for the icon column plus the text width plus 10, and
        // px = x + 368 - pw, so the badge ends 10 pixels before the close button at x + 378.
        int pw = 20 + f.m_92895_(pts) + 10;
        int px = x + PANEL_W - PAD - pw - 26;
        int py = y + 12;
        UiDraw.bordered(g, px, py, pw, 20, 6, 0x33FFFFFF, 0xFF0B0F14);
        g.m_280480_(ICON, px + 3, py + 2);
        g.m_280056_(f, pts, px + 21, py + 6, COL_TEXT, false);

        // Close button.
        int cx = x + PANEL_W - PAD - 16;
        // The click handler tests the same 16×16 box at x + PANEL_W - PAD - 16, y + 12.
        int cy = y + 12;
        boolean hover = inside(mouseX, mouseY, cx, cy, 16, 16);
        UiDraw.rounded(g, cx, cy, 16, 16, 5, hover ? 0x33FF6B6B : 0x1FFFFFFF);
        g.m_280056_(f, "x", cx + 6, cy + 4, hover ? 0xFFFF8A8A : COL_MUTED, false);
    }

    /** Draw tabs and return their content top edge. */
    private int drawTabs(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        var f = f_96547_;
        // Tabs start 9 pixels below the header divider.
        int ty = y + HEADER_H + 9;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            int tx = x + PAD + i * (TAB_W + 8);
            boolean active = i == tab;
            boolean hover = inside(mouseX, mouseY, tx, ty, TAB_W, TAB_H);
            // The active tab gets the dim accent fill plus a 2-pixel underline. Inactive tabs only
            // brighten slightly on hover.
            int bg = active ? COL_ACCENT_DIM : (hover ? 0x14FFFFFF : 0x0AFFFFFF);
            UiDraw.rounded(g, tx, ty, TAB_W, TAB_H, 7, bg);
            if (active) UiDraw.rounded(g, tx + 1, ty + TAB_H - 3, TAB_W - 2, 2, 1, COL_ACCENT);
            String label = Component.m_237115_(TAB_KEYS[i]).getString();
            int color = active ? COL_TEXT : (hover ? 0xFFC6D2DF : COL_MUTED);
            // The label is centered horizontally by its measured width and vertically assuming
            // 9-pixel text.
            g.m_280056_(f, label, tx + (TAB_W - f.m_92895_(label)) / 2, ty + (TAB_H - 9) / 2 + 1, color, false);
        }
        return ty + TAB_H + 9;
    }

    // =========================================================================
    // Drone-upgrades split page
    // Left: parent groups (the open one reveals its child rows); right: the selected
    // child's description and numeric tiers.
    // =========================================================================

    /** One row in the left column — either a parent group header or an expanded child. */
    private static final class Row {
        /**
         * y is an absolute screen y before the column scroll is applied. index holds a group
         * number for parent rows and a child slot number for child rows.
         */
        final int y, h;
        final boolean parent;
        final int index;
        Row(int y, int h, boolean parent, int index) {
            this.y = y; this.h = h; this.parent = parent; this.index = index;
        }
    }

    private void drawTacticalSplit(GuiGraphics g, int x, int contentY, int mouseX, int mouseY, int viewH) {
        int cx = x + PAD;
        int cw = PANEL_W - PAD * 2;
        // The right pane starts 10 pixels after the left column. With PANEL_W 408 it begins at x +
        // 150 and is 244 wide.
        int rx = cx + CAT_W + 10;
        int rw = cw - CAT_W - 10;
        // Both columns share the page content height as their scroll range.
        int designH = pageContentHeight();
        int max = Math.max(0, designH - viewH);
        // Both offsets are re-clamped each frame against the current page height, because
        // switching between the ammo pane and the other panes changes that height.
        tacticalParentScroll = clampInt(tacticalParentScroll, 0, max);
        tacticalChildScroll = clampInt(tacticalChildScroll, 0, max);

        // ---- Left column: parent groups only (independently scrollable) ----
        g.m_280588_(cx, contentY, cx + CAT_W, contentY + viewH);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, -tacticalParentScroll, 0);
        // The mouse y is shifted by the same scroll as the pose, so the hover tests inside
        // drawParentRow and drawChildRow match the translated rows.
        int parentHit = mouseY + tacticalParentScroll;
        for (Row row : layoutRows(contentY)) {
            if (row.parent) drawParentRow(g, cx, row, mouseX, parentHit);
            else drawChildRow(g, cx, row.y, row.h, row.index, mouseX, parentHit);
        }
        g.m_280168_().m_85849_();
        g.m_280618_();

        // ---- Right: the selected option's details (independent pane) ----
        UiDraw.bordered(g, rx, contentY, rw, viewH, 8, COL_BORDER, COL_PANEL_DEEP);
        // The scissor is inset one pixel horizontally so scrolled content stays inside the pane
        // border.
        g.m_280588_(rx + 1, contentY, rx + rw - 1, contentY + viewH);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, -tacticalChildScroll, 0);
        // The pane receives designH as its height, not viewH. Bottom-anchored text such as hints
        // and status lines therefore sits at the bottom of the scrolled content, not at the bottom
        // of the visible area.
        drawOptions(g, rx, contentY, rw, designH, mouseX, mouseY + tacticalChildScroll);
        g.m_280168_().m_85849_();
        g.m_280618_();

        // Each pane keeps its own scrollbar at its right edge.
        drawPaneScrollBar(g, cx + CAT_W - 5, contentY, viewH, tacticalParentScroll, max, draggingPane == 1);
        drawPaneScrollBar(g, x + PANEL_W - 6, contentY, viewH, tacticalChildScroll, max, draggingPane == 2);
    }

    /** Thin scrollbar for one pane; skipped when the pane fits. */
    private void drawPaneScrollBar(GuiGraphics g, int trackX, int contentY, int viewH, int value, int max, boolean dragging) {
        // Same thumb math as drawScrollBar, but the pane's own offset and the shared max are
        // passed in.
        if (max <= 0) return;
        g.m_280509_(trackX, contentY, trackX + 3, contentY + viewH, 0x22FFFFFF);
        int thumbH = Math.max(12, viewH * viewH / Math.max(1, pageContentHeight()));
        int thumbY = contentY + (int) ((long) (viewH - thumbH) * value / max);
        g.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbH,
                dragging ? COL_ACCENT : 0xAA35D3C0);
    }

    /** Content height of the current page; independent of {@code contentY}. */
    private int contentHeight(int contentY) {
        // Returns pageContentHeight whatever contentY is. The store, the custom tab and the left
        // column all size themselves with it.
        return pageContentHeight();
    }

    /** Most add-ons any single ammo offers — fixes the add-on list height so it never resizes. */
    private static int computeMaxAddons() {
        // Starts at 1, so the reserved add-on area always has room for at least one full-height
        // card, which the empty-state placeholder uses.
        int max = 1;
        for (AmmoType t : AmmoType.values()) {
            // Runs once at class initialization and scans AmmoAddon.forAmmo for every AmmoType.
            max = Math.max(max, AmmoAddon.forAmmo(t).size());
        }
        return max;
    }

    /** Bottom y (content-relative) of the ammo chip grid. */
    private static int ammoGridBottom() {
        // Two chips per row, rounded up; for example, 5 ammo types need 3 rows.
        int rows = (AmmoType.values().length + 1) / 2;
        // Rows step by chip height plus gap, and the gap after the last row is taken off again.
        return OPT_TOP + rows * (AMMO_CHIP_H + AMMO_CHIP_GAP) - AMMO_CHIP_GAP;
    }

    /** Content-relative y of the add-on section header. Constant → header never moves. */
    private static int addonLabelY() {
        // 6 pixels of space between the chip grid and the add-on heading.
        return ammoGridBottom() + 6;
    }

    /** Content-relative y of the add-on list / empty card. Constant → content never moves. */
    private static int addonTop() {
        // The list starts 11 pixels below the heading, which leaves room for its 0.74-scale text.
        return addonLabelY() + 11;
    }

    /** Content-relative height reserved for the add-on list — sized by the widest list. */
    private static int addonAreaH() {
        // Sized for MAX_ADDONS cards at full height; with 3 add-ons it is 3 * 22 + 2 * 3 = 72.
        return MAX_ADDONS * ADDON_MAX_H + (MAX_ADDONS - 1) * ADDON_GAP;
    }

    /** Total ammo-page content height so the scrollbar reflects the fixed layout. */
    private static int ammoPageContentHeight() {
        // Adds an 8-pixel bottom margin after the add-on area. pageContentHeight uses this value
        // only for the ammo pane.
        return addonTop() + addonAreaH() + 8;
    }

    /** Content height of the currently selected detail pane. */
    private int pageContentHeight() {
        // Only the tactical tab with the ammo slot uses a different height. Every other page,
        // including the store and custom tabs, uses DESIGN_CONTENT_H, so their scroll range
        // depends only on the viewport.
        if (tab == 0 && slot == SLOT_AMMO) return ammoPageContentHeight();
        return DESIGN_CONTENT_H;
    }

    /** Height of each add-on card for the current panel, clamped to the card limits. */
    private static int addonCardH(int rh, int count) {
        // No cards means no division; the caller draws the placeholder instead.
        if (count <= 0) return ADDON_MAX_H;
        int avail = rh - addonTop() - 4; // 4 = bottom margin
        // Splits the space evenly after the gaps and clamps it to 16..22. Both callers pass the
        // ammo page height as rh, so avail = addonAreaH + 4, and any list up to MAX_ADDONS long
        // divides to at least 22 and gets full-height cards.
        return Math.max(ADDON_MIN_H, Math.min(ADDON_MAX_H, (avail - ADDON_GAP * (count - 1)) / count));
    }

    /**
     * Lay the left column out and scale row height + spacing to the viewport. Parent
     * rows stay compact; the currently open group expands into child rows.
     */
    private Row[] layoutRows(int contentY) {
        // avail comes from the page content height, not the viewport, so rows keep their size on
        // short screens and the column scrolls instead.
        int avail = contentHeight(contentY) - 4;            // 4 = top/bottom breathing room
        int gap = 3;
        int parentH = 26;                                   // roomier parent-group rows
        int childH = 20;
        // Height with all three parents, five children and seven gaps. At the default sizes this
        // is 78 + 100 + 21 = 199, under the 234 available from DESIGN_CONTENT_H, so no shrinking
        // happens there.
        int total = parentH * GROUP_COUNT + childH * NUKE_CHILD_SLOTS.length + gap * (rowCount() - 1);
        if (total > avail) {
            // Tighten spacing first.
            gap = 2;
            total = parentH * GROUP_COUNT + childH * NUKE_CHILD_SLOTS.length + gap * (rowCount() - 1);
        }
        // Proportional shrink of both row kinds, with floors of 20 and 14. The floors can still
        // leave total above avail, and then the gaps are dropped next.
        if (total > avail) {
            double scale = (double) Math.max(0, avail - gap * (rowCount() - 1))
                    / (parentH * (double) GROUP_COUNT + childH * NUKE_CHILD_SLOTS.length);
            parentH = Math.max(20, (int) Math.round(parentH * scale));
            childH = Math.max(14, (int) Math.round(childH * scale));
            total = parentH * GROUP_COUNT + childH * NUKE_CHILD_SLOTS.length + gap * (rowCount() - 1);
        }
        if (total > avail) gap = 0;

        Row[] rows = new Row[rowCount()];
        // Rows start one pixel below the content top, in absolute screen coordinates that the
        // column scroll offsets later.
        int y = contentY + 1;
        int r = 0;
        for (int group = 0; group < GROUP_COUNT; group++) {
            rows[r++] = new Row(y, parentH, true, group);
            y += parentH + gap;
            // Exactly one group is expanded at a time; its children follow its header before the
            // next group's header.
            if (openGroup == group) {
                int[] children = childSlotsOf(group);
                for (int i = 0; i < children.length; i++) {
                    rows[r++] = new Row(y, childH, false, children[i]);
                    y += childH + gap;
                }
            }
        }
        return rows;
    }

    /** Total rows in the left column: every parent plus the children of the one open group. */
    private static int rowCount() {
        // Three parents plus five children. This equals the row count for whichever group is open,
        // since each group lists five children.
        return GROUP_COUNT + NUKE_CHILD_SLOTS.length;
    }

    private static int[] childSlotsOf(int group) {
        // A group index out of range falls back to the drone group's children.
        if (group < 0 || group >= GROUP_CHILD_SLOTS.length) return GROUP_CHILD_SLOTS[GROUP_DRONE];
        return GROUP_CHILD_SLOTS[group];
    }

    private void drawParentRow(GuiGraphics g, int x, Row row, int mouseX, int mouseY) {
        var f = f_96547_;
        // A parent row is highlighted only while its group is open; hover changes the fill of
        // closed rows only.
        boolean open = row.index == openGroup;
        boolean hover = inside(mouseX, mouseY, x, row.y, CAT_W, row.h);
        int bg = open ? COL_CARD_ON : (hover ? COL_CARD_HOVER : COL_CARD);
        UiDraw.bordered(g, x, row.y, CAT_W, row.h, 7, open ? COL_BORDER_HI : 0x14FFFFFF, bg);
        // Expansion arrow on the left gutter.
        drawArrow(g, x + 8, row.y + (row.h - 5) / 2, open, open ? COL_ACCENT : COL_MUTED);
        // The name starts at x + 20, after the arrow gutter, and is vertically centered assuming
        // 9-pixel glyphs.
        g.m_280056_(f, Component.m_237115_(groupNameKey(row.index)).getString(), x + 20,
                row.y + (row.h - 9) / 2 + 1, open ? COL_TEXT : 0xFFC6D2DF, false);
        // The sentry and nuke groups carry a coloured tag at the row's bottom-right; the drone
        // group has none.
        if (row.index == GROUP_SENTRY) drawTag(g, x + CAT_W, row.y, row.h,
                "gui.swarm_drones.shop.tag_gear", COL_SENTRY);
        else if (row.index == GROUP_NUKE) drawTag(g, x + CAT_W, row.y, row.h,
                "gui.swarm_drones.shop.tag_nuke", COL_NUKE);
    }

    /** Translation key of a parent group name. */
    private static String groupNameKey(int group) {
        // Any number other than the sentry and nuke groups, including GROUP_DRONE, resolves to the
        // drone name.
        return switch (group) {
            case GROUP_SENTRY -> "gui.swarm_drones.shop.up.sentry";
            case GROUP_NUKE -> "gui.swarm_drones.shop.up.nuke";
            default -> "gui.swarm_drones.shop.up.drone";
        };
    }

    /** The child slot a group jumps to when freshly expanded (its first child). */
    private static int firstSlotOf(int group) {
        // Used only when a different group header is clicked; clicking the group that is already
        // open keeps the current slot.
        return switch (group) {
            case GROUP_SENTRY -> SLOT_SENTRY_LIFETIME;
            case GROUP_NUKE -> SLOT_NUKE_RANGE;
            default -> UpgradeKind.RANGE.ordinal();
        };
    }

    /** A child row: accent bar, its name + value, and tier dots (or a tag). */
    private void drawChildRow(GuiGraphics g, int cx, int rowY, int h, int index, int mouseX, int mouseY) {
        var f = f_96547_;
        // Child rows are indented by CHILD_INDENT, so with CAT_W 126 they are 114 wide. The click
        // handler applies the same indent.
        int rx = cx + CHILD_INDENT, rw = CAT_W - CHILD_INDENT;
        boolean active = index == slot;
        boolean hover = inside(mouseX, mouseY, rx, rowY, rw, h);
        UiDraw.bordered(g, rx, rowY, rw, h, 6, active ? COL_BORDER_HI : 0x14FFFFFF,
                active ? COL_CARD_ON : (hover ? COL_CARD_HOVER : COL_CARD));
        // The accent bar is the row height minus 10, with a 4-pixel minimum.
        UiDraw.rounded(g, rx + 1, rowY + 5, 3, Math.max(4, h - 10), 1, childBarColor(index));

        String name = Component.m_237115_(slotNameKey(index)).getString();
        // At 17 pixels or more a row has room for a name line and a value line. Default 20-pixel
        // child rows use two lines; rows shrunk by layoutRows show only the name, centered.
        boolean twoLine = h >= 17;
        int nameY = twoLine ? rowY + 3 : rowY + (h - 9) / 2 + 1;
        // Name width leaves CHILD_RIGHT_GUTTER for the tag or dots, with a floor of 12 pixels.
        int nameMax = Math.max(12, rw - 9 - CHILD_RIGHT_GUTTER);
        g.m_280056_(f, UiDraw.ellipsize(f, name, nameMax), rx + 9, nameY,
                active ? COL_TEXT : 0xFFC6D2DF, false);

        if (twoLine) {
            int valueMax = Math.max(12, rw - 9 - CHILD_VALUE_GUTTER);
            g.m_280056_(f, UiDraw.ellipsize(f, slotValueText(index), valueMax), rx + 9, rowY + 13,
                    active ? COL_ACCENT : COL_MUTED, false);
        }

        // A tag replaces the tier dots for the ammo, sentry-ammo and strike rows.
        String tagKey = childTagKey(index);
        if (tagKey != null) {
            drawTag(g, rx + rw, rowY, h, tagKey, childTagColor(index));
        } else {
            int total = childTierCount(index), current = childTier(index);
            int dotY = twoLine ? rowY + h - 9 : rowY + (h - 3) / 2;
            for (int dot = 0; dot < total; dot++) {
                // Dots are right-aligned 5 pixels apart. With five tiers, dot 0 starts 34 and dot
                // 4 starts 14 pixels left of rx + rw.
                int px = rx + rw - 9 - (total - dot) * 5;
                // Tiers are 0-based and dot <= current is lit, so a stat at tier 0 already shows
                // one lit dot.
                UiDraw.rounded(g, px, dotY, 3, 3, 1, dot <= current ? childBarColor(index) : 0x33FFFFFF);
            }
        }
    }

    /** Expansion arrow: right-pointing ">" collapsed, down-pointing "v" expanded. */
    private static void drawArrow(GuiGraphics g, int x, int y, boolean open, int color) {
        if (open) { // down-chevron 5x3
            // Three one-pixel-high fills of width 5, 3 and 1 form the down chevron.
            g.m_280509_(x, y + 1, x + 5, y + 2, color);
            g.m_280509_(x + 1, y + 2, x + 4, y + 3, color);
            g.m_280509_(x + 2, y + 3, x + 3, y + 4, color);
        } else {    // right-chevron 3x5
            // Three one-pixel-wide fills of height 5, 3 and 1 form the right chevron.
            g.m_280509_(x + 1, y, x + 2, y + 5, color);
            g.m_280509_(x + 2, y + 1, x + 3, y + 4, color);
            g.m_280509_(x + 3, y + 2, x + 4, y + 3, color);
        }
    }

    /** Tiny outlined label pinned to the right edge of a row. */
    private void drawTag(GuiGraphics g, int right, int y, int h, String key, int color) {
        var f = f_96547_;
        String tag = Component.m_237115_(key).getString();
        // The measured width is scaled by 0.68 to match the scale the tag text is drawn at.
        int tw = Math.round(f.m_92895_(tag) * 0.68f);
        int tx = right - tw - 10, ty = y + h - 12;               // bottom-right of the row
        // The background keeps the tag colour's RGB but replaces its alpha with a low fixed value,
        // so the tint matches the text colour.
        UiDraw.rounded(g, tx, ty, tw + 6, 10, 3, (color & 0x00FFFFFF) | 0x2E000000);
        UiDraw.text(g, f, tag, tx + 3, ty + 1, 0.68f, color, false);
    }

    /** True for the four sentry tier ladders. */
    private static boolean isSentryTierSlot(int slot0) { return slot0 >= SLOT_SENTRY_LIFETIME && slot0 <= SLOT_SENTRY_RATE; }
    /** True for the nuke-gear tier ladders. */
    private static boolean isNukeTierSlot(int slot0) { return slot0 >= SLOT_NUKE_RANGE && slot0 <= SLOT_NUKE_EMBER; }
    /** Nuke gear kind selected by a {@code SLOT_NUKE_*} child slot. */
    private static NukeKind nukeKindOf(int slot0) { return NukeKind.byIndex(slot0 - SLOT_NUKE_RANGE); }

    /** Tactical child accent colour. */
    private static int childBarColor(int index) {
        // Slots 0 to 2 take their colour from SLOT_COLORS by index. The ammo row follows the
        // equipped ammo's tint with alpha forced opaque, so it recolours when the ammo changes.
        if (index >= 0 && index <= 2) return SLOT_COLORS[index];
        if (index == SLOT_AMMO) return 0xFF000000 | ClientUpgrades.ammo().tint();
        if (index == SLOT_STRIKE) return 0xFF9B7BFF;
        // Nuke rows use their kind's colour; every remaining slot, the sentry ones, falls back to
        // COL_SENTRY.
        if (isNukeTierSlot(index)) return NUKE_SLOT_COLORS[Math.floorMod(nukeKindOf(index).ordinal(), NUKE_SLOT_COLORS.length)];
        return COL_SENTRY;
    }

    /** Small status tag for command/locked child rows; null = draw the tier dots instead. */
    private static String childTagKey(int index) {
        // A non-null key suppresses the tier dots in drawChildRow.
        return (index == SLOT_AMMO || index == SLOT_SENTRY_AMMO)
                ? "gui.swarm_drones.shop.tag_unlock"
                : (index == SLOT_STRIKE ? "gui.swarm_drones.shop.tag_free" : null);
    }

    private static int childTagColor(int index) {
        // The strike tag uses the strike accent; both unlock tags share the same yellow.
        return index == SLOT_STRIKE ? 0xFF9B7BFF : 0xFFFFD166;
    }

    /** Ladder length for a child row's progress dots (0 = no dots). */
    private static int childTierCount(int index) {
        // Rows without a ladder (ammo, strike and sentry ammo) return 0, so the dot loop draws
        // nothing for them.
        if (index >= 0 && index <= 2) return UpgradeKind.byIndex(index).ladder().length;
        if (isSentryTierSlot(index)) return SentryKind.byIndex(index - SLOT_SENTRY_LIFETIME).ladder().length;
        if (isNukeTierSlot(index)) return nukeKindOf(index).ladder().length;
        return 0;
    }

    /** Purchased tier of a child row's stat (0-based). */
    private static int childTier(int index) {
        // Tiers come from the client-side caches; rows without a ladder report 0.
        if (index >= 0 && index <= 2) return ClientUpgrades.tier(UpgradeKind.byIndex(index));
        if (isSentryTierSlot(index)) return ClientSentry.tier(SentryKind.byIndex(index - SLOT_SENTRY_LIFETIME));
        if (isNukeTierSlot(index)) return ClientNuke.tier(nukeKindOf(index));
        return 0;
    }

    /** Translation key of a tactical child's name. */
    private static String slotNameKey(int index) {
        // Checks run in order. Anything not matched earlier reaches UpgradeKind.byIndex at the
        // end, which is where slots 0 to 2 are resolved.
        if (index == SLOT_AMMO) return "gui.swarm_drones.shop.up.ammo";
        if (index == SLOT_STRIKE) return "gui.swarm_drones.shop.up.strike";
        if (isSentryTierSlot(index)) return SentryKind.byIndex(index - SLOT_SENTRY_LIFETIME).nameKey();
        if (index == SLOT_SENTRY_AMMO) return "gui.swarm_drones.shop.sentry.ammo_title";
        if (isNukeTierSlot(index)) return nukeKindOf(index).nameKey();
        return UpgradeKind.byIndex(index).nameKey();
    }

    /** Current value text for a tactical child row. */
    private static String slotValueText(int index) {
        if (index == SLOT_AMMO) {
            // Counts unlocked ammo types for an "n of total" line; for example, 2 unlocked out of
            // 5 passes "2" and "5" to the translation.
            int have = 0;
            for (AmmoType t : AmmoType.values()) {
                if (ClientUpgrades.unlocked(t)) have++;
            }
            return Component.m_237110_("gui.swarm_drones.shop.unlocked_count",
                    String.valueOf(have), String.valueOf(AmmoType.values().length)).getString();
        }
        if (index == SLOT_STRIKE) {
            // Strike modes 0 and 2 have their own keys; mode 1 and any other value show the wave
            // label.
            String key = switch (ClientUpgrades.strikeMode()) {
                case 0 -> "gui.swarm_drones.shop.strike_all";
                case 2 -> "gui.swarm_drones.shop.strike_ambush";
                default -> "gui.swarm_drones.shop.strike_wave";
            };
            return Component.m_237115_(key).getString();
        }
        if (isSentryTierSlot(index)) {
            SentryKind kind = SentryKind.byIndex(index - SLOT_SENTRY_LIFETIME);
            // Shows the value at the purchased tier, formatted by the kind itself.
            return kind.valueText(ClientSentry.tierValue(kind));
        }
        if (index == SLOT_SENTRY_AMMO) return Component.m_237115_(ClientSentry.ammo().nameKey()).getString();
        if (isNukeTierSlot(index)) {
            NukeKind kind = nukeKindOf(index);
            return kind.valueText(ClientNuke.tierValue(kind));
        }
        UpgradeKind up = UpgradeKind.byIndex(index);
        return up.valueText(ClientUpgrades.tierValue(up));
    }

    private void drawOptions(GuiGraphics g, int rx, int ry, int rw, int rh, int mouseX, int mouseY) {
        var f = f_96547_;

        // The dedicated layouts return early; only the three drone stat slots and the ammo slot
        // reach the shared chip grid below.
        if (slot == SLOT_STRIKE) {
            drawStrikeOptions(g, rx, ry, rw, rh, mouseX, mouseY);
            return;
        }
        if (isSentryTierSlot(slot)) { // independent sentry tier ladders
            drawSentryKindOptions(g, rx, ry, rw, rh, SentryKind.byIndex(slot - SLOT_SENTRY_LIFETIME), mouseX, mouseY);
            return;
        }
        if (slot == SLOT_SENTRY_AMMO) {
            drawSentryAmmoOptions(g, rx, ry, rw, rh, mouseX, mouseY);
            return;
        }
        if (isNukeTierSlot(slot)) {
            drawNukeKindOptions(g, rx, ry, rw, rh, nukeKindOf(slot), mouseX, mouseY);
            return;
        }

        boolean ammoSlot = slot == SLOT_AMMO;
        // kind is null for the ammo slot, so every later use of kind is guarded by ammoSlot.
        UpgradeKind kind = ammoSlot ? null : UpgradeKind.byIndex(slot);

        // Stage header: title + short description.
        String title = Component.m_237115_(slotNameKey(slot)).getString();
        // Header layout shared by all panes: title at +8, description at about +21, options from
        // OPT_TOP.
        g.m_280056_(f, title, rx + 10, ry + 8, COL_TEXT, false);
        String desc = Component.m_237115_(ammoSlot ? "gui.swarm_drones.shop.up.ammo_desc" : kind.descKey()).getString();
        UiDraw.text(g, f, desc, rx + 10, ry + 21, 0.8f, COL_MUTED, false);

        // The ammo pane lists every ammo type; stat panes list every rung of the ladder, including
        // tiers already owned.
        int count = ammoSlot ? AmmoType.values().length : kind.ladder().length;
        int chipH = ammoSlot ? AMMO_CHIP_H : CHIP_H;
        int gap = ammoSlot ? AMMO_CHIP_GAP : CHIP_GAP;
        // Affordability throughout the panes is judged against ClientPoints.target().
        int points = ClientPoints.target();
        for (int i = 0; i < count; i++) {
            int cx = gridX(rx, rw, i % 2);
            // Chips fill two columns row by row: chip i sits in column i % 2 and row i / 2, so
            // tier chip 3 is in the right column 40 pixels below OPT_TOP.
            int cy = ry + OPT_TOP + (i / 2) * (chipH + gap);
            boolean hover = inside(mouseX, mouseY, cx, cy, CHIP_W, chipH);
            if (ammoSlot) {
                drawAmmoChip(g, cx, cy, AmmoType.byId(i), hover, points);
            } else {
                drawTierChip(g, cx, cy, kind, i, hover, points);
            }
        }

        // The ammo pane uses its lower area for add-ons; stat panes show the rollback hint at the
        // pane bottom instead.
        if (ammoSlot) drawAddonSection(g, rx, ry, rw, rh, mouseX, mouseY, points);
        else {
            String hint = Component.m_237115_("gui.swarm_drones.shop.hint_rollback").getString();
            g.m_280056_(f, hint, rx + 10, ry + rh - 14, COL_DIM, false);
        }

        // Shown while neither the enabled flag nor a first sync has arrived, 26 pixels above the
        // bottom so it sits above the hint line.
        if (!ClientUpgrades.enabled() && !ClientUpgrades.received()) {
            g.m_280056_(f, Component.m_237115_("gui.swarm_drones.shop.syncing").getString(), rx + 10, ry + rh - 26, COL_BAD, false);
        }
    }

    /** Wave-strike behavior: three free modes; selection changes instantly. */
    private void drawStrikeOptions(GuiGraphics g, int rx, int ry, int rw, int rh, int mouseX, int mouseY) {
        var f = f_96547_;
        String title = Component.m_237115_("gui.swarm_drones.shop.up.strike").getString();
        g.m_280056_(f, title, rx + 10, ry + 8, COL_TEXT, false);
        String desc = Component.m_237115_("gui.swarm_drones.shop.up.strike_desc").getString();
        UiDraw.text(g, f, desc, rx + 10, ry + 21, 0.8f, COL_MUTED, false);

        // The current mode equals the card index, and clickOption sends that same index.
        int current = ClientUpgrades.strikeMode();
        String[] nameKeys = {"gui.swarm_drones.shop.strike_all", "gui.swarm_drones.shop.strike_wave", "gui.swarm_drones.shop.strike_ambush"};
        String[] descKeys = {"gui.swarm_drones.shop.strike_all_desc", "gui.swarm_drones.shop.strike_wave_desc", "gui.swarm_drones.shop.strike_ambush_desc"};
        int[] barColors = {0xFF3FB6E8, 0xFF9B7BFF, 0xFFE8A33F};
        int gap = 6;
        // Three cards share the space below OPT_TOP, minus a 6-pixel margin and two gaps, clamped
        // to 26..44. With rh 238, (238 - 52) / 3 = 62, so cards are 44 high.
        int cardH = Math.max(26, Math.min(44, (rh - OPT_TOP - 6 - gap * 2) / 3));
        for (int i = 0; i < 3; i++) {
            boolean active = current == i;
            // Card i starts at OPT_TOP + i * (cardH + 6); clickOption repeats this formula.
            int y = ry + OPT_TOP + i * (cardH + gap);
            boolean hover = inside(mouseX, mouseY, rx + 10, y, rw - 20, cardH);
            UiDraw.bordered(g, rx + 10, y, rw - 20, cardH, 7, active ? COL_BORDER_HI : (hover ? 0x33FFFFFF : 0x18FFFFFF),
                    active ? COL_CARD_ON : (hover ? COL_CARD_HOVER : COL_CARD));
            UiDraw.rounded(g, rx + 11, y + 8, 3, cardH - 16, 1, barColors[i]);
            g.m_280056_(f, Component.m_237115_(nameKeys[i]).getString(), rx + 20, y + 5, active ? COL_ACCENT : COL_TEXT, false);
            UiDraw.text(g, f, Component.m_237115_(descKeys[i]).getString(), rx + 20, y + 17, 0.72f, COL_MUTED, false);
            // The active card also gets an accent bar near its right edge.
            if (active) UiDraw.rounded(g, rx + rw - 24, y + 8, 2, cardH - 16, 1, COL_ACCENT);
        }
    }

    private void drawSentryKindOptions(GuiGraphics g, int rx, int ry, int rw, int rh, SentryKind kind, int mouseX, int mouseY) {
        var font = this.f_96547_;
        g.m_280056_(font, Component.m_237115_(kind.nameKey()).getString(), rx + 10, ry + 8, COL_TEXT, false);
        UiDraw.text(g, font, Component.m_237115_("gui.swarm_drones.shop.up.sentry_desc").getString(), rx + 10, ry + 22, 0.72f, COL_MUTED, false);
        // Reads the purchased tier; the headline value clamps it to the last rung, so a tier
        // beyond the ladder still shows a value.
        int current = ClientSentry.tier(kind);
        int[] ladder = kind.ladder();
        UiDraw.text(g, font, kind.valueText(ladder[Math.min(current, ladder.length - 1)]), rx + 10, ry + 38, 0.95f, COL_ACCENT, false);

        int points = ClientPoints.target();
        int gap = 3;
        // Five cells share the pane width minus 16 and four gaps. With rw 244 each cell is (244 -
        // 28) / 5 = 43 wide, and x0 centers the row with at least 8 pixels of margin.
        int cellW = Math.max(30, (rw - 16 - 4 * gap) / 5);
        int top = ry + 58;
        // Cell height fills the space below the 58-pixel header, minus 22 for the hint line,
        // clamped to 34..60; with rh 238 that is 60.
        int cellH = Math.max(34, Math.min(60, rh - 58 - 22));
        int x0 = rx + Math.max(8, (rw - (cellW * 5 + gap * 4)) / 2);
        // At most five cells are drawn even if the ladder is longer; clickOption applies the same
        // cap.
        for (int i = 0; i < ladder.length && i < 5; i++) {
            int x = x0 + i * (cellW + gap);
            boolean isCurrent = i == current, owned = i < current;
            // Cells at or below the current tier cost nothing. Higher cells show the cost from the
            // current tier to that tier as costBetween reports it.
            int price = isCurrent || owned ? 0 : kind.costBetween(current, i);
            // Only cells above the current tier can count as affordable; owned and current cells
            // get the neutral colours.
            boolean affordable = !isCurrent && !owned && points >= price;
            boolean hover = inside(mouseX, mouseY, x, top, cellW, cellH);
            // Owned cells do not react to hover.
            UiDraw.bordered(g, x, top, cellW, cellH, 6,
                    isCurrent ? COL_BORDER_HI : (hover && !owned ? 0x33FFFFFF : 0x14FFFFFF),
                    isCurrent ? COL_CARD_ON : (hover && !owned ? COL_CARD_HOVER : COL_CARD));
            UiDraw.text(g, font, kind.valueText(ladder[i]), x + 4, top + 5, 0.6f,
                    isCurrent ? COL_ACCENT : (owned ? COL_DIM : COL_TEXT), false);
            String status = isCurrent
                    ? Component.m_237115_("gui.swarm_drones.shop.state_current").getString()
                    : owned ? Component.m_237115_("gui.swarm_drones.shop.state_owned").getString()
                    : price + " " + Component.m_237115_("gui.swarm_drones.shop.points").getString();
            UiDraw.text(g, font, status, x + 4, top + cellH - 12, 0.58f,
                    isCurrent ? COL_ACCENT : (owned ? COL_DIM : (affordable ? COL_GOOD : COL_BAD)), false);
            if (isCurrent) UiDraw.rounded(g, x + cellW - 4, top + 6, 2, cellH - 12, 1, COL_ACCENT);
        }
        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.shop.hint_rollback").getString(), rx + 10, ry + rh - 14, COL_DIM, false);
    }

    private void drawSentryAmmoOptions(GuiGraphics g, int rx, int ry, int rw, int rh, int mouseX, int mouseY) {
        var f = f_96547_;
        String t = Component.m_237115_("gui.swarm_drones.shop.sentry.ammo_title").getString();
        g.m_280056_(f, t, rx + 10, ry + 8, COL_TEXT, false);
        // The hint is placed right after the measured title width, on the same line.
        UiDraw.text(g, f, "· " + Component.m_237115_("gui.swarm_drones.shop.sentry.ammo_hint").getString(),
                rx + 14 + f.m_92895_(t), ry + 9, 0.72f, COL_MUTED, false);
        UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.up.sentry_desc").getString(), rx + 10, ry + 21, 0.72f, COL_MUTED, false);

        int points = ClientPoints.target();
        SentryAmmo[] ammos = SentryAmmo.values();
        for (int i = 0; i < ammos.length; i++) {
            SentryAmmo a = ammos[i];
            int cx = gridX(rx, rw, i % 2);
            // Sentry ammo chips use a fixed 30-pixel row step, six more than their 24-pixel
            // height; clickOption uses the same step.
            int cy = ry + OPT_TOP + (i / 2) * 30;
            boolean active = ClientSentry.ammo() == a, unlocked = ClientSentry.unlocked(a);
            boolean hover = inside(mouseX, mouseY, cx, cy, CHIP_W, SENTRY_AMMO_H);
            int price = SentryActions.costOf(a);
            boolean affordable = points >= price;
            UiDraw.bordered(g, cx, cy, CHIP_W, SENTRY_AMMO_H, 6, active ? COL_BORDER_HI : (hover ? 0x33FFFFFF : 0x14FFFFFF),
                    active ? COL_CARD_ON : (hover ? COL_CARD_HOVER : COL_CARD));
            UiDraw.rounded(g, cx + 1, cy + 6, 3, 12, 1, 0xFF000000 | a.tint());
            g.m_280056_(f, Component.m_237115_(a.nameKey()).getString(), cx + 9, cy + 2, active ? COL_ACCENT : COL_TEXT, false);
            // Three states: equipped, unlocked (free to switch) or locked with its price. Unlocked
            // chips and affordable locked chips both use COL_GOOD.
            String st = active ? Component.m_237115_("gui.swarm_drones.shop.state_current").getString()
                    : unlocked ? Component.m_237115_("gui.swarm_drones.shop.state_free_switch").getString()
                    : Component.m_237110_("gui.swarm_drones.shop.state_locked", String.valueOf(price)).getString();
            UiDraw.text(g, f, st, cx + 9, cy + SENTRY_AMMO_H - 8, 0.66f,
                    active ? COL_ACCENT : (unlocked ? COL_GOOD : (affordable ? COL_GOOD : COL_BAD)), false);
        }
        g.m_280056_(f, Component.m_237115_("gui.swarm_drones.shop.hint_ammo").getString(), rx + 10, ry + rh - 14, COL_DIM, false);
    }

    private void drawNukeKindOptions(GuiGraphics g, int rx, int ry, int rw, int rh, NukeKind kind, int mouseX, int mouseY) {
        var f = f_96547_;
        g.m_280056_(f, Component.m_237115_(kind.nameKey()).getString(), rx + 10, ry + 8, COL_TEXT, false);
        UiDraw.text(g, f, Component.m_237115_(kind.descKey()).getString(), rx + 10, ry + 22, 0.72f, COL_MUTED, false);
        int current = ClientNuke.tier(kind);
        int[] ladder = kind.ladder();
        // pct is the value at the current tier, clamped to the ladder; it also feeds the
        // multiplier preview below.
        int pct = ladder[Math.min(current, ladder.length - 1)];
        UiDraw.text(g, f, kind.valueText(pct), rx + 10, ry + 38, 0.95f, COL_ACCENT, false);
        // Only the TERRAIN kind can be locked, through ClientNuke.terrainAllowed(); locked cells
        // draw dimmed and ignore hover.
        boolean locked = kind == NukeKind.TERRAIN && !ClientNuke.terrainAllowed();
        int points = ClientPoints.target();
        int gap = 3;
        // Cell count follows the ladder length with a floor of 1, so the width calculation below
        // never divides by zero.
        int count = Math.max(1, ladder.length);
        int top = ry + 58, cellH = Math.max(34, Math.min(60, rh - 58 - 22));
        // Cells share the pane width minus 16 and count - 1 gaps; for example, a 4-step ladder
        // with rw 244 gives (244 - 16 - 9) / 4 = 54.
        int cellW = Math.max(30, (rw - 16 - (count - 1) * gap) / count);
        int x0 = rx + Math.max(8, (rw - (cellW * count + gap * (count - 1))) / 2);
        for (int i = 0; i < count; i++) {
            int x = x0 + i * (cellW + gap);
            boolean isCurrent = i == current, owned = i < current;
            int price = isCurrent || owned ? 0 : kind.costBetween(current, i);
            boolean affordable = !isCurrent && !owned && points >= price;
            boolean hover = !locked && inside(mouseX, mouseY, x, top, cellW, cellH);
            int border = locked ? 0x12FFFFFF : (isCurrent ? COL_BORDER_HI : (hover && !owned ? 0x33FFFFFF : 0x14FFFFFF));
            int fill = locked ? COL_CARD : (isCurrent ? COL_CARD_ON : (hover && !owned ? COL_CARD_HOVER : COL_CARD));
            UiDraw.bordered(g, x, top, cellW, cellH, 6, border, fill);
            UiDraw.rounded(g, x + 1, top + 6, 2, cellH - 12, 1, NUKE_SLOT_COLORS[Math.floorMod(kind.ordinal(), NUKE_SLOT_COLORS.length)]);
            int valueColor = locked ? COL_DIM : (isCurrent ? COL_ACCENT : (owned ? COL_DIM : COL_TEXT));
            UiDraw.text(g, f, kind.valueText(ladder[i]), x + 4, top + 5, 0.6f, valueColor, false);
            String status = isCurrent
                    ? Component.m_237115_("gui.swarm_drones.shop.state_current").getString()
                    : owned ? Component.m_237115_("gui.swarm_drones.shop.state_owned").getString()
                    : price + " " + Component.m_237115_("gui.swarm_drones.shop.points").getString();
            int color = locked ? COL_DIM : (isCurrent ? COL_ACCENT : (owned ? COL_DIM : (affordable ? COL_GOOD : COL_BAD)));
            UiDraw.text(g, f, status, x + 4, top + cellH - 12, 0.58f, color, false);
            if (isCurrent && !locked) UiDraw.rounded(g, x + cellW - 4, top + 6, 2, cellH - 12, 1, COL_ACCENT);
        }

        // The note sits 10 pixels below the cells: a terrain-disabled warning when locked,
        // otherwise the multiplier preview if the kind has one.
        int noteY = top + cellH + 10;
        if (locked) UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.nuke.terrain_disabled").getString(), rx + 10, noteY, 0.74f, COL_BAD, false);
        else {
            String preview = nukePreviewText(kind, pct);
            if (preview != null) UiDraw.text(g, f, preview, rx + 10, noteY, 0.72f, COL_MUTED, false);
        }
        g.m_280056_(f, Component.m_237115_("gui.swarm_drones.shop.hint_rollback").getString(), rx + 10, ry + rh - 14, COL_DIM, false);
    }

    private static String nukePreviewText(NukeKind kind, int pct) {
        // TERRAIN has no multiplier preview.
        if (kind == NukeKind.TERRAIN) return null;
        // The percentage becomes a two-decimal multiplier, with negatives floored at 0, so 150
        // gives "1.50". Locale.ROOT keeps a dot as the decimal separator whatever the user's
        // locale.
        double value = Math.max(0, pct) / 100.0D;
        return Component.m_237110_("gui.swarm_drones.shop.nuke.multiplier", String.format(Locale.ROOT, "%.2f", value)).getString();
    }

    /** Draw a stat-tier chip. */
    private void drawTierChip(GuiGraphics g, int x, int y, UpgradeKind kind, int tier, boolean hover, int points) {
        var f = f_96547_;
        int[] ladder = kind.ladder();
        // current is the purchased tier, and tier is the chip being drawn.
        int current = ClientUpgrades.tier(kind);
        boolean isCurrent = tier == current;
        boolean owned = tier < current;
        // The price is computed for every chip but shown only on chips above the current tier.
        int price = kind.costBetween(current, tier);
        boolean affordable = points >= price;

        int border = isCurrent ? COL_BORDER_HI : (hover && !owned ? 0x33FFFFFF : 0x14FFFFFF);
        int fill = isCurrent ? COL_CARD_ON : (hover && !owned ? COL_CARD_HOVER : COL_CARD);
        UiDraw.bordered(g, x, y, CHIP_W, CHIP_H, 6, border, fill);

        String label = kind.valueText(ladder[tier]);
        g.m_280056_(f, label, x + 9, y + 6, isCurrent ? COL_ACCENT : (owned ? COL_DIM : COL_TEXT), false);

        String status;
        int color;
        if (isCurrent) {
            status = Component.m_237115_("gui.swarm_drones.shop.state_current").getString();
            color = COL_ACCENT;
        } else if (owned) {
            status = Component.m_237115_("gui.swarm_drones.shop.state_owned").getString();
            color = COL_DIM;
        } else if (tier == current + 1) {
            status = price + " " + Component.m_237115_("gui.swarm_drones.shop.points").getString();
            color = affordable ? COL_GOOD : COL_BAD;
        } else {
            status = Component.m_237110_("gui.swarm_drones.shop.jump",
                    String.valueOf(tier - current), String.valueOf(price)).getString();
            color = affordable ? 0xFFC6D2DF : 0xFF8A4A4A;
        }
        UiDraw.text(g, f, status, x + 9, y + 20, 0.82f, color, false);
        // The current chip gets a vertical accent bar at its right edge.
        if (isCurrent) UiDraw.rounded(g, x + CHIP_W - 5, y + 6, 2, CHIP_H - 12, 1, COL_ACCENT);
    }

    /** Draw one ammo chip. */
    private void drawAmmoChip(GuiGraphics g, int x, int y, AmmoType type, boolean hover, int points) {
        var f = f_96547_;
        boolean active = ClientUpgrades.ammo() == type;
        boolean unlocked = ClientUpgrades.unlocked(type);
        // Unlock cost of this ammo type; it is only shown while the type is locked.
        int price = UpgradeManager.costOf(type);
        boolean affordable = points >= price;

        int border = active ? COL_BORDER_HI : (hover ? 0x33FFFFFF : 0x14FFFFFF);
        int fill = active ? COL_CARD_ON : (hover ? COL_CARD_HOVER : COL_CARD);
        UiDraw.bordered(g, x, y, CHIP_W, AMMO_CHIP_H, 6, border, fill);
        UiDraw.rounded(g, x + 1, y + 6, 3, AMMO_CHIP_H - 12, 1, 0xFF000000 | type.tint());

        // The text column leaves 13 pixels on the right of the chip for the add-on dots and the
        // active bar.
        int textX = x + 9, textW = CHIP_W - 13;
        g.m_280056_(f, UiDraw.ellipsize(f, Component.m_237115_(type.nameKey()).getString(), textW), textX, y + 2,
                active ? COL_ACCENT : (unlocked ? COL_TEXT : 0xFFC6D2DF), false);
        // The ellipsize width is divided by the text scale, so the text fits textW once scaled: 99
        // / 0.62 gives about 159 unscaled pixels.
        UiDraw.text(g, f, UiDraw.ellipsize(f, Component.m_237115_(type.descKey()).getString(), (int) (textW / 0.62f)),
                textX, y + 11, 0.62f, COL_MUTED, false);
        String status = active ? Component.m_237115_("gui.swarm_drones.shop.state_current").getString()
                : unlocked ? Component.m_237115_("gui.swarm_drones.shop.state_free_switch").getString()
                : Component.m_237110_("gui.swarm_drones.shop.state_locked", String.valueOf(price)).getString();
        UiDraw.text(g, f, UiDraw.ellipsize(f, status, (int) (textW / 0.68f)), textX, y + AMMO_CHIP_H - 8, 0.68f,
                active ? COL_ACCENT : (unlocked ? COL_GOOD : (affordable ? COL_GOOD : COL_BAD)), false);

        List<AmmoAddon> activeAddons = activeAddons(type);
        // Up to four active add-on dots are drawn right to left, starting at dotRight - 5 and 6
        // pixels apart.
        int dotY = y + 4, dotRight = x + CHIP_W - 5;
        for (int i = 0; i < activeAddons.size() && i < 4; i++) {
            int dx = dotRight - 5 - i * 6;
            UiDraw.rounded(g, dx, dotY, 5, 5, 2, 0xFF000000 | activeAddons.get(i).tint());
        }
        if (active) UiDraw.rounded(g, x + CHIP_W - 3, y + 4, 2, AMMO_CHIP_H - 8, 1, COL_ACCENT);
    }

    /** Add-ons the given ammo's bullets currently carry. */
    private List<AmmoAddon> activeAddons(AmmoType type) {
        // Keeps the order of AmmoAddon.forAmmo and only the add-ons whose active flag is set.
        List<AmmoAddon> out = new ArrayList<>(3);
        for (AmmoAddon a : AmmoAddon.forAmmo(type)) {
            if (ClientUpgrades.addonActive(a)) out.add(a);
        }
        return out;
    }

    /**
     * Draw the add-on section for the loaded ammo, starting at the right panel y={@code ry}.
     * The header and list start at constant offsets, so they never move between ammo types.
     */
    private void drawAddonSection(GuiGraphics g, int rx, int ry, int rw, int rh, int mouseX, int mouseY, int points) {
        var f = f_96547_;
        // Shows the add-ons of the equipped ammo, not of a hovered chip.
        List<AmmoAddon> addons = AmmoAddon.forAmmo(ClientUpgrades.ammo());

        UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.addon_title").getString(),
                rx + 10, ry + addonLabelY(), 0.74f, COL_MUTED, false);

        // top is a fixed offset from the pane top, so the heading and list stay in the same place
        // for every ammo type.
        int x = rx + 8, w = rw - 16, top = ry + addonTop();
        // With no add-ons, a non-interactive placeholder of full card height takes the list's
        // place; clickOption returns false in this case.
        if (addons.isEmpty()) {
            // Placeholder card where the list would be.
            UiDraw.bordered(g, x, top, w, ADDON_MAX_H, 6, 0x12FFFFFF, COL_PANEL_DEEP);
            UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.addon_none").getString(),
                    x + 10, top + 7, 0.74f, COL_DIM, false);
            return;
        }

        // Card height comes from addonCardH with the same rh that clickOption passes, so the drawn
        // rows and the clickable rows coincide.
        int cardH = addonCardH(rh, addons.size());
        int y = top;
        for (AmmoAddon addon : addons) {
            boolean unlocked = ClientUpgrades.addonUnlocked(addon);
            boolean on = ClientUpgrades.addonActive(addon);
            boolean hover = inside(mouseX, mouseY, x, y, w, cardH);
            int price = UpgradeManager.costOf(addon);
            boolean affordable = points >= price;

            UiDraw.bordered(g, x, y, w, cardH, 6, on ? COL_BORDER_HI : (hover ? 0x33FFFFFF : 0x18FFFFFF),
                    on ? COL_CARD_ON : (hover ? COL_CARD_HOVER : COL_CARD));

            // Row: on/off indicator · name · status.
            int sq = 7, sx = x + 6, sy = y + (cardH - sq) / 2;
            // The square indicator is centered vertically. It is filled with the add-on tint when
            // active; otherwise it is an outline whose brightness marks unlocked versus locked.
            if (on) UiDraw.rounded(g, sx, sy, sq, sq, 2, 0xFF000000 | addon.tint());
            else UiDraw.bordered(g, sx, sy, sq, sq, 2, unlocked ? 0x66FFFFFF : 0x22FFFFFF, 0);
            g.m_280056_(f, Component.m_237115_(addon.nameKey()).getString(), sx + sq + 5, y + 3, on ? COL_ACCENT : (unlocked ? COL_TEXT : 0xFFC6D2DF), false);

            String status = on ? Component.m_237115_("gui.swarm_drones.shop.addon_state_on").getString()
                    : unlocked ? Component.m_237115_("gui.swarm_drones.shop.addon_state_off").getString()
                    : Component.m_237110_("gui.swarm_drones.shop.state_locked", String.valueOf(price)).getString();
            int color = on ? COL_GOOD : (unlocked ? COL_MUTED : (affordable ? COL_GOOD : COL_BAD));
            // The status is right-aligned using its width scaled by 0.72, matching the size it is
            // drawn at.
            int sw = Math.round(f.m_92895_(status) * 0.72f);
            UiDraw.text(g, f, status, x + w - sw - 8, y + 3, 0.72f, color, false);
            // Effect description on a second line when the card is tall enough.
            if (cardH >= ADDON_MAX_H - 3) UiDraw.text(g, f, Component.m_237115_(addon.descKey()).getString(), sx + sq + 5, y + 12, 0.6f, COL_MUTED, false);

            // Cards stack with ADDON_GAP between them; clickOption advances by the same amount.
            y += cardH + ADDON_GAP;
        }
    }

    // =========================================================================
    // Point store
    // Phone and sentry always; nuke case and defibrillator when enabled in the config.
    // Entries are shown in ascending price order.
    // =========================================================================

    /** Resolved store-card geometry: fitted height plus each entry's top y. */
    private static final class StoreLayout {
        /**
         * ys holds the top y of each display position, and lineY is the y of the info line above
         * the cards.
         */
        final int cardH;
        final int[] ys;
        final int lineY;

        StoreLayout(int cardH, int[] ys, int lineY) {
            this.cardH = cardH;
            this.ys = ys;
            this.lineY = lineY;
        }
    }

    /** Entry count: phone + sentry, optional nuke case, optional defibrillator. */
    private static int storeCount() {
        // Two fixed entries plus one per enabled config flag; storeItemAt builds its lists under
        // the same two conditions.
        int n = 2;
        if (SwarmConfig.nukeEnabled()) n++;
        if (SwarmConfig.downedEnabled()) n++;
        return n;
    }

    /** Store layout with card heights fitted to the content height. */
    private StoreLayout storeLayout(int contentY, int contentH) {
        int count = storeCount();
        // Top to bottom: a 2-pixel pad, a 14-pixel info line, then the cards.
        int lineY = contentY + STORE_TOP_PAD;
        int cardsTop = lineY + STORE_LINE_H;
        int cardsSpace = contentY + contentH - cardsTop;
        // Cards share the remaining space evenly, clamped to 30..52. With contentH 238 the space
        // is 222; four cards get (222 - 24) / 4 = 49 each, and two cards get 52.
        int cardH = Math.min(STORE_CARD_H,
                Math.max(STORE_MIN_CARD_H, (cardsSpace - (count - 1) * STORE_CARD_GAP) / count));
        int[] ys = new int[count];
        int y = cardsTop;
        for (int i = 0; i < count; i++) {
            ys[i] = y;
            y += cardH + STORE_CARD_GAP;
        }
        return new StoreLayout(cardH, ys, lineY);
    }

    /** Top y of text row {@code i} of {@code rows} in a possibly squeezed card. */
    private static int cardRowY(int cardY, int cardH, int rows, int i) {
        // Splits the card, minus 3 pixels top and bottom, into equal rows with a 9-pixel minimum.
        // A 49-pixel card with 3 rows puts rows at +3, +17 and +31.
        int rowH = Math.max(9, (cardH - 6) / rows);
        return cardY + 3 + i * rowH;
    }

    private void drawStore(GuiGraphics g, int x, int contentY, int mouseX, int mouseY) {
        var f = f_96547_;
        int cx = x + PAD, cw = PANEL_W - PAD * 2;
        // The frame height is the page content height, which can exceed the viewport; the outer
        // scissor and scroll show the part in view.
        int ch = contentHeight(contentY);

        // Outer container frame.
        UiDraw.bordered(g, cx, contentY, cw, ch, 8, COL_BORDER, COL_PANEL_DEEP);

        StoreLayout layout = storeLayout(contentY, ch);
        // Nuke-case info line above the cards, when enabled.
        if (SwarmConfig.nukeEnabled()) {
            UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.nuke_case_line").getString(),
                    cx + 12, layout.lineY, 0.7f, COL_MUTED, false);
        }
        // Inline revive button only when there is no room for the side list.
        if (reviveListWidth() <= 0) drawReviveButton(g, cx, cw, layout.lineY, mouseX, mouseY);
        // Clip cards to the store frame.
        g.m_280588_(cx + 1, contentY + 1, cx + cw - 1, contentY + ch - 1);
        // Cards are placed by display position; storeItemAt maps each position to an entry in
        // ascending price order.
        for (int i = 0; i < layout.ys.length; i++) {
            int cardY = layout.ys[i];
            // Any entry number not listed falls to the phone card.
            switch (storeItemAt(i)) {
                case STORE_SENTRY -> drawSentryStoreCard(g, cx, cardY, cw, layout.cardH, mouseX, mouseY);
                case STORE_NUKE_CASE -> drawNukeCaseStoreCard(g, cx, cardY, cw, layout.cardH, mouseX, mouseY);
                case STORE_DEFIB -> drawDefibStoreCard(g, cx, cardY, cw, layout.cardH, mouseX, mouseY);
                default -> drawPhoneStoreCard(g, cx, cardY, cw, layout.cardH, mouseX, mouseY);
            }
        }
        g.m_280618_();
    }

    private static int reviveBtnX(int cx, int cw) {
        // The inline revive button is right-aligned inside the store frame; the click test uses
        // this same helper.
        return cx + cw - REVIVE_BTN_W - 12;
    }

    private static int reviveBtnY(int lineY) {
        // The button top is 3 pixels above the info line.
        return lineY - 3;
    }

    /** True when there is a preferred revive target for the inline button. */
    private static boolean reviveAvailable() {
        // Used by the click handler so the button area does nothing when there is no preferred
        // target.
        return ClientReviveState.preferredTarget() != null;
    }

    /** Render the compact inline button that revives the preferred target. */
    private void drawReviveButton(GuiGraphics g, int cx, int cw, int lineY, int mouseX, int mouseY) {
        ClientReviveState.Target next = ClientReviveState.preferredTarget();
        if (next == null) return;
        int bx = reviveBtnX(cx, cw), by = reviveBtnY(lineY);
        boolean hover = inside(mouseX, mouseY, bx, by, REVIVE_BTN_W, REVIVE_BTN_H);
        // The colour only signals affordability; the click handler sends the request regardless.
        boolean affordable = ClientPoints.target() >= next.cost();
        int bg = affordable ? (hover ? 0xFF2FBFA8 : COL_ACCENT) : (hover ? 0xFF3A4450 : 0xFF2A3440);
        UiDraw.rounded(g, bx, by, REVIVE_BTN_W, REVIVE_BTN_H, 5, bg);
        // The label carries the number of revivable players, the target's name and the cost, and
        // is truncated to fit the button.
        String label = Component.m_237110_("gui.swarm_drones.spectate.revive_btn",
                String.valueOf(ClientReviveState.count()), next.name(), String.valueOf(next.cost())).getString();
        g.m_280056_(f_96547_, f_96547_.m_92834_(label, REVIVE_BTN_W - 8),
                bx + 4, by + 4, affordable ? 0xFF06201C : COL_DIM, false);
    }

    /** Width of the revive list left of the panel: 0 when the screen has no room for a
     *  readable row, else capped at the maximum width. */
    private int reviveListWidth() {
        // Space is the gap left of the panel minus 16. A 640-wide screen gives left 116, space 100
        // and a width of 100; an 854-wide screen gives space 207, capped at 172.
        int space = left - 16;
        if (space < REVIVE_LIST_MIN_W) return 0;
        return Math.min(space, REVIVE_LIST_MAX_W);
    }

    private int reviveListX() {
        // The list is right-aligned 8 pixels left of the panel; for left 116 and width 100 it
        // starts at x 8.
        return left - REVIVE_LIST_GAP - reviveListWidth();
    }

    /** Top y of row {@code i} of the revive list. */
    private static int reviveRowY(int listTop, int i) {
        // Rows step 27 pixels, each 24 high with a 3-pixel gap.
        return listTop + i * (REVIVE_ROW_H + REVIVE_ROW_GAP);
    }

    private int reviveRowCap() {
        int step = REVIVE_ROW_H + REVIVE_ROW_GAP;
        // Visible rows fit the panel height: (336 - 4) / 27 gives 12 rows, and at least one row is
        // always allowed.
        return Math.max(1, (panelH - 4) / step);
    }

    /** Which revive row the screen point lands on, else -1. */
    private int reviveRowAt(double mx, double my) {
        // Returns -1 when the list is hidden or empty, so the click handler goes on to the panel.
        int w = reviveListWidth();
        List<ClientReviveState.Target> list = ClientReviveState.targets();
        if (w <= 0 || list.isEmpty()) return -1;
        int x = reviveListX();
        // Only the capped number of rows is hit-tested, matching what drawReviveList shows;
        // overflow entries cannot be clicked.
        int rows = Math.min(list.size(), reviveRowCap());
        for (int i = 0; i < rows; i++) {
            // Uses reviveListTop from the last frame, which includes the appear slide.
            if (inside(mx, my, x, reviveRowY(reviveListTop, i), w, REVIVE_ROW_H)) return i;
        }
        return -1;
    }

    /** Render the revive list left of the panel: face, name and cost per target.
     *  Clicking a row revives that player; hovering shows a longer hint. */
    private void drawReviveList(GuiGraphics g, int listTop, int mouseX, int mouseY) {
        // Cleared first so a tooltip from an earlier frame does not survive a frame without hover.
        reviveHover = null;
        int w = reviveListWidth();
        List<ClientReviveState.Target> list = ClientReviveState.targets();
        if (w <= 0 || list.isEmpty()) return;
        int x = reviveListX();
        int points = ClientPoints.target();
        // Row count is capped by reviveRowCap; remaining targets are summarized after the loop.
        int rows = Math.min(list.size(), reviveRowCap());
        for (int i = 0; i < rows; i++) {
            ClientReviveState.Target target = list.get(i);
            int ry = reviveRowY(listTop, i);
            boolean hover = inside(mouseX, mouseY, x, ry, w, REVIVE_ROW_H);
            boolean affordable = points >= target.cost();
            UiDraw.rounded(g, x, ry, w, REVIVE_ROW_H, 5,
                    hover ? 0xE0162730 : 0xC80C141A);
            g.m_280509_(x + 2, ry + 3, x + 4, ry + REVIVE_ROW_H - 3,
                    affordable ? COL_ACCENT : COL_DIM); // accent bar
            // The face is centered vertically: (24 - 16) / 2 = 4 pixels from the row top.
            drawFace(g, target.uuid(), x + 7, ry + (REVIVE_ROW_H - REVIVE_FACE) / 2);
            // Text starts after the face and a 5-pixel gap, keeps a 4-pixel right margin, and is
            // at least 10 pixels wide.
            int textX = x + 7 + REVIVE_FACE + 5, textW = Math.max(10, x + w - textX - 4);
            g.m_280056_(f_96547_, UiDraw.ellipsize(f_96547_, target.name(), textW),
                    textX, ry + 3, affordable ? COL_TEXT : COL_MUTED, false);
            g.m_280056_(f_96547_, UiDraw.ellipsize(f_96547_, Component.m_237110_(
                    "gui.swarm_drones.spectate.list_cost", String.valueOf(target.cost())).getString(), textW),
                    textX, ry + 13, affordable ? COL_ACCENT : COL_DIM, false);
            if (hover) {
                // The tooltip changes when the player cannot pay and then also includes the
                // current point total.
                reviveHover = affordable
                        ? Component.m_237110_("gui.swarm_drones.spectate.list_hint",
                        target.name(), String.valueOf(target.cost()))
                        : Component.m_237110_("gui.swarm_drones.spectate.list_hint_poor",
                        target.name(), String.valueOf(target.cost()), String.valueOf(points));
            }
        }
        // When there are more targets than rows, a count of the hidden ones is drawn where the
        // next row would start.
        if (list.size() > rows) g.m_280056_(f_96547_, Component.m_237110_(
                        "gui.swarm_drones.spectate.list_more", String.valueOf(list.size() - rows)).getString(),
                x + 6, reviveRowY(listTop, rows) + 2, COL_DIM, false);
    }

    /** The player's skin face via the tab-list PlayerInfo; a flat square when no skin is known. */
    private void drawFace(GuiGraphics g, UUID uuid, int fx, int fy) {
        // Without a known skin, a flat square of the face size is drawn instead.
        ResourceLocation skin = skinFor(uuid);
        if (skin == null) {
            g.m_280509_(fx, fy, fx + REVIVE_FACE, fy + REVIVE_FACE, 0xFF23303A);
            return;
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(fx, fy, 0f);
        // Scales the 8-pixel source region up to REVIVE_FACE: 16 / 8 = 2.
        float scale = REVIVE_FACE / 8f;
        g.m_280168_().m_85841_(scale, scale, 1f);
        // Draws the 8×8 region at (8, 8) of a 64×64 texture, the face area of the standard player
        // skin layout.
        g.m_280411_(skin, 0, 0, 8, 8, 8.0F, 8.0F, 8, 8, 64, 64);
        g.m_280168_().m_85849_();
    }

    /** Skin texture of a tracked player by UUID (tab-list entry); null when untracked. */
    private static ResourceLocation skinFor(UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns null when m_91403_() is null or has no entry for the UUID; drawFace treats null
        // as no skin.
        if (mc.m_91403_() == null) return null;
        PlayerInfo info = mc.m_91403_().m_104949_(uuid);
        return info == null ? null : info.m_105337_();
    }

    /** One visible custom-shop card: content-local rectangles kept together with the entry
     *  so drawing and clicking never disagree. */
    private static final class CustomCard {
        /**
         * x, y, w and h are the card box in content coordinates; the buy fields are the purchase
         * pill. The click handler tests these same rectangles.
         */
        final int x, y, w, h;
        final int buyX, buyY, buyW, buyH;
        final CustomShopEntry entry;

        CustomCard(int x, int y, int w, int h, int buyX, int buyY, int buyW, int buyH,
                   CustomShopEntry entry) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.buyX = buyX;
            this.buyY = buyY;
            this.buyW = buyW;
            this.buyH = buyH;
            this.entry = entry;
        }
    }

    /** Custom tab grid: columns × rows of cards per page. */
    private static final int CUSTOM_COLS = 2, CUSTOM_ROWS = 3, CUSTOM_PER_PAGE = CUSTOM_COLS * CUSTOM_ROWS;

    private int customMaxPage() {
        int count = ClientCustomShop.entries().size();
        // Last zero-based page index. With integer division, 0 entries give -1 / 6 = 0, 6 entries
        // give 0, and 7 entries give 1.
        return Math.max(0, (count - 1) / CUSTOM_PER_PAGE);
    }

    /** Content-local y of the editor/pager header. */
    private static int customHeaderY(int contentY) { return contentY + 4; }

    /** Fixed editor-button x for a screen panel whose left edge is {@code x}. */
    private static int customEditX(int x) {
        // x + 408 - 14 - 8 - 56 = x + 330. The next and previous buttons sit 22 and 66 pixels to
        // its left.
        return x + PANEL_W - PAD - 8 - 56;
    }

    private static int customNextX(int x) { return customEditX(x) - 22; }

    private static int customPrevX(int x) { return customEditX(x) - 66; }

    /** Recompute the current page's card rectangles for a panel whose left edge is
     *  {@code x} and whose custom content begins at {@code contentY}. */
    private List<CustomCard> customCards(int x, int contentY, int ch) {
        List<CustomCard> out = new ArrayList<>();
        List<CustomShopEntry> all = ClientCustomShop.entries();
        int cw = PANEL_W - PAD * 2;
        int cx = x + PAD;
        // The grid starts 24 pixels below the content top, under the header row with the pager.
        int gridTop = contentY + 24;
        int gap = 6;
        // Two columns share the inner width: (380 - 16 - 6) / 2 = 179.
        int cardW = (cw - 16 - gap) / 2;
        int avail = (contentY + ch) - gridTop - 6;
        // Three rows share the space left after a 6-pixel bottom margin, clamped to 30..52. With
        // ch 238, avail is 208 and (208 - 12) / 3 = 65, so cards are 52 high.
        int cardH = Math.max(30, Math.min(52, (avail - gap * (CUSTOM_ROWS - 1)) / CUSTOM_ROWS));
        // Only the current page's entries become cards; a page past the end yields an empty list.
        int from = customPage * CUSTOM_PER_PAGE;
        for (int i = 0; i < CUSTOM_PER_PAGE && from + i < all.size(); i++) {
            int col = i % CUSTOM_COLS, row = i / CUSTOM_COLS;
            int bx = cx + 8 + col * (cardW + gap);
            int by = gridTop + row * (cardH + gap);
            int buyW = 46, buyH = 18;
            int buyX = bx + cardW - buyW - 6;
            // The buy pill is 46×18, right-aligned 6 pixels from the card edge and vertically
            // centered, at least 2 pixels from the top.
            int buyY = by + Math.max(2, (cardH - buyH) / 2);
            out.add(new CustomCard(bx, by, cardW, cardH, buyX, buyY, buyW, buyH, all.get(from + i)));
        }
        return out;
    }

    private void drawSmallButton(GuiGraphics g, int bx, int by, int bw, int bh, String label,
                                 int mouseX, int mouseY) {
        // Hover brightens the fill and label. This only draws; the click handler tests the same
        // boxes.
        boolean hover = inside(mouseX, mouseY, bx, by, bw, bh);
        UiDraw.rounded(g, bx, by, bw, bh, 4, hover ? COL_ACCENT_DIM : 0x14FFFFFF);
        g.m_280056_(f_96547_, label, bx + (bw - f_96547_.m_92895_(label)) / 2, by + (bh - 9) / 2 + 1,
                hover ? COL_TEXT : COL_MUTED, false);
    }

    /** Custom tab: server-provided entries in paged cards; bundles show their item count and
     *  tall cards preview as many item icons as fit. */
    private void drawCustomShop(GuiGraphics g, int x, int contentY, int mouseX, int mouseY) {
        var font = this.f_96547_;
        int cx = x + PAD, cw = PANEL_W - PAD * 2, ch = contentHeight(contentY);
        UiDraw.bordered(g, cx, contentY, cw, ch, 8, COL_BORDER, COL_PANEL_DEEP);
        List<CustomShopEntry> all = ClientCustomShop.entries();
        // Clamps the page when entries were removed since the last frame.
        if (customPage > customMaxPage()) customPage = customMaxPage();

        int hy = customHeaderY(contentY);
        UiDraw.text(g, font, Component.m_237110_("gui.swarm_drones.shop.custom.count",
                all.size()).getString(), cx + 10, hy + 3, 0.8f, COL_MUTED, false);
        drawSmallButton(g, customPrevX(x), hy, 18, 16, "<", mouseX, mouseY);
        // The page label is 1-based, for example "1/2", and is drawn between the previous and next
        // buttons.
        g.m_280056_(font, customPage + 1 + "/" + (customMaxPage() + 1), customNextX(x) - 22, hy + 4, COL_MUTED, false);
        drawSmallButton(g, customNextX(x), hy, 18, 16, ">", mouseX, mouseY);
        // Editors see a button; everyone else sees a dim note left of where the button would be.
        // The click handler checks ClientShopAccess.canEdit() again.
        if (ClientShopAccess.canEdit()) {
            drawSmallButton(g, customEditX(x), hy, 56, 16,
                    Component.m_237115_("gui.swarm_drones.shop.custom.edit").getString(), mouseX, mouseY);
        } else {
            UiDraw.text(g, font, Component.m_237115_("gui.swarm_drones.shop.custom.edit_locked").getString(),
                    customEditX(x) - 26, hy + 4, 0.65f, COL_DIM, false);
        }

        // The disabled and empty states replace the card grid; the header, pager and edit button
        // above stay drawn and clickable.
        if (!SwarmConfig.customShopEnabled()) {
            UiDraw.text(g, font, Component.m_237115_("gui.swarm_drones.shop.custom.disabled").getString(),
                    cx + 12, contentY + ch / 2f, 0.85f, COL_DIM, false);
            return;
        }
        if (all.isEmpty()) {
            UiDraw.text(g, font, Component.m_237115_("gui.swarm_drones.shop.custom.empty").getString(),
                    cx + 12, contentY + ch / 2f, 0.85f, COL_DIM, false);
            return;
        }
        // Clip cards to the custom-shop frame.
        g.m_280588_(cx + 1, contentY + 1, cx + cw - 1, contentY + ch - 1);
        for (CustomCard c : customCards(x, contentY, ch)) {
            boolean hover = inside(mouseX, mouseY, c.x, c.y, c.w, c.h);
            UiDraw.bordered(g, c.x, c.y, c.w, c.h, 6, hover ? COL_BORDER_HI : COL_BORDER,
                    hover ? COL_CARD_HOVER : COL_CARD);

            // Representative icon + name + composition tag.
            ItemStack icon = c.entry.icon();
            // The icon is vertically centered, at least 2 pixels from the card top.
            int iconX = c.x + 6, iconY = c.y + Math.max(2, (c.h - 16) / 2);
            if (icon.m_41619_()) { // no icon: placeholder
                UiDraw.bordered(g, iconX, iconY, 16, 16, 3, 0x22FFFFFF, 0x0CFFFFFF);
                g.m_280056_(font, "?", iconX + (16 - font.m_92895_("?")) / 2, iconY + 4, COL_DIM, false);
            } else {
                g.m_280480_(icon, iconX, iconY);
                g.m_280370_(font, icon, iconX, iconY);
            }

            int textX = c.x + 26;
            // Text occupies the space between the icon column and the buy pill.
            int textW = Math.max(8, c.buyX - textX - 6);
            boolean soldOut = ClientCustomShop.soldOut(c.entry);
            String limitText = "";
            // Limited entries show either a sold-out label or the bought count against the limit.
            if (c.entry.limited()) {
                limitText = soldOut ? Component.m_237115_("gui.swarm_drones.shop.custom.limit_reached").getString()
                        : Component.m_237110_("gui.swarm_drones.shop.custom.limit_progress",
                        ClientCustomShop.bought(c.entry.id), c.entry.limit).getString();
            }
            g.m_280056_(font, UiDraw.ellipsize(font, c.entry.name, textW), textX, c.y + 3,
                    soldOut ? COL_DIM : COL_TEXT, false);
            String tagKey = c.entry.bundle() ? "gui.swarm_drones.shop.custom.bundle" : "gui.swarm_drones.shop.custom.single";
            String tag = Component.m_237110_(tagKey, c.entry.items.size()).getString();
            String price = c.entry.price + " P";
            int priceW = font.m_92895_(price);
            int limitW = limitText.isEmpty() ? 0 : font.m_92895_(limitText) + 4;
            // The composition tag gets the width left after the price and limit text, at least 8
            // pixels.
            int tagW = Math.max(8, textW - priceW - 4 - limitW);
            g.m_280056_(font, UiDraw.ellipsize(font, tag, tagW), textX, c.y + 15,
                    soldOut ? COL_DIM : COL_MUTED, false);
            if (limitW > 0) {
                // The limit text sits just left of the price; both are right-aligned to the end of
                // textW.
                g.m_280056_(font, limitText, textX + textW - priceW - limitW + 4, c.y + 15,
                        soldOut ? COL_DIM : COL_MUTED, false);
            }
            // The price turns red when the player's target points are below it.
            g.m_280056_(font, price, textX + textW - priceW, c.y + 15,
                    soldOut ? COL_DIM : (ClientPoints.target() >= c.entry.price ? COL_ACCENT : COL_BAD), false);

            // Tall cards preview the entry's items in stored order; when they don't all fit,
            // the last visible slot becomes a "+N more" marker.
            if (c.h >= 44) {
                int previewY = c.y + c.h - 18, previewRight = c.buyX - 4, stride = 20;
                // Number of preview slots between previewX0 and previewRight. A 52-high card with
                // buyX at x + 127 gives previewRight x + 123, so (123 - 26 - 16) / 20 + 1 = 5
                // slots.
                int visible = Math.max(0, (previewRight - previewX0(c) - 16) / stride + 1);
                int total = c.entry.items.size();
                if (visible > 0) {
                    boolean more = total > visible;
                    // With 7 items and 5 slots, 4 icons are drawn and the fifth slot shows the
                    // remaining 3.
                    int shown = more ? Math.max(0, visible - 1) : total;
                    for (int i = 0; i < shown; i++) {
                        ItemStack s = c.entry.items.get(i);
                        int ix = previewX0(c) + i * stride;
                        g.m_280480_(s, ix, previewY);
                        g.m_280370_(font, s, ix, previewY);
                        // The hovered preview item is stored in customHover; m_88315_ draws its
                        // tooltip after the scissor is removed.
                        if (inside(mouseX, mouseY, ix, previewY, 16, 16)) customHover = s;
                    }
                    if (more) {
                        int ix = previewX0(c) + shown * stride;
                        String moreLabel = Component.m_237110_("gui.swarm_drones.shop.custom.preview_more",
                                total - shown).getString();
                        g.m_280056_(font, moreLabel, ix, previewY + (16 - 9) / 2 + 1, COL_MUTED, false);
                    }
                }
            }
            // A sold-out entry's pill is drawn disabled, with the unaffordable colours.
            drawBuyPill(g, font, c.buyX, c.buyY, c.buyW, c.buyH, c.entry.price,
                    !soldOut, inside(mouseX, mouseY, c.buyX, c.buyY, c.buyW, c.buyH),
                    "gui.swarm_drones.shop.custom.buy");
            // Sold-out cards are dimmed by a translucent overlay drawn last.
            if (soldOut) g.m_280509_(c.x, c.y, c.x + c.w, c.y + c.h, 0x55000000);
        }
        g.m_280618_();
    }

    /**
     * Preview icons line up with the text column at x + 26.
     */
    private static int previewX0(CustomCard c) { return c.x + 26; }

    /** Phone card: icon, name, description, price and buy button. */
    private void drawPhoneStoreCard(GuiGraphics g, int cx, int cardY, int cw, int cardH, int mouseX, int mouseY) {
        var f = f_96547_;
        // Store cards are inset 10 pixels inside the frame; the click handler uses the same cardX
        // and cardW.
        int cardX = cx + 10, cardW = cw - 20, price = phonePrice();
        boolean affordable = ClientPoints.target() >= price;
        boolean hover = inside(mouseX, mouseY, cardX, cardY, cardW, cardH);
        UiDraw.bordered(g, cardX, cardY, cardW, cardH, 7, hover ? 0x33FFFFFF : 0x18FFFFFF,
                hover ? COL_CARD_HOVER : COL_CARD);
        ItemStack phone = new ItemStack(ModContent.SWARM_DRONE_PHONE.get());
        int iconY = cardY + Math.max(2, (cardH - 16) / 2);
        g.m_280480_(phone, cardX + 8, iconY);
        g.m_280370_(f, phone, cardX + 8, iconY);
        // Three text rows come from cardRowY: name, description and cost.
        g.m_280056_(f, Component.m_237115_("item.swarm_drones.swarm_drone_phone").getString(), cardX + 34, cardRowY(cardY, cardH, 3, 0), COL_TEXT, false);
        UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.phone_desc").getString(), cardX + 34, cardRowY(cardY, cardH, 3, 1), 0.72f, COL_MUTED, false);
        UiDraw.text(g, f, Component.m_237110_("gui.swarm_drones.shop.phone_cost", String.valueOf(price)).getString(),
                cardX + 34, cardRowY(cardY, cardH, 3, 2), 0.72f, affordable ? COL_GOOD : COL_BAD, false);
        drawBuyButton(g, f, cardX, cardY, cardW, cardH, price, mouseX, mouseY, "gui.swarm_drones.shop.phone_buy");
    }

    /** Shared buy button, vertically centered in a store card. */
    private static void drawBuyButton(GuiGraphics g, Font f,
                                      int cardX, int cardY, int cardW, int cardH, int price, int mouseX, int mouseY, String key) {
        // The button is 52 wide, 10 pixels from the card's right edge and vertically centered; the
        // store click handler recomputes the same box.
        int bw = 52, bx = cardX + cardW - bw - 10;
        int by = cardY + Math.max(2, (cardH - 20) / 2);
        drawBuyPill(g, f, bx, by, bw, 20, price, inside(mouseX, mouseY, bx, by, bw, 20), key);
    }

    /** Shared buy-button paint for a known box, always enabled. */
    private static void drawBuyPill(GuiGraphics g, Font f,
                                    int bx, int by, int bw, int bh, int price, boolean hover, String key) {
        // Always-enabled overload; affordability still comes from the current points.
        drawBuyPill(g, f, bx, by, bw, bh, price, true, hover, key);
    }

    /** Shared buy-button paint for a known box; a disabled pill is drawn as unaffordable. */
    private static void drawBuyPill(GuiGraphics g, Font f,
                                    int bx, int by, int bw, int bh, int price, boolean enabled,
                                    boolean hover, String key) {
        // A disabled pill counts as unaffordable whatever the points, which gives it the dim
        // colours.
        boolean affordable = enabled && ClientPoints.target() >= price;
        String buy = Component.m_237115_(key).getString();
        int bg = !affordable ? 0xFF2A3440 : (hover ? 0xFF2FBFA8 : COL_ACCENT);
        int fg = affordable ? 0xFF06201C : COL_DIM;
        // The corner radius is capped at half the height, so short pills stay pill-shaped.
        UiDraw.rounded(g, bx, by, bw, bh, Math.min(6, bh / 2), bg);
        // The label is truncated to the pill width minus 6 and centered, at least 2 pixels from
        // the left edge.
        String label = UiDraw.ellipsize(f, buy, Math.max(8, bw - 6));
        g.m_280056_(f, label, bx + Math.max(2, (bw - f.m_92895_(label)) / 2),
                by + (bh - 9) / 2 + 1, fg, false);
    }

    /** Current phone price in drone points: 2000 × upgrade-cost scale. */
    private static int phonePrice() {
        // For example, a cost scale of 1.5 gives 2000 * 1.5 = 3000 points.
        return Math.round(2000f * SwarmConfig.upgradeCostScale());
    }

    /** Store entry shown at display position {@code index}, ordered by ascending price. */
    private static int storeItemAt(int index) {
        int count = storeCount();
        // Rebuilds the entry and price lists on each call, adding the optional entries under the
        // same config checks storeCount uses.
        List<Integer> items = new ArrayList<>();
        List<Integer> prices = new ArrayList<>();
        items.add(STORE_PHONE);  prices.add(phonePrice());
        items.add(STORE_SENTRY); prices.add(sentryPrice());
        if (SwarmConfig.nukeEnabled()) {
            items.add(STORE_NUKE_CASE); prices.add(nukeCasePrice());
        }
        if (SwarmConfig.downedEnabled()) {
            items.add(STORE_DEFIB); prices.add(defibPrice());
        }
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) order[i] = i;
        for (int i = 1; i < count; i++) { // stable: cheap ascending, ties keep earlier entries first
            int key = order[i], j = i - 1;
            // The strict comparison keeps equal prices in insertion order: phone, sentry, nuke
            // case, defibrillator.
            while (j >= 0 && prices.get(order[j]) > prices.get(key)) {
                order[j + 1] = order[j];
                j--;
            }
            order[j + 1] = key;
        }
        // The index is clamped to the valid positions. For example, with phone 2000, sentry 1500
        // and defibrillator 3000, positions 0 to 2 map to sentry, phone and defibrillator.
        return items.get(order[Math.max(0, Math.min(index, count - 1))]);
    }

    /** Current nuke-case price in drone points: 10000 × upgrade-cost scale. */
    private static int nukeCasePrice() {
        // With a cost scale of 1 this is 10000, five times the phone price.
        return Math.round(10000f * SwarmConfig.upgradeCostScale());
    }

    /** Defibrillator price = base price × global upgrade-cost scale. */
    private static int defibPrice() {
        // Rounded to the nearest point after scaling.
        return Math.round(SwarmConfig.defibBasePrice() * SwarmConfig.upgradeCostScale());
    }

    /** Nuke-case card: icon, name, description, price and buy button. */
    private void drawNukeCaseStoreCard(GuiGraphics g, int cx, int cardY, int cw, int cardH, int mouseX, int mouseY) {
        var f = f_96547_;
        int cardX = cx + 10, cardW = cw - 20, price = nukeCasePrice();
        boolean affordable = ClientPoints.target() >= price;
        boolean hover = inside(mouseX, mouseY, cardX, cardY, cardW, cardH);
        UiDraw.bordered(g, cardX, cardY, cardW, cardH, 7, hover ? 0x33FFFFFF : 0x18FFFFFF,
                hover ? COL_CARD_HOVER : COL_CARD);
        ItemStack box = new ItemStack(ModContent.NUKE_CASE.get());
        int iconY = cardY + Math.max(2, (cardH - 16) / 2);
        g.m_280480_(box, cardX + 8, iconY);
        g.m_280056_(f, Component.m_237115_("gui.swarm_drones.shop.store.nuke_case").getString(), cardX + 34, cardRowY(cardY, cardH, 3, 0), COL_TEXT, false);
        UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.nuke_case_desc").getString(), cardX + 34, cardRowY(cardY, cardH, 3, 1), 0.72f, COL_MUTED, false);
        UiDraw.text(g, f, Component.m_237110_("gui.swarm_drones.shop.nuke_case_cost", String.valueOf(price)).getString(),
                cardX + 34, cardRowY(cardY, cardH, 3, 2), 0.72f, affordable ? COL_GOOD : COL_BAD, false);
        drawBuyButton(g, f, cardX, cardY, cardW, cardH, price, mouseX, mouseY, "gui.swarm_drones.shop.nuke_case_buy");
    }

    private void drawSentryStoreCard(GuiGraphics g, int cx, int cardY, int cw, int cardH, int mouseX, int mouseY) {
        var f = f_96547_;
        // The sentry price comes from SentryActions, not from the cost-scale formula used by the
        // other cards.
        int cardX = cx + 10, cardW = cw - 20, price = sentryPrice();
        boolean affordable = ClientPoints.target() >= price;
        boolean hover = inside(mouseX, mouseY, cardX, cardY, cardW, cardH);
        UiDraw.bordered(g, cardX, cardY, cardW, cardH, 7, hover ? 0x33FFFFFF : 0x18FFFFFF, hover ? COL_CARD_HOVER : COL_CARD);
        ItemStack gun = new ItemStack(ModContent.SENTRY_GUN_ITEM.get());
        int iconY = cardY + Math.max(2, (cardH - 16) / 2);
        g.m_280480_(gun, cardX + 8, iconY);
        g.m_280370_(f, gun, cardX + 8, iconY);
        g.m_280056_(f, Component.m_237115_("item.swarm_drones.sentry_gun").getString(), cardX + 34, cardRowY(cardY, cardH, 3, 0), COL_TEXT, false);
        UiDraw.text(g, f, Component.m_237115_("item.swarm_drones.sentry_gun.tip").getString(), cardX + 34, cardRowY(cardY, cardH, 3, 1), 0.72f, COL_MUTED, false);
        UiDraw.text(g, f, Component.m_237110_("gui.swarm_drones.shop.sentry_cost", String.valueOf(price)).getString(), cardX + 34, cardRowY(cardY, cardH, 3, 2), 0.72f, affordable ? COL_GOOD : COL_BAD, false);
        drawBuyButton(g, f, cardX, cardY, cardW, cardH, price, mouseX, mouseY, "gui.swarm_drones.shop.sentry_buy");
    }

    /** Defibrillator card: price plus current charges against the configured maximum. */
    private void drawDefibStoreCard(GuiGraphics g, int cx, int cardY, int cw, int cardH, int mouseX, int mouseY) {
        var f = f_96547_;
        int cardX = cx + 10, cardW = cw - 20, price = defibPrice();
        boolean affordable = ClientPoints.target() >= price;
        boolean hover = inside(mouseX, mouseY, cardX, cardY, cardW, cardH);
        UiDraw.bordered(g, cardX, cardY, cardW, cardH, 7, hover ? 0x33FFFFFF : 0x18FFFFFF,
                hover ? COL_CARD_HOVER : COL_CARD);
        ItemStack defib = new ItemStack(ModContent.DEFIBRILLATOR.get());
        int iconY = cardY + Math.max(2, (cardH - 16) / 2);
        g.m_280480_(defib, cardX + 8, iconY);
        g.m_280370_(f, defib, cardX + 8, iconY);
        g.m_280056_(f, Component.m_237115_("gui.swarm_drones.shop.store.defib").getString(), cardX + 34, cardRowY(cardY, cardH, 3, 0), COL_TEXT, false);
        UiDraw.text(g, f, Component.m_237115_("gui.swarm_drones.shop.defib_desc").getString(), cardX + 34, cardRowY(cardY, cardH, 3, 1), 0.72f, COL_MUTED, false);
        // The cost line also shows the current defibrillator charges against
        // SwarmConfig.maxDefibrillators().
        UiDraw.text(g, f, Component.m_237110_("gui.swarm_drones.shop.defib_cost", String.valueOf(price),
                String.valueOf(ClientDefib.charges()), String.valueOf(SwarmConfig.maxDefibrillators())).getString(),
                cardX + 34, cardRowY(cardY, cardH, 3, 2), 0.72f, affordable ? COL_GOOD : COL_BAD, false);
        drawBuyButton(g, f, cardX, cardY, cardW, cardH, price, mouseX, mouseY, "gui.swarm_drones.shop.defib_buy");
    }

    /** Sentry price as reported by {@link SentryActions}. */
    private static int sentryPrice() {
        // Delegating keeps the sentry card and the price sort on one price source.
        return SentryActions.sentryPrice();
    }

    // ---- Input --------------------------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Uses the unslid top, so while the appear animation runs, clicks map to the settled panel
        // position.
        int x = left, y = top;
        // Revive rows lie outside the panel, so they are checked before the outside-click close.
        int reviveRow = reviveRowAt(mx, my);
        if (reviveRow >= 0) {
            List<ClientReviveState.Target> list = ClientReviveState.targets();
            // The index is checked against the list read now, because the list can change between
            // drawing and clicking.
            if (reviveRow < list.size()) {
                NetworkHandler.sendReviveRequest(list.get(reviveRow).uuid());
            }
            playClick();
            return true;
        }
        // Clicking outside the panel closes the shop.
        if (mx < x || mx > x + PANEL_W || my < y || my > y + panelH) {
            m_7379_();
            return true;
        }

        // Tactical's two independent panes and custom/store each have a scrollbar
        // hot zone; dragging begins only from there.
        int trackContentY = top + HEADER_H + 9 + TAB_H + 9;
        int trackViewH = viewportHeight(trackContentY);
        // Scrollbar strips are checked before the cards, so a press on a bar starts a drag instead
        // of selecting what lies under it.
        if (tab == 0) {
            int pane = tacticalTrackAt(mx, my, x, trackContentY, trackViewH);
            if (pane != 0) {
                draggingPane = pane;
                // Jumps the pane to the pressed position at once; m_7979_ continues the drag from
                // there.
                paneScrollFromMouse(my, trackContentY, trackViewH, pane);
                return true;
            }
        } else if (onScrollTrack(mx, my, trackContentY, trackViewH)) {
            draggingPane = 3;
            scrollFromMouse(my, trackContentY, trackViewH);
            return true;
        }

        // Close button.
        int closeX = x + PANEL_W - PAD - 16, closeY = y + 12;
        if (inside(mx, my, closeX, closeY, 16, 16)) {
            m_7379_();
            return true;
        }

        // Tabs (absolute coords do not scroll).
        int ty = y + HEADER_H + 9;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            int tx = x + PAD + i * (TAB_W + 8);
            if (inside(mx, my, tx, ty, TAB_W, TAB_H)) {
                // Switching tab resets every scroll offset and any drag; the open group, selected
                // slot and custom page are kept.
                tab = i;
                scroll = 0;
                tacticalParentScroll = 0;
                tacticalChildScroll = 0;
                draggingPane = 0;
                playClick();
                return true;
            }
        }

        // Content scrolled up above the clipped band is hidden, so a click there reaches none of it.
        if (my < ty + TAB_H + 9) return super.m_6375_(mx, my, button);
        // Card clicks happen in scrolled-content space, so offset by each pane's scroll.
        double hitY = my + scroll;
        // Tactical hits use each pane's own offset rather than hitY.
        if (tab == 0) {
            int contentY = ty + TAB_H + 9;
            int cx = x + PAD;
            // Parent column is hit-tested in its own scrolled space.
            double parentHit = my + tacticalParentScroll;
            // The layout is rebuilt with the same contentY the draw used, so the rows match what
            // is on screen.
            for (Row row : layoutRows(contentY)) {
                int rx = row.parent ? cx : cx + CHILD_INDENT;
                int rw = row.parent ? CAT_W : CAT_W - CHILD_INDENT;
                // Parent rows span the full column; child rows are tested in their indented
                // rectangle.
                if (inside(mx, parentHit, rx, row.y, rw, row.h)) {
                    if (row.parent) {
                        // Switch to this group and expand it showing its first child.
                        if (openGroup != row.index) {
                            // Opening another group collapses the previous one. A group stays open
                            // until another is chosen, so clicking the open header does not
                            // collapse it.
                            openGroup = row.index;
                            slot = firstSlotOf(row.index);
                        }
                    } else {
                        // A child click only changes the selection; purchases are made from the
                        // right pane.
                        slot = row.index;
                    }
                    playClick();
                    return true;
                }
            }
            // Right pane, hit-tested in its own scrolled space.
            if (clickOption(mx, my + tacticalChildScroll, x, contentY)) return true;
        } else if (tab == 1) {
            int contentY = ty + TAB_H + 9;
            int ch = contentHeight(contentY);
            StoreLayout layout = storeLayout(contentY, ch);
            int cw = PANEL_W - PAD * 2;
            int cardX = x + PAD + 10, cardW = cw - 20;
            // The buy box mirrors drawBuyButton: 52 wide and 10 pixels from the card edge.
            int bw = 52, bx = cardX + cardW - bw - 10;
            // Inline revive button, only clickable when it is drawn.
            if (reviveListWidth() <= 0 && reviveAvailable() && inside(mx, hitY, reviveBtnX(x + PAD, cw),
                    reviveBtnY(layout.lineY), REVIVE_BTN_W, REVIVE_BTN_H)) {
                // Re-reads the preferred target at click time; if it is gone, only the click sound
                // plays.
                ClientReviveState.Target target = ClientReviveState.preferredTarget();
                if (target != null) NetworkHandler.sendReviveRequest(target.uuid());
                playClick();
                return true;
            }
            for (int i = 0; i < layout.ys.length; i++) {
                int cardY = layout.ys[i];
                if (cardY >= contentY + ch) break; // below the store area — not clickable
                // Same vertical centering as drawBuyButton.
                int by = cardY + Math.max(2, (layout.cardH - 20) / 2);
                if (inside(mx, hitY, bx, by, bw, 20)) {
                    // Each store entry maps to a fixed negative action code, sent with argument 0.
                    int action = switch (storeItemAt(i)) {
                        case STORE_SENTRY -> -7;
                        case STORE_NUKE_CASE -> -8;
                        case STORE_DEFIB -> -10;
                        default -> -3;
                    };
                    NetworkHandler.sendUpgradeAction(action, 0);
                    playClick();
                    return true;
                }
            }
        } else {
            // Custom tab: pager controls, then purchase pills.
            int contentY = ty + TAB_H + 9;
            int ch = contentHeight(contentY);
            // The pager and edit buttons are tested in scrolled content space, as they were drawn
            // inside the translated pose.
            int hy = customHeaderY(contentY);
            if (inside(mx, hitY, customPrevX(x), hy, 18, 16)) {
                // The page is clamped at both ends.
                customPage = Math.max(0, customPage - 1);
                playClick();
                return true;
            }
            if (inside(mx, hitY, customNextX(x), hy, 18, 16)) {
                customPage = Math.min(customMaxPage(), customPage + 1);
                playClick();
                return true;
            }
            // Edit permission is checked again, so the button area does nothing for players who
            // only see the locked note.
            if (ClientShopAccess.canEdit() && inside(mx, hitY, customEditX(x), hy, 56, 16)) {
                CustomShopEditScreen.open();
                playClick();
                return true;
            }
            // Purchase pills respond only while the custom shop is enabled, matching the draw path
            // that skips the cards otherwise.
            if (SwarmConfig.customShopEnabled()) {
                for (CustomCard c : customCards(x, contentY, ch)) {
                    if (inside(mx, hitY, c.buyX, c.buyY, c.buyW, c.buyH)) {
                        if (ClientCustomShop.soldOut(c.entry)) return true; // sold out
                        // Only the entry id is sent.
                        NetworkHandler.sendShopBuy(c.entry.id);
                        playClick();
                        return true;
                    }
                }
            }
        }

        return super.m_6375_(mx, my, button);
    }

    /** Clicks on the right-pane options: stat tiers, sentry/nuke tiers, ammo, add-ons or the
     *  strike mode, depending on the selected child slot. */
    private boolean clickOption(double mx, double my, int panelX, int contentY) {
        int cw = PANEL_W - PAD * 2;
        // Same pane geometry as drawTacticalSplit; my is already in pane-scrolled space.
        int rx = panelX + PAD + CAT_W + 10;
        int rw = cw - CAT_W - 10;
        // rh is the page content height, the same designH that drawOptions received.
        int rh = contentHeight(contentY);

        if (slot == SLOT_STRIKE) { // row index = strike mode
            int gap = 6;
            int cardH = Math.max(26, Math.min(44, (rh - OPT_TOP - 6 - gap * 2) / 3));
            for (int i = 0; i < 3; i++) {
                int y = contentY + OPT_TOP + i * (cardH + gap);
                if (inside(mx, my, rx + 10, y, rw - 20, cardH)) {
                    // The strike mode index is sent as the argument of action -4.
                    NetworkHandler.sendUpgradeAction(-4, i);
                    playClick();
                    return true;
                }
            }
            return false;
        }

        if (isSentryTierSlot(slot)) {
            SentryKind kind = SentryKind.byIndex(slot - SLOT_SENTRY_LIFETIME);
            int gap = 3; int cellW = Math.max(30, (rw - 16 - gap * 4) / 5);
            // The cell geometry repeats drawSentryKindOptions exactly, so a change in one has to
            // be mirrored in the other.
            int top = contentY + 58, cellH = Math.max(34, Math.min(60, rh - 58 - 22));
            int x0 = rx + Math.max(8, (rw - (cellW * 5 + gap * 4)) / 2);
            int[] ladder = kind.ladder();
            for (int i = 0; i < ladder.length && i < 5; i++) {
                int x = x0 + i * (cellW + gap);
                if (inside(mx, my, x, top, cellW, cellH)) {
                    // The kind ordinal goes in the upper bits and the tier in the low four bits:
                    // kind 2 and tier 3 give (2 << 4) | 3 = 35.
                    NetworkHandler.sendUpgradeAction(-5, kind.ordinal() << 4 | i);
                    playClick();
                    return true;
                }
            }
            return false;
        }

        if (slot == SLOT_SENTRY_AMMO) {
            SentryAmmo[] ammos = SentryAmmo.values();
            for (int i = 0; i < ammos.length; i++) {
                // Same 30-pixel row step as drawSentryAmmoOptions.
                int cx = gridX(rx, rw, i % 2), cy = contentY + OPT_TOP + (i / 2) * 30;
                if (inside(mx, my, cx, cy, CHIP_W, SENTRY_AMMO_H)) {
                    // Sent for any chip, including the ammo already equipped.
                    NetworkHandler.sendUpgradeAction(-6, ammos[i].id());
                    playClick();
                    return true;
                }
            }
            return false;
        }

        if (isNukeTierSlot(slot)) {
            NukeKind kind = nukeKindOf(slot);
            int[] ladder = kind.ladder();
            int count = Math.max(1, ladder.length);
            int gap = 3;
            int cellH = Math.max(34, Math.min(60, rh - 58 - 22));
            int top = contentY + 58;
            int cellW = Math.max(30, (rw - 16 - (count - 1) * gap) / count);
            int x0 = rx + Math.max(8, (rw - (cellW * count + gap * (count - 1))) / 2);
            for (int i = 0; i < count; i++) {
                int x = x0 + i * (cellW + gap);
                if (inside(mx, my, x, top, cellW, cellH)) {
                    // Same packing as the sentry tiers, under action -9.
                    NetworkHandler.sendUpgradeAction(-9, kind.ordinal() << 4 | i);
                    playClick();
                    return true;
                }
            }
            return false;
        }

        boolean ammoSlot = slot == SLOT_AMMO;
        int count = ammoSlot ? AmmoType.values().length : UpgradeKind.byIndex(slot).ladder().length;
        int chipH = ammoSlot ? AMMO_CHIP_H : CHIP_H;
        int gap = ammoSlot ? AMMO_CHIP_GAP : CHIP_GAP;
        // Pane entirely left of the screen: nothing to hit.
        if (rx + rw < 0) return false;
        for (int i = 0; i < count; i++) {
            int cx = gridX(rx, rw, i % 2);
            int cy = contentY + OPT_TOP + (i / 2) * (chipH + gap);
            if (inside(mx, my, cx, cy, CHIP_W, chipH)) {
                if (ammoSlot) {
                    // Ammo chips send the AmmoType id; stat chips send the slot number with the
                    // clicked tier index.
                    NetworkHandler.sendUpgradeAction(-1, AmmoType.byId(i).id());
                } else {
                    NetworkHandler.sendUpgradeAction(slot, i);
                }
                playClick();
                return true;
            }
        }
        if (ammoSlot) { // same fixed geometry the draw used — rows never move
            List<AmmoAddon> addons = AmmoAddon.forAmmo(ClientUpgrades.ammo());
            if (addons.isEmpty()) return false; // empty card isn't clickable
            int ax = rx + 8, aw = rw - 16;
            // Add-on rows use the fixed addonTop offset and addonCardH with the same rh the draw
            // used.
            int ay = contentY + addonTop();
            int cardH = addonCardH(rh, addons.size());
            for (AmmoAddon addon : addons) {
                if (inside(mx, my, ax, ay, aw, cardH)) {
                    NetworkHandler.sendUpgradeAction(-2, addon.id());
                    playClick();
                    return true;
                }
                ay += cardH + ADDON_GAP;
            }
        }
        return false;
    }

    private void playClick() {
        // The sound plays only when f_96541_ and its f_91074_ are both non-null.
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.6f, 1.4f);
        }
    }

    /** x of an option chip in column col (0/1), centered when the panel is wider than the grid. */
    private static int gridX(int rx, int rw, int col) {
        int gridW = CHIP_W * 2 + CHIP_GAP;                   // 230
        // Centers the 230-pixel grid with at least 4 pixels of margin. rw 244 gives rx + 7, so
        // column 1 starts at rx + 125.
        int gx = rx + Math.max(4, (rw - gridW) / 2);
        return gx + col * (CHIP_W + CHIP_GAP);
    }

    private static boolean inside(double px, double py, int x, int y, int w, int h) {
        // Bounds are inclusive on every side, so a w×h box accepts w + 1 by h + 1 positions and
        // adjacent boxes share an edge; callers return on the first match.
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

}
