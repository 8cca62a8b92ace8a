/*
 * Reaches the optional MCEF Chromium addon only through reflection, so the phone still runs when
 * it is missing. Static checks report whether the mod and its classes can load. initialize returns
 * true once the engine reports itself ready, and create wraps a new browser handle in Browser,
 * whose methods forward input, navigation and texture queries by method name. Failures write a
 * user-facing status into the shared volatile diagnostic field, which diagnostic returns. Methods
 * that must produce something throw IllegalStateException carrying that text instead.
 */
package cn.ixvemex.generated.emelectronicsmod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/**
 * Lightweight reflective bridge for optional MCEF. The phone must keep working when the
 * optional addon is absent, so direct MCEF API references are not present in this class.
 */
final class PhoneChromiumBridge {
    static final String MCEF_MOD_ID = "mcef";
    private static final String MCEF_CLASS = "com.cinemamod.mcef.MCEF";
    private static final String MCEF_BROWSER_CLASS = "com.cinemamod.mcef.MCEFBrowser";
    /**
     * Last status text shown to the user. It is volatile so a value written on one thread is seen
     * by readers on another. A successful isPresent leaves it unchanged.
     */
    private static volatile String diagnostic = "尚未检测浏览器后端";

    private PhoneChromiumBridge() {
    }

