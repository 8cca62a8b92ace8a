/*
 * Shows a web page inside the game on a 16:9 panel, using an offscreen browser obtained through
 * PhoneChromiumBridge, with toolbar buttons for back, forward, reload, go and open externally,
 * plus an address box. The screen is opened either from a phone screen, which it returns to on
 * exit, or for a display block position. In display mode, local input and navigation forwarded to
 * the browser are also sent through DisplayClient, and matching remote state arrives through
 * acceptDisplayState. The browser is created lazily, in init or on a later tick once the bridge
 * reports it is initialized, and a placeholder with a fallback button is drawn until then. Layout
 * fields computed by calculateLayout are shared by drawing, hit testing and the GUI-to-pixel mouse
 * mapping.
 */
package cn.ixvemex.generated.generatedmod;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class PhoneChromiumBrowserScreen extends Screen {

    /**
     * Every text component this screen draws, including the address box text through its
     * formatter, carries this style so it renders in the mod's phone_ui font.
     */
    private static final ResourceLocation PHONE_FONT = ResourceLocation.fromNamespaceAndPath("generated_mod", "phone_ui");
    private static final Style PHONE_STYLE = Style.EMPTY.withFont(PHONE_FONT);
    private static final String DEFAULT_URL = "https://www.bing.com/";
    /**
     * Points at the most recently constructed display-mode screen so that acceptDisplayState can
     * route network state to it. closeBrowser clears it only while it still points at that same
     * screen, so an older screen closing never unregisters a newer one.
     */
    private static PhoneChromiumBrowserScreen activeDisplayScreen;

    /**
     * Exactly one of phoneScreen and displayPos is non-null, chosen by the constructor; exit
     * handling and every sendDisplayAction call branch on which one is set.
     */
    private final PhoneClient.PhoneScreen phoneScreen;
    private final BlockPos displayPos;
    private final String initialUrl;
    private final String browserName;
    /**
     * Stays null until createBrowserIfReady succeeds, and becomes null again after closeBrowser or
     * a render failure; every use is guarded by a null check.
     */
    private PhoneChromiumBridge.Browser browser;
    private EditBox addressBox;
    /**
     * Status text shown in the placeholder and in the footer while there is no browser. It is
     * overwritten with bridge diagnostics or sync errors as they occur.
     */
    private String engineNotice = "正在连接 Chromium 浏览内核…";

    /**
     * Panel and browser-area rectangles in GUI units, recomputed by calculateLayout on each init.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int browserLeft;
    private int browserTop;
    private int browserWidth;
    private int browserHeight;
    /**
     * Records which of mouse buttons 0 to 2 had a press forwarded to the browser, so that the
     * matching drag and release are forwarded even when the cursor has left the browser area.
     */
    private final boolean[] pressedBrowserButtons = new boolean[3];
    /**
     * lastEscapeAt and escapeHintUntil implement the double-Escape exit, and nextFrameResyncAt
     * schedules the periodic invalidate in tick.
     */
    private long lastEscapeAt;
    private long escapeHintUntil;
    private long nextFrameResyncAt;
    /**
     * When true, and the address box is not focused, key and character events go to the browser
     * instead of the screen's widgets.
     */
    private boolean browserFocused;
    /**
     * Set once by closeBrowser; it makes later closes no-ops and stops createBrowserIfReady from
     * creating a browser after the screen has been left.
     */
    private boolean closed;

    public PhoneChromiumBrowserScreen(PhoneClient.PhoneScreen phoneScreen) {
        this(phoneScreen, DEFAULT_URL, "Edge");
    }

    /**
     * A null or blank URL falls back to DEFAULT_URL before normalization, so initialUrl always
     * holds a full address or a search URL.
     */
    public PhoneChromiumBrowserScreen(PhoneClient.PhoneScreen phoneScreen, String initialUrl, String browserName) {
        super(Component.literal(browserName).withStyle(PHONE_STYLE));
        this.phoneScreen = phoneScreen;
        this.displayPos = null;
        this.initialUrl = normalizeAddress(initialUrl == null || initialUrl.isBlank() ? DEFAULT_URL : initialUrl);
        this.browserName = browserName;
    }

    /**
     * Registering in activeDisplayScreen here means a display screen receives remote state from
     * construction onward, even before its browser exists. acceptState ignores payloads until
     * then.
     */
    public PhoneChromiumBrowserScreen(BlockPos displayPos, String initialUrl, String browserName) {
        super(Component.literal(browserName).withStyle(PHONE_STYLE));
        this.phoneScreen = null;
        this.displayPos = displayPos;
        this.initialUrl = normalizeAddress(initialUrl == null || initialUrl.isBlank() ? DEFAULT_URL : initialUrl);
        this.browserName = browserName;
        PhoneChromiumBrowserScreen.activeDisplayScreen = this;
    }

    /**
     * Drops the payload unless a display screen is active and its packed block position equals
     * payload.pos(). Phone-mode screens never match because their displayPos is null.
     */
    public static void acceptDisplayState(DisplayStatePayload payload) {
        if (activeDisplayScreen == null
                || activeDisplayScreen.displayPos == null
                || activeDisplayScreen.displayPos.asLong() != payload.pos()) {
            return;
        }
        activeDisplayScreen.acceptState(payload);
    }

    @Override
    protected void init() {
        calculateLayout();

        // The box starts right of the reload button and stops before the go button. For example, a
        // panel 824 wide gives 514, so the box ends 630 from the panel's left and the go button
        // starts at 646.
        int addressX = this.panelLeft + 116;
        int addressWidth = Math.max(120, this.panelWidth - 310);
        this.addressBox = new EditBox(this.font, addressX, this.panelTop + 12, addressWidth, 24,
                Component.literal("输入网址或搜索").withStyle(PHONE_STYLE));
        this.addressBox.setMaxLength(2048);
        // On a rebuild the box shows the page currently loaded rather than the starting URL.
        this.addressBox.setValue(this.browser == null ? this.initialUrl : this.browser.url());
        this.addressBox.setHint(Component.literal("输入网址或搜索").withStyle(PHONE_STYLE));
        this.addressBox.setFormatter((value, offset) -> FormattedCharSequence.forward(value, PHONE_STYLE));
        this.addressBox.setTextShadow(true);
        this.addRenderableWidget(this.addressBox);

        // resizeBrowser runs after creation so that a browser that already existed is brought to
        // the new pixel size.
        createBrowserIfReady();
        resizeBrowser();
    }

    /**
     * Fits the largest 16:9 panel into the screen minus an 8-unit margin on each side. For an
     * 854×480 screen: available 838×464, width min(838, 464·16/9 = 824) = 824, height 824·9/16 =
     * 463, left (854−824)/2 = 15, top (480−463)/2 = 8, browser area 808×378. The 320×180 minimums
     * let the panel extend past the edges of very small screens, giving negative left or top
     * values.
     */
    private void calculateLayout() {
        int availableWidth = Math.max(320, this.width - 16);
        int availableHeight = Math.max(180, this.height - 16);
        int targetWidth = Math.min(availableWidth, availableHeight * 16 / 9);
        int targetHeight = targetWidth * 9 / 16;
        // Integer rounding can push the height one unit past the available height; when that
        // happens the height is fixed first and the width is derived from it.
        if (targetHeight > availableHeight) {
            targetHeight = availableHeight;
            targetWidth = targetHeight * 16 / 9;
        }

        this.panelWidth = targetWidth;
        this.panelHeight = targetHeight;
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;
        // The browser area starts 61 units below the panel top, under the toolbar and the
        // separator strip, and leaves 24 units at the bottom, 18 of which hold the footer.
        this.browserLeft = this.panelLeft + 8;
        this.browserTop = this.panelTop + 61;
        this.browserWidth = Math.max(1, this.panelWidth - 16);
        this.browserHeight = Math.max(1, this.panelHeight - 85);
    }

    /**
     * Each exit path sets engineNotice so the placeholder explains why there is no browser. A
     * missing bridge, a bridge that is still initializing and a failed create all leave browser
     * null, and tick retries on its next pass.
     */
    private void createBrowserIfReady() {
        if (this.browser != null || this.closed) {
            return;
        }
        if (!PhoneChromiumBridge.isPresent()) {
            this.engineNotice = PhoneChromiumBridge.diagnostic();
            return;
        }
        if (!PhoneChromiumBridge.isInitialized()) {
            this.engineNotice = PhoneChromiumBridge.isInitializationAllowed()
                    ? "Chromium 正在初始化；首次启动会先下载浏览内核"
                    : "Chromium 初始化失败，可改用游戏内轻量兼容模式";
            return;
        }
        try {
            // The music flag is set on PhoneClient before the browser is created, and the same URL
            // test in closeBrowser decides whether the browser is kept alive on exit.
            boolean qqMusic = this.initialUrl.contains("y.qq.com");
            if (qqMusic) {
                PhoneClient.setQqMusicPlaying(true);
            }
            this.browser = PhoneChromiumBridge.create(this.initialUrl, browserPixelWidth(), browserPixelHeight(), qqMusic);
            // Display mode announces a "claim" for its block position once the local browser
            // exists; leaveBrowser later sends the matching "release".
            if (this.displayPos != null) {
                sendDisplayAction("claim", this.displayPos.asLong(), 0, 0, 0, 0, 0L, 0, "");
            }
            // New browsers take keyboard focus immediately, so typing goes to the page until the
            // user clicks into the address box.
            this.browser.focus(true);
            this.browserFocused = true;
            this.engineNotice = "Chromium 已就绪 · JavaScript 与网页交互均在游戏内运行";
        } catch (RuntimeException exception) {
            this.engineNotice = PhoneChromiumBridge.diagnostic();
        }
    }

    /**
     * Converts the GUI-unit browser area into framebuffer pixels, at least 1. For example, 808
     * units at GUI scale 2 give 1616 pixels.
     */
    private int browserPixelWidth() {
        return Math.max(1, (int) Math.round(this.browserWidth * this.minecraft.getWindow().getGuiScale()));
    }

    private int browserPixelHeight() {
        return Math.max(1, (int) Math.round(this.browserHeight * this.minecraft.getWindow().getGuiScale()));
    }

    /**
     * Zeroing nextFrameResyncAt makes the next tick invalidate the browser at once, instead of
     * waiting up to 750 ms after a size change.
     */
    private void resizeBrowser() {
        if (this.browser == null) {
            return;
        }
        this.browser.resize(browserPixelWidth(), browserPixelHeight());
        this.nextFrameResyncAt = 0L;
    }

    /**
     * The base resize rebuilds the screen through init, and the extra resizeBrowser ensures the
     * browser gets the new pixel size even when it already existed.
     */
    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        super.resize(minecraft, width, height);
        resizeBrowser();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xFF02050A);
        graphics.fill(this.panelLeft - 2, this.panelTop - 2, this.panelLeft + this.panelWidth + 2, this.panelTop + this.panelHeight + 2, 0xFF4A5668);
        graphics.fill(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, 0xFFEEF3F8);

        graphics.fillGradient(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + 50, 0xFF1A2331, 0xFF222E3E);
        graphics.fill(this.panelLeft, this.panelTop + 50, this.panelLeft + this.panelWidth, this.panelTop + 58, 0xFFCBD5E0);

        // These rectangles must match the hit tests in mouseClicked. Back and forward are enabled
        // only when the browser reports history in that direction.
        drawToolbarButton(graphics, this.panelLeft + 10, this.panelTop + 13, 27, "‹", this.browser != null && this.browser.canGoBack());
        drawToolbarButton(graphics, this.panelLeft + 42, this.panelTop + 13, 27, "›", this.browser != null && this.browser.canGoForward());
        drawToolbarButton(graphics, this.panelLeft + 74, this.panelTop + 13, 34, "刷新", this.browser != null);
        drawToolbarButton(graphics, this.panelLeft + this.panelWidth - 178, this.panelTop + 13, 72, "转到", this.browser != null);
        drawToolbarButton(graphics, this.panelLeft + this.panelWidth - 99, this.panelTop + 13, 89, "外部打开", this.browser != null);

        graphics.fill(this.browserLeft, this.browserTop, this.browserLeft + this.browserWidth, this.browserTop + this.browserHeight, 0xFFFFFFFF);
        // If drawing the texture throws, the browser is closed and dropped and the placeholder is
        // drawn in its place. Because closed stays false, the next tick may create a new browser.
        if (this.browser != null && this.browser.isTextureReady()) {
            try {
                this.browser.render(graphics, this.browserLeft, this.browserTop, this.browserWidth, this.browserHeight);
            } catch (RuntimeException exception) {
                this.browser.close();
                this.browser = null;
                this.engineNotice = "Chromium 渲染失败，可改用游戏内轻量兼容模式";
                renderEnginePlaceholder(graphics);
            }
        } else {
            renderEnginePlaceholder(graphics);
        }

        if (this.browser != null && this.browser.isLoading()) {
            renderLoadingBar(graphics);
        }

        graphics.fill(this.panelLeft, this.panelTop + this.panelHeight - 18, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, 0xFF182332);
        String footer = footerText();
        graphics.drawString(this.font, Component.literal(footer).withStyle(PHONE_STYLE), this.panelLeft + 9,
                this.panelTop + this.panelHeight - 14, 0xFFE8F1FB, false);
        graphics.drawString(this.font, Component.literal("16:9 · Chromium 151").withStyle(PHONE_STYLE),
                this.panelLeft + this.panelWidth - 126, this.panelTop + this.panelHeight - 14, 0xFF9CB4CE, false);

        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * The button rectangle drawn here (centerX ± 58, centerY + 29 to centerY + 52) is the same
     * 116×23 area that mouseClicked tests for the fallback action.
     */
    private void renderEnginePlaceholder(GuiGraphics graphics) {
        int centerX = this.panelLeft + this.panelWidth / 2;
        int centerY = this.browserTop + this.browserHeight / 2;
        graphics.fillGradient(this.browserLeft, this.browserTop, this.browserLeft + this.browserWidth,
                this.browserTop + this.browserHeight, 0xFFF7F9FC, 0xFFE5ECF4);
        graphics.drawCenteredString(this.font, Component.literal(this.browserName).withStyle(PHONE_STYLE),
                centerX, centerY - 30, 0xFF1B2A3D);
        graphics.drawCenteredString(this.font, Component.literal(this.engineNotice).withStyle(PHONE_STYLE),
                centerX, centerY - 10, 0xFF4B6077);
        String detail = PhoneChromiumBridge.isPresent()
                ? "可继续等待，或立即使用不含脚本与视频的兼容模式"
                : "安装包中的 Rinku 前置必须与本模组一起放入 mods 文件夹";
        graphics.drawCenteredString(this.font, Component.literal(detail).withStyle(PHONE_STYLE),
                centerX, centerY + 10, PhoneChromiumBridge.isPresent() ? 0xFF66798D : 0xFF9A4A4A);

        graphics.fill(centerX - 58, centerY + 29, centerX + 58, centerY + 52, 0xFF2D6B9E);
        graphics.drawCenteredString(this.font, Component.literal("打开轻量兼容模式").withStyle(PHONE_STYLE),
                centerX, centerY + 36, 0xFFFFFFFF);
    }

    /**
     * A segment one fifth of the track wide, at least 24, slides one unit every 5 ms and wraps
     * after track plus segment units, then is clipped to the track. For a track of 804: segment
     * 160, with a period of 964 × 5 = 4820 ms.
     */
    private void renderLoadingBar(GuiGraphics graphics) {
        int trackWidth = Math.max(1, this.browserWidth - 4);
        int segmentWidth = Math.max(24, trackWidth / 5);
        int offset = (int) ((Util.getMillis() / 5L) % (trackWidth + segmentWidth)) - segmentWidth;
        int start = Math.max(this.browserLeft + 2, this.browserLeft + 2 + offset);
        int end = Math.min(this.browserLeft + 2 + trackWidth, this.browserLeft + 2 + offset + segmentWidth);
        graphics.fill(this.browserLeft + 2, this.browserTop, this.browserLeft + this.browserWidth - 2,
                this.browserTop + 2, 0x442A86D1);
        if (end > start) {
            graphics.fill(start, this.browserTop, end, this.browserTop + 2, 0xFF2A91E3);
        }
    }

    /**
     * The Escape hint takes priority for 1250 ms after the first press. After that the footer
     * shows the engine notice when there is no browser, then a loading message, then the default
     * line.
     */
    private String footerText() {
        if (Util.getMillis() < this.escapeHintUntil) {
            return "再按一次 Esc 退出浏览器并返回手机";
        }
        if (this.browser == null) {
            return this.engineNotice;
        }
        if (this.browser.isLoading()) {
            return "正在游戏内加载网页…";
        }
        return "网页脚本、表单与兼容的视频均在 Minecraft 内运行";
    }

    /**
     * Buttons are 25 units tall; the disabled state only changes colours, so click handling must
     * check the same conditions separately.
     */
    private void drawToolbarButton(GuiGraphics graphics, int x, int y, int buttonWidth, String text, boolean enabled) {
        graphics.fill(x, y, x + buttonWidth, y + 25, enabled ? 0xFF33485F : 0xFF29333F);
        graphics.renderOutline(x, y, buttonWidth, 25, enabled ? 0xFF6E849C : 0xFF414C58);
        graphics.drawCenteredString(this.font, Component.literal(text).withStyle(PHONE_STYLE),
                x + buttonWidth / 2, y + 8, enabled ? 0xFFF7FAFD : 0xFF7E8B99);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            this.browserFocused = false;
            if (this.browser != null) {
                this.browser.focus(false);
            }
            return true;
        }

        if (button == 0 && inside(mouseX, mouseY, this.panelLeft + 10, this.panelTop + 13, 27, 25)
                && this.browser != null && this.browser.canGoBack()) {
            this.browser.back();
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, this.panelLeft + 42, this.panelTop + 13, 27, 25)
                && this.browser != null && this.browser.canGoForward()) {
            this.browser.forward();
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, this.panelLeft + 74, this.panelTop + 13, 34, 25)
                && this.browser != null) {
            this.browser.reload();
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, this.panelLeft + this.panelWidth - 178, this.panelTop + 13, 72, 25)
                && this.browser != null) {
            submitAddress();
            return true;
        }
        // Opening externally works without a browser too, using the initial URL in that case.
        if (button == 0 && inside(mouseX, mouseY, this.panelLeft + this.panelWidth - 99, this.panelTop + 13, 89, 25)) {
            Util.getPlatform().openUri(this.browser == null ? this.initialUrl : this.browser.url());
            return true;
        }

        // The fallback opens the lightweight screen only in phone mode, carrying over whatever is
        // typed in the address box; display mode shows a notice instead.
        if (button == 0 && this.browser == null) {
            int centerX = this.panelLeft + this.panelWidth / 2;
            int centerY = this.browserTop + this.browserHeight / 2;
            if (inside(mouseX, mouseY, centerX - 58, centerY + 29, 116, 23)) {
                if (this.phoneScreen != null) {
                    this.minecraft.setScreen(new PhoneEdgeBrowserScreen(this.phoneScreen,
                            this.addressBox == null ? this.initialUrl : this.addressBox.getValue()));
                } else {
                    this.engineNotice = "显示器需要安装 Rinku 前置才能使用网页浏览";
                }
                return true;
            }
        }

        // Only buttons 0 to 2 reach the page, because they are the indices pressedBrowserButtons
        // can record. The move is sent before the press so the page sees the press at the cursor
        // position.
        if (this.browser != null && inBrowser(mouseX, mouseY) && button >= 0 && button < this.pressedBrowserButtons.length) {
            clearNavigationFocus();
            this.browserFocused = true;
            int x = browserMouseX(mouseX);
            int y = browserMouseY(mouseY);
            this.browser.mouseMove(x, y);
            this.browser.mousePress(x, y, button);
            this.browser.focus(true);
            if (this.displayPos != null) {
                sendDisplayAction("mouse_press", this.displayPos.asLong(), x, y, button, 0, 0L, 0, "");
            }
            this.pressedBrowserButtons[button] = true;
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.browser != null) {
            int releaseButton = pressedButtonForRelease(button);
            if (releaseButton >= 0) {
            int x = browserMouseX(mouseX);
            int y = browserMouseY(mouseY);
                this.browser.mouseMove(x, y);
                this.browser.mouseRelease(x, y, releaseButton);
                this.browser.focus(true);
                if (this.displayPos != null) {
                    sendDisplayAction("mouse_release", this.displayPos.asLong(), x, y, releaseButton, 0, 0L, 0, "");
                }
                this.pressedBrowserButtons[releaseButton] = false;
                return true;
            }
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Prefers the reported button when it is recorded as pressed. Otherwise it returns the single
     * recorded button, or −1 when none or several are recorded. For example, with only button 0
     * held, a release reported as button 3 maps to 0.
     */
    private int pressedButtonForRelease(int reportedButton) {
        if (reportedButton >= 0 && reportedButton < this.pressedBrowserButtons.length
                && this.pressedBrowserButtons[reportedButton]) {
            return reportedButton;
        }
        int found = -1;
        for (int index = 0; index < this.pressedBrowserButtons.length; index++) {
            if (this.pressedBrowserButtons[index]) {
                if (found >= 0) {
                    return -1;
                }
                found = index;
            }
        }
        return found;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        if (this.browser != null && inBrowser(mouseX, mouseY)) {
            int x = browserMouseX(mouseX);
            int y = browserMouseY(mouseY);
            this.browser.mouseMove(x, y);
            if (this.displayPos != null) {
                sendDisplayAction("mouse_move", this.displayPos.asLong(), x, y, 0, 0, 0L, 0, "");
            }
        }
        super.mouseMoved(mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.browser != null && button >= 0 && button < this.pressedBrowserButtons.length
                && this.pressedBrowserButtons[button]) {
            int x = browserMouseX(mouseX);
            int y = browserMouseY(mouseY);
            this.browser.mouseMove(x, y);
            if (this.displayPos != null) {
                sendDisplayAction("mouse_move", this.displayPos.asLong(), x, y, button, 0, 0L, 0, "");
            }
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.browser != null && inBrowser(mouseX, mouseY)) {
            int x = browserMouseX(mouseX);
            int y = browserMouseY(mouseY);
            this.browser.mouseWheel(x, y, scrollY, 0);
            if (this.displayPos != null) {
                sendDisplayAction("mouse_wheel", this.displayPos.asLong(), x, y, 0, 0, 0L, 0, Integer.toString((int) scrollY));
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            long now = Util.getMillis();
            // A second Escape within 1000 ms of the first leaves. Otherwise the press is recorded
            // and the footer hint is shown for 1250 ms.
            if (now - this.lastEscapeAt <= 1000L) {
                leaveBrowser();
            } else {
                this.lastEscapeAt = now;
                this.escapeHintUntil = now + 1250L;
            }
            return true;
        }
        if (this.addressBox != null && this.addressBox.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                submitAddress();
                return true;
            }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        if (this.browser != null && this.browserFocused) {
            this.browser.keyPress(keyCode, scanCode, modifiers);
            if (this.displayPos != null) {
                sendDisplayAction("key_press", this.displayPos.asLong(), 0, 0, 0, keyCode, scanCode, modifiers, "");
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (this.addressBox != null && this.addressBox.isFocused()) {
            return super.keyReleased(keyCode, scanCode, modifiers);
        }
        if (this.browser != null && this.browserFocused) {
            this.browser.keyRelease(keyCode, scanCode, modifiers);
            if (this.displayPos != null) {
                sendDisplayAction("key_release", this.displayPos.asLong(), 0, 0, 0, keyCode, scanCode, modifiers, "");
            }
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.addressBox != null && this.addressBox.isFocused()) {
            return super.charTyped(codePoint, modifiers);
        }
        if (this.browser != null && this.browserFocused && codePoint != 0) {
            this.browser.keyTyped(codePoint, modifiers);
            if (this.displayPos != null) {
                sendDisplayAction("char_typed", this.displayPos.asLong(), 0, 0, 0, 0, 0L, modifiers, Character.toString(codePoint));
            }
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.browser == null) {
            createBrowserIfReady();
        }
        if (this.browser != null) {
            long now = Util.getMillis();
            if (now >= this.nextFrameResyncAt) {
                this.browser.invalidate();
                this.nextFrameResyncAt = now + 750L;
            }
        }
        if (this.browser != null && this.addressBox != null && !this.addressBox.isFocused()) {
            String current = this.browser.url();
            if (!current.isBlank() && !current.equals(this.addressBox.getValue())) {
                this.addressBox.setValue(current);
            }
        }
    }

    /**
     * Every display action is prefixed with "display:" and sent with the block position, cursor,
     * button, key fields and a text argument. Fields that do not apply to an action are passed as
     * zero or an empty string.
     */
    private void sendDisplayAction(String action, long pos, int x, int y, int button, int keyCode, long scanCode,
            int modifiers, String text) {
        if (this.displayPos == null) {
            return;
        }
        DisplayClient.sendAction("display:" + action, pos, x, y, button, keyCode, scanCode, modifiers, text);
    }

    /**
     * Normalizes the typed text, writes it back to the box, hands focus to the page, sends the
     * address to a display first, and then loads it locally.
     */
    private void submitAddress() {
        if (this.browser == null || this.addressBox == null) {
            return;
        }
        String normalized = normalizeAddress(this.addressBox.getValue());
        this.addressBox.setValue(normalized);
        clearNavigationFocus();
        this.browserFocused = true;
        if (this.displayPos != null) {
            sendDisplayAction("navigate", this.displayPos.asLong(), 0, 0, 0, 0, 0L, 0, normalized);
        }
        this.browser.load(normalized);
        this.browser.focus(true);
    }

    /**
     * A "navigate" event loads the URL and shows it unless the user is editing the box. Input
     * events have the form input:action:x:y:button:keyCode:scanCode:modifiers:text.
     */
    private void acceptState(DisplayStatePayload payload) {
        if (this.browser == null) {
            return;
        }
        if (payload.event().equals("navigate")) {
            this.browser.load(payload.url());
            if (this.addressBox != null && !this.addressBox.isFocused()) {
                this.addressBox.setValue(payload.url());
            }
            return;
        }
        if (!payload.event().startsWith("input:")) {
            return;
        }
        // The limit of 9 keeps any colons inside the text field intact instead of splitting them
        // off.
        String[] parts = payload.event().split(":", 9);
        if (parts.length < 9) {
            return;
        }
        try {
            String action = parts[1];
            int x = Integer.parseInt(parts[2]);
            int y = Integer.parseInt(parts[3]);
            int button = Integer.parseInt(parts[4]);
            int keyCode = Integer.parseInt(parts[5]);
            long scanCode = Long.parseLong(parts[6]);
            int modifiers = Integer.parseInt(parts[7]);
            String text = parts[8];
            switch (action) {
                case "mouse_move" -> this.browser.mouseMove(x, y);
                case "mouse_press" -> this.browser.mousePress(x, y, button);
                case "mouse_release" -> this.browser.mouseRelease(x, y, button);
                // For wheel events the scroll amount travels in the text field and is parsed back
                // to an int here.
                case "mouse_wheel" -> this.browser.mouseWheel(x, y, Integer.parseInt(text), modifiers);
                case "key_press" -> this.browser.keyPress(keyCode, scanCode, modifiers);
                case "key_release" -> this.browser.keyRelease(keyCode, scanCode, modifiers);
                case "char_typed" -> {
                    if (!text.isEmpty()) {
                        this.browser.keyTyped(text.charAt(0), modifiers);
                    }
                }
            }
            this.browser.focus(true);
        } catch (RuntimeException ignored) {
            this.engineNotice = "显示器输入同步失败";
        }
    }

    /**
     * Clears both the screen's focused widget and the box's own flag, so the isFocused checks in
     * the key handlers route input to the page.
     */
    private void clearNavigationFocus() {
        this.setFocused(null);
        if (this.addressBox != null) {
            this.addressBox.setFocused(false);
        }
    }

    private static String normalizeAddress(String input) {
        String value = input == null ? "" : input.strip();
        if (value.isEmpty()) {
            return DEFAULT_URL;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            try {
                URI uri = URI.create(value);
                if (uri.getHost() != null) {
                    return value;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (!value.contains(" ") && (value.contains(".") || value.startsWith("localhost"))) {
            return "https://" + value;
        }
        return "https://www.bing.com/search?q=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private boolean inBrowser(double mouseX, double mouseY) {
        return inside(mouseX, mouseY, this.browserLeft, this.browserTop, this.browserWidth, this.browserHeight);
    }

    /**
     * Maps a GUI coordinate to a page pixel by scaling its offset from the browser's left edge,
     * clamped to 0..width−1. For example, with the left edge at 23, mouseX 100.5 and scale 2, the
     * result is (77.5 × 2) = 155.
     */
    private int browserMouseX(double mouseX) {
        double scale = this.minecraft.getWindow().getGuiScale();
        return Math.max(0, Math.min(browserPixelWidth() - 1,
                (int) ((mouseX - this.browserLeft) * scale)));
    }

    private int browserMouseY(double mouseY) {
        double scale = this.minecraft.getWindow().getGuiScale();
        return Math.max(0, Math.min(browserPixelHeight() - 1,
                (int) ((mouseY - this.browserTop) * scale)));
    }

    /**
     * The rectangle is half-open, so a point on the right or bottom edge is outside.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Display mode releases its claim first. The browser is closed before the screen changes, and
     * in phone mode the phone screen is restored before it is shown again.
     */
    private void leaveBrowser() {
        if (this.displayPos != null) {
            sendDisplayAction("release", this.displayPos.asLong(), 0, 0, 0, 0, 0L, 0, "");
        }
        if (this.phoneScreen != null) {
            closeBrowser();
            this.phoneScreen.restoreAfterBrowser();
            this.minecraft.setScreen(this.phoneScreen);
        } else {
            closeBrowser();
            this.minecraft.setScreen(null);
        }
    }

    /**
     * Idempotent because of the closed flag, which matters since both leaveBrowser and removed
     * call it. For a music URL opened from the phone, the bridge browser is only unfocused rather
     * than closed, while this screen still drops its reference.
     */
    private void closeBrowser() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        if (this.browser != null) {
            if (this.initialUrl.contains("y.qq.com") && this.phoneScreen != null) {
                this.browser.focus(false);
            } else {
                this.browser.close();
            }
            this.browser = null;
        }
        if (PhoneChromiumBrowserScreen.activeDisplayScreen == this) {
            PhoneChromiumBrowserScreen.activeDisplayScreen = null;
        }
    }

    @Override
    public void removed() {
        closeBrowser();
        super.removed();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
