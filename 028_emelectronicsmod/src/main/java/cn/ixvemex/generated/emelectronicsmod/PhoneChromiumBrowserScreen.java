/*
 * Runs a full-screen web browser for the phone UI inside a 16:9 panel, drawing pages rendered by
 * the MCEF Chromium bridge as a texture and forwarding mouse, wheel and keyboard input to them.
 * init lays out the panel and address bar, then tries to create the browser; tick keeps retrying
 * creation, syncs the address bar with the page URL and injects the Ruffle player script after
 * each load. Input is routed in a fixed order: Escape first, then the address bar, then the
 * browser if it holds focus. Once closeBrowser runs, the closed flag stops any browser from being
 * created again on this screen.
 */
package cn.ixvemex.generated.emelectronicsmod;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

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
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/** Full-screen Chromium browser hosted by the optional MCEF bridge. */
public final class PhoneChromiumBrowserScreen extends Screen {
    private static final ResourceLocation PHONE_FONT = ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_ui");
    private static final Style PHONE_STYLE = Style.EMPTY.withFont(PHONE_FONT);
    /**
     * Fallback page for the no-argument constructor, for a blank initial address, and for an
     * address that normalizes to nothing.
     */
    private static final String DEFAULT_URL = "https://www.bing.com/";

    private final PhoneClient.PhoneScreen phoneScreen;
    private final String initialUrl;
    private final String browserName;

    /**
     * Null until the bridge is present, initialized and create succeeds, and null again after
     * closeBrowser; most methods check it before use.
     */
    private PhoneChromiumBridge.Browser browser;
    private EditBox addressBox;
    /**
     * Status text shown in the placeholder and footer while no browser exists; it is replaced by
     * the bridge's diagnostic on any failure.
     */
    private String engineNotice = "正在连接 MCEF 浏览内核…";

    /**
     * Panel and browser rectangles are in GUI units, recomputed by calculateLayout on every init;
     * the browser itself is sized in window pixels (GUI units times GUI scale).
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
     * Tracks which of mouse buttons 0-2 had a press sent to the browser, so the matching release
     * and drags go there even if the cursor has left the page area.
     */
    private final boolean[] pressedBrowserButtons = new boolean[3];
    /**
     * Escape double-press state: the time of the last lone Escape, and until when the footer shows
     * the "press Esc again" hint.
     */
    private long lastEscapeAt;
    private long escapeHintUntil;
    private long nextFrameResyncAt;
    private boolean browserFocused;
    /**
     * Set once by closeBrowser and never cleared, so a closed screen cannot create a new browser.
     */
    private boolean closed;
    /**
     * Ruffle injection state, reset on navigation and while loading, and used to rate-limit
     * re-injection to once per 3000 ms.
     */
    private long lastRuffleInjectAt;
    private boolean ruffleInjected;
    public PhoneChromiumBrowserScreen(PhoneClient.PhoneScreen phoneScreen) {
        this(phoneScreen, DEFAULT_URL, "浏览器");
    }

    public PhoneChromiumBrowserScreen(PhoneClient.PhoneScreen phoneScreen, String initialUrl, String browserName) {
        super(Component.literal(browserName).withStyle(PHONE_STYLE));
        this.phoneScreen = phoneScreen;
        // A null or blank URL falls back to the default before normalizing, so initialUrl is
        // always a full http(s) address or a search URL.
        this.initialUrl = normalizeAddress(initialUrl == null || initialUrl.isBlank() ? DEFAULT_URL : initialUrl);
        this.browserName = browserName;
    }

