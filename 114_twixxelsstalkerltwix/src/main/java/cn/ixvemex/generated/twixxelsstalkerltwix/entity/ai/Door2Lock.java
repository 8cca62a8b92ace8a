/*
 * Keeps doors open while a DOOR2 stalker is using them. On the server, right-click events on a
 * door whose group is claimed by a live DOOR2 stalker are cancelled; a stalker claims its group
 * while it still has hide ticks or is mid-jumpscare. holdOpen forces every closed door in a group
 * open. Both paths map a door to its group through PeekFromDoorGoal.doorGroup.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * DOOR2 的门锁：DOOR2 怪藏在门后或正在跳吓时，拦截玩家（非潜行）右键该门，
 * 使门保持敞开。
 */
@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Door2Lock {

    private Door2Lock() {}

    /**
     * 把某扇门所在 group 上所有未开的门设为 OPEN=true。
     */
    public static void holdOpen(Level level, BlockPos door) {
        // Null arguments are ignored, and doors whose DoorBlock.f_52727_ is already true are not
        // rewritten, so repeated calls only touch doors that have closed again.
        if (level == null || door == null) return;
        try {
            for (BlockPos p : PeekFromDoorGoal.doorGroup(door)) {
                BlockState st = level.m_8055_(p);
                if (BlockFilters.isDoor(st) && st.m_61138_(DoorBlock.f_52727_)
                        && !st.m_61143_(DoorBlock.f_52727_)) {
                    level.m_7731_(p, st.m_61124_(DoorBlock.f_52727_, true), 2);
                }
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("门 + 窗（锁门）", t);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        try {
            Level level = event.getLevel();
            // Events on the client side, events with no entity, and events where the entity's
            // m_6144_ is true all pass through unchanged.
            if (level == null || level.m_5776_()) return;
            if (event.getEntity() == null) return;
            if (event.getEntity().m_6144_()) return;
            BlockPos pos = event.getPos();
            BlockState st = level.m_8055_(pos);
            if (!BlockFilters.isDoor(st)) return;
            // Both halves of a door resolve to the lower position; clicking an upper half uses the
            // block below, so either half matches the same group entry.
            BlockPos lower = BlockFilters.isDoorLower(st) ? pos : pos.m_7495_();
            if (isHeldOpen(level, lower)) {
                event.setCanceled(true);
            }
        } catch (Throwable t) {
            GeneratedMod.reportError("门 + 窗（拦关门）", t);
        }
    }

    /** 该门 group 是否被本世界某只存活的 DOOR2 怪占用（藏匿计时未尽或正在跳吓）。 */
    private static boolean isHeldOpen(Level level, BlockPos lowerPos) {
        if (lowerPos == null || !(level instanceof ServerLevel sl)) return false;
        // Scans every entity m_8583_ yields on each right-click. A stalker with hideTicks 0 and no
        // jumpscare is skipped even if its door group matches.
        for (Object e : sl.m_8583_()) {
            if (!(e instanceof StalkerEntity s)) continue;
            if (s.getVariant() != StalkerEntity.Variant.DOOR2) continue;
            if (!s.m_6084_()) continue;
            if (s.getHideTicks() <= 0 && !s.isJumpscaring()) continue;
            BlockPos door = s.getDoor2Door();
            if (door == null) continue;
            for (BlockPos p : PeekFromDoorGoal.doorGroup(door)) {
                if (p.equals(lowerPos)) return true;
            }
        }
        return false;
    }

}
