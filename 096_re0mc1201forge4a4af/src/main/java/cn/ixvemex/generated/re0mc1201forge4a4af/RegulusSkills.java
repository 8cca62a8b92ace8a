/*
 * Routes a numeric skill slot from a server-side player to the matching ability handler. Slots 3
 * through 9 each map to one handler, and any other value is ignored. Slot 3 is handled here: it
 * either pulls the heart back into the caster or places it into a creature aimed at within 12
 * blocks.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

// 技能分发器：槽位 → 对应能力类的 cast。
public final class RegulusSkills {

    private RegulusSkills() {}

    public static final int SLOT_LITTLE_KING = 3; // 小小的王
    public static final int SLOT_LIONS_HEART = 4; // 雄狮之心（切换）
    public static final int SLOT_PICKUP = 5;      // 拿起生物 / 方块
    public static final int SLOT_THROW = 6;       // 投射：甩出被拿起的东西
    public static final int SLOT_STOP = 7;        // 停止
    public static final int SLOT_STOMP = 8;       // 跺脚
    public static final int SLOT_AROSA = 9;       // 亚罗莎

    /**
     * The caller supplies the slot. An out-of-range value such as 0 or 10 falls into the empty
     * default, so the player gets no feedback.
     */
    public static void cast(ServerPlayer player, int slot) {
        switch (slot) {
            case SLOT_LITTLE_KING -> littleKing(player);
            case SLOT_LIONS_HEART -> RegulusLionsHeart.toggle(player);
            case SLOT_PICKUP -> RegulusPickup.cast(player);
            case SLOT_THROW -> RegulusThrow.cast(player);
            case SLOT_STOP -> RegulusStop.cast(player);
            case SLOT_STOMP -> RegulusStomp.cast(player);
            case SLOT_AROSA -> RegulusArosa.cast(player);
            default -> {}
        }
    }

    /** 小小的王：潜行时把心脏收回自身身体，否则放入准心处 12 格内的生物。 */
    private static void littleKing(ServerPlayer player) {
        // The two branches are exclusive. When m_6144_ is true the heart is only recalled, never
        // placed, and aiming is skipped.
        if (player.m_6144_()) {
            // If the heart is already home, this reports it and returns without calling
            // clearToBody, so repeated presses change nothing.
            if (RegulusHeart.inBody(player)) {
                player.m_5661_(
                        Component.m_237113_("§7心脏本来就在自己身体里。"), true);
                return;
            }
            RegulusHeart.clearToBody(player);
            player.m_5661_(Component.m_237113_("§6小小的王§7：心脏已收回自己身体。"), false);
            return;
        }
        // 12.0 is the reach passed to aimedLiving. A null result means nothing was hit, so place
        // is never called with a null target.
        LivingEntity target = RegulusHeart.aimedLiving(player, 12.0);
        if (target == null) {
            player.m_5661_(
                    Component.m_237113_("§c准心处没有生物，心脏放不进去。"), true);
            return;
        }
        RegulusHeart.place(player, target);
    }

}
