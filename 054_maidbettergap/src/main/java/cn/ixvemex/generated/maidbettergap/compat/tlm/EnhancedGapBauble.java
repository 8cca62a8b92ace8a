/*
 * Moves items between a maid's inventory and the containers bound on a bauble stack every N ticks.
 * onTick wraps doTick so a linkage failure disables the feature for good, while other exceptions
 * are logged once and retried next run. doTick reads direction, filter, slot locks and per-slot
 * amount from the stack via GapItemData, resolves each item binding with resolveChest, then calls
 * maidToChest or chestToMaid. Both movers extract for real and pass leftovers to returnTo, which
 * puts them back on the source side or drops them at the maid.
 */
package cn.ixvemex.generated.maidbettergap.compat.tlm;

import cn.ixvemex.generated.maidbettergap.MaidGapConfig;
import cn.ixvemex.generated.maidbettergap.gap.Binding;
import cn.ixvemex.generated.maidbettergap.gap.ContainerService;
import cn.ixvemex.generated.maidbettergap.gap.GapItemData;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * 增强隙间饰品：女仆佩戴后，按配置的间隔在女仆背包与绑定的容器之间搬运物品
 * （方向、过滤、每次数量取自饰品数据；锁定的女仆槽位跳过）。
 */
public final class EnhancedGapBauble implements IMaidBauble {
    /**
     * The two flags below are static, so they hold for every maid using this instance.
     */
    public static final EnhancedGapBauble INSTANCE = new EnhancedGapBauble();
    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean disabled = false;   // TLM 接口不匹配 = 永久关，省开销
    private static boolean errorLogged = false; // 逻辑异常只打一次，免日志洪水

    private EnhancedGapBauble() {}

    @Override
    public void onTick(EntityMaid maid, ItemStack baubleItem) {
        if (disabled) return;
        try {
            doTick(maid, baubleItem);
        } catch (LinkageError err) {
            // 接口不匹配：**必须永久关**（再跑还是崩）
            disabled = true;
            LOGGER.error("[maid_better_gap] 与车万女仆的接口不匹配，增强隙间的自动搬运已停用。 "
                    + "请把本模组与车万女仆更新到匹配的版本。", err);
        } catch (Exception ex) {
            // 逻辑异常：只打一次日志、本次放弃，**不永久关**（下一轮接着跑）。
            if (!errorLogged) {
                // Never reset, so every later exception, of any kind, is skipped without a log
                // line.
                errorLogged = true;
                LOGGER.error("[maid_better_gap] 增强隙间搬运时出错，本次搬运已跳过（后续仍会继续尝试）。", ex);
            }
        }
    }

    /** 定时搬运：每 N tick 在女仆与所有物品绑定容器之间推进一轮。 */
    private static void doTick(EntityMaid maid, ItemStack it) {
        if (it.m_41619_() || maid.guiOpening) return;
        Entity self = maid;
        Level level = self.m_9236_();
        // resolveChest casts this level to ServerLevel, which relies on this early return.
        if (level.m_5776_()) return;

        // 间隔至少 20 tick
        int maidIo = Math.max(20, MaidGapConfig.MAID_IO_INTERVAL.get());
        // A configured 5 is raised to 20, so the body runs only when f_19797_ is 0, 20, 40 and so
        // on.
        if (self.f_19797_ % maidIo != 0) return;
        String myDim = level.m_46472_().m_135782_().toString();
        List<Binding> binds = GapItemData.bindings(it, myDim);
        if (binds.isEmpty()) return;
        boolean maidToChest = GapItemData.isMaidToChest(it);
        Predicate<ItemStack> filter = GapItemData.filterPredicate(it);
        CombinedInvWrapper maidInv = maid.getAvailableInv(false);
        // Sized to the maid's current slot count; callers also bound-check it, so slots beyond it
        // count as unlocked.
        boolean[] slotLock = GapItemData.slotLocks(it, maidInv.getSlots());
        // A stored amount of zero or less still moves one item per slot per run.
        int cap = Math.max(1, GapItemData.pickupAmount(it));   // 每次每槽最多搬运的数量
        // OR-ed across bindings, so feedback plays once per run however many containers moved
        // items.
        boolean anyProgress = false;
        for (Binding b : binds) {
            if (b.isFluid()) continue;   // 流体绑定不在此处理
            IItemHandler chest = resolveChest(self, b);
            if (chest == null) continue;
            // One direction flag applies to every binding in the run.
            if (maidToChest) {
                anyProgress |= maidToChest(self, maidInv, chest, filter, slotLock, cap);
            } else {
                anyProgress |= chestToMaid(self, chest, maidInv, filter, slotLock, cap);
            }
        }
        // 有物品推进才给反馈
        if (anyProgress) feedback(self);
    }

