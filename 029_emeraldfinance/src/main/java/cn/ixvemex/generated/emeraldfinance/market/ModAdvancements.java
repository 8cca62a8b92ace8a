/*
 * Names the mod's advancement ids and awards them. grant() looks the id up on the server and
 * completes the single criterion named by CRITERION, so each advancement JSON needs a criterion
 * with that name. At 100 coins per emerald, ROOFTOP_LOSS of 100,000 coins equals 1,000 emeralds.
 */
package cn.ixvemex.generated.emeraldfinance.market;

import cn.ixvemex.generated.emeraldfinance.GeneratedMod;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * 成就 id：根 + 首笔成交 + 破产证明 + 首次回血 + 股神。
 * 成就资源不存在时授予会静默跳过。
 */
public final class ModAdvancements {

    public static final String CRITERION = "req";

    public static final ResourceLocation ROOT = loc("root");
    public static final ResourceLocation FIRST_TRADE = loc("first_trade");
    public static final ResourceLocation ROOFTOP = loc("rooftop");
    public static final ResourceLocation FIRST_PROFIT = loc("first_profit");
    public static final ResourceLocation STOCK_GOD = loc("stock_god");

    /** rooftop 成就的亏损阈值（币）。 */
    public static final long ROOFTOP_LOSS = 100_000L;

    private static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath(GeneratedMod.MOD_ID, path);
    }

    /** 授予（幂等）。成就 JSON 缺失时静默跳过。 */
    public static void grant(ServerPlayer player, ResourceLocation id) {
        AdvancementHolder holder = player.server.getAdvancements().get(id);
        if (holder != null) {
            player.getAdvancements().award(holder, CRITERION);
        }
    }

    private ModAdvancements() {}
}