    /**
     * True only when the mod list reports the mcef id and both MCEF classes can be found. Either
     * failure records the reason in diagnostic.
     */
    static boolean isPresent() {
        if (!ModList.get().isLoaded(MCEF_MOD_ID)) {
            diagnostic = "未安装 MCEF 浏览器联动，可使用轻量兼容模式";
            return false;
        }
        try {
            // Passing false loads the classes without running their static initializers, so this
            // check starts nothing inside MCEF.
            Class.forName(MCEF_CLASS, false, PhoneChromiumBridge.class.getClassLoader());
            Class.forName(MCEF_BROWSER_CLASS, false, PhoneChromiumBridge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError exception) {
            diagnostic = "MCEF 类库不可用：" + rootMessage(exception);
            return false;
        }
    }

    /**
     * Only updates the status message. No MCEF call is made here; engine startup is left to
     * initialize.
     */
    static void configureSecureBrowsing() {
        if (isPresent()) {
            diagnostic = "MCEF 浏览器联动已加载，打开浏览器时将自动初始化";
        }
    }

    /**
     * Synchronized with create on the class monitor, so two callers cannot start engine
     * initialization at the same time. An engine that already reports initialized returns true
     * without calling initialize again.
     */
    static synchronized boolean initialize() {
        if (!isPresent()) {
            return false;
        }
        try {
            // This one-argument form uses this class's loader and runs static initializers, unlike
            // the probe in isPresent.
            Class<?> mcef = Class.forName(MCEF_CLASS);
            if (Boolean.TRUE.equals(mcef.getMethod("isInitialized").invoke(null))) {
                return true;
            }
            Object result = mcef.getMethod("initialize").invoke(null);
            if (Boolean.TRUE.equals(result)) {
                diagnostic = "MCEF Chromium 内核已就绪";
                return true;
            }
            // A false or non-Boolean result from MCEF's initialize counts as still in progress,
            // not as an error.
            diagnostic = "MCEF 正在初始化；首次启动会下载浏览内核，请耐心等待";
            return false;
        } catch (ReflectiveOperationException | LinkageError exception) {
            diagnostic = "MCEF 初始化失败：" + rootMessage(exception);
            return false;
        }
    }

    static boolean isInitialized() {
        if (!isPresent()) {
            return false;
        }
        try {
            Class<?> mcef = Class.forName(MCEF_CLASS);
            return Boolean.TRUE.equals(mcef.getMethod("isInitialized").invoke(null));
        } catch (ReflectiveOperationException | LinkageError exception) {
            diagnostic = "无法读取 MCEF 初始化状态：" + rootMessage(exception);
            return false;
        }
    }

    /**
     * True when MCEF is installed but its engine is not yet running. isPresent runs twice here
     * because isInitialized repeats it.
     */
    static boolean isInitializationAllowed() {
        return isPresent() && !isInitialized();
    }

    static String diagnostic() {
        return diagnostic;
    }

    /**
     * True if the mod list names vulkanmod or, failing that, the VulkanMod client class loads.
     * Class.forName either returns a class or throws, so a missing class lands in the catch and
     * gives false.
     */
    static boolean isVulkanModPresent() {
        try {
            return ModList.get().isLoaded("vulkanmod")
                    || Class.forName("vulkanmod.client.VulkanMod", false, PhoneChromiumBridge.class.getClassLoader()) != null;
        } catch (ClassNotFoundException | LinkageError exception) {
            return false;
        }
    }

    /**
     * Requires an initialized engine and otherwise throws IllegalStateException with the current
     * diagnostic. Width and height are clamped to at least 1, so 0 or -5 become 1.
     */
    static synchronized Browser create(String url, int width, int height) {
        if (!isInitialized()) {
            throw new IllegalStateException(diagnostic);
        }
        try {
            Class<?> mcef = Class.forName(MCEF_CLASS);
            // The boolean argument is passed as false. Any reflective failure is reported and
            // rethrown wrapped, including Browser failing to resolve MCEF_BROWSER_CLASS.
            Object handle = mcef.getMethod("createBrowser", String.class, boolean.class, int.class, int.class)
                    .invoke(null, url, false, Math.max(1, width), Math.max(1, height));
            diagnostic = "MCEF Chromium 浏览器已就绪";
            return new Browser(handle);
        } catch (ReflectiveOperationException | LinkageError exception) {
            diagnostic = "创建 MCEF 浏览器失败：" + rootMessage(exception);
            throw new IllegalStateException(diagnostic, exception);
        }
    }

    /**
     * Unwraps one InvocationTargetException layer so the message comes from the MCEF method that
     * threw. A null or blank message falls back to the simple class name, so a bare
     * NullPointerException yields NullPointerException.
     */
    private static String rootMessage(Throwable throwable) {
        Throwable current = throwable;
        if (current instanceof InvocationTargetException invocation && invocation.getCause() != null) {
            current = invocation.getCause();
        }
        String message = current.getMessage();
        return message == null || message.isBlank() ? current.getClass().getSimpleName() : message;
    }

    /**
     * Owns one MCEF browser handle. After close the handle is null, so invoke returns null:
     * isLoading, canGoBack and canGoForward report false, url reports an empty string, and
     * commands do nothing.
     */
    static final class Browser {
        private Object handle;
        private final Class<?> browserClass;
        private boolean closed;

        /**
         * The browser class is resolved once here. A failure propagates to create, which reports
         * it.
         */
        private Browser(Object handle) throws ReflectiveOperationException {
            this.handle = handle;
            browserClass = Class.forName(MCEF_BROWSER_CLASS);
        }

        boolean isTextureReady() {
            return textureId() > 0;
        }

        /**
         * Returns 0 when there is no renderer, the id is not a Number, or the texture lookup
         * fails. A failure inside invoke for getRenderer still throws.
         */
        int textureId() {
            Object value = invoke("getRenderer");
            if (value == null) {
                return 0;
            }
            try {
                // getTextureID is looked up on the renderer's runtime class, since its type is not
                // known to this code.
                Object texture = value.getClass().getMethod("getTextureID").invoke(value);
                return texture instanceof Number number ? number.intValue() : 0;
            } catch (ReflectiveOperationException | LinkageError exception) {
                diagnostic = "读取 MCEF 浏览器纹理失败：" + rootMessage(exception);
                return 0;
            }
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
            return value == null ? "" : value.toString();
        }

        void load(String url) {
            invoke("loadURL", new Class<?>[]{String.class}, url);
        }

        void back() {
            invoke("goBack");
        }

        void forward() {
            invoke("goForward");
        }

        void reload() {
            invoke("reload");
        }

        void resize(int width, int height) {
            invoke("resize", new Class<?>[]{int.class, int.class}, Math.max(1, width), Math.max(1, height));
        }

        void focus(boolean focused) {
            invoke("setFocus", new Class<?>[]{boolean.class}, focused);
        }

        void mouseMove(int x, int y) {
            invoke("sendMouseMove", new Class<?>[]{int.class, int.class}, x, y);
        }

        void mousePress(int x, int y, int button) {
            invoke("sendMousePress", new Class<?>[]{int.class, int.class, int.class}, x, y, button);
        }

        void mouseRelease(int x, int y, int button) {
            invoke("sendMouseRelease", new Class<?>[]{int.class, int.class, int.class}, x, y, button);
        }

        void mouseWheel(int x, int y, double amount, int modifiers) {
            invoke("sendMouseWheel", new Class<?>[]{int.class, int.class, double.class, int.class}, x, y, amount, modifiers);
        }

        void keyPress(int keyCode, long scanCode, int modifiers) {
            invoke("sendKeyPress", new Class<?>[]{int.class, long.class, int.class}, keyCode, scanCode, modifiers);
        }

        void keyRelease(int keyCode, long scanCode, int modifiers) {
            invoke("sendKeyRelease", new Class<?>[]{int.class, long.class, int.class}, keyCode, scanCode, modifiers);
        }

        void keyTyped(char character, int modifiers) {
            invoke("sendKeyTyped", new Class<?>[]{char.class, int.class}, character, modifiers);
        }

        /**
         * Sends the script with an empty string and 0 as the other two arguments of MCEF's
         * three-argument executeJavaScript.
         */
        void executeJavaScript(String code) {
            invoke("executeJavaScript", new Class<?>[]{String.class, String.class, int.class}, code, "", 0);
        }

        /**
         * Repeated calls return at once because closed is set first. The handle is cleared before
         * MCEF's close runs, so a failing close still leaves this wrapper detached.
         */
        void close() {
            if (closed) {
                return;
            }
            closed = true;
            Object value = handle;
            handle = null;
            if (value == null) {
                return;
            }
            try {
                browserClass.getMethod("close").invoke(value);
            } catch (ReflectiveOperationException | LinkageError exception) {
                diagnostic = "关闭 MCEF 浏览器失败：" + rootMessage(exception);
            }
        }

        private Object invoke(String methodName) {
            return invoke(methodName, new Class<?>[0]);
        }

        /**
         * Looks the method up by exact name and parameter types on every call, so primitive types
         * such as int.class and long.class must match MCEF's signature. Any failure sets
         * diagnostic and throws IllegalStateException wrapping the cause.
         */
        private Object invoke(String methodName, Class<?>[] parameterTypes, Object... arguments) {
            Object value = handle;
            if (value == null) {
                return null;
            }
            try {
                Method method = browserClass.getMethod(methodName, parameterTypes);
                return method.invoke(value, arguments);
            } catch (ReflectiveOperationException | LinkageError exception) {
                diagnostic = "MCEF 浏览器操作失败：" + rootMessage(exception);
                throw new IllegalStateException(diagnostic, exception);
            }
        }
    }
}