    /** 把绑定解析为容器的 ItemHandler；维度不可达、未加载、越距、模组不允许或无方块实体时返回 null。 */
    private static IItemHandler resolveChest(Entity maidEntity, Binding b) {
        Level mlevel = maidEntity.m_9236_();
        // Compares the string form of the maid's dimension id with the binding's stored string.
        boolean sameDim = mlevel.m_46472_().m_135782_().toString().equals(b.dimension());
        boolean infinite = MaidGapConfig.INFINITE_RANGE.get();
        ServerLevel target;
        if (sameDim) {
            target = (ServerLevel) mlevel;
        } else {
            // 跨维度只在无限距离时允许
            if (!infinite) return null;
            ResourceLocation dimId = ResourceLocation.m_135820_(b.dimension());
            if (dimId == null) return null;
            MinecraftServer server = maidEntity.m_20194_();
            // A missing server or a missing level both end in null and the binding is skipped.
            target = server == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimId));
        }
        if (target == null) return null;
        BlockPos pos = b.pos();
        if (!target.m_46749_(pos)) return null;   // 区块未加载不搬
        if (!infinite) {
            int max = MaidGapConfig.MAX_BIND_DISTANCE.get();
            // Squared distance to the block centre against the squared limit; with a limit of 16,
            // a block 20 away gives 400 > 256 and is skipped.
            if (maidEntity.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)
                    > (double) max * max) return null;
        }
        BlockEntity be = target.m_7702_(pos);
        if (be == null) return null;
        // 按方块所属模组白名单过滤
        ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(be.m_58900_().m_60734_());
        // A missing registry key or a namespace refused by modAllowed means no container;
        // findItems may also return null, which doTick skips.
        if (blockKey != null && MaidGapConfig.modAllowed(blockKey.m_135827_())) {
            return ContainerService.findItems(be);
        }
        return null;
    }

    /** 女仆 → 容器：把女仆物品栏里"通过过滤 + 未被锁定"的物品搬进容器，剩余退回女仆背包（防丢）。 */
    private static boolean maidToChest(Entity maidEntity, IItemHandler maidInv, IItemHandler chest,
                                       Predicate<ItemStack> filter, boolean[] slotLock, int cap) {
        boolean anyMoved = false;
        for (int i = 0; i < maidInv.getSlots(); i++) {
            if (slotLock != null && i < slotLock.length && slotLock[i]) continue; // 单个槽锁 = 禁止搬运
            ItemStack stack = maidInv.getStackInSlot(i);
            if (stack.m_41619_() || !filter.test(stack)) continue;   // 过滤：不通过的物品不搬
            // At most cap per slot per run: cap 4 on a stack of 64 moves 4 now and the rest on
            // later runs.
            int amount = Math.min(cap, stack.m_41613_());
            if (amount <= 0) continue;
            // Extraction is not simulated, so anything the chest refuses must go through returnTo
            // to avoid loss.
            ItemStack extracted = maidInv.extractItem(i, amount, false);
            if (extracted.m_41619_()) continue;
            ItemStack rejected = ItemHandlerHelper.insertItemStacked(chest, extracted, false);
            // Partial insertion counts as progress; full rejection does not.
            if (rejected.m_41613_() < extracted.m_41613_()) anyMoved = true; // 真放进过容器（拒收=未动，不算）
            returnTo(maidEntity, rejected, maidInv, i);
        }
        return anyMoved;
    }

    /** 容器 → 女仆：把容器里通过过滤的物品搬进女仆物品栏（跳过锁定槽），剩余退回容器。 */
    private static boolean chestToMaid(Entity maidEntity, IItemHandler chest, IItemHandler maidInv,
                                       Predicate<ItemStack> filter, boolean[] slotLock, int cap) {
        boolean anyMoved = false;
        // Locks apply only on the maid side, through insertSkippingLocked; every chest slot is
        // read.
        for (int s = 0; s < chest.getSlots(); s++) {
            ItemStack stack = chest.getStackInSlot(s);
            if (stack.m_41619_() || !filter.test(stack)) continue;   // 过滤：不通过不拉
            int amount = Math.min(cap, stack.m_41613_());
            if (amount <= 0) continue;
            ItemStack extracted = chest.extractItem(s, amount, false);
            if (extracted.m_41619_()) continue;
            ItemStack rejected = insertSkippingLocked(maidInv, extracted, slotLock);
            if (rejected.m_41613_() < extracted.m_41613_()) anyMoved = true; // 真塞进过女仆
            returnTo(maidEntity, rejected, chest, s);
        }
        return anyMoved;
    }

    /** 把拒收/剩余的物品退回来源侧，退不回则掉落在女仆位置（绝不销毁）。 */
    private static void returnTo(Entity maidEntity, ItemStack rejected, IItemHandler back, int slot) {
        if (rejected.m_41619_()) return;
        // Tries the original slot first, then any slot by stacked insertion, and only then drops
        // the remainder at the maid's block position.
        ItemStack left = back.insertItem(slot, rejected, false);
        if (left.m_41619_()) return;
        left = ItemHandlerHelper.insertItemStacked(back, left, false);
        if (left.m_41619_()) return;
        Level level = maidEntity.m_9236_();
        if (!level.m_5776_()) Block.m_49840_(level, maidEntity.m_20183_(), left);
    }

    /** 往女仆物品栏塞一块物品：先合并到已有同物堆叠，再放空槽，两步都跳过锁定槽。
     * 返回塞不进的剩余（由 {@link #returnTo} 退回容器/掉落）。 */
    private static ItemStack insertSkippingLocked(IItemHandler inv, ItemStack stack, boolean[] slotLock) {
        if (stack.m_41619_()) return stack;
        int slots = inv.getSlots();
        // When m_41753_ is false the merge pass is skipped and the item goes straight to empty
        // slots.
        if (stack.m_41753_()) {
            // 先并入已有的同物堆叠（跳过锁定槽）
            for (int i = 0; i < slots; i++) {
                if (locked(slotLock, i)) continue;
                ItemStack s = inv.getStackInSlot(i);
                // Only non-empty slots passing the m_150942_ comparison with the incoming stack
                // are tried.
                if (s.m_41619_() || !ItemStack.m_150942_(s, stack)) continue;
                stack = inv.insertItem(i, stack, false);
                if (stack.m_41619_()) return ItemStack.f_41583_;
            }
        }
        // 再放空槽（跳过锁定槽）
        for (int i = 0; i < slots; i++) {
            if (locked(slotLock, i)) continue;
            // With 40 items and an unlocked matching slot holding 44 of 64, the merge places 20
            // and this pass puts the other 20 in the first unlocked empty slot.
            if (inv.getStackInSlot(i).m_41619_()) {
                stack = inv.insertItem(i, stack, false);
                if (stack.m_41619_()) return ItemStack.f_41583_;
            }
        }
        // Whatever neither pass placed goes back to chestToMaid for returnTo.
        return stack;
    }

    private static boolean locked(boolean[] slotLock, int i) {
        // A null array or an index past its end counts as unlocked, the same rule maidToChest
        // applies inline.
        return slotLock != null && i < slotLock.length && slotLock[i];
    }

    /** 搬运反馈：女仆身上粒子 + 短促音效（仅服务端，可在配置中分别关闭）。 */
    private static void feedback(Entity maidEntity) {
        // Feedback plays only on a ServerLevel; any other level returns with nothing shown.
        if (!(maidEntity.m_9236_() instanceof ServerLevel sl)) return;
        if (MaidGapConfig.PARTICLE_FEEDBACK.get()) {
            // Eight particles spread 0.3, 0.5 and 0.3 around a point one block above the maid.
            sl.m_8767_(ParticleTypes.f_123760_,
                    maidEntity.m_20185_(), maidEntity.m_20186_() + 1.0, maidEntity.m_20189_(), 8, 0.3, 0.5, 0.3, 0.1);
        }
        if (MaidGapConfig.SOUND_FEEDBACK.get()) {
            sl.m_6269_(null, maidEntity, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.25f, 1.6f);
        }
    }
}
