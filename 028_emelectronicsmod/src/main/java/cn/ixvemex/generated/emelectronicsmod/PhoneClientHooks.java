/*
 * Holds a replaceable open action, a no-op until install sets one, which open then runs.
 */
package cn.ixvemex.generated.emelectronicsmod;

public final class PhoneClientHooks {
    private static Runnable opener = () -> {
    };

    private PhoneClientHooks() {
    }

    public static void install(Runnable clientOpener) {
        opener = clientOpener;
    }

    public static void open() {
        opener.run();
    }
}