    @Override
    protected void init() {
        // Layout must be computed before the address box is placed, because its position and width
        // come from the panel rectangle.
        calculateLayout();
        int addressX = panelLeft + 116;
        // The address field fills the gap between the three left buttons (ending at panelLeft +
        // 108) and the two right buttons (starting at panelLeft + panelWidth - 178), with at least
        // 120 units kept on narrow panels.
        int addressWidth = Math.max(120, panelWidth - 310);
        addressBox = new EditBox(
            this.font,
            addressX,
            panelTop + 12,
            addressWidth,
            24,
            Component.literal("输入网址或搜索").withStyle(PHONE_STYLE)
        );
        addressBox.setMaxLength(2048);
        // When init re-runs for an existing browser, the field shows the page's current URL
        // instead of the starting address.
        addressBox.setValue(browser == null ? initialUrl : browser.url());
        addressBox.setHint(Component.literal("输入网址或搜索").withStyle(PHONE_STYLE));
        // Renders typed text in the phone font too, not only the hint.
        addressBox.setFormatter((value, offset) -> FormattedCharSequence.forward(value, PHONE_STYLE));
        addressBox.setTextShadow(true);
        addRenderableWidget(addressBox);

        // Creation may fail here; tick keeps calling createBrowserIfReady while browser is null.
        createBrowserIfReady();
        resizeBrowser();
    }

    private void calculateLayout() {
        // Fit a 16:9 panel inside the screen, leaving a small margin around it.
        int availableWidth = Math.max(320, this.width - 16);
        int availableHeight = Math.max(180, this.height - 16);
        // Example for a 480x270 GUI: available 464x254, width min(464, 254*16/9=451)=451, height
        // 451*9/16=253, which fits, so the panel sits at (14, 8).
        int targetWidth = Math.min(availableWidth, availableHeight * 16 / 9);
        int targetHeight = targetWidth * 9 / 16;
        // Integer rounding can leave the height one unit over the available space, so it is
        // clamped and the width derived again.
        if (targetHeight > availableHeight) {
            targetHeight = availableHeight;
            targetWidth = targetHeight * 16 / 9;
        }
        panelWidth = targetWidth;
        panelHeight = targetHeight;
        panelLeft = (this.width - panelWidth) / 2;
        panelTop = (this.height - panelHeight) / 2;
        browserLeft = panelLeft + 8;
        // The page area starts below the 50-unit toolbar and the 8-unit divider strip and ends
        // above the 18-unit footer; in the 480x270 example it is 435x168.
        browserTop = panelTop + 61;
        browserWidth = Math.max(1, panelWidth - 16);
        browserHeight = Math.max(1, panelHeight - 85);
    }

    private void createBrowserIfReady() {
        // Does nothing if a browser already exists or the screen has been closed, so repeated
        // calls from tick are cheap and cannot revive a closed browser.
        if (this.browser != null || this.closed) {
            return;
        }
        if (!PhoneChromiumBridge.isPresent()) {
            this.engineNotice = PhoneChromiumBridge.diagnostic();
            return;
        }
        // Bridge initialization happens at most once across screens; later screens skip straight
        // to creation.
        if (!PhoneChromiumBridge.isInitialized()) {
            boolean ready = PhoneChromiumBridge.initialize();
            if (!ready) {
                this.engineNotice = PhoneChromiumBridge.diagnostic();
                return;
            }
        }
        try {
            // The page is created at window-pixel size so it stays sharp at any GUI scale, and it
            // gets keyboard focus right away.
            this.browser = PhoneChromiumBridge.create(initialUrl, browserPixelWidth(), browserPixelHeight());
            this.browser.focus(true);
            this.browserFocused = true;
            this.engineNotice = "MCEF 已就绪 · JavaScript 与网页交互均在游戏内运行";
        } catch (RuntimeException exception) {
            this.engineNotice = PhoneChromiumBridge.diagnostic();
        }
    }

    private int browserPixelWidth() {
        // Example: a 435-unit page area at GUI scale 2 gives an 870-pixel browser; the result is
        // never below 1.
        return Math.max(1, (int) Math.round(this.browserWidth * this.minecraft.getWindow().getGuiScale()));
    }

    private int browserPixelHeight() {
        return Math.max(1, (int) Math.round(this.browserHeight * this.minecraft.getWindow().getGuiScale()));
    }

