/*
 * Client screen with two views over a fixed hero list: a paged list of buttons, seven per page,
 * and a detail view of the selected hero. Selecting a hero sends a HeroVisualRequestPayload and
 * records its id; the reply comes back through applyPreview, and the detail view shows a loading
 * text until then. Every change of page or selection calls rebuildButtons, because the widgets
 * depend on both. render stores the preview box bounds that mouseDragged and mouseScrolled later
 * test, so turning and zooming respond only once a detail frame has been drawn.
 */
package cn.ixvemex.generated.modf9eb8b1b.client;

import cn.ixvemex.generated.modf9eb8b1b.network.ModNetwork;
import cn.ixvemex.generated.modf9eb8b1b.spirit.HeroView;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GrailScreen extends Screen {
    /**
     * With 15 heroes the last page index is (15-1)/7 = 2, giving three pages.
     */
    private static final int PAGE_SIZE = 7;
    private final List<HeroView> heroes;
    private int page = 0;
    /**
     * -1 means the list view; a valid index into heroes means the detail view.
     */
    private int selected = -1;
    /** Reconstructed maid for the selected hero, or null until loaded. */
    @Nullable
    private LivingEntity preview;
    /**
     * Id of the hero whose visual was last requested; replies for any other id are dropped.
     */
    @Nullable
    private String previewId;

    // Interactive preview camera.
    private float previewYaw = 20f;
    /**
     * Kept within -80 to 80 degrees by mouseDragged.
     */
    private float previewPitch = 0f;
    /**
     * Multiplier kept within 0.35 to 3.0 by mouseScrolled.
     */
    private float previewZoom = 1f;
    /**
     * Once set by a drag, it stops the auto-turn in renderPreview until another hero is selected.
     */
    private boolean previewUserMoved = false;
    /**
     * -1 until the first detail render; inPreviewBox treats a negative boxX0 as no box.
     */
    private int boxX0 = -1, boxY0 = -1, boxX1 = -1, boxY1 = -1;

    public GrailScreen(Component title, List<HeroView> heroes) {
        super(title);
        this.heroes = heroes;
    }

    /**
     * Runs when the screen opens and again on resize, so the buttons are laid out from the current
     * width and height.
     */
    @Override
    protected void init() {
        super.init();
        rebuildButtons();
    }

    @Override
    public void tick() {
        super.tick();
        // tickCount is bumped once per client tick; without this the model's animations stay
        // frozen.
        if (preview != null) {
            // Advance the tick count so the model keeps animating.
            preview.tickCount++;
        }
    }

    /** Called by GrailPreview once the maid entity has been reconstructed (or null on failure). */
    public void applyPreview(String heroId, @Nullable LivingEntity maid) {
        // A null id or a late reply for a previously selected hero leaves the current preview
        // untouched.
        if (heroId != null && heroId.equals(previewId)) {
            preview = maid;
        }
    }

    /**
     * Resets the camera and clears the old model before requesting the new one, so the loading
     * text shows in the meantime.
     */
    private void selectHero(int index) {
        selected = index;
        HeroView hero = heroes.get(index);
        preview = null;
        previewId = hero.id();
        previewYaw = 20f;
        previewPitch = 0f;
        previewZoom = 1f;
        previewUserMoved = false;
        ModNetwork.sendToServer(new ModNetwork.HeroVisualRequestPayload(hero.id()));
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Clears first so that repeated calls never stack duplicate buttons.
        clearWidgets();
        int x = this.width / 2 - 150;
        int y = 40;
        // This is the last page index, not a count: 7 heroes give 0 and 8 give 1. The clamp below
        // pulls page back if the list is shorter than expected.
        int pages = Math.max(0, (heroes.size() - 1) / PAGE_SIZE);
        if (page > pages) {
            page = pages;
        }

        if (heroes.isEmpty()) {
            // The empty-list button has a no-op action and only carries the message.
            this.addRenderableWidget(Button.builder(Component.translatable("mod_f9eb8b1b.gui.empty_info"), b -> {
            }).bounds(x, y, 300, 20).build());
        } else if (selected >= 0 && selected < heroes.size()) {
            HeroView hero = heroes.get(selected);
            this.addRenderableWidget(Button.builder(Component.translatable("mod_f9eb8b1b.gui.back"), b -> {
                selected = -1;
                preview = null;
                previewId = null;
                rebuildButtons();
            }).bounds(x, this.height - 30, 100, 20).build());
            this.addRenderableWidget(Button.builder(Component.translatable("mod_f9eb8b1b.gui.summon"), b -> {
                ModNetwork.sendToServer(new ModNetwork.SummonPayload(hero.id()));
                // Summoning sends the request and closes at once; the screen shows no reply.
                this.onClose();
            }).bounds(x + 110, this.height - 30, 100, 20).build());
            this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
                    .bounds(this.width / 2 + 90, this.height - 30, 100, 20).build());
        } else {
            // With 10 heroes on page 1, i runs from 7 to min(10, 14) = 10, giving three buttons.
            for (int i = page * PAGE_SIZE; i < Math.min(heroes.size(), (page + 1) * PAGE_SIZE); i++) {
                // Copied so that each lambda captures its own effectively final index.
                int index = i;
                HeroView hero = heroes.get(i);
                String label = hero.name() + "  [" + hero.upkeepSlots() + "]";
                this.addRenderableWidget(Button.builder(Component.literal(label), b -> selectHero(index))
                        .bounds(x, y, 200, 20).build());
                y += 24;
            }
            // The arrows appear only when there is more than one page, and each lambda checks the
            // bounds before moving.
            if (pages > 0) {
                this.addRenderableWidget(Button.builder(Component.literal("<"), b -> {
                    if (page > 0) { page--; rebuildButtons(); }
                }).bounds(x, y, 40, 20).build());
                this.addRenderableWidget(Button.builder(Component.literal(">"), b -> {
                    if (page < pages) { page++; rebuildButtons(); }
                }).bounds(x + 50, y, 40, 20).build());
            }
        }
        // The list and empty views get their Done button here; the detail view adds its own above.
        if (selected < 0 || heroes.isEmpty()) {
            this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
                    .bounds(this.width / 2 + 90, this.height - 30, 100, 20).build());
        }
    }

    private boolean inPreviewBox(double mx, double my) {
        return preview != null && boxX0 >= 0 && mx >= boxX0 && mx <= boxX1 && my >= boxY0 && my <= boxY1;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Left button only. Yaw turns 0.6 degrees per pixel and wraps with %, so it stays within
        // ±360; pitch turns 0.4 degrees per pixel.
        if (inPreviewBox(mx, my) && button == 0) {
            previewUserMoved = true;
            previewYaw = (previewYaw + (float) dx * 0.6f) % 360f;
            previewPitch = Mth.clamp(previewPitch + (float) dy * 0.4f, -80f, 80f);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (inPreviewBox(mx, my)) {
            // Each notch multiplies or divides the zoom by 1.15; any non-positive sy counts as
            // zooming out.
            previewZoom = Mth.clamp(previewZoom * (sy > 0 ? 1.15f : 1f / 1.15f), 0.35f, 3.0f);
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Widgets draw first. The list view then returns, leaving the box bounds from any earlier
        // detail frame in place.
        super.render(g, mouseX, mouseY, pt);
        g.drawCenteredString(this.font, this.title, this.width / 2, 16, 0xFFD700);
        if (selected < 0 || selected >= heroes.size()) {
            return;
        }
        HeroView hero = heroes.get(selected);
        int x = this.width / 2 - 150;
        int y = 40;
        g.drawString(this.font, Component.translatable("mod_f9eb8b1b.gui.detail", hero.name()), x, y, 0xFFFFFF);
        // The upkeep is shown as slots times 25, e.g. 3 slots give 75.
        g.drawString(this.font, Component.translatable("mod_f9eb8b1b.gui.upkeep", hero.upkeepSlots() * 25), x, y + 14, 0xAAAAAA);
        List<ItemStack> gear = hero.gear();
        int cols = 9;
        // A grid of up to 27 gear items, 9 per row in 18-pixel cells; item 10 lands in column 1 of
        // row 1.
        for (int i = 0; i < gear.size() && i < 27; i++) {
            int ix = x + (i % cols) * 18;
            int iy = y + 30 + (i / cols) * 18;
            g.fill(ix, iy, ix + 18, iy + 18, 0x80303030);
            g.renderItem(gear.get(i), ix + 1, iy + 1);
        }

        // Preview rectangle: the hero standing inside, turnable + zoomable.
        int mx = this.width / 2 + 40;
        int my = 30;
        // The panel is capped at 170 wide or at the space left before a 10-pixel right margin.
        int mw = Math.min(170, this.width - mx - 10);
        int mh = this.height - my - 85;
        g.fill(mx, my, mx + mw, my + mh, 0x40100820);
        g.drawCenteredString(this.font, hero.name(), mx + mw / 2, my + 2, 0xFFD700);
        // These bounds feed inPreviewBox, and the same rectangle clips the model.
        boxX0 = mx + 5;
        boxY0 = my + 18;
        boxX1 = mx + mw - 5;
        boxY1 = my + mh - 5;
        if (preview != null) {
            renderPreview(g);
            g.drawCenteredString(this.font, Component.translatable("mod_f9eb8b1b.gui.preview_hint"),
                    mx + mw / 2, boxY1 + 1, 0x808080);
        } else {
            g.drawCenteredString(this.font, Component.translatable("mod_f9eb8b1b.gui.loading_model"),
                    mx + mw / 2, my + mh / 2, 0xAAAAAA);
        }
    }

    /** Draws the preview maid scaled as a fraction of the box, with user yaw/pitch and zoom. */
    private void renderPreview(GuiGraphics g) {
        LivingEntity e = preview;
        if (e == null) return;
        // Advances once per render call, so the turn speed follows the frame rate.
        if (!previewUserMoved) {
            previewYaw = (previewYaw + 0.35f) % 360f; // slow auto-turn until the player takes over
        }
        g.enableScissor(boxX0, boxY0, boxX1, boxY1);

        // The entity's own rotations are overwritten for the draw and restored afterwards, so the
        // reconstructed maid keeps its loaded state.
        float bodyYaw = 180f + previewYaw;
        float oldBody = e.yBodyRot, oldBodyO = e.yBodyRotO;
        float oldHead = e.yHeadRot, oldHeadO = e.yHeadRotO;
        float oldY = e.getYRot(), oldX = e.getXRot();
        e.yBodyRot = bodyYaw; e.yBodyRotO = bodyYaw;
        e.yHeadRot = bodyYaw; e.yHeadRotO = bodyYaw;
        e.setYRot(bodyYaw); e.setXRot(-previewPitch);

        // Scale so the hero fills a fraction of the box, compensating for the entity's own scale.
        float fit = Math.max(20f, Math.min(boxX1 - boxX0, boxY1 - boxY0) * 0.34f) * previewZoom;
        float size = Math.max(4f, fit / Math.max(0.25f, e.getScale()));

        // Draws 12 pixels below the box centre, with the model offset by half its bounding-box
        // height, the Z rotation of π turning it upright and the pitch applied as the camera tilt.
        InventoryScreen.renderEntityInInventory(g,
                (boxX0 + boxX1) / 2f, (boxY0 + boxY1) / 2f + 12f, size,
                new Vector3f(0f, e.getBbHeight() / 2f, 0f),
                new Quaternionf().rotationZ((float) Math.PI),
                new Quaternionf().rotationX(previewPitch * ((float) Math.PI / 180f)), e);

        e.yBodyRot = oldBody; e.yBodyRotO = oldBodyO;
        e.yHeadRot = oldHead; e.yHeadRotO = oldHeadO;
        e.setYRot(oldY); e.setXRot(oldX);
        // The scissor must be released, or later GUI drawing stays clipped to the box.
        g.disableScissor();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the grail screen is open.
        return false;
    }
}
