/*
 * Client-only Forge handlers that share three static HUD counters. The server sets them through
 * setHud, each END client tick lowers them, and the GUI overlay draws them while positive. The
 * class also adds a button to the technique selection screen and sends a cycle request when the
 * change-technique key is pressed with this technique selected. It cancels the fire screen overlay
 * for players with the lion's heart effect.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.mcreator.jujutsucraft.client.gui.SelectTechniqueScreen;
import net.mcreator.jujutsucraft.init.JujutsucraftModKeyMappings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/** 客户端：在术式选择界面加入按钮，处理切换术式按键，并绘制 HUD。 */
@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RegulusClientEvents {
    /**
     * Panel size of the selection screen; the button is placed relative to that panel centred in
     * the window.
     */
    private static final int GUI_WIDTH = 419;
    private static final int GUI_HEIGHT = 246;
    private static final int BUTTON_X = 335;
    private static final int BUTTON_Y = 178;
    private static int heartCountdown;
    private static int pressureLevel;
    /**
     * Once this reaches zero, the next tick resets pressureLevel to 0.
     */
    private static int pressureTicks;

    private RegulusClientEvents() {
    }

    /**
     * Replaces only the countdown and keeps the current pressure values.
     */
    public static void setHeartCountdown(int ticks) {
        setHud(ticks, pressureLevel, pressureTicks);
    }

    /**
     * Negative inputs clamp to zero, so a negative countdown hides the timer.
     */
    public static void setHud(int stopTicks, int level, int levelTicks) {
        heartCountdown = Math.max(0, stopTicks);
        pressureLevel = Math.max(0, level);
        pressureTicks = Math.max(0, levelTicks);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counting only in END lowers each value by one per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (heartCountdown > 0) {
            heartCountdown--;
        }
        if (pressureTicks > 0) {
            pressureTicks--;
        } else {
            pressureLevel = 0;
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof SelectTechniqueScreen screen)) {
            return;
        }
        // Centres the panel. For example, in a 854-wide screen, left is (854-419)/2 = 217, so the
        // button's x is 217+335 = 552.
        int left = (screen.f_96543_ - GUI_WIDTH) / 2;
        int top = (screen.f_96544_ - GUI_HEIGHT) / 2;
        Button button = Button.m_253074_(Component.m_237115_("gui.re0_mc_1_20_1forge4_a4af.select_regulus"), ignored -> RegulusNetwork.CHANNEL.sendToServer(new SelectRegulusMessage()))
                .m_252987_(left + BUTTON_X, top + BUTTON_Y, 77, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.re0_mc_1_20_1forge4_a4af.select_regulus.tooltip")))
                .m_253136_();
        event.addListener(button);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null || minecraft.f_91074_ == null) {
            return;
        }
        if (!JujutsucraftModKeyMappings.KEY_CHANGE_TECHNIQUE.m_90832_(event.getKey(), event.getScanCode())) {
            return;
        }
        // The event is not cancelled, so other listeners still get the key. A request goes out
        // only while this technique is selected.
        if (!RegulusTechnique.isSelected(minecraft.f_91074_)) {
            return;
        }
        // Shift reverses the direction: Shift+key sends -1, and the plain key sends 1.
        int direction = (event.getModifiers() & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
        RegulusNetwork.CHANNEL.sendToServer(new CycleRegulusMessage(direction));
    }

    @SubscribeEvent
    public static void onRenderBlockScreenEffect(RenderBlockScreenEffectEvent event) {
        if (event.getOverlayType() != RenderBlockScreenEffectEvent.OverlayType.FIRE) {
            return;
        }
        if (event.getPlayer() != null && event.getPlayer().m_21023_(RegulusEffects.LIONS_HEART.get())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        if (heartCountdown > 0) {
            // At 20 ticks per second, 70 ticks show 3.5 in gold. 60 ticks show 3.0 and switch to
            // red.
            float seconds = heartCountdown / 20.0F;
            int color = seconds <= 3.0F ? 0xFFFF4444 : 0xFFFFD24A;
            graphics.m_280137_(minecraft.f_91062_, "心脏倒计时", width / 2, height / 2 + 26, 0xFFFF8888);
            graphics.m_280137_(minecraft.f_91062_, String.format("%.1f", seconds), width / 2, height / 2 + 38, color);
        }
        if (pressureLevel > 0) {
            float seconds = pressureTicks / 20.0F;
            String text = "环境压迫 " + roman(pressureLevel) + " · " + String.format("%.1f", seconds) + "s";
            int textX = width / 2 + 8;
            int textY = height - 59;
            // A black copy one pixel down-right is drawn first, giving the cyan text a shadow.
            graphics.m_280137_(minecraft.f_91062_, text, textX + 1, textY + 1, 0xFF000000);
            graphics.m_280137_(minecraft.f_91062_, text, textX, textY, 0xFF81FEFF);
        }
    }

    /**
     * Levels 2..5 map to numerals; anything else, including 6 or more, shows I.
     */
    private static String roman(int level) {
        return switch (level) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> "I";
        };
    }
}