    private void resizeBrowser() {
        if (browser == null) {
            return;
        }
        browser.resize(browserPixelWidth(), browserPixelHeight());
        // Zeroing the resync time makes the next tick treat the resync as due right away.
        nextFrameResyncAt = 0;
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        // Screen.resize re-runs init, which recalculates the layout first, so the browser is
        // resized to the new page area.
        super.resize(minecraft, width, height);
        resizeBrowser();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xFF02050A);
        graphics.fill(panelLeft - 2, panelTop - 2, panelLeft + panelWidth + 2, panelTop + panelHeight + 2, 0xFF4A5668);
        graphics.fill(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xFFEEF3F8);
        graphics.fillGradient(panelLeft, panelTop, panelLeft + panelWidth, panelTop + 50, 0xFF1A2331, 0xFF222E3E);
        graphics.fill(panelLeft, panelTop + 50, panelLeft + panelWidth, panelTop + 58, 0xFFCBD5E0);

        // Button rectangles here must match the hit tests in mouseClicked; back and forward look
        // disabled when there is no history to follow.
        drawToolbarButton(graphics, panelLeft + 10, panelTop + 13, 27, "‹", browser != null && browser.canGoBack());
        drawToolbarButton(graphics, panelLeft + 42, panelTop + 13, 27, "›", browser != null && browser.canGoForward());
        drawToolbarButton(graphics, panelLeft + 74, panelTop + 13, 34, "刷新", browser != null);
        drawToolbarButton(graphics, panelLeft + panelWidth - 178, panelTop + 13, 72, "转到", browser != null);
        drawToolbarButton(graphics, panelLeft + panelWidth - 99, panelTop + 13, 89, "外部打开", browser != null);

        graphics.fill(browserLeft, browserTop, browserLeft + browserWidth, browserTop + browserHeight, 0xFFFFFFFF);
        // Until the bridge reports a texture, the placeholder with the status text and the
        // fallback button is drawn instead.
        if (browser != null && browser.isTextureReady()) {
            try {
                drawBrowser(graphics);
            } catch (RuntimeException exception) {
                // Drop the browser on a failed frame and fall back to the placeholder.
                closeBrowser();
                this.engineNotice = "MCEF 渲染失败，可改用游戏内轻量兼容模式";
                renderEnginePlaceholder(graphics);
            }
        } else {
            renderEnginePlaceholder(graphics);
        }
        if (browser != null && browser.isLoading()) {
            renderLoadingBar(graphics);
        }

        graphics.fill(panelLeft, panelTop + panelHeight - 18, panelLeft + panelWidth, panelTop + panelHeight, 0xFF182332);
        String footer = footerText();
        graphics.drawString(this.font, Component.literal(footer).withStyle(PHONE_STYLE), panelLeft + 9, panelTop + panelHeight - 14, 0xFFE8F1FB, false);
        graphics.drawString(this.font, Component.literal("16:9 · MCEF Chromium").withStyle(PHONE_STYLE), panelLeft + panelWidth - 126, panelTop + panelHeight - 14, 0xFF9CB4CE, false);
        // Widgets are drawn last, by hand, so the address box paints over the toolbar background.
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderEnginePlaceholder(GuiGraphics graphics) {
        int centerX = panelLeft + panelWidth / 2;
        int centerY = browserTop + browserHeight / 2;
        graphics.fillGradient(browserLeft, browserTop, browserLeft + browserWidth, browserTop + browserHeight, 0xFFF7F9FC, 0xFFE5ECF4);
        graphics.drawCenteredString(this.font, Component.literal(browserName).withStyle(PHONE_STYLE), centerX, centerY - 30, 0xFF1B2A3D);
        graphics.drawCenteredString(this.font, Component.literal(engineNotice).withStyle(PHONE_STYLE), centerX, centerY - 10, 0xFF4B6077);
        // The hint line is grey when the bridge exists and red-tinted when MCEF is missing.
        String detail = PhoneChromiumBridge.isPresent()
            ? "可继续等待，或立即使用轻量兼容模式"
            : "安装 MCEF 联动后可在游戏内使用完整网页、脚本和表单";
        graphics.drawCenteredString(this.font, Component.literal(detail).withStyle(PHONE_STYLE), centerX, centerY + 10, PhoneChromiumBridge.isPresent() ? 0xFF66798D : 0xFF9A4A4A);
        // This button's rectangle (116x23 below the centre) is the one mouseClicked tests to
        // switch to the lightweight PhoneEdgeBrowserScreen.
        graphics.fill(centerX - 58, centerY + 29, centerX + 58, centerY + 52, 0xFF2D6B9E);
        graphics.drawCenteredString(this.font, Component.literal("打开轻量兼容模式").withStyle(PHONE_STYLE), centerX, centerY + 36, 0xFFFFFFFF);
    }

