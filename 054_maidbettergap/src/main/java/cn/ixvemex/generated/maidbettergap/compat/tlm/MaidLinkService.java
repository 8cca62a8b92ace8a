/*
 * Links gap terminals to maids and reads gap items from them. handleInteract binds a held terminal
 * to a right-clicked maid through link, then calls resolve. resolve finds the maid again by UUID
 * across all server levels, checks ownership and takes the first gap item from the maid's bauble
 * handler. The GapTarget it returns records that stack and its slot, and syncBauble later writes
 * the edited stack back into that slot. ownedBy is the ownership rule used by interaction,
 * resolution and the nearby scan.
 */
package cn.ixvemex.generated.maidbettergap.compat.tlm;

import cn.ixvemex.generated.maidbettergap.GeneratedMod;
import cn.ixvemex.generated.maidbettergap.ModItems;
import cn.ixvemex.generated.maidbettergap.gap.ContainerService;
import cn.ixvemex.generated.maidbettergap.gap.GapLinkData;
import cn.ixvemex.generated.maidbettergap.gap.GapTarget;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;

/**
 * 间隙终端与车万女仆之间的链接/解析逻辑：右键绑定女仆、查找女仆身上的间隙饰品、展示女仆背包。
 */
public final class MaidLinkService {

    /**
     * Set by the first maid that is not an OwnableEntity, so the ownership warning is logged once
     * per run and not on every check. Every caller of ownedBy shares this flag.
     */
    private static boolean NOT_OWNABLE_WARNED = false;

    private MaidLinkService() {
    }

    /** 目标实体是否女仆。 */
    public static boolean isMaid(Entity entity) {
        return entity instanceof EntityMaid;
    }

