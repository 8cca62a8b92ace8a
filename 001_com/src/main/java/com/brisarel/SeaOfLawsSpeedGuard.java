/*
 * Each player tick, for players who hold the Sea of Laws relic or held it recently, removes
 * foreign negative modifiers from the speed attribute and then raises the value to
 * VANILLA_WALK_SPEED if it is lower. Relevance comes from SeaOfLawsGuard.hasRelic or
 * SeaOfLawsOwnership.recentlyOwned. The process-wide LOGGED set makes sure each modifier name is
 * logged at most once.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 持有(或最近持有过)海之律的玩家:每刻移除外来的负向移速修饰符,
 * 并保证移速不低于 {@link #VANILLA_WALK_SPEED}。
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsSpeedGuard {

    /** 原版的步行移速,移速的下限。 */
    public static final double VANILLA_WALK_SPEED = 0.1D;

    /** 本 mod 自己添加的修饰符名,不删除。 */
    private static final Set<String> OURS = Set.of(
            "eternity:sea_of_laws_knockback",
            "eternity:sea_of_laws_speed_floor",
            "eternity_sea_of_laws");

    /** 已记录过的修饰符名——每个只记一次日志,避免刷屏。 */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Work happens only in the END phase; a level whose m_5776_ is true is skipped.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        Player player = event.player;
        boolean relevant = SeaOfLawsGuard.hasRelic(player)
                || SeaOfLawsOwnership.recentlyOwned(player);
        if (!relevant) {
            return;
        }
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        List<AttributeModifier> stripped = new ArrayList<>();
        // 先收集再删除,避免遍历时修改修饰符集合
        for (AttributeModifier mod : speed.m_22122_()) {
            // A modifier is kept if its amount is zero or more, or if its name is in OURS. For
            // example, a -0.15 modifier from another source is stripped, while
            // eternity:sea_of_laws_speed_floor stays even when negative.
            if (mod.m_22218_() >= 0 || OURS.contains(mod.m_22214_())) {
                continue;
            }
            stripped.add(mod);
        }
        for (AttributeModifier mod : stripped) {
            speed.m_22130_(mod);
            // LOGGED.add is true only the first time a name is seen, so a modifier that is
            // reapplied every tick produces one log line. The set is shared across all players.
            if (LOGGED.add(mod.m_22214_())) {
                LogUtils.getLogger().info("移速保护：已删除外来负向修饰符 {}（{} ✗ 运算 {}）",
                        mod.m_22214_(), mod.m_22209_(), mod.m_22217_());
            }
        }
        // The floor is applied after stripping. For example, a value of 0.08 becomes 0.1.
        if (speed.m_22115_() < VANILLA_WALK_SPEED) {
            speed.m_22100_(VANILLA_WALK_SPEED);
        }
    }

    private SeaOfLawsSpeedGuard() {
    }
}
