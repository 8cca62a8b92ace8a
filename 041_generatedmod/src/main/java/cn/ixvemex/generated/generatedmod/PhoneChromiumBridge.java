/*
 * Wraps the optional Rinku Chromium library entirely through reflection, so the mod loads and can
 * report status even when Rinku is absent. The static checks isPresent, isInitialized and
 * isInitializationAllowed gate create. create installs a one-time CEF popup hook on the shared
 * client and wraps each new native browser in a Browser, whose methods forward navigation, input
 * and drawing by method name. Failure paths write a readable message into the shared volatile
 * diagnostic field, which callers read through diagnostic(). The create overloads and
 * closeRetainedQqMusic all synchronize on the class and share the single retained browser.
 */
package cn.ixvemex.generated.generatedmod;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.fml.ModList;

final class PhoneChromiumBridge {
    /**
     * isPresent only tests that the Rinku class can be found; it does not compare this version
     * string against the loaded library.
     */
    static final String REQUIRED_VERSION = "3.0.2";
    private static final String RINKU_CLASS = "de.keksuccino.rinku.Rinku";
    private static final String BROWSER_CLASS = "de.keksuccino.rinku.RinkuBrowser";
    private static final String BLITTER_CLASS =
            "de.keksuccino.rinku.RinkuBrowserTextureBlitter";
    private static final String RINKU_LIFESPAN_HANDLER =
            "org.cef.handler.CefLifeSpanHandler";
    private static final String CEF_PAINT_ELEMENT_TYPE =
            "org.cef.browser.CefPaintElementType";
    /**
     * Holds the last status or error message, overwritten by whichever check or operation ran most
     * recently; being volatile, a reader on another thread sees the latest write without locking.
     */
    private static volatile String diagnostic = "尚未检测浏览内核";
    /**
     * Set only after a successful install, so a failed attempt leaves it false and the next create
     * retries the hook.
     */
    private static volatile boolean navigationHooksInstalled;
    /**
     * Holds the proxy registered with the CEF client, so it stays strongly reachable from this
     * class.
     */
    private static volatile Object navigationHook;
    /**
     * Guarded by the class monitor, since only the synchronized create and closeRetainedQqMusic
     * read or write it.
     */
    private static Browser retainedQqMusicBrowser;
    private static final String CHROME_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36";

    private PhoneChromiumBridge() {
    }

