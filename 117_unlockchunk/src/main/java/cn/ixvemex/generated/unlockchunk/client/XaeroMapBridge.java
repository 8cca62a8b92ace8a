/*
 * Detects once whether Xaero's world map mod is loaded, and at the end of each client tick
 * forwards to XaeroWorldMapClaims.tick(). Detection runs lazily on the first available() call, and
 * a throwable there counts as not installed. The first throwable from the tick call sets broken
 * and logs a warning, after which no further calls are made for the session.
 */
package cn.ixvemex.generated.unlockchunk.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测 Xaero 世界地图是否已安装，并在每个客户端 tick 驱动已购区块的
 * 地图对接。可选依赖：如果缺失，所有这些都是空操作。
 */
@EventBusSubscriber(modid = "unlockchunk", value = Dist.CLIENT)
public final class XaeroMapBridge {
    private XaeroMapBridge() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("chunk_survival/xaero");

    /**
     * detected makes detection run once; available holds its result; broken is set after a failed
     * tick call.
     */
    private static boolean detected;
    private static boolean available;
    private static boolean broken;

    /** 世界地图可用（已检测到并安全）？ */
    public static boolean available() {
        if (!detected) {
            detected = true;
            try {
                available = ModList.get().isLoaded("xaeroworldmap");
                if (available) {
                    LOGGER.info("检测到 Xaero 世界地图，已购区块范围会直接画在它的地图上");
                }
            } catch (Throwable t) {
                // 检测失败 -> 静默禁用。
                available = false;
            }
        }
        return available;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // When broken is set or the mod is absent, the tick returns before touching any Xaero
        // code.
        if (broken || !available()) {
            return;
        }
        try {
            XaeroWorldMapClaims.tick();
        } catch (Throwable t) {
            broken = true;
            LOGGER.warn("Xaero 世界地图对接已停用（游戏不受影响）", t);
        }
    }
}