    /** 右键女仆：绑定手持的间隙终端，女仆身上有间隙饰品时直接打开终端。 */
    public static void handleInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof EntityMaid maid)) {
            return;
        }
        ItemStack held = event.getItemStack();
        // 仅当手持间隙终端时才接管；否则放行。
        if (held.m_41720_() != ModItems.GAP_TERMINAL.get()) {
            return;
        }

        // 归属校验（Ownable）：非主人只给提示。
        if (!ownedBy(maid, event.getEntity().m_20148_())) {
            if (event.getSide() == LogicalSide.SERVER) {
                event.getEntity().m_5661_(
                        Component.m_237115_("msg.maidgap.not_owner").m_130940_(ChatFormatting.RED), true);
            }
            return;
        }

        // 拦截默认行为；真正绑定与打开 GUI 只在服务端执行。
        event.setCanceled(true);
        if (event.getSide() != LogicalSide.SERVER) {
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        ServerPlayer sp = event.getEntity() instanceof ServerPlayer p ? p : null;
        // A non-ServerPlayer entity or a spectator stops here after the event is already canceled.
        // Nothing is bound, and the default maid interaction still does not run.
        if (sp == null || sp.m_5833_()) {
            return;
        }

        // 反馈：绑定成功提示 + 音效。
        link(held, maid);
        ContainerService.syncHeld(sp);
        sp.m_5661_(Component.m_237110_("msg.maidgap.linked", displayName(maid))
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        sp.m_5496_(SoundEvents.f_11852_, 0.35F, 1.7F);
        // 女仆身上有间隙饰品才打开终端，否则提示。
        GapTarget t = resolve(sp, held);
        // resolve can return a target without a stack, for example when the maid carries no gap
        // item, so the terminal opens only when the target holds a non-empty stack.
        if (!t.stack.m_41619_()) {
            ContainerService.openTerminal(sp);
        } else {
            sp.m_5661_(Component.m_237115_("msg.maidgap.maid_nogap").m_130940_(ChatFormatting.GRAY), true);
        }
    }

    /** 把终端绑到该女仆（记录女仆 UUID 与名字）。 */
    public static void link(ItemStack terminal, Entity maid) {
        GapLinkData.link(terminal, maid.m_20148_(), displayName(maid));
    }

    /**
     * 把玩家附近 96 格内、属于该玩家的女仆饰品栏里的间隙物品加入候选列表。
     */
    public static void addNearbyMaidGaps(ServerPlayer user, List<ItemStack> out) {
        try {
            double radius = 96.0;
            // The box is grown by 96 in each direction, which makes it a cube. The
            // squared-distance test below trims it to a sphere by comparing against 96 × 96 =
            // 9216.
            AABB box = user.m_20191_().m_82400_(radius);
            for (EntityMaid maid : user.m_9236_().m_45976_(EntityMaid.class, box)) {
                if (!alive(maid) || maid.m_20280_(user) > radius * radius) {
                    continue;
                }
                if (!ownedBy(maid, user.m_20148_())) {
                    continue; // 只认你自己的女仆
                }
                // Every matching slot is added, so a maid carrying two gap baubles contributes two
                // entries. out is only appended to and is never cleared here.
                BaubleItemHandler baubles = maid.getMaidBauble();
                for (int i = 0; i < baubles.getSlots(); i++) {
                    ItemStack st = baubles.getStackInSlot(i);
                    if (ContainerService.isGapItem(st)) {
                        out.add(st);
                    }
                }
            }
        } catch (LinkageError ignored) {
            // 接口不匹配 → 跳过，不外泄。
        }
    }

    /**
     * 从已绑定终端解析目标（仅当玩家是该女仆当前的主人）。
     * - 终端未绑定 / 找不到女仆 → emptyTerminal（附保存的女仆名）
     * - 女仆不属于你 → ofOtherPlayer（附保存的女仆名）
     * - 否则取女仆饰品栏里的第一个间隙物品，没有 → maidWithoutGap
     */
    public static GapTarget resolve(ServerPlayer user, ItemStack terminal) {
        String savedName = GapLinkData.savedName(terminal);
        UUID uuid = GapLinkData.linkUuid(terminal);
        if (uuid == null) {
            return GapTarget.emptyTerminal(savedName); // 终端本身就未绑定
        }
        // The lookup by UUID covers every level of the player's server, so the maid need not be in
        // the player's dimension or near them.
        EntityMaid maid = findMaid(user.f_8924_, uuid);
        if (maid == null) {
            return GapTarget.emptyTerminal(savedName); // 找不到女仆 → 视为未绑定
        }
        if (!ownedBy(maid, user.m_20148_())) {
            return GapTarget.ofOtherPlayer(savedName); // 不是你的女仆
        }
        String name = displayName(maid);
        BaubleItemHandler baubles = maid.getMaidBauble();
        // Slots are scanned from index 0, so with gap items in slots 1 and 3 the target uses slot
        // 1. syncBauble later writes to that index.
        for (int i = 0; i < baubles.getSlots(); i++) {
            ItemStack st = baubles.getStackInSlot(i);
            if (ContainerService.isGapItem(st)) {
                return GapTarget.ofMaid(st, maid, i, name);
            }
        }
        return GapTarget.maidWithoutGap(maid, name); // 女仆身上没有间隙饰品
    }

    /** 把修改过的间隙物品回写进女仆饰品栏，仅当该槽位里仍是同一种物品。 */
    public static void syncBauble(GapTarget t) {
        if (!(t.maid instanceof EntityMaid maid) || t.baubleSlot < 0) {
            return;
        }
        BaubleItemHandler baubles = maid.getMaidBauble();
        if (t.baubleSlot >= baubles.getSlots()) {
            return;
        }
        ItemStack inSlot = baubles.getStackInSlot(t.baubleSlot);
        // If the slot was emptied, or now holds a different item than at resolve time, the edited
        // stack is dropped instead of overwriting it. Only the item type is compared.
        if (inSlot.m_41619_() || inSlot.m_41720_() != t.stack.m_41720_()) {
            return;
        }
        baubles.setStackInSlot(t.baubleSlot, t.stack);
    }

    /** 女仆携带装备/背包的展示快照：index 0-35 对应终端 36 格，36=主手，37=副手（空填 ItemStack.EMPTY）。 */
    public static List<ItemStack> maidInvDisplay(Object maidObject) {
        // The list always has 38 entries, pre-filled with empty stacks, so callers can index 36
        // and 37 even when the maid is missing or the read fails.
        List<ItemStack> out = new ArrayList<>(38);
        for (int i = 0; i < 38; i++) out.add(ItemStack.f_41583_);
        if (!(maidObject instanceof EntityMaid maid)) {
            return out;
        }
        try {
            CombinedInvWrapper inv = maid.getAvailableInv(false);
            int size = inv.getSlots();
            if (size < 2) return out;
            // The last two slots count as the hands and the rest as the pack. With 8 slots, slots
            // 0 to 5 fill indices 0 to 5, slot 6 goes to 36 and slot 7 to 37. Beyond 36 pack
            // slots, the extra ones are not shown.
            int pack = size - 2;
            for (int i = 0; i < pack && i < 36; i++) {
                out.set(i, inv.getStackInSlot(i).m_41777_());
            }
            out.set(36, inv.getStackInSlot(size - 2).m_41777_()); // 主手
            out.set(37, inv.getStackInSlot(size - 1).m_41777_()); // 副手
        } catch (LinkageError ignored) {
            // 接口不匹配 → 留空
        }
        return out;
    }

    // ==================== 内部 ====================

    /** 归属校验：按 OwnableEntity 接口；没有主人或不是 OwnableEntity 时放行。 */
    public static boolean ownedBy(Entity maid, UUID player) {
        // A null player returns true, as does a maid with no owner. Only a known owner who differs
        // from the player gives false.
        if (player == null) {
            return true; // 无法确定玩家上下文时不误拦
        }
        if (maid instanceof OwnableEntity own) {
            UUID owner = own.m_21805_();
            return owner == null || owner.equals(player);
        }
        if (!NOT_OWNABLE_WARNED) {
            NOT_OWNABLE_WARNED = true;
            GeneratedMod.LOGGER.warn("[maid_better_gap] 女仆不是 OwnableEntity，归属校验无法生效（车万女仆版本变了？）");
        }
        return true;
    }

    /** 跨维度按 UUID 找女仆；找不到/已移除返回 null。 */
    @Nullable
    private static EntityMaid findMaid(MinecraftServer server, UUID uuid) {
        if (server == null) {
            return null;
        }
        // Levels are tried in the order the server gives them, and the first live match wins. A
        // found but removed entity is skipped, so the search moves on.
        for (ServerLevel level : server.m_129785_()) {
            Entity e = level.m_8791_(uuid);
            if (e instanceof EntityMaid maid && alive(e)) {
                return maid;
            }
        }
        return null;
    }

    private static String displayName(Entity maid) {
        return maid.m_7755_().getString();
    }

    /** 存活判断：实体未被移除。 */
    private static boolean alive(Entity entity) {
        return !entity.m_213877_();
    }
}