    private void drawBrowser(GuiGraphics graphics) {
        int texture = browser == null ? 0 : browser.textureId();
        // A texture id of zero or less means no GL texture yet, so nothing is drawn over the white
        // page background.
        if (texture <= 0) {
            return;
        }
        Matrix4f matrix = graphics.pose().last().pose();
        // Depth testing is turned off so earlier GUI depth values cannot hide the quad, and it is
        // turned back on after the draw.
        RenderSystem.disableDepthTest();
        // Draw the browser texture as a textured quad with the matching shader.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, texture);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // Vertices go counter-clockwise from bottom-left; V is 1 at the bottom and 0 at the top,
        // so the texture is shown upright.
        buffer.addVertex(matrix, browserLeft, browserTop + browserHeight, 0.0F).setUv(0.0F, 1.0F).setColor(255, 255, 255, 255);
        buffer.addVertex(matrix, browserLeft + browserWidth, browserTop + browserHeight, 0.0F).setUv(1.0F, 1.0F).setColor(255, 255, 255, 255);
        buffer.addVertex(matrix, browserLeft + browserWidth, browserTop, 0.0F).setUv(1.0F, 0.0F).setColor(255, 255, 255, 255);
        buffer.addVertex(matrix, browserLeft, browserTop, 0.0F).setUv(0.0F, 0.0F).setColor(255, 255, 255, 255);
        BufferUploader.drawWithShader(buffer.build());
        // Unbinding texture slot 0 keeps the browser texture from leaking into later GUI draws.
        RenderSystem.setShaderTexture(0, 0);
        RenderSystem.enableDepthTest();
    }

    private void renderLoadingBar(GuiGraphics graphics) {
        int trackWidth = Math.max(1, browserWidth - 4);
        int segmentWidth = Math.max(24, trackWidth / 5);
        // The segment scrolls one unit every 5 ms from fully left of the track to its right end.
        // Example: track 431 and segment 86 give a 517-step cycle, about 2.6 s, with offset
        // running from -86 to 430.
        int offset = (int) ((Util.getMillis() / 5L) % (trackWidth + segmentWidth)) - segmentWidth;
        // Start and end are clamped to the track so the segment appears and disappears at the
        // edges instead of spilling out.
        int start = Math.max(browserLeft + 2, browserLeft + 2 + offset);
        int end = Math.min(browserLeft + 2 + trackWidth, browserLeft + 2 + offset + segmentWidth);
        graphics.fill(browserLeft + 2, browserTop, browserLeft + browserWidth - 2, browserTop + 2, 0x442A86D1);
        if (end > start) {
            graphics.fill(start, browserTop, end, browserTop + 2, 0xFF2A91E3);
        }
    }

    private String footerText() {
        // The Escape hint outranks all other footer messages while its 1250 ms window lasts.
        if (Util.getMillis() < escapeHintUntil) {
            return "再按一次 Esc 退出浏览器并返回手机";
        }
        if (browser == null) {
            return engineNotice;
        }
        if (browser.isLoading()) {
            return "正在游戏内加载网页…";
        }
        return "网页脚本、表单与兼容的视频均在 Minecraft 内运行";
    }

