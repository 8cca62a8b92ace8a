/*
 * Once per second in the LOST_SEA dimension, converts a share of each player's LifeScar value into
 * LAW_PRECIPITATE items. The level tick filters by phase, side, dimension and timing. It then
 * calls precipitate for every player in that level. precipitate skips players excluded by
 * SeaOfLawsGuard or SeaOfLawsOwnership, lowers the scar by RATIO and gives items for the removed
 * amount.
 */
package com.brisarel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 罗伊断海内，玩家的生命疤痕每秒按比例沉淀为法理沉淀物品。*/
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OuterScarPrecipitate {

    private static final ResourceLocation LOST_SEA =
            new ResourceLocation("mod_d7d28d98", "lost_sea");
    /** 沉淀间隔（tick），即每秒一次 */
    public static final int INTERVAL = 20;
    /** 每次沉淀扣除自身生命疤痕的比例 5% */
    public static final double RATIO = 0.05;
    /** 生命疤痕不超过此值时不沉淀 */
    public static final double MIN_SCAR = 0.5;
    /** 每 2 点生命疤痕折算 1 个法理沉淀物品 */
    public static final double PER_ITEM = 2.0;

    private OuterScarPrecipitate() {}

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.level instanceof ServerLevel level)) return;
        if (!level.m_46472_().m_135782_().equals(LOST_SEA)) return;
        // Uses the level's tick counter, so every player in the level settles on the same tick.
        if (level.m_46467_() % INTERVAL != 0) return;   // 只在断海内、每秒一次

        for (net.minecraft.server.level.ServerPlayer p : level.m_6907_()) {
            precipitate(p);
        }
    }

    /** 实际沉淀逻辑。返回沉淀出的物品数（0 表示生命疤痕不足 / 持有遗物 / 归属窗口内）。 */
    public static int precipitate(net.minecraft.server.level.ServerPlayer p) {
        if (SeaOfLawsGuard.hasRelic(p)) return 0;
        // 归属窗口内不沉淀
        if (SeaOfLawsOwnership.recentlyOwned(p)) return 0;
        double amount = LifeScar.of(p);
        // MIN_SCAR is exclusive: a scar of exactly 0.5 does not precipitate.
        if (amount <= MIN_SCAR) return 0;

        // Removes 5 % of the current scar each time, so repeated seconds shrink it geometrically
        // until it is at most MIN_SCAR.
        double delta = amount * RATIO;
        LifeScar.set(p, amount - delta);

        // At least one item per precipitation. Example: scar 10 gives delta 0.5, floor(0.25) is 0,
        // raised to 1. Scar 100 gives delta 5 and 2 items. Any scar below 80 yields exactly one.
        int units = Math.max(1, (int) Math.floor(delta / PER_ITEM));
        p.m_36176_(new ItemStack(ModItems.LAW_PRECIPITATE.get(), units), false);
        return units;
    }
}
