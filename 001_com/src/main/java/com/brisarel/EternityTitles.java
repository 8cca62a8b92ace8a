/*
 * Keeps each player's unlocked title ids as one comma-joined string inside the "PlayerPersisted"
 * compound of the player's persistent data. has splits and scans that string. unlock appends a new
 * id on the server, refreshes the display name, sends the owner a chat notice and calls
 * TitleNetwork.broadcast. display and the NameFormat listener both check only STAR_ECLIPSE, so
 * that id is the only one that changes how a player is shown.
 */
package com.brisarel;

import cn.ixvemex.generated.mod4209bf2d.TitleNetwork;
import cn.ixvemex.generated.mod4209bf2d.TitlePresentation;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 永劫的称号系统。
 *
 * 称号通过 Component 拼接附加到玩家显示名前。
 *
 * 持久化字段：玩家 PersistentData 的 "PlayerPersisted" 复合标签下 EternityTitles / String，值是逗号拼接的 id 列表。
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EternityTitles {

    private static final String TAG = "EternityTitles";

    private EternityTitles() {}

    private static String raw(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted")
                .m_128461_("EternityTitles");
    }

    /** 玩家是否带有此称号。空字符串当作"没有"。 */
    public static boolean has(Player player, String id) {
        if (player == null || id == null || id.isEmpty()) return false;
        // Matching is exact per entry: "a,star_eclipse" splits into ["a", "star_eclipse"], so a
        // query for "star" does not match.
        for (String s : raw(player).split(",")) {
            if (s.equals(id)) return true;
        }
        return false;
    }

    /** 永久授予称号（仅服务端）。 */
    public static void unlock(Player player, String id) {
        if (player == null || id == null || id.isEmpty()) return;
        // Returns while the level's client-side flag is set, which keeps unlock server-only.
        if (player.m_9236_().f_46443_) return;
        if (has(player, id)) return;
        String current = raw(player);
        CompoundTag tag = player.getPersistentData().m_128469_("PlayerPersisted");
        // An empty list stores the id alone; otherwise the id goes after a comma, so "a" plus "b"
        // gives "a,b". Skipping ids that has already found keeps the list free of duplicates.
        tag.m_128359_("EternityTitles", current.isEmpty() ? id : current + "," + id);
        player.getPersistentData().m_128365_("PlayerPersisted", tag);
        // Refreshing makes the NameFormat listener below run again, so a newly granted
        // star_eclipse appears in the name straight away.
        player.refreshDisplayName();
        // 给拥有者单独一条解锁提示
        if (player instanceof ServerPlayer sp) {
            sp.m_213846_(Component.m_237110_(
                    "message.eternity.title_unlocked",
                    Component.m_237115_("title.eternity." + id).m_130940_(ChatFormatting.LIGHT_PURPLE))
            );
            // 把称号同步广播出去
            TitleNetwork.broadcast(sp);
        }
    }

    /** 返回玩家当前称号的显示组件，没有称号时为空组件。 */
    public static Component display(Player player) {
        // Only star_eclipse maps to a component; any other unlocked id yields the empty component.
        if (has(player, STAR_ECLIPSE)) return Component.m_237115_("title.eternity.star_eclipse");
        return Component.m_237119_();
    }

    /** 星蚀称号 ID。 */
    public static final String STAR_ECLIPSE = "star_eclipse";

    /**
     * 给拥有星蚀称号的玩家在显示名前拼上称号前缀；显示名里已含称号时不重复添加。
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        // Runs at LOW priority, so it wraps whatever display name higher-priority listeners have
        // already set.
        if (!has(event.getEntity(), STAR_ECLIPSE)) return;
        Component current = event.getDisplayname();
        if (!TitlePresentation.containsTitle(current)) {
            // 以空组件为根，前缀和原显示名作为兄弟节点依次追加。
            event.setDisplayname(Component.m_237119_().m_7220_(TitlePresentation.prefix()).m_7220_(current));
        }
    }
}