    private void drawToolbarButton(GuiGraphics graphics, int x, int y, int buttonWidth, String text, boolean enabled) {
        graphics.fill(x, y, x + buttonWidth, y + 25, enabled ? 0xFF33485F : 0xFF29333F);
        graphics.renderOutline(x, y, buttonWidth, 25, enabled ? 0xFF6E849C : 0xFF414C58);
        graphics.drawCenteredString(this.font, Component.literal(text).withStyle(PHONE_STYLE), x + buttonWidth / 2, y + 8, enabled ? 0xFFF7FAFD : 0xFF7E8B99);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click taken by a widget, in practice the address box, moves keyboard focus away from
        // the page so typing goes to the widget.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            browserFocused = false;
            if (browser != null) {
                browser.focus(false);
            }
            return true;
        }
        // Toolbar hit tests repeat the rectangles from render (height 25); back and forward also
        // reset the Ruffle flag so the script is injected again on the new page.
        if (button == 0 && inside(mouseX, mouseY, panelLeft + 10, panelTop + 13, 27, 25) && browser != null && browser.canGoBack()) {
            browser.back();
            ruffleInjected = false;
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, panelLeft + 42, panelTop + 13, 27, 25) && browser != null && browser.canGoForward()) {
            browser.forward();
            ruffleInjected = false;
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, panelLeft + 74, panelTop + 13, 34, 25) && browser != null) {
            browser.reload();
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, panelLeft + panelWidth - 178, panelTop + 13, 72, 25) && browser != null) {
            submitAddress();
            return true;
        }
        // Opening the page in the system browser works even without MCEF, using the starting
        // address.
        if (button == 0 && inside(mouseX, mouseY, panelLeft + panelWidth - 99, panelTop + 13, 89, 25)) {
            Util.getPlatform().openUri(browser == null ? initialUrl : browser.url());
            return true;
        }
        // The fallback button exists only while there is no browser, which matches when the
        // placeholder is drawn.
        if (button == 0 && browser == null) {
            int centerX = panelLeft + panelWidth / 2;
            int centerY = browserTop + browserHeight / 2;
            if (inside(mouseX, mouseY, centerX - 58, centerY + 29, 116, 23)) {
                // Without a phone screen to return to, the fallback cannot open and only the
                // notice changes.
                if (phoneScreen != null) {
                    this.minecraft.setScreen(new PhoneEdgeBrowserScreen(phoneScreen, addressBox == null ? initialUrl : addressBox.getValue()));
                } else {
                    this.engineNotice = "当前使用轻量兼容模式；安装 MCEF 可启用完整网页浏览";
                }
                return true;
            }
        }
        // Only buttons 0-2 are forwarded; the press moves the cursor first so the page sees it at
        // the click point, and the button is recorded for the matching release.
        if (browser != null && inBrowser(mouseX, mouseY) && button >= 0 && button < pressedBrowserButtons.length) {
            clearNavigationFocus();
            browserFocused = true;
            int x = browserMouseX(mouseX);
            int y = browserMouseY(mouseY);
            browser.mouseMove(x, y);
            browser.mousePress(x, y, button);
            browser.focus(true);
            pressedBrowserButtons[button] = true;
            return true;
        }
        // Consume other stray clicks so controls underneath the phone do not trigger.
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (browser != null) {
            // The release goes to the browser only if some press was sent there earlier, and then
            // it is consumed here.
            int releaseButton = pressedButtonForRelease(button);
            if (releaseButton >= 0) {
                int x = browserMouseX(mouseX);
                int y = browserMouseY(mouseY);
                browser.mouseMove(x, y);
                browser.mouseRelease(x, y, releaseButton);
                browser.focus(true);
                pressedBrowserButtons[releaseButton] = false;
                // The release completes a press sent to the browser, so it is consumed here.
                return true;
            }
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private int pressedButtonForRelease(int reportedButton) {
        // Uses the reported button if it was pressed in the browser; otherwise, if exactly one
        // button is marked pressed, that one is used. Example: only button 1 pressed and button 0
        // reported gives 1; none or two marked gives -1.
        if (reportedButton >= 0 && reportedButton < pressedBrowserButtons.length && pressedBrowserButtons[reportedButton]) {
            return reportedButton;
        }
        int found = -1;
        for (int index = 0; index < pressedBrowserButtons.length; index++) {
            if (pressedBrowserButtons[index]) {
                if (found >= 0) {
                    // Ambiguous multi-button release; keep default behavior.
                    return -1;
                }
                found = index;
            }
        }
        return found;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // Moves are forwarded only inside the page area, and the screen still gets them afterwards
        // for hover handling.
        if (browser != null && inBrowser(mouseX, mouseY)) {
            int x = browserMouseX(mouseX);
            int y = browserMouseY(mouseY);
            browser.mouseMove(x, y);
        }
        super.mouseMoved(mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag continues to the page for a button pressed there, even outside the page area,
        // since coordinates are clamped to its edges.
        if (browser != null && button >= 0 && button < pressedBrowserButtons.length && pressedBrowserButtons[button]) {
            int x = browserMouseX(mouseX);
            int y = browserMouseY(mouseY);
            browser.mouseMove(x, y);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (browser != null && inBrowser(mouseX, mouseY)) {
            int x = browserMouseX(mouseX);
            int y = browserMouseY(mouseY);
            // Only vertical scroll is passed on; the horizontal amount is dropped.
            browser.mouseWheel(x, y, scrollY, 0);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always goes here, never to the page: a second press within 1000 ms leaves,
        // otherwise it shows the hint for 1250 ms. Since lastEscapeAt starts at zero, the first
        // press only shows the hint.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            long now = Util.getMillis();
            if (now - lastEscapeAt <= 1000L) {
                leaveBrowser();
            } else {
                lastEscapeAt = now;
                escapeHintUntil = now + 1250L;
            }
            return true;
        }
        // While the address bar has focus, Enter loads its text and all other keys go to the
        // normal widget handling.
        if (addressBox != null && addressBox.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                submitAddress();
                return true;
            }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        // Other keys reach the page only when it holds focus, as set by a click inside it,
        // creation or submitting an address.
        if (browser != null && browserFocused) {
            browser.keyPress(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Releases and typed characters follow the same focus order as keyPressed, so a key
        // pressed in one target is not released in another.
        if (addressBox != null && addressBox.isFocused()) {
            return super.keyReleased(keyCode, scanCode, modifiers);
        }
        if (browser != null && browserFocused) {
            browser.keyRelease(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (addressBox != null && addressBox.isFocused()) {
            return super.charTyped(codePoint, modifiers);
        }
        // A zero character is not sent to the page.
        if (browser != null && browserFocused && codePoint != 0) {
            browser.keyTyped(codePoint, modifiers);
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void tick() {
        super.tick();
        if (browser == null) {
            // Retries creation every tick while the bridge or browser is unavailable; the closed
            // flag stops this after closing.
            createBrowserIfReady();
        }
        if (browser != null) {
            long now = Util.getMillis();
            if (now >= nextFrameResyncAt) {
                nextFrameResyncAt = now + 750L;
            }
        }
        // The field follows the page's URL, for example after a link click, but not while the user
        // is typing in it, and not when the browser reports a blank URL.
        if (browser != null && addressBox != null && !addressBox.isFocused()) {
            String current = browser.url();
            if (!current.isBlank() && !current.equals(addressBox.getValue())) {
                addressBox.setValue(current);
            }
        }
        // Runs every tick; the rate limit is inside.
        injectRuffleIfNeeded();
    }

    private void injectRuffleIfNeeded() {
        if (browser == null) {
            return;
        }
        // Loading clears the flag so the script is injected once again after the new page
        // finishes.
        if (browser.isLoading()) {
            ruffleInjected = false;
            return;
        }
        long now = Util.getMillis();
        // After an injection, repeats happen at most every 3000 ms; the script checks a page-level
        // flag, so a page that already has it adds no second player script.
        if (ruffleInjected && now - lastRuffleInjectAt < 3000L) {
            return;
        }
        ruffleInjected = true;
        lastRuffleInjectAt = now;
        String ruffleConfig = "{\"polyfills\":false,\"autoplay\":\"auto\",\"unmuteOverlay\":\"hidden\",\"letterbox\":\"on\",\"warnOnUnsupportedContent\":false}";
        // The script only adds the Ruffle player script tag with the config above and an integrity
        // check; the page loads the player itself.
        String injectCode = "(function(){if(window.__ruffleInjected)return;window.__ruffleInjected=true;window.RufflePlayer=window.RufflePlayer||{};window.RufflePlayer.config=" + ruffleConfig + ";var s=document.createElement('script');s.src='https://unpkg.com/@ruffle-rs/ruffle@0.6.0/ruffle.js';s.integrity='sha384-eYV2CNXhSXdisg3+UbVhJIIRzygKoAWlfmBTkftwI9bsN5ctHUovLhbLzCcTelXF';s.crossOrigin='anonymous';document.head.appendChild(s);})()";
        browser.executeJavaScript(injectCode);
    }

    private void submitAddress() {
        if (browser == null || addressBox == null) {
            return;
        }
        // The normalized address is written back, so the field shows what is actually loaded.
        String normalized = normalizeAddress(addressBox.getValue());
        addressBox.setValue(normalized);
        clearNavigationFocus();
        browserFocused = true;
        // Focus leaves the address bar first so later keystrokes reach the page, and the Ruffle
        // flag is reset for the new page.
        ruffleInjected = false;
        browser.load(normalized);
        // Hand keyboard focus from the address bar to the page once loading starts.
        browser.focus(true);
    }

    private void clearNavigationFocus() {
        // Clearing both the screen's focus and the box's own flag is needed, since keyPressed
        // checks addressBox.isFocused directly.
        super.setFocused(null);
        if (addressBox != null) {
            addressBox.setFocused(false);
        }
    }

    private static String normalizeAddress(String input) {
        // Null or whitespace-only input becomes the default page.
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
        // Anything else becomes a Bing search, URL-encoded as UTF-8, so "hello world" is sent as
        // "hello+world".
        return "https://www.bing.com/search?q="
            + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private boolean inBrowser(double mouseX, double mouseY) {
        return inside(mouseX, mouseY, browserLeft, browserTop, browserWidth, browserHeight);
    }

    private int browserMouseX(double mouseX) {
        double scale = this.minecraft.getWindow().getGuiScale();
        // Converts a GUI-unit X into a browser pixel, clamped to the page's width so drags outside
        // the page still give valid coordinates; for example 20 units right of browserLeft at
        // scale 2 gives 40.
        return Math.max(0, Math.min(browserPixelWidth() - 1, (int) ((mouseX - browserLeft) * scale)));
    }

    private int browserMouseY(double mouseY) {
        double scale = this.minecraft.getWindow().getGuiScale();
        return Math.max(0, Math.min(browserPixelHeight() - 1, (int) ((mouseY - browserTop) * scale)));
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Left and top edges are inside, right and bottom edges outside, so next to each other
        // rectangles never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void leaveBrowser() {
        if (phoneScreen != null) {
            // The native browser is closed before leaving so no page keeps running, and the phone
            // screen restores its state before it is shown again.
            closeBrowser();
            phoneScreen.restoreAfterBrowser();
            this.minecraft.setScreen(phoneScreen);
        } else {
            closeBrowser();
            this.minecraft.setScreen(null);
        }
    }

    private void closeBrowser() {
        // Idempotent: the second call from removed after leaveBrowser or a render failure does
        // nothing.
        if (closed) {
            return;
        }
        closed = true;
        if (browser != null) {
            browser.close();
            browser = null;
        }
    }

    @Override
    public void removed() {
        // Covers every way this screen can be replaced, so the browser is always released when the
        // screen goes away.
        closeBrowser();
        super.removed();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Disables the built-in Escape close so keyPressed's double-press rule decides when to
        // leave.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the browser is open.
        return false;
    }
}
