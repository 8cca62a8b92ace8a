/*
 * Grants the mod's advancements when a player logs in. root is granted every time, and the two
 * item advancements are granted when the matching terminal is in the player's inventory at that
 * moment. An item obtained later is only noticed at the next login.
 */
package cn.ixvemex.generated.maidbettergap.event;

import cn.ixvemex.generated.maidbettergap.ModItems;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 玩家登录时授予本模组的进度。
 *
 * 规则：
 * - root                  : 进入游戏即授予
 * - better_maid_transport : 背包里有【女仆间隙终端】
 * - terminal_manager      : 背包里有【间隙终端】
 */
@Mod.EventBusSubscriber(modid = "maid_better_gap")
public final class AdvancementHandler {

    private static final String CRITERION_ROOT = "granted";
    private static final String CRITERION_ITEM = "obtained";

    private AdvancementHandler() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        grant(server, player, "root", CRITERION_ROOT);
        if (hasItem(player, ModItems.MAID_GAP_TERMINAL.get())) {
            grant(server, player, "better_maid_transport", CRITERION_ITEM);
        }
        if (hasItem(player, ModItems.GAP_TERMINAL.get())) {
            grant(server, player, "terminal_manager", CRITERION_ITEM);
        }
    }

    private static boolean hasItem(ServerPlayer player, Item item) {
        // Walks every slot index the inventory reports and returns on the first non-empty stack of
        // the item. Count and item data are ignored.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    private static void grant(MinecraftServer server, ServerPlayer player, String path, String criterion) {
        // The ID is built in the maid_better_gap namespace, so the path "root" looks up
        // maid_better_gap:root. An advancement that does not exist is skipped without error.
        Advancement advancement = server.m_129889_()
                .m_136041_(ResourceLocation.m_214293_("maid_better_gap", path));
        if (advancement == null) {
            return;
        }
        PlayerAdvancements progress = player.m_8960_();
        // Awarding only when the advancement is not yet done makes repeat logins do nothing. Both
        // item advancements are awarded through the same criterion name.
        if (!progress.m_135996_(advancement).m_8193_()) {
            progress.m_135988_(advancement, criterion);
        }
    }
}
