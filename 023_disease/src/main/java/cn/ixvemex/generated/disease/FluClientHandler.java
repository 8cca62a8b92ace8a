/*
 * Drives the local player's disease presentation: camera pitch animations for sneezing and
 * vomiting, a brief lock of seven key mappings while sneezing, HUD lines, tinted hearts and
 * full-screen vignettes. Other code starts effects through the package-private entry points
 * (setWarnState, showNoAppetite, showVitamin, startSneeze, startVomit, onCured), which only set
 * static countdowns and flags. The client tick counts those down once per tick, and the render and
 * camera handlers read them each frame. The key lock is paired: startSneeze saves the original
 * conflict contexts into savedContexts, and unlockMovementKeys restores them. That restore runs
 * when the sneeze countdown reaches zero, on cure, on logout, or whenever no player exists.
 */
package cn.ixvemex.generated.disease;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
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
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * 客户端外观层：负责本地表现。
 */
@Mod.EventBusSubscriber(modid = "disease", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FluClientHandler {
    private static final ResourceLocation BLUE_HEARTS = new ResourceLocation("disease", "textures/gui/blue_hearts.png");
    private static final ResourceLocation GREEN_HEARTS = new ResourceLocation("disease", "textures/gui/green_hearts.png");
    /**
     * The heart sheet holds four 9-pixel cells side by side, of which only the u offsets 0, 9 and
     * 18 are drawn.
     */
    private static final int HEARTS_TEX_WIDTH = 36;
    private static final int HEARTS_TEX_HEIGHT = 9;
    private static final ResourceLocation FLU_VIGNETTE = new ResourceLocation("disease", "textures/gui/flu_vignette.png");
    private static final ResourceLocation POISON_VIGNETTE = new ResourceLocation("disease", "textures/gui/poison_vignette.png");
    private static final int VIGNETTE_TEX_SIZE = 256;
    /**
     * Each flag makes the blur filter for its vignette texture get set only once, on the first
     * frame that texture is drawn.
     */
    private static boolean fluFilterApplied  = false;
    private static boolean poisonFilterApplied = false;
    private static final int SNEEZE_TICKS = 20;
    /**
     * This is mutable because it is the denominator of the vomit curve: startVomit sets it to the
     * requested length, and onCured puts it back to 40.
     */
    private static int vomitTotalTicks = 40;
    private static final int VITAMIN_DISPLAY_TICKS = 60;
    private static final float PITCH_DOWN = 30f;
    private static final int NO_APPETITE_TICKS = 60;
    // 预警子状态 & 镜头动画
    private static volatile byte warnState = 0;   // 0=无预警
    /**
     * These countdowns are in client ticks, decremented in onClientTick, and zero means inactive.
     */
    private static int sneezeTicks = 0;
    private static int vomitTicks = 0;
    private static int noAppetiteTicks = 0;
    private static int vitaminTicks = 0;
    private static int vitaminPercent = 0;
    /**
     * This holds the original contexts while keys are locked and is null otherwise, which also
     * marks whether an unlock is pending.
     */
    private static IKeyConflictContext[] savedContexts = null;

    /**
     * Installed on locked keys: it reports itself as never active and conflicting with nothing, so
     * the bindings stop responding until their saved contexts are put back.
     */
    private static final IKeyConflictContext LOCKED = new IKeyConflictContext() {
        @Override public boolean isActive() { return false; }
        @Override public boolean conflicts(IKeyConflictContext other) { return false; }
    };
    /**
     * This is resolved once at class load and stays null if no matching field exists, in which
     * case guiTick falls back to the player's counter.
     */
    private static final Field GUI_TICK_COUNT = findGuiTickCountField();

    private FluClientHandler() {}
    /** 同步预警子状态。*/
    static void setWarnState(byte s)     { warnState = s; }
    /** 启动拒食提示。*/
    static void showNoAppetite() {
        // Re-calling this restarts the full 60-tick window instead of extending it.
        noAppetiteTicks = NO_APPETITE_TICKS;
    }
    static void showVitamin(int percent) {
        // The value is clamped before display, so 150 shows as 100 and -5 as 0.
        vitaminPercent = Math.max(0, Math.min(100, percent));
        vitaminTicks = VITAMIN_DISPLAY_TICKS;
    }
    /** 本地清除预警/镜头动画，并移除指定疾病症状效果。 */
    static void onCured(byte purgeMask) {
        // The three disease flags are read before the removals below, because once those effects
        // are gone the checks would report false and their symptoms would be kept.
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        boolean localFlu = p != null && p.m_21023_(DiseaseMod.INFLUENZA.get());
        boolean localPoison = p != null && p.m_21023_(DiseaseMod.FOOD_POISONING.get());
        boolean localNightBlindness = p != null && p.m_21023_(DiseaseMod.NIGHT_BLINDNESS.get());
        warnState = 0;
        sneezeTicks = vomitTicks = noAppetiteTicks = 0;
        vomitTotalTicks = 40;
        unlockMovementKeys();
        if (p == null) return;
        // 疾病标识本地立刻清除。
        p.m_6234_(DiseaseMod.INFLUENZA.get());
        p.m_6234_(DiseaseMod.FOOD_POISONING.get());
        p.m_6234_(DiseaseMod.NIGHT_BLINDNESS.get());
        // Diseases present locally are OR-ed into the requested mask, so their symptoms are purged
        // even when purgeMask omits them; for example purgeMask 0x00 with local flu gives 0x01.
        byte effectiveMask = purgeMask;
        if (localFlu) effectiveMask |= 0x01;
        if (localPoison) effectiveMask |= 0x02;
        if (localNightBlindness) effectiveMask |= 0x04;
        if ((effectiveMask & 0x01) != 0) {
            removeIfManagedLocal(p, MobEffects.f_19599_, 2);
            removeIfManagedLocal(p, MobEffects.f_19597_, 0);
            removeIfManagedLocal(p, MobEffects.f_19612_, 0);
        }
        if ((effectiveMask & 0x02) != 0) {
            removeIfManagedLocal(p, MobEffects.f_19599_, 1);
            removeIfManagedLocal(p, MobEffects.f_19597_, 0);
            removeIfManagedLocal(p, MobEffects.f_19604_, 0);
        }
        if ((effectiveMask & 0x04) != 0) {
            removeIfManagedLocal(p, MobEffects.f_19610_, 0);
        }
    }

    /**
     * Removes the effect only when the instance's number is at most managedAmp, so a stronger
     * instance of the same effect is left in place; 0x01 allows up to 2 on the shared first effect
     * and 0x02 up to 1.
     */
    private static void removeIfManagedLocal(LocalPlayer p, MobEffect effect, int managedAmp) {
        MobEffectInstance instance = p.m_21124_(effect);
        if (instance != null && instance.m_19564_() <= managedAmp) p.m_6234_(effect);
    }
    /** 模拟自己打喷嚏：视角下压、轻微后推并暂时锁定移动键。*/
    static void startSneeze() {
        // Nothing starts without both a player and a world.
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        if (sneezeTicks > 0) return;                 // 已在动画中，不叠加
        sneezeTicks = SNEEZE_TICKS;

        // 打喷嚏时轻微后推：水平速度设为反向推力，垂直速度基本不变。
        Vec3 look = player.m_20154_();
        double impulse = 0.22;                       // 微小的反推力（格/刻）
        double dy = player.m_20096_() ? 0.02 : 0.0;  // 着地时只允许极轻微上移
        // Horizontal velocity is replaced by the reversed look direction times 0.22; for example,
        // looking along +x gives x = -0.22 and z = 0, while vertical velocity keeps its current
        // value plus 0.02 when the player is on the ground.
        player.m_20334_(-look.f_82479_ * impulse, player.m_20184_().f_82480_ + dy, -look.f_82481_ * impulse);

        // 锁定移动键不受输入
        savedContexts = lockMovementKeys(mc);

        // 若正在挖方块，打断动作。
        if (mc.f_91072_ != null && mc.f_91072_.m_105296_()) {
            mc.f_91072_.m_105276_();
        }
    }

    /** 呕吐镜头：只下垂视角，不推动人物。 */
    static void startVomit(int durationTicks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // A duration of zero or less becomes 1, which also keeps vomitTotalTicks from being zero
        // when it is used as a divisor in vomitPitchCurve.
        vomitTicks = Math.max(1, durationTicks);
        vomitTotalTicks = vomitTicks;
    }

    /**
     * The seven mappings must stay in the same order as in unlockMovementKeys, because the saved
     * contexts are restored by index; the early return in startSneeze ensures LOCKED itself is
     * never saved as an original.
     */
    private static IKeyConflictContext[] lockMovementKeys(Minecraft mc) {
        KeyMapping[] keys = {
            mc.f_91066_.f_92085_,
            mc.f_91066_.f_92087_,
            mc.f_91066_.f_92086_,
            mc.f_91066_.f_92088_,
            mc.f_91066_.f_92089_,
            mc.f_91066_.f_92090_,
            mc.f_91066_.f_92091_
        };
        IKeyConflictContext[] saved = new IKeyConflictContext[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = keys[i].getKeyConflictContext();
            keys[i].setKeyConflictContext(LOCKED);
        }
        return saved;
    }

    private static void unlockMovementKeys() {
        // Without a saved lock this is a no-op, so the several callers can invoke it freely.
        if (savedContexts == null) return;
        Minecraft mc = Minecraft.m_91087_();
        KeyMapping[] keys = {
            mc.f_91066_.f_92085_,
            mc.f_91066_.f_92087_,
            mc.f_91066_.f_92086_,
            mc.f_91066_.f_92088_,
            mc.f_91066_.f_92089_,
            mc.f_91066_.f_92090_,
            mc.f_91066_.f_92091_
        };
        // The loop is bounded by both lengths, and null entries are skipped so a key whose context
        // was null is left unchanged.
        for (int i = 0; i < keys.length && i < savedContexts.length; i++) {
            if (savedContexts[i] != null) keys[i].setKeyConflictContext(savedContexts[i]);
        }
        savedContexts = null;
    }

    /** 打喷嚏镜头：先向下看，再回到原来的视角。 */
    private static float pitchCurve(int ticksLeft, int totalTicks, double pt) {
        // The partial tick is subtracted so the curve moves smoothly between ticks; progress runs
        // from 0 when the sneeze starts to 1 as the countdown reaches zero.
        float age = (float) ticksLeft - (float) pt;
        float progress = 1f - Mth.m_14036_(age / totalTicks, 0f, 1f);
        // A half sine wave goes from 0 up to 30 and back to 0; for example, ticksLeft 10 of 20
        // with pt 0 gives progress 0.5 and sin(π/2)·30 = 30 degrees.
        return PITCH_DOWN * Mth.m_14031_((float) Math.PI * progress);
    }

    /** 呕吐镜头：快速下垂、维持、较慢回正。 */
    private static float vomitPitchCurve(int ticksLeft, int totalTicks, double pt) {
        float age = (float) ticksLeft - (float) pt;
        float progress = 1f - Mth.m_14036_(age / totalTicks, 0f, 1f);
        // The pitch drops over the first 20% of progress, holds, and recovers over the last 25%;
        // with a total of 40, ticksLeft 36 gives progress 0.1 and 15 degrees, and ticksLeft 5
        // gives progress 0.875, upPhase 0.5 and 15 degrees.
        float downPhase = Mth.m_14036_(progress / 0.20f, 0f, 1f);
        float upPhase = Mth.m_14036_((1f - progress) / 0.25f, 0f, 1f);
        return PITCH_DOWN * Math.min(downPhase, upPhase);
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || event.getCamera().m_90592_() != mc.f_91074_) return;
        // Both animations add together when they overlap, and the sum is added to the pitch the
        // event already carries.
        if (sneezeTicks <= 0 && vomitTicks <= 0) return;

        float p = 0f;
        if (sneezeTicks > 0) {
            p += pitchCurve(sneezeTicks, SNEEZE_TICKS, event.getPartialTick());
        }
        if (vomitTicks > 0) {
            p += vomitPitchCurve(vomitTicks, vomitTotalTicks, event.getPartialTick());
        }
        // The result is clamped, so base 50 plus 30 plus 30 gives 90 instead of 110.
        event.setPitch(Mth.m_14036_(event.getPitch() + p, -90f, 90f));
    }

    // 打喷嚏期间拦截左键（挖方块），右键照常。
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        // The click is cancelled only while a sneeze is active and f_91080_ is null, and only for
        // the left button.
        if (sneezeTicks > 0 && mc.f_91080_ == null && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counting only in the END phase makes each countdown drop exactly once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player, all timed state is cleared and any held key lock is released, so nothing
        // resumes when a player appears again.
        if (mc.f_91074_ == null) {
            warnState = 0;
            sneezeTicks = vomitTicks = noAppetiteTicks = vitaminTicks = 0;
            unlockMovementKeys();
            return;
        }
        if (sneezeTicks > 0) {
            sneezeTicks--;
            // 持续打断：打喷嚏结束前不允许继续挖方块。
            if (mc.f_91072_ != null && mc.f_91072_.m_105296_()) {
                mc.f_91072_.m_105276_();
            }
            // The keys are unlocked on the exact tick the sneeze countdown reaches zero.
            if (sneezeTicks == 0) unlockMovementKeys();
        }
        if (vomitTicks > 0) vomitTicks--;
        if (noAppetiteTicks > 0) noAppetiteTicks--;
        if (vitaminTicks > 0) vitaminTicks--;
    }

    // 暗角：在 RenderGuiEvent.Post 上画（在 HUD 渲染之后）。
    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Vignettes are skipped when there is no player or world, when f_91080_ is set, or when
        // the f_92062_ option is true.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || mc.f_91066_.f_92062_) return;
        if (!FluConfig.VIGNETTE_ENABLED.get()) return;
        boolean flu = mc.f_91074_.m_21023_(DiseaseMod.INFLUENZA.get());
        boolean poison = mc.f_91074_.m_21023_(DiseaseMod.FOOD_POISONING.get());
        if (!flu && !poison) return;
        GuiGraphics g = event.getGuiGraphics();
        // 先提交已排队的绘制，再以半透明方式绘制暗角。
        g.m_280262_();
        int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
        // The config percentage becomes an alpha clamped to [0, 1], so 40 gives 0.4 and 150 gives
        // 1.0.
        float alpha = Mth.m_14036_(FluConfig.VIGNETTE_INTENSITY_PERCENT.get() / 100f, 0f, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        if (flu) {
            // Both vignettes can be drawn in the same frame; the texture's filter is changed once
            // per texture for the session.
            if (!fluFilterApplied) {
                mc.m_91097_().m_118506_(FLU_VIGNETTE).setBlurMipmap(true, false);
                fluFilterApplied = true;
            }
            drawVignette(g, FLU_VIGNETTE, alpha, w, h);
        }
        if (poison) {
            if (!poisonFilterApplied) {
                mc.m_91097_().m_118506_(POISON_VIGNETTE).setBlurMipmap(true, false);
                poisonFilterApplied = true;
            }
            drawVignette(g, POISON_VIGNETTE, alpha, w, h);
        }
        // The shader colour and the depth state are reset here so later rendering is not faded or
        // left without depth testing.
        g.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
    }

    private static void drawVignette(GuiGraphics g, ResourceLocation texture, float alpha, int w, int h) {
        g.m_280246_(1f, 1f, 1f, alpha);
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // 把纹理拉伸铺满屏幕。
        pose.m_85841_(w / (float)VIGNETTE_TEX_SIZE, h / (float)VIGNETTE_TEX_SIZE, 1f);
        // After the pose scale, a 256×256 quad covers the whole w×h GUI area; for example w = 854
        // gives a horizontal scale of 854/256 ≈ 3.34.
        g.m_280398_(texture, 0, 0, -90,
            0f, 0f,
            VIGNETTE_TEX_SIZE, VIGNETTE_TEX_SIZE,
            VIGNETTE_TEX_SIZE, VIGNETTE_TEX_SIZE);
        // Popping the pose keeps the scale from leaking into later GUI drawing.
        pose.m_85849_();
    }

    @SubscribeEvent
    public static void onRenderOverlayPost(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;
        // Text is drawn after the experience-bar overlay and hearts after the health overlay, so
        // each sits on top of its vanilla counterpart.
        if (event.getOverlay() == VanillaGuiOverlay.EXPERIENCE_BAR.type()) {
            renderWarnTexts(mc, event.getGuiGraphics(), p);
        } else if (event.getOverlay() == VanillaGuiOverlay.PLAYER_HEALTH.type()) {
            renderTintedHearts(mc, event.getGuiGraphics(), p);
        }
    }

    private static void renderWarnTexts(Minecraft mc, GuiGraphics g, LocalPlayer p) {
        Font font = mc.f_91062_;
        int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
        // The first line sits at h - 49, and each later shown line moves up 10, so with all three
        // present they land at h-49, h-59 and h-69.
        int y = h - 49;
        boolean warningShown = false;
        // The warning is shown only while warnState is nonzero and the player does not yet have
        // influenza.
        if (warnState != 0 && !p.m_21023_(DiseaseMod.INFLUENZA.get())) {
            Component t = Component.m_237115_("hud.disease.warning");
            int x = (w - font.m_92895_(t.getString())) / 2;
            int color = 0xFFA8DCF8;
            g.m_280614_(font, t, x, y, color, false);
            // Each text is drawn twice with a one-pixel horizontal offset to thicken it.
            g.m_280614_(font, t, x + 1, y, color, false);
            warningShown = true;
        }
        boolean appetiteShown = false;
        if (noAppetiteTicks > 0 && p.m_21023_(DiseaseMod.FOOD_POISONING.get())) {
            // The refusal text needs both an active countdown and food poisoning; the countdown
            // alone shows nothing.
            if (warningShown) y -= 10;
            Component t = Component.m_237115_("hud.disease.no_appetite");
            int x = (w - font.m_92895_(t.getString())) / 2;
            int color = 0xFF2E8B57;
            g.m_280614_(font, t, x, y, color, false);
            g.m_280614_(font, t, x + 1, y, color, false);
            appetiteShown = true;
        }
        if (vitaminTicks > 0) {
            if (warningShown || appetiteShown) y -= 10;
            Component t = Component.m_237110_("hud.disease.vitamin_a", new Object[]{vitaminPercent});
            int x = (w - font.m_92852_(t)) / 2;
            int color;
            // The colour bands are 60–100, 25–59, 1–24, and exactly 0.
            if (vitaminPercent >= 60) {
                color = 0xFF7CE87C;
            } else if (vitaminPercent >= 25) {
                color = 0xFFF5D76E;
            } else {
                color = vitaminPercent > 0 ? 0xFFE08B46 : 0xFFE35B5B;
            }
            g.m_280614_(font, t, x, y, color, false);
            g.m_280614_(font, t, x + 1, y, color, false);
        }
    }


    /**
     * 感冒/食物中毒时，在原版生命值之上按原版布局画染色心。
     */
    private static void renderTintedHearts(Minecraft mc, GuiGraphics g, LocalPlayer p) {
        // Influenza takes precedence, so with both diseases the blue sheet is used.
        if (!FluConfig.BLUE_HEARTS_ENABLED.get()) return;
        ResourceLocation tex;
        if (p.m_21023_(DiseaseMod.INFLUENZA.get())) {
            tex = BLUE_HEARTS;
        } else if (p.m_21023_(DiseaseMod.FOOD_POISONING.get())) {
            tex = GREEN_HEARTS;
        } else {
            return;
        }
        // Hearts are skipped when m_105205_ returns false or when there is no f_91072_.
        if (mc.f_91072_ == null || !mc.f_91072_.m_105205_()) return;   // creative/spectator 不画

        int health = Mth.m_14167_(p.m_21223_());
        float maxHealth = (float) Math.max(p.m_21133_(Attributes.f_22276_), health);
        int absorb = Mth.m_14167_(p.m_6103_());
        // For example, maxHealth 20 and absorb 4 give 10 hearts and 2 absorption cells; rowCount
        // is ceil(24/2/10) = 2, so rowHeight is 10, and rows shrink by one pixel per extra row
        // down to a minimum of 3.
        int hearts = Mth.m_14167_(maxHealth / 2f);
        int absorbHearts = Mth.m_14167_(absorb / 2f);
        int rowCount = Mth.m_14167_((maxHealth + absorb) / 2f / 10f);
        int rowHeight = Math.max(10 - (rowCount - 2), 3);
        int left = mc.m_91268_().m_85445_() / 2 - 91;
        int top = mc.m_91268_().m_85446_() - 39;
        // With regeneration, the raised cell cycles with the GUI tick modulo ceil(maxHealth + 5),
        // so for maxHealth 20 indices 20–24 raise no tinted heart.
        int regenIdx = p.m_21023_(MobEffects.f_19605_) ? (guiTick(mc) % Mth.m_14167_(maxHealth + 5f)) : -1;
        boolean wobble = health + absorb <= 4;
        // 低血量时心形随机抖动
        RandomSource random = RandomSource.m_216327_();
        // Seeding from the GUI tick gives the same jitter for every frame within one tick.
        random.m_188584_(guiTick(mc) * 312871L);

        g.m_280246_(1f, 1f, 1f, 1f);
        // Cells are walked from the highest index down; absorption cells still take part in
        // positioning but are never drawn.
        for (int cell = hearts + absorbHearts - 1; cell >= 0; --cell) {
            int cx = left + cell % 10 * 8;
            int cy = top - cell / 10 * rowHeight;
            if (wobble) cy += random.m_188503_(2);
            if (cell == regenIdx) cy -= 2;
            if (cell < hearts) {   // 吸收心不染色；贴图依次为满/半/空
                int spriteU;
                // For health 7: cell 2 (4 < 7, 5 ≠ 7) is full at u 0, cell 3 (6 < 7, 7 == 7) is
                // half at u 9, and cell 4 (8 ≥ 7) is empty at u 18.
                if (cell * 2 < health) spriteU = (cell * 2 + 1 == health) ? 9 : 0;
                else spriteU = 18;
                g.m_280398_(tex, cx, cy, 0, spriteU, 0, 9, 9,
                    HEARTS_TEX_WIDTH, HEARTS_TEX_HEIGHT);
            }
        }
    }

    /**
     * Any failure while reading the field falls through to the player's counter, or to 0 when
     * there is no player.
     */
    private static int guiTick(Minecraft mc) {
        if (GUI_TICK_COUNT != null) {
            try {
                return GUI_TICK_COUNT.getInt(mc.f_91065_);
            } catch (Throwable ignored) {
            }
        }
        return mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_;
    }

    private static Field findGuiTickCountField() {
        // The names are tried in order and the first declared one is made accessible; null is
        // returned if neither exists.
        for (String name : new String[]{"tickCount", "f_92989_"}) {
            try {
                Field field = Gui.class.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Logging out clears the same timed state as the no-player branch of the tick, so effects and
     * key locks do not carry into the next session.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        warnState = 0;
        sneezeTicks = vomitTicks = noAppetiteTicks = vitaminTicks = 0;
        unlockMovementKeys();
    }
}
