/*
 * Steps a wrapping counter: with interval 3, confirm goes 0, 1, 2, then back to 0.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

final class MobiusCycle {
    static boolean critical(int cycles, int interval) {
        return Math.max(0, cycles) >= Math.max(1, interval) - 1;
    }

    static int confirm(int cycles, int interval) {
        return critical(cycles, interval) ? 0 : Math.max(0, cycles) + 1;
    }
}
