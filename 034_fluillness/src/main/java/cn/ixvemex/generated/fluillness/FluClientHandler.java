package cn.ixvemex.generated.fluillness;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side visuals for flu:
 *
 * <ul>
 *   <li>#1 light-blue warning text above the exp bar while the server reports a warning state,</li>
 *   <li>#2 screen vignette while the flu effect is active,</li>
 *   <li>#3 blue heart bar drawn over the vanilla hearts while the flu effect is active,</li>
 *   <li>#4 sneeze: a short downward camera dip, a small recoil and a short lock of the
 *       movement keys.</li>
 * </ul>
 *
 * The server pushes the warning state and the sneeze trigger to this class. Everything
 * below is client-only.
 */
@Mod.EventBusSubscriber(modid = "flu_illness", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FluClientHandler {

    // ---------- blue hearts ----------
    private static final ResourceLocation BLUE_HEARTS = new ResourceLocation("flu_illness", "textures/gui/blue_hearts.png");
    private static final int BLUE_HEARTS_TEX_WIDTH = 36;   // 4 sprites * 9
    private static final int BLUE_HEARTS_TEX_HEIGHT = 9;

    // ---------- #2 vignette ----------
    private static final ResourceLocation FLU_VIGNETTE =
            new ResourceLocation("flu_illness", "textures/gui/flu_vignette.png");
    // The asset is authored at a fixed resolution; we stretch it across the screen.
    private static final int VIGNETTE_TEX_SIZE = 256;
    // Texture filtering is switched to linear once, on first draw.
    private static boolean vignetteFilterApplied = false;

    // ---------- sneeze camera+input animation state ----------
    private static final int SNEEZE_TICKS = 20;
    private static final float SNEEZE_PITCH_DOWN = 30F; // peak downward pitch offset in degrees

    // Warning state pushed from the server; non-zero shows the exp-bar warning (#1)
    // while the flu effect is not yet present. `sneezeTicks` drives #4 camera+input freeze.
    private static volatile byte warnState = 0;
    private static int sneezeTicks = 0;
    // Saved KeyMapping conflict contexts while the sneeze freezes movement keys;
    // restored when the sneeze ends or the player leaves the world.
    private static net.minecraftforge.client.settings.IKeyConflictContext[] savedContexts;

    /** Conflict context that is never active, used to disable keys during a sneeze. */
    private static final net.minecraftforge.client.settings.IKeyConflictContext LOCKED = new net.minecraftforge.client.settings.IKeyConflictContext() {
        // A context that is never active makes the key report not pressed, and it conflicts with
        // nothing, so the bindings screen shows no clash.
        @Override public boolean isActive() { return false; }
        @Override public boolean conflicts(net.minecraftforge.client.settings.IKeyConflictContext other) { return false; }
    };

    private FluClientHandler() {
    }

    // ---------------------------------------------------------------
    //  Server -> client sync
    // ---------------------------------------------------------------

    /** Set the current warning state; 0 hides the exp-bar warning. */
    static void setWarnState(byte state) {
        warnState = state;
    }

    /** Begin the sneeze visual: a short camera dip, a small recoil and a short input lock. */
    static void startSneeze() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }
        // A sneeze that arrives while another is running is dropped. Restarting would overwrite
        // savedContexts with the LOCKED contexts, and the original contexts would be lost.
        if (sneezeTicks > 0) {
            return; // don't stack
        }
        sneezeTicks = SNEEZE_TICKS;
        // Knock the player back a little (away from where they're facing) so the
        // sneeze reads as a physical recoil rather than only a camera effect.
        Vec3 look = player.m_20154_();
        double recoil = 0.22D;
        // The small lift is added only on the ground, so the horizontal push is not eaten by
        // ground friction. In the air the vertical speed is left unchanged.
        double lift = player.m_20096_() ? 0.02D : 0.0D;
        // The recoil is set as velocity, not added to it. It replaces horizontal motion with 0.22
        // blocks per tick opposite the look direction.
        player.m_20334_(
                -look.f_82479_ * recoil,
                player.m_20184_().f_82480_ + lift,
                -look.f_82481_ * recoil);
        // Stop movement by swapping the movement keys' conflict contexts so they
        // never become active — no key is consumed, so it remains rebindable.
        savedContexts = lockMovementKeys(mc);
        // Interrupt any block being broken.
        if (mc.f_91072_ != null && mc.f_91072_.m_105296_()) {
            mc.f_91072_.m_105276_();
        }
    }

    /** Disable the seven movement keys by swapping in a never-active conflict context, saving the originals. */
    private static net.minecraftforge.client.settings.IKeyConflictContext[] lockMovementKeys(Minecraft mc) {
        // The order must match unlockMovementKeys exactly, because the saved contexts are restored
        // by index.
        net.minecraft.client.KeyMapping[] keys = new net.minecraft.client.KeyMapping[]{
                mc.f_91066_.f_92085_, mc.f_91066_.f_92087_, mc.f_91066_.f_92086_,
                mc.f_91066_.f_92088_, mc.f_91066_.f_92089_, mc.f_91066_.f_92090_, mc.f_91066_.f_92091_
        };
        net.minecraftforge.client.settings.IKeyConflictContext[] saved = new net.minecraftforge.client.settings.IKeyConflictContext[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = keys[i].getKeyConflictContext();
            keys[i].setKeyConflictContext(LOCKED);
        }
        return saved;
    }

    /** Restore the movement keys' saved conflict contexts and clear the backup. */
    private static void unlockMovementKeys() {
        if (savedContexts == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        net.minecraft.client.KeyMapping[] keys = new net.minecraft.client.KeyMapping[]{
                mc.f_91066_.f_92085_, mc.f_91066_.f_92087_, mc.f_91066_.f_92086_,
                mc.f_91066_.f_92088_, mc.f_91066_.f_92089_, mc.f_91066_.f_92090_, mc.f_91066_.f_92091_
        };
        // Restoration stops at the shorter of the two arrays and skips null entries, so it leaves
        // a key's context unchanged rather than setting it to null.
        for (int i = 0; i < keys.length && i < savedContexts.length; i++) {
            if (savedContexts[i] != null) {
                keys[i].setKeyConflictContext(savedContexts[i]);
            }
        }
        // Clearing the backup makes repeated unlock calls do nothing. Those calls come from the
        // tick, logout and no-player paths.
        savedContexts = null;
    }

    // ---------------------------------------------------------------
    //  #4 sneeze visual: short camera dip around pitch (X axis)
    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (sneezeTicks <= 0 || mc.f_91074_ == null) {
            return;
        }
        // The dip is applied only to the local player's own view. Spectating another entity leaves
        // its pitch alone.
        if (event.getCamera().m_90592_() != mc.f_91074_) {
            return; // camera not attached to the local player, leave as-is
        }
        // remaining counts down from SNEEZE_TICKS to 0; partialTick smooths it.
        float remaining = sneezeTicks - (float) event.getPartialTick();
        float t = 1F - Mth.m_14036_(remaining / SNEEZE_TICKS, 0F, 1F);
        // Pitch down and back up along a sine curve: sin goes 0 -> 1 -> 0 across t.
        float offset = SNEEZE_PITCH_DOWN * Mth.m_14031_(3.1415927F * t);
        // The result is clamped to the legal pitch range, so looking down while sneezing cannot
        // push the camera past straight down.
        float finalPitch = Mth.m_14036_(event.getPitch() + offset, -90F, 90F);
        event.setPitch(finalPitch);
    }

    // ---------------------------------------------------------------
    //  #4 input lock: eat left clicks during the sneeze while no
    //  screen is open.
    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        // Clicks are left alone while a screen is open, so menus stay usable during a sneeze.
        if (sneezeTicks <= 0 || mc.f_91080_ != null) {
            return;
        }
        // Cancel the left mouse button during the sneeze.
        if (event.getButton() == 0) {
            event.setCanceled(true);
        }
    }

    // ---------------------------------------------------------------
    //  Tick down the sneeze timer; reset state when there is no player.
    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no player there is nothing to render, so all state is reset. This also restores the
        // keys if the world closed in the middle of a sneeze.
        if (player == null) {
            warnState = 0;
            sneezeTicks = 0;
            unlockMovementKeys();
            return;
        }
        if (sneezeTicks > 0) {
            sneezeTicks--;
            // Keep interrupting block breaking for the whole sneeze.
            if (mc.f_91072_ != null && mc.f_91072_.m_105296_()) {
                mc.f_91072_.m_105276_();
            }
            // The keys are unlocked on the same tick the counter reaches zero, which is also when
            // the camera offset returns to 0.
            if (sneezeTicks == 0) {
                // Sneeze over: release the movement keys.
                unlockMovementKeys();
            }
        }
    }

    // ---------------------------------------------------------------
    //  #2 vignette
    // ---------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // The vignette is skipped under a screen or with the HUD hidden.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || mc.f_91066_.f_92062_) {
            return;
        }
        // Respect the config switch.
        if (!FluConfig.VIGNETTE_ENABLED.get()) {
            return;
        }
        // Only active while a real flu effect is present.
        if (!mc.f_91074_.m_21023_(FluIllnessMod.INFLUENZA.get())) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280262_();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        // Alpha-blended over the world; restore GL state on the way out.
        float intensity = Mth.m_14036_(FluConfig.VIGNETTE_INTENSITY_PERCENT.get() / 100F, 0F, 1F);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthMask(false);
        // Tint white at the configured opacity, then stretch the 256x256 asset to
        // the full screen. The asset's own alpha holds the vignette shape.
        graphics.m_280246_(1F, 1F, 1F, intensity);
        // Use linear filtering so the stretched texture looks smooth; done on first draw.
        if (!vignetteFilterApplied) {
            // This runs once per session. If the texture is reloaded, linear filtering is not
            // reapplied.
            mc.m_91097_().m_118506_(FLU_VIGNETTE).setBlurMipmap(true, false);
            vignetteFilterApplied = true;
        }
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // The scale maps the 256x256 blit onto the full GUI-scaled screen. It is not uniform, so
        // the shape stretches with the aspect ratio.
        pose.m_85841_(sw / (float) VIGNETTE_TEX_SIZE, sh / (float) VIGNETTE_TEX_SIZE, 1F);
        graphics.m_280398_(FLU_VIGNETTE, 0, 0, -90, 0, 0,
                VIGNETTE_TEX_SIZE, VIGNETTE_TEX_SIZE, VIGNETTE_TEX_SIZE, VIGNETTE_TEX_SIZE);
        pose.m_85849_();
        // Restore GL state so nothing else is affected.
        graphics.m_280246_(1F, 1F, 1F, 1F);
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
    }

    @SubscribeEvent
    public static void onRenderOverlayPost(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }

        // The warning hooks onto the experience bar overlay, so it is not drawn when that overlay
        // is not rendered.
        if (event.getOverlay() == VanillaGuiOverlay.EXPERIENCE_BAR.type()) {
            // #1: show the warning while the server reports a warning state,
            // but not once the flu effect is present.
            if (warnState == 0 || player.m_21023_(FluIllnessMod.INFLUENZA.get())) {
                return;
            }
            GuiGraphics graphics = event.getGuiGraphics();
            Font font = mc.f_91062_;
            Component text = Component.m_237115_("hud.flu_illness.warning");
            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();
            // Horizontally centred.
            int x = (sw - font.m_92895_(text.getString())) / 2;
            // Just above the hotbar.
            int y = sh - 49;
            int color = 0xFFA8DCF8; // light blue
            graphics.m_280614_(font, text, x, y, color, false);
            // Bold effect: draw once more offset by 1px right.
            graphics.m_280614_(font, text, x + 1, y, color, false);
        } else if (event.getOverlay() == VanillaGuiOverlay.PLAYER_HEALTH.type()) {
            renderBlueHearts(mc, event.getGuiGraphics(), player);
        }
    }

    // ---------------------------------------------------------------
    //  #3 blue hearts (laid out like the vanilla health bar)
    // ---------------------------------------------------------------

    private static void renderBlueHearts(Minecraft mc, GuiGraphics graphics, LocalPlayer player) {
        // Respect the config switch.
        if (!FluConfig.BLUE_HEARTS_ENABLED.get()) {
            return;
        }
        // Draw the blue bar only while the flu effect is present.
        if (!player.m_21023_(FluIllnessMod.INFLUENZA.get())) {
            return;
        }
        // The hearts are drawn only when the game mode has a health bar, mirroring when the
        // vanilla hearts are shown.
        if (mc.f_91072_ == null || !mc.f_91072_.m_105205_()) {
            return;
        }
        int currentHealth = Mth.m_14167_(player.m_21223_());
        // Max health is raised to at least the current health, so health above the attribute value
        // still gets a container for every point and the bar never hides hearts.
        float maxHealth = (float) Math.max(player.m_21133_(Attributes.f_22276_), currentHealth);
        int absorption = Mth.m_14167_(player.m_6103_());
        int halfHearts = Mth.m_14167_(maxHealth / 2F);
        int absorptionHalf = Mth.m_14167_(absorption / 2F);
        // Rows counts health plus absorption in units of ten hearts. With 40 max health and no
        // absorption, 40 / 2 / 10 gives 2 rows.
        int rows = Mth.m_14167_((maxHealth + absorption) / 2F / 10F);
        // Rows pack tighter as they grow, down to a floor of 3 pixels. 2 rows give 10, 4 rows give
        // 8, and 9 or more rows give 3.
        int rowHeight = Math.max(10 - (rows - 2), 3);
        int xLeft = mc.m_91268_().m_85445_() / 2 - 91;
        int yTop = mc.m_91268_().m_85446_() - 39;

        // Only while regeneration is active, one heart index moves round the bar with the GUI
        // tick. With 20 max health it cycles through 0..24, so for 5 ticks no heart is lifted.
        int regenIndex = player.m_21023_(MobEffects.f_19605_)
                ? guiTick(mc) % Mth.m_14167_(maxHealth + 5F)
                : -1;
        boolean renderHighlight = (currentHealth + absorption) <= 4;
        RandomSource random = RandomSource.m_216327_();
        // The seed depends only on the GUI tick, so every frame within one tick draws the same
        // jitter and it changes only between ticks.
        random.m_188584_(guiTick(mc) * 312871L);

        graphics.m_280246_(1F, 1F, 1F, 1F);
        // The loop runs from the highest index down so the heart positions match the vanilla bar
        // drawn underneath. The absorption indices only advance the RNG and are not drawn.
        for (int i = halfHearts + absorptionHalf - 1; i >= 0; i--) {
            int col = i % 10;
            int x = xLeft + col * 8;
            int y = yTop - (i / 10) * rowHeight;
            // Low-health jitter from an RNG seeded by the GUI tick.
            if (renderHighlight) {
                // The value is 0 or 1, so each heart drops by at most one pixel.
                y += random.m_188503_(2);
            }
            if (i == regenIndex) {
                y -= 2; // regeneration wave
            }
            if (i < halfHearts) {
                // Blue heart sprites: 0 = full heart, 9 = half heart, 18 = empty container.
                int spriteU = (i * 2 < currentHealth)
                        ? ((i * 2 + 1 == currentHealth) ? 9 : 0)
                        : 18;
                // The u offsets 0, 9 and 18 rely on the texture's 9-pixel sprite stride across a
                // 36x9 sheet.
                graphics.m_280398_(BLUE_HEARTS, x, y, 0, spriteU, 0, 9, 9, BLUE_HEARTS_TEX_WIDTH, BLUE_HEARTS_TEX_HEIGHT);
            }
        }
    }

    /**
     * Gui's tick counter, looked up by reflection under either its mapped or its
     * SRG name. Falls back to the player's own age when it can't be read.
     */
    private static final Field GUI_TICK_COUNT = findGuiTickCountField();

    private static Field findGuiTickCountField() {
        // The mapped name is tried first, then the SRG name, so the lookup works in both
        // development and production environments.
        for (String name : new String[]{"tickCount", "f_92989_"}) {
            try {
                Field f = Gui.class.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
                // try next name
            }
        }
        return null;
    }

    /**
     * If reflection fails, the player's age is used instead. It still advances once per tick, so
     * the jitter and regeneration wave keep moving.
     */
    private static int guiTick(Minecraft mc) {
        if (GUI_TICK_COUNT != null) {
            try {
                return GUI_TICK_COUNT.getInt(mc.f_91065_);
            } catch (Throwable ignored) {
                // fall through to the player-age fallback
            }
        }
        return mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_;
    }

    /** Clear the warning and any running sneeze when leaving a world so they can't bleed into the next one. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        warnState = 0;
        sneezeTicks = 0;
        unlockMovementKeys();
    }

}
