/*
 * Draws a two-page book: the left page lists the cached notes in a scrolling grid grouped by mod
 * name, and the right page shows the selected note with buttons that send that note's effect id to
 * the server. Init centres the book, regroups ClientNotesCache.entries and adds the buttons. The
 * action buttons exist only while an entry is selected, so every selection change rebuilds the
 * widgets. Each render recomputes the slot hit boxes and the scroll limit, which clicks, tooltips
 * and scrolling then read. A tick that sees the cache's dirty flag rebuilds the screen, which
 * picks up new sync data.
 */
package cn.ixvemex.generated.mod784b7127.client;

import cn.ixvemex.generated.mod784b7127.ModNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Potion Notes book viewer.
 *
 * <p>Layout:
 * <ul>
 *   <li>Left: scrollable potion grid, grouped by source mod.</li>
 *   <li>Right: details of the selected potion and the interaction buttons.</li>
 * </ul>
 * Actions are sent to the server.
 */
public class PotionNotesScreen extends Screen {
    /**
     * Every position on the screen is an offset from left/top, which init computes by centring
     * this book size.
     */
    private static final int BOOK_W = 260;
    private static final int BOOK_H = 190;
    private static final int GOLD = 0xFFD9A648;
    private static final int GOLD_DARK = 0xFFB98A2F;
    private static final int INK = 0xFF3A2C12;
    /**
     * A slot is a 20-pixel frame plus a 2-pixel gap, so a row of 5 slots takes 110 pixels of the
     * 120-pixel grid view.
     */
    private static final int SLOT = 22;
    private static final int PER_ROW = 5;

    /**
     * The hit box is the drawn 20x20 frame without the gold highlight, from x and y down to
     * bottom, cut to the rows of it inside the grid view.
     */
    private record SlotHit(int x, int y, int bottom, ClientNotesCache.Entry entry) {
        /**
         * Half-open test: x in [x, x+20), y in [y, bottom).
         */
        boolean contains(double mx, double my) { return mx >= x && mx < x + 20 && my >= y && my < bottom; }
    }

    private static class Group {
        final String modName;
        final List<ClientNotesCache.Entry> entries;
        Group(String modName, List<ClientNotesCache.Entry> entries) { this.modName = modName; this.entries = entries; }
    }

    private final List<Group> groups = new ArrayList<>();
    /**
     * Refilled on every render, so clicks and tooltips always use the layout of the last drawn
     * frame.
     */
    private final List<SlotHit> slots = new ArrayList<>();

    private int left;
    private int top;
    /**
     * Pixel offset of the grid content, kept within 0..maxScroll. maxScroll is only set during
     * render, so before the first frame it is 0 and any scroll clamps to 0.
     */
    private double scroll;
    private double maxScroll;
    /**
     * Held by object identity for the highlight test. rebuildGroups swaps it for the new cache
     * object with the same effectId after a sync.
     */
    private ClientNotesCache.Entry selected;

    private final Random rand = new Random();
    private long lastFlipSound;
    /**
     * Init runs again on every rebuild, so this flag limits the opening sound to once per screen
     * instance.
     */
    private boolean openingPlayed;

    public PotionNotesScreen() {
        super(Component.m_237115_("screen.mod_784b7127.notes"));
    }