    static boolean isPresent() {
        try {
            // Passing false for initialize checks that the class can be found without running its
            // static initializers; a successful check leaves diagnostic unchanged.
            Class.forName(RINKU_CLASS, false, PhoneChromiumBridge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError exception) {
            diagnostic = "缺少 Rinku 3.0.2 客户端前置";
            return false;
        }
    }

    /**
     * Adjusts Rinku's global settings object in three steps. It clears the disable-web-security
     * option only when it is currently set, enables the Widevine CDM and sets the Chrome user
     * agent. Each option is tried separately, so a missing setter skips just that option; only a
     * failure to obtain the settings object itself reaches the outer catch.
     */
    static void configureSecureBrowsing() {
        if (!isPresent()) {
            return;
        }
        try {
            Class<?> rinku = Class.forName(RINKU_CLASS);
            Object settings = rinku.getMethod("getSettings").invoke(null);
            try {
                Method securityGetter = settings.getClass().getMethod("isDisableWebSecurity");
                Method securitySetter = settings.getClass().getMethod(
                        "setDisableWebSecurity", boolean.class);
                // Boolean.TRUE.equals treats a null or false reading as nothing to change.
                if (Boolean.TRUE.equals(securityGetter.invoke(settings))) {
                    securitySetter.invoke(settings, false);
                }
            } catch (ReflectiveOperationException ignored) {
                // Option not exposed by this Rinku build; keep its default.
            }
            try {
                settings.getClass().getMethod("setEnableWidevineCdm", boolean.class)
                        .invoke(settings, true);
            } catch (ReflectiveOperationException ignored) {
                // Option not exposed by this Rinku build; keep its default.
            }
            try {
                settings.getClass().getMethod("setUserAgent", String.class)
                        .invoke(settings, CHROME_USER_AGENT);
            } catch (ReflectiveOperationException ignored) {
                // Option not exposed by this Rinku build; keep the default user agent.
            }
            diagnostic = "Chromium 安全浏览与 HTML5 媒体已配置";
        } catch (ReflectiveOperationException | LinkageError exception) {
            diagnostic = "无法读取 Chromium HTML5 选项：" + rootMessage(exception);
        }
    }

    static boolean isInitialized() {
        if (!isPresent()) {
            return false;
        }
        try {
            Class<?> rinku = Class.forName(RINKU_CLASS);
            // Boolean.TRUE.equals maps a null result to false, the same answer any reflective
            // failure gives.
            return Boolean.TRUE.equals(rinku.getMethod("isInitialized").invoke(null));
        } catch (ReflectiveOperationException | LinkageError exception) {
            diagnostic = "无法读取 Chromium 初始化状态：" + rootMessage(exception);
            return false;
        }
    }

    static boolean isInitializationAllowed() {
        if (!isPresent()) {
            return false;
        }
        try {
            Class<?> rinku = Class.forName(RINKU_CLASS);
            return Boolean.TRUE.equals(rinku.getMethod("isInitializationAllowed").invoke(null));
        } catch (ReflectiveOperationException | LinkageError exception) {
            diagnostic = "Chromium 初始化不可用：" + rootMessage(exception);
            return false;
        }
    }

    static String diagnostic() {
        return diagnostic;
    }

    /**
     * Shares the class monitor with create, so the retained browser cannot be closed while create
     * is handing it out.
     */
    static synchronized void closeRetainedQqMusic() {
        if (retainedQqMusicBrowser != null) {
            retainedQqMusicBrowser.close();
            retainedQqMusicBrowser = null;
        }
    }

    static boolean isVulkanModPresent() {
        try {
            // Either the "vulkanmod" mod-list entry or the presence of its main class counts.
            // Class.forName throws instead of returning null, so the non-null test is true
            // whenever the lookup succeeds.
            return ModList.get().isLoaded("vulkanmod")
                    || Class.forName("vulkanmod.client.VulkanMod", false, PhoneChromiumBridge.class.getClassLoader()) != null;
        } catch (ClassNotFoundException | LinkageError exception) {
            return false;
        }
    }

    private static void installNavigationHooks() {
        // Unsynchronized fast path on the volatile flag. The flag is checked again under the lock
        // because two threads can both pass this test before either finishes installing.
        if (navigationHooksInstalled || !isInitialized()) {
            return;
        }
        synchronized (PhoneChromiumBridge.class) {
            if (navigationHooksInstalled) {
                return;
            }
            try {
                Class<?> rinku = Class.forName(RINKU_CLASS);
                // getHandle unwraps Rinku's client to the underlying CEF client, which is the
                // object that accepts addLifeSpanHandler.
                Object rinkuClient = rinku.getMethod("getClient").invoke(null);
                Object client = rinkuClient.getClass().getMethod("getHandle")
                        .invoke(rinkuClient);
                Class<?> handlerType = Class.forName(RINKU_LIFESPAN_HANDLER);
                // Popups are cancelled and their target is opened in the source browser instead.
                InvocationHandler handler = (proxy, method, arguments) -> {
                    // The argument-count guard protects the indexed reads: index 0 is used as the
                    // browser that opened the popup and index 2 as the requested URL. A null or
                    // blank URL skips the load, but the handler still returns true.
                    if ("onBeforePopup".equals(method.getName())
                            && arguments != null
                            && arguments.length >= 4) {
                        Object sourceBrowser = arguments[0];
                        Object targetUrl = arguments[2];
                        if (sourceBrowser != null && targetUrl != null
                                && !targetUrl.toString().isBlank()) {
                            sourceBrowser.getClass().getMethod("loadURL", String.class)
                                    .invoke(sourceBrowser, targetUrl.toString());
                        }
                        return true;
                    }
                    if ("doClose".equals(method.getName())) {
                        return false;
                    }
                    // equals, hashCode and toString are answered by identity, so the proxy can be
                    // compared, hashed and printed without reaching the popup logic; any other
                    // unmatched method returns null.
                    if ("equals".equals(method.getName())) {
                        return proxy == arguments[0];
                    }
                    if ("hashCode".equals(method.getName())) {
                        return System.identityHashCode(proxy);
                    }
                    if ("toString".equals(method.getName())) {
                        return "PhoneChromiumNavigationHook";
                    }
                    return null;
                };
                // The proxy is defined in the handler interface's own class loader, so the
                // interface resolves in the loader that supplies the CEF classes.
                navigationHook = Proxy.newProxyInstance(
                        handlerType.getClassLoader(),
                        new Class<?>[] {handlerType},
                        handler);
                client.getClass().getMethod("addLifeSpanHandler", handlerType)
                        .invoke(client, navigationHook);
                navigationHooksInstalled = true;
                diagnostic = "Chromium 网页导航与 HTML5 媒体已就绪";
            } catch (ReflectiveOperationException | LinkageError exception) {
                diagnostic = "无法接管网页弹窗导航：" + rootMessage(exception);
            }
        }
    }

    static synchronized Browser create(String url, int width, int height) {
        return create(url, width, height, false);
    }

    /**
     * When retainForQqMusic is true and a retained browser exists, that browser is resized,
     * focused and returned without checking initialization or creating another one. Otherwise
     * Rinku must be initialized, or the current diagnostic is thrown as an IllegalStateException.
     */
    static synchronized Browser create(
            String url, int width, int height, boolean retainForQqMusic) {
        if (retainForQqMusic && retainedQqMusicBrowser != null) {
            retainedQqMusicBrowser.resize(width, height);
            retainedQqMusicBrowser.focus(true);
            return retainedQqMusicBrowser;
        }
        if (!isInitialized()) {
            throw new IllegalStateException(diagnostic);
        }
        // Runs before the browser is created so that its popups are redirected too; a hook failure
        // only records a diagnostic and creation continues.
        installNavigationHooks();
        try {
            Class<?> rinku = Class.forName(RINKU_CLASS);
            // Sizes are clamped to at least 1, so a width of 0 or -5 reaches the native browser as
            // 1.
            Object handle = rinku.getMethod(
                    "createBrowser", String.class, boolean.class, int.class, int.class)
                    .invoke(
                            null,
                            url,
                            false,
                            Math.max(1, width),
                            Math.max(1, height));
            diagnostic = "Chromium 浏览内核已就绪";
            // The Browser constructor resolves its reflective methods and can also throw; that
            // error is reported through the same catch below.
            Browser created = new Browser(handle);
            if (retainForQqMusic) {
                retainedQqMusicBrowser = created;
            }
            return created;
        } catch (ReflectiveOperationException | LinkageError exception) {
            diagnostic = "创建 Chromium 页面失败：" + rootMessage(exception);
            throw new IllegalStateException(diagnostic, exception);
        }
    }

    /**
     * Unwraps one level of InvocationTargetException so the message comes from the library's own
     * exception, and falls back to the simple class name when the message is null or blank. For
     * example, a reflective call that throws a NullPointerException with no message yields
     * "NullPointerException".
     */
    private static String rootMessage(Throwable throwable) {
        Throwable current = throwable;
        if (current instanceof InvocationTargetException invocation
                && invocation.getCause() != null) {
            current = invocation.getCause();
        }
        String message = current.getMessage();
        return message == null || message.isBlank()
                ? current.getClass().getSimpleName()
                : message;
    }

    /**
     * Owns one native Rinku browser handle. After close sets the handle to null, boolean queries
     * return false, url returns an empty string, and every command does nothing.
     */
    static final class Browser {
        private Object handle;
        /**
         * browserClass and blitMethod are resolved once per Browser, so render, which draws the
         * page, skips a method lookup; all other calls still look up their method on each invoke.
         */
        private final Class<?> browserClass;
        private final Method blitMethod;

        private Browser(Object handle) throws ReflectiveOperationException {
            this.handle = handle;
            this.browserClass = Class.forName(BROWSER_CLASS);
            Class<?> blitter = Class.forName(BLITTER_CLASS);
            this.blitMethod = blitter.getMethod(
                    "blit",
                    GuiGraphics.class,
                    browserClass,
                    int.class,
                    int.class,
                    int.class,
                    int.class);
            // Sent during construction, so every wrapped browser has useBrowserControls set before
            // the caller gets it.
            invoke("useBrowserControls", new Class<?>[] {boolean.class}, true);
        }

        boolean isTextureReady() {
            return Boolean.TRUE.equals(invoke("isTextureReady"));
        }

        boolean isLoading() {
            return Boolean.TRUE.equals(invoke("isLoading"));
        }

        boolean canGoBack() {
            return Boolean.TRUE.equals(invoke("canGoBack"));
        }

        boolean canGoForward() {
            return Boolean.TRUE.equals(invoke("canGoForward"));
        }

        String url() {
            Object value = invoke("getURL");
            // A closed browser and a null URL both read as the empty string.
            return value == null ? "" : value.toString();
        }

        /**
         * Each navigation or resize is followed by invalidate, so a repaint of the main view is
         * requested right after the change.
         */
        void load(String url) {
            invoke("loadURL", new Class<?>[] {String.class}, url);
            invalidate();
        }

        void back() {
            invoke("goBack");
            invalidate();
        }

        void forward() {
            invoke("goForward");
            invalidate();
        }

        void reload() {
            invoke("reload");
            invalidate();
        }

        void resize(int width, int height) {
            invoke("resize", new Class<?>[] {int.class, int.class},
                    Math.max(1, width), Math.max(1, height));
            invalidate();
        }

        void focus(boolean focused) {
            invoke("setFocus", new Class<?>[] {boolean.class}, focused);
        }

        void mouseMove(int x, int y) {
            invoke("sendMouseMove", new Class<?>[] {int.class, int.class}, x, y);
        }

        /**
         * Requests a repaint of the PET_VIEW element. Unlike invoke, a failure here only updates
         * diagnostic and is not thrown, so a navigation call does not fail just because its
         * repaint request did.
         */
        void invalidate() {
            Object value = handle;
            if (value == null) {
                return;
            }
            try {
                Class<?> paintType = Class.forName(CEF_PAINT_ELEMENT_TYPE);
                Object view = Enum.valueOf(paintType.asSubclass(Enum.class), "PET_VIEW");
                browserClass.getMethod("invalidate", paintType).invoke(value, view);
            } catch (ReflectiveOperationException | LinkageError exception) {
                diagnostic = "请求 Chromium 重绘失败：" + rootMessage(exception);
            }
        }

        void mousePress(int x, int y, int button) {
            invoke("sendMousePress", new Class<?>[] {int.class, int.class, int.class},
                    x, y, button);
        }

        void mouseRelease(int x, int y, int button) {
            invoke("sendMouseRelease", new Class<?>[] {int.class, int.class, int.class},
                    x, y, button);
        }

        void mouseWheel(int x, int y, double amount, int modifiers) {
            invoke("sendMouseWheel", new Class<?>[] {
                    int.class, int.class, double.class, int.class
            }, x, y, amount, modifiers);
        }

        void keyPress(int keyCode, long scanCode, int modifiers) {
            invoke("sendKeyPress", new Class<?>[] {int.class, long.class, int.class},
                    keyCode, scanCode, modifiers);
        }

        void keyRelease(int keyCode, long scanCode, int modifiers) {
            invoke("sendKeyRelease", new Class<?>[] {int.class, long.class, int.class},
                    keyCode, scanCode, modifiers);
        }

        void keyTyped(char character, int modifiers) {
            invoke("sendKeyTyped", new Class<?>[] {char.class, int.class},
                    character, modifiers);
        }

        /**
         * Draws the browser texture into the given screen rectangle through the static blitter
         * method. A closed browser draws nothing, while a reflective failure is thrown as an
         * IllegalStateException.
         */
        void render(GuiGraphics graphics, int x, int y, int width, int height) {
            Object value = handle;
            if (value == null) {
                return;
            }
            try {
                blitMethod.invoke(null, graphics, value, x, y, width, height);
            } catch (ReflectiveOperationException exception) {
                diagnostic = "Chromium 画面渲染失败：" + rootMessage(exception);
                throw new IllegalStateException(diagnostic, exception);
            }
        }

        /**
         * The handle is cleared before the native close, so a second call is a no-op and a failing
         * close still leaves this wrapper closed; close failures are recorded, not thrown.
         */
        void close() {
            Object value = handle;
            handle = null;
            if (value == null) {
                return;
            }
            try {
                browserClass.getMethod("close").invoke(value);
            } catch (ReflectiveOperationException | LinkageError exception) {
                diagnostic = "关闭 Chromium 页面失败：" + rootMessage(exception);
            }
        }

        private Object invoke(String methodName) {
            return invoke(methodName, new Class<?>[0]);
        }

        /**
         * Common path for forwarding calls. It reads the handle once into a local and looks up the
         * public method by name and exact parameter types. Any reflective failure, including an
         * exception thrown by the library itself, updates diagnostic and is rethrown as an
         * IllegalStateException. Parameter types must name primitives where the library does, for
         * example int.class for a boxed Integer argument.
         */
        private Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments) {
            Object value = handle;
            if (value == null) {
                return null;
            }
            try {
                return browserClass.getMethod(methodName, parameterTypes)
                        .invoke(value, arguments);
            } catch (ReflectiveOperationException exception) {
                diagnostic = "Chromium 操作失败：" + rootMessage(exception);
                throw new IllegalStateException(diagnostic, exception);
            }
        }
    }
}
