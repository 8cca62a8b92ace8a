/*
 * Fabric entry point that runs each feature class's static register() in a fixed sequence on
 * initialization, then logs a load message; id() builds the namespaced identifiers the other
 * classes use.
 */
package cn.ixvemex.generated.ultimatedifficulty300;

import cn.ixvemex.generated.ultimatedifficulty300.advancement.AbyssAdvancements;
import cn.ixvemex.generated.ultimatedifficulty300.boss.DragonTrial;
import cn.ixvemex.generated.ultimatedifficulty300.boss.WitherOverlord;
import cn.ixvemex.generated.ultimatedifficulty300.loot.AbyssLoot;
import cn.ixvemex.generated.ultimatedifficulty300.mob.HostileMobEnhancer;
import cn.ixvemex.generated.ultimatedifficulty300.raid.RaidTrial;
import cn.ixvemex.generated.ultimatedifficulty300.world.NightmareRules;
import cn.ixvemex.generated.ultimatedifficulty300.world.StarterChest;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AbyssTrialMod implements ModInitializer {
    public static final String MOD_ID = "ultimate_difficulty_300";
    public static final Logger LOGGER = LoggerFactory.getLogger("AbyssTrial");

    /**
     * The item, item group, advancement and attribute-modifier ids in these files all come from
     * here, so changing MOD_ID changes every one of them.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Touching ModItems first triggers its static item registration before any of the later
        // register() calls run.
        ModItems.register();
        HostileMobEnhancer.register();
        NightmareRules.register();
        StarterChest.register();
        WitherOverlord.register();
        DragonTrial.register();
        RaidTrial.register();
        AbyssLoot.register();
        AbyssAdvancements.register();
        LOGGER.info("[深渊试炼] 极限挑战模组已加载");
    }
}
