// Stand-in for GeckoLib's entry class: a mod calls initialize() once before animated content is made.
package software.bernie.geckolib;

public final class GeckoLib {
    private static boolean initialized;

    private GeckoLib() {
    }

    public static synchronized void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
