package com.brisarel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Self-test, on only with ETERNITY_SELFTEST=1 (or -Deternity.selftest): once the server has
 * started it runs the checks (the TACZ pojun checks when TACZ is there) and logs each result and
 * the totals.
 */
public final class EternitySelfTest {
    private static final Logger LOGGER = LoggerFactory.getLogger("eternity-selftest");
    private static int passed;
    private static int failed;

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Reset on every server start, so a second start in the same process reports its own
        // totals.
        passed = 0;
        failed = 0;
        // Without the gun mod no checks run at all, and the log reads "0 passed, 0 failed".
        if (GunCompat.isGunModLoaded()) TaczCompat.selfTest(event.getServer());
        LOGGER.info("[eternity selftest] {} passed, {} failed", passed, failed);
    }

    /**
     * Each check logs one PASS or FAIL line. fail can also be called directly by a check that
     * fails before it has a boolean to report.
     */
    public static void check(String name, boolean ok) {
        if (ok) {
            passed++;
            LOGGER.info("[eternity selftest] PASS {}", name);
        } else {
            fail(name);
        }
    }

    public static void fail(String name) {
        failed++;
        LOGGER.error("[eternity selftest] FAIL {}", name);
    }

    private EternitySelfTest() {}
}