    @Override
    protected void m_7856_() {
        // Centring example: a 480-pixel-wide screen gives left = (480 - 260) / 2 = 110.
        left = (this.f_96543_ - BOOK_W) / 2;
        top = (this.f_96544_ - BOOK_H) / 2;
        // Groups are rebuilt before the buttons are added, so a selection whose effect vanished in
        // a sync is already null and gets no action buttons.
        rebuildGroups();
        m_169413_();

        // Page turn buttons (also mouse wheel scrolling).
        m_142416_(Button.m_253074_(Component.m_237113_("◀"), b -> turnPage(-1))
                .m_252987_(left + 12, top + BOOK_H - 18, 18, 14).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("▶"), b -> turnPage(1))
                .m_252987_(left + 34, top + BOOK_H - 18, 18, 14).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130656_, b -> m_7379_())
                .m_252987_(left + BOOK_W - 40, top + 1, 38, 13).m_253136_());

        // The four action buttons stack 18 pixels apart on the right page, starting 108 pixels
        // below the book top.
        if (selected != null) {
            int bx = left + 140;
            int by = top + 108;
            m_142416_(Button.m_253074_(Component.m_237115_("gui.mod_784b7127.feed"),
                    b -> sendAction("feed")).m_252987_(bx, by, 112, 15).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237110_("gui.mod_784b7127.activate", selected.pool),
                    b -> sendAction("activate")).m_252987_(bx, by + 18, 112, 15).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237115_("gui.mod_784b7127.redeem"),
                    b -> sendAction("redeem")).m_252987_(bx, by + 36, 112, 15).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237115_("gui.mod_784b7127.delete"),
                    b -> {
                        // The list itself changes only when the next sync arrives. Clearing the
                        // selection and rebuilding removes the action buttons at once.
                        sendAction("delete");
                        selected = null;
                        m_232761_();
                    }).m_252987_(bx, by + 54, 112, 15).m_253136_());
        }

        if (!openingPlayed && f_96541_ != null) {
            openingPlayed = true;
            // Play the page sound once when the book opens.
            playFlip(true);
        }
    }

    private void rebuildGroups() {
        groups.clear();
        // TreeMap orders the groups by mod name in natural String order, which is case-sensitive.
        TreeMap<String, List<ClientNotesCache.Entry>> byMod = new TreeMap<>();
        for (ClientNotesCache.Entry e : ClientNotesCache.entries) {
            byMod.computeIfAbsent(e.modName, k -> new ArrayList<>()).add(e);
        }
        byMod.forEach((name, list) -> {
            // These are fresh lists built above, so sorting them by effectId leaves the cache's
            // own list order untouched.
            list.sort((a, b) -> a.effectId.compareTo(b.effectId));
            groups.add(new Group(name, list));
        });
        // Remaps the selection by effectId to the new Entry object, or clears it when no entry
        // with that id remains.
        if (selected != null) {
            ClientNotesCache.Entry cur = selected;
            selected = ClientNotesCache.entries.stream()
                    .filter(e -> e.effectId.equals(cur.effectId)).findFirst().orElse(null);
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (ClientNotesCache.dirty) {
            // Cleared before the rebuild; scroll and selection survive because only groups and
            // widgets are recreated.
            ClientNotesCache.dirty = false;
            m_232761_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_96541_ == null) return;
        m_280273_(g);
        drawBookCover(g);

        // ── Left page: potion grid ──
        int vx = left + 10;
        int vy = top + 20;
        int vw = 120;
        int vh = 146;
        // The clip area reaches 2 pixels past the view on the left and top and further on the
        // right and bottom, so the gold highlight drawn 1 pixel outside a slot is not cut off.
        g.m_280588_(vx - 2, vy - 2, vx + vw + 6, vy + vh + 4);
        slots.clear();
        // Layout runs in content coordinates shifted up by scroll; y ends just past the last
        // group.
        int y = (int) (vy - scroll);
        if (groups.isEmpty()) {
            g.m_280554_(this.f_96547_, Component.m_237115_("gui.mod_784b7127.empty"),
                    vx + 4, vy + 8, vw - 6, 0xFF6B5A3C);
        }
        for (Group group : groups) {
            // Header rows and slots outside the scissor box are skipped, and hit boxes below keep
            // only the part of a slot inside the view.
            if (y > vy - 12 && y < vy + vh) {
                g.m_280614_(this.f_96547_, trim(g, group.modName, vw), vx, y, GOLD_DARK, false);
            }
            y += 12;
            // Ceiling division, e.g. 7 entries give (7 + 4) / 5 = 2 rows.
            int rows = (group.entries.size() + PER_ROW - 1) / PER_ROW;
            for (int i = 0; i < group.entries.size(); i++) {
                ClientNotesCache.Entry e = group.entries.get(i);
                int x = vx + (i % PER_ROW) * SLOT;
                int sy = y + (i / PER_ROW) * SLOT;
                // A slot is drawn when any part of it overlaps the view; the scissor clips the
                // rest.
                if (sy > vy - SLOT && sy < vy + vh) {
                    g.m_280509_(x, sy, x + 20, sy + 20, 0xFF4A3B7A);
                    g.m_280509_(x + 1, sy + 1, x + 19, sy + 19, 0xFF2A1E4E);
                    renderEffectIcon(g, e, x + 1, sy + 1, 18);
                    if (e.pool > 0) {
                        g.m_280056_(this.f_96547_, String.valueOf(e.pool), x + 12, sy + 11, 0xFFFFFF, true);
                    }
                    // Identity compare, which works because rebuildGroups remaps selected onto the
                    // current cache objects.
                    if (selected == e) {
                        g.m_280637_(x - 1, sy - 1, 22, 22, GOLD);
                    }
                }
                if (sy + 20 > vy && sy < vy + vh) {
                    // Hit boxes are clamped to the view: a slot at sy = vy - 5 gets a box from vy
                    // to vy + 15.
                    slots.add(new SlotHit(x, Math.max(sy, vy), Math.min(sy + 20, vy + vh), e));
                }
            }
            // Each group takes 12 for the header plus 22 per row plus a 6-pixel gap.
            y += rows * SLOT + 6;
        }
        g.m_280618_();
        // y + scroll is where the content ends unscrolled. For example, content 200 pixels tall in
        // the 146-pixel view gives maxScroll 54.
        maxScroll = Math.max(0, (y + (int) scroll) - vy - vh);
        // Pulls scroll back when the content shrinks; this frame has already been drawn with the
        // old value.
        scroll = Math.min(scroll, maxScroll);

        // ── Right page: details + buttons ──
        drawDetails(g, mouseX, mouseY);

        // Widgets draw after both pages, and the slot tooltip is drawn last so it sits on top of
        // everything.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        drawSlotTooltip(g, mouseX, mouseY);
    }

    private void drawBookCover(GuiGraphics g) {
        // Cover and border.
        g.m_280024_(left - 3, top - 3, left + BOOK_W + 3, top + BOOK_H + 3, 0xFF4B3486, 0xFF251847);
        // Four 2-pixel gold bands frame the cover gradient on each side.
        g.m_280509_(left - 3, top - 3, left + BOOK_W + 3, top + 1, GOLD);
        g.m_280509_(left - 3, top + BOOK_H + 1, left + BOOK_W + 3, top + BOOK_H + 3, GOLD);
        g.m_280509_(left - 3, top - 3, left - 1, top + BOOK_H + 3, GOLD);
        g.m_280509_(left + BOOK_W + 1, top - 3, left + BOOK_W + 3, top + BOOK_H + 3, GOLD);

        // Two pages with a central dividing line.
        g.m_280509_(left + 4, top + 14, left + 132, top + BOOK_H - 4, 0xFFF2E4C0);
        g.m_280509_(left + 134, top + 14, left + BOOK_W - 4, top + BOOK_H - 4, 0xFFEDDCB4);
        g.m_280509_(left + 132, top + 14, left + 134, top + BOOK_H - 4, 0xFF6A4E9E);

        // Header.
        g.m_280653_(this.f_96547_, this.f_96539_, left + BOOK_W / 2, top + 2, GOLD);
        // Counts come from the client's own inventory copy and are only shown.
        g.m_280430_(this.f_96547_, Component.m_237110_("gui.mod_784b7127.emeralds",
                countClientItem(Items.f_42616_)), left + 30, top + 2, 0xFFE8D9A0);
        g.m_280430_(this.f_96547_, Component.m_237110_("gui.mod_784b7127.stars",
                countClientItem(Items.f_42686_)), left + 168, top + 2, 0xFFE8D9A0);
    }

    private void drawDetails(GuiGraphics g, int mouseX, int mouseY) {
        int rx = left + 140;
        int ry = top + 22;
        if (selected == null) {
            g.m_280554_(this.f_96547_, Component.m_237115_("gui.mod_784b7127.pick_hint"),
                    rx + 4, ry + 30, 114, 0xFF6B5A3C);
            return;
        }

        ClientNotesCache.Entry e = selected;
        // Effect icon + name.
        renderEffectIcon(g, e, rx, ry - 2, 18);
        g.m_280430_(this.f_96547_, e.effect.m_19482_(), rx + 20, ry, 0xFF5A2F8A);
        g.m_280430_(this.f_96547_, Component.m_237110_("gui.mod_784b7127.source", e.modName),
                rx, ry + 16, INK);

        // Pool count.
        g.m_280430_(this.f_96547_, Component.m_237110_("gui.mod_784b7127.pool", e.pool, ClientNotesCache.maxPool),
                rx, ry + 28, INK);

        // Matching potion item.
        g.m_280480_(e.icon, rx, ry + 38);
        // The text depends on whether parseEntry found a registered potion for the note.
        if (e.hasMappedPotion) {
            g.m_280554_(this.f_96547_, Component.m_237110_("gui.mod_784b7127.potion_mapped",
                            e.icon.m_41786_().getString()),
                    rx + 18, ry + 40, 100, INK);
        } else {
            g.m_280554_(this.f_96547_, Component.m_237115_("gui.mod_784b7127.potion_temp"),
                    rx + 18, ry + 40, 100, INK);
        }

        // Action buttons are added as widgets in init.
    }

    private void renderEffectIcon(GuiGraphics g, ClientNotesCache.Entry e, int x, int y, int size) {
        TextureAtlasSprite sprite = null;
        try {
            // A lookup that fails or returns the "missingno" sprite counts as no sprite, and the
            // entry's potion item is drawn instead.
            sprite = f_96541_.m_91306_().m_118732_(e.effect);
            if (sprite != null && "missingno".equals(sprite.m_245424_().m_246162_().m_135815_())) sprite = null;
        } catch (Exception ignored) { sprite = null; }
        if (sprite != null) {
            g.m_280159_(x, y, 0, size, size, sprite);
        } else {
            // Centres the 16-pixel item in the box; a size of 18 gives an offset of 1.
            g.m_280480_(e.icon, x + (size - 16) / 2, y + (size - 16) / 2);
        }
    }

    private void drawSlotTooltip(GuiGraphics g, int mouseX, int mouseY) {
        for (SlotHit s : slots) {
            // Slots do not overlap, so the first hit is the only one and just one tooltip is
            // drawn.
            if (s.contains(mouseX, mouseY)) {
                List<Component> tip = new ArrayList<>();
                tip.add(s.entry.effect.m_19482_().m_6881_());
                tip.add(Component.m_237110_("gui.mod_784b7127.source", s.entry.modName));
                tip.add(Component.m_237110_("gui.mod_784b7127.pool", s.entry.pool, ClientNotesCache.maxPool));
                g.m_280677_(this.f_96547_, tip, Optional.empty(), mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Hit boxes keep only what lies inside the grid view, so hidden slots cannot be
            // picked.
            for (SlotHit s : slots) {
                if (s.contains(mouseX, mouseY)) {
                    // Left clicks only; selecting a slot plays a small flip and rebuilds so the
                    // action buttons follow the new selection.
                    selected = s.entry;
                    playFlip(false);
                    m_232761_();
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        double old = scroll;
        // One wheel notch moves 22 pixels, one slot row; a positive delta scrolls toward the top.
        scroll = clampScroll(scroll - delta * 22);
        // The event is consumed and a sound played only if the scroll moved; at a limit it goes to
        // the default handling.
        if (Math.abs(scroll - old) > 0.01) {
            playFlip(false);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private double clampScroll(double value) { return Math.max(0, Math.min(value, maxScroll)); }

    private void turnPage(int direction) {
        double old = scroll;
        // A page button jumps 130 pixels, and the flip sound plays only when the offset actually
        // changed.
        scroll = clampScroll(scroll + direction * 130);
        if (Math.abs(scroll - old) > 0.01) playFlip(true);
    }

    private void playFlip(boolean big) {
        if (f_96541_ == null) return;
        long now = System.currentTimeMillis();
        // The sound is throttled to once per 120 ms, but particles still spawn on every call.
        if (now - lastFlipSound > 120) {
            lastFlipSound = now;
            // Pitch is spread over [0.92, 1.08).
            float pitch = 0.92F + rand.nextFloat() * 0.16F;
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, pitch));
        }
        spawnPageParticles(big);
    }

    private void spawnPageParticles(boolean big) {
        if (f_96541_.f_91073_ == null) return;
        if (f_96541_.f_91074_ == null) return;
        double px = f_96541_.f_91074_.m_20185_();
        double py = f_96541_.f_91074_.m_20186_() + 1.35D;
        double pz = f_96541_.f_91074_.m_20189_();
        // Particles form a ring 0.45 to 1.0 blocks around the player, 1.35 to 1.95 above the feet,
        // alternating two types by even and odd index.
        int count = big ? 14 : 6;
        for (int i = 0; i < count; i++) {
            double angle = rand.nextDouble() * Math.PI * 2.0D;
            double radius = 0.45D + rand.nextDouble() * 0.55D;
            double ox = Math.cos(angle) * radius;
            double oz = Math.sin(angle) * radius;
            if (i % 2 == 0) {
                f_96541_.f_91073_.m_7106_(ParticleTypes.f_123810_,
                        px + ox, py + rand.nextDouble() * 0.6D, pz + oz, 0.0D, 0.03D, 0.0D);
            } else {
                f_96541_.f_91073_.m_7106_(ParticleTypes.f_123797_,
                        px + ox, py + rand.nextDouble() * 0.6D, pz + oz, 0.0D, 0.02D, 0.0D);
            }
        }
    }

    private void sendAction(String action) {
        // Without a selection there is no effect id to send, so nothing goes out.
        if (selected == null) return;
        ModNetworking.CHANNEL.sendToServer(new ModNetworking.NoteAction(action, selected.effectId));
    }

    /** Counts one item type in client inventory for GUI display only. */
    private int countClientItem(Item item) {
        if (f_96541_.f_91074_ == null) return 0;
        Inventory inv = f_96541_.f_91074_.m_150109_();
        int count = 0;
        for (ItemStack s : inv.f_35974_) {
            // Adds up stack sizes, so two stacks of 64 give 128.
            if (s.m_150930_(item)) count += s.m_41613_();
        }
        return count;
    }

    private Component trim(GuiGraphics g, String text, int maxWidth) {
        String t = text;
        while (!t.isEmpty() && this.f_96547_.m_92895_(t) > maxWidth) t = t.substring(0, t.length() - 1);
        if (t.length() < text.length()) t = t + "…";
        return Component.m_237113_(t);
    }

    @Override
    public boolean m_7043_() { return false; }
}
