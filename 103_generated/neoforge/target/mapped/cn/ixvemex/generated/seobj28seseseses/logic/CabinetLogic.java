package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.CabinetConfig;
import cn.ixvemex.generated.seobj28seseseses.ModItems;
import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 服务端对剑柜内容的所有变更操作：存取、升级、快速替换、注入剑心与击杀计数。
 */
public final class CabinetLogic {
    /**
     * Keyed weakly so a player object that is no longer referenced drops its pending count without
     * an explicit remove; all access goes through synchronized blocks on this map.
     */
    private static final Map<ServerPlayer, Integer> PENDING_KILLS = new WeakHashMap<>();
    /**
     * Lock-free fast path for flushPendingKills: only written inside the lock, read without it, so
     * a stale false merely delays a flush to the next call.
     */
    private static volatile boolean hasPendingKills;

    /** 升级材料项：物品 + 数量。 */
    public record Cost(ResourceLocation itemId, int count) {
        public Item item() {
            return ForgeRegistries.ITEMS.getValue(itemId);
        }
    }

    // —— 升级材料（tier0→1 … tier7→8）：原版矿物块 → 刀魂 → 创造刀匣收束 ——
    private static Cost vanilla(String path, int n) {
        return new Cost(new ResourceLocation("minecraft", path), n);
    }
    private static Cost slashBlade(String path, int n) {
        return new Cost(ResourceLocation.fromNamespaceAndPath("slashblade", path), n);
    }

    /**
     * Indexed by current tier: entry i is the cost of going from tier i to i+1, so the array
     * length must match SLOTS_BY_TIER.length - 1.
     */
    public static final Cost[] UPGRADE_COSTS = {
            vanilla("iron_block", 1),
            vanilla("gold_block", 1),
            vanilla("diamond_block", 1),
            vanilla("netherite_block", 1),
            slashBlade("proudsoul_sphere", 64),
            slashBlade("proudsoul_crystal", 64),
            slashBlade("proudsoul_trapezohedron", 64),
            new Cost(ResourceLocation.fromNamespaceAndPath("slashblade_casket",
                    "creative_cabinet_upgrade"), 1)
    };

    public static boolean isCabinetStack(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ModItems.SWORD_CABINET.get());
    }

    // —— 存取、升级、替换式装备 ——

    /** 按槽位解析柜子所在的物品：-2 为饰品槽，-1 为副手，其余为背包槽。 */
    public static ItemStack resolve(Player player, int requestSlot) {
        // Slot -2 means the curios slot, -1 the offhand; any other out-of-range index yields an
        // empty stack, which callers reject via isCabinetStack.
        if (requestSlot == -2) return CuriosCompat.findCabinet(player);
        if (requestSlot == -1) return player.getOffhandItem();
        if (requestSlot >= 0 && requestSlot < player.getInventory().getContainerSize())
            return player.getInventory().getItem(requestSlot);
        return ItemStack.EMPTY;
    }

    /** 把背包或副手（槽位 40）里的刀存进柜内请求的空位；该位不可用时改用第一个空位。
     *  非刀物品保持在原槽位且不改动柜子。 */
    public static void store(ServerPlayer sp, int cabinetSlot, int index, int bladeSlot) {
        ItemStack cab = resolveOf(sp, cabinetSlot);
        if (!isCabinetStack(cab)) return;
        NonNullList<ItemStack> blades = CabinetInventoryBridge.blades(sp, cab);
        int target = index;
        // A requested slot that is out of range or occupied falls back to the first empty slot;
        // for example, with index 3 occupied and slot 1 empty, the blade goes to 1.
        if (target < 0 || target >= blades.size() || !blades.get(target).isEmpty()) {
            target = -1;
            for (int i = 0; i < blades.size(); i++)
                if (blades.get(i).isEmpty()) { target = i; break; }
        }
        if (target < 0) {
            tell(sp, "se_cabinet.msg.full");
            return;
        }
        ItemStack hand = bladeSlot == 40
                ? sp.getOffhandItem()
                : bladeSlot >= 0 && bladeSlot < sp.getInventory().items.size()
                ? sp.getInventory().items.get(bladeSlot)
                : ItemStack.EMPTY;
        // Rejecting hand == cab by identity keeps the cabinet from being stored inside itself.
        int chosenSlot = isStorableBlade(hand) && hand != cab ? bladeSlot : -1;
        if (chosenSlot < 0) {
            tell(sp, "se_cabinet.msg.no_blade");
            sp.playSound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, 0.6f);
            return;
        }
        ItemStack blade = chosenSlot == 40 ? sp.getOffhandItem()
                : sp.getInventory().getItem(chosenSlot);
        // Graft state is stripped and blade state pushed into NBT before copying, so the stored
        // copy carries the current state and no graft.
        CabinetEffects.stripGraftFrom(blade);
        SlashBladeBridge.pushStateToNbt(blade);
        ItemStack stored = blade.copy();
        blades.set(target, stored);
        // The cabinet is written before the source slot is cleared, so a failure in between leaves
        // a duplicate rather than a lost blade.
        CabinetInventoryBridge.flush(sp, cab, blades);
        if (chosenSlot == 40)
            sp.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        else sp.getInventory().setItem(chosenSlot, ItemStack.EMPTY);
        sp.getInventory().setChanged();
        sync(sp);
        // Cached effects are dropped and rebuilt because the cabinet contents changed.
        CabinetEffects.forget(sp);
        CabinetEffects.refresh(sp);
        sp.playSound(SoundEvents.ANVIL_USE, 0.6f, 1.2f);
        burst(sp, ParticleTypes.CRIT, 10);
    }

    public static boolean isStorableBlade(ItemStack stack) {
        return !stack.isEmpty() && !isCabinetStack(stack) && stack.getCount() == 1
                && SlashBladeBridge.isBlade(stack);
    }

    /** 交换柜中第 bladeIndex 个刀（仅前 8 格）与主手刀；两边都必须是可存放的刀。 */
    public static void quickSwap(ServerPlayer sp, int cabinetSlot, int bladeIndex) {
        ItemStack cab = resolveOf(sp, cabinetSlot);
        ItemStack held = sp.getMainHandItem();
        // The main-hand stack must not be the cabinet itself and must be a single storable blade.
        if (!isCabinetStack(cab) || cab == held || !isStorableBlade(held)) return;
        NonNullList<ItemStack> blades = CabinetInventoryBridge.blades(sp, cab);
        // Only the first 8 slots can be swapped, even when the tier has more.
        if (bladeIndex < 0 || bladeIndex >= Math.min(8, blades.size())) return;
        ItemStack old = blades.get(bladeIndex);
        if (!isStorableBlade(old)) return;

        CabinetEffects.stripGraftFrom(held);
        CabinetEffects.stripGraftFrom(old);
        SlashBladeBridge.pushStateToNbt(held);
        SlashBladeBridge.pushStateToNbt(old);
        // Both sides are copied with count 1 so the two stacks never share an instance.
        blades.set(bladeIndex, held.copyWithCount(1));
        sp.setItemSlot(EquipmentSlot.MAINHAND, old.copyWithCount(1));
        CabinetInventoryBridge.flush(sp, cab, blades);
        sp.getInventory().setChanged();
        sync(sp);
        CabinetEffects.forget(sp);
        CabinetEffects.refresh(sp);
        sp.playSound(SoundEvents.ARMOR_EQUIP_IRON, 0.7f, 1.35f);
        burst(sp, ParticleTypes.ENCHANT, 12);
    }

    // —— 放置态：通过方块实体读写柜子，需在已加载区块且距离 8 格以内 ——

    /** 把背包或副手（槽位 40）里的刀存进放置的柜子；请求位不可用时改用第一个空位。 */
    public static void storePlaced(ServerPlayer sp, BlockPos pos, int index, int bladeSlot) {
        SwordCabinetBlockEntity blockEntity = placedCabinet(sp, pos);
        if (blockEntity == null) return;
        // Works on a copy and writes it back through setCabinet, so the block entity sees a single
        // replacement.
        ItemStack cabinet = blockEntity.cabinet().copy();
        NonNullList<ItemStack> blades = CabinetData.loadBlades(cabinet);
        int target = index;
        if (target < 0 || target >= blades.size() || !blades.get(target).isEmpty()) {
            target = -1;
            for (int i = 0; i < blades.size(); i++)
                if (blades.get(i).isEmpty()) { target = i; break; }
        }
        if (target < 0) {
            tell(sp, "se_cabinet.msg.full");
            return;
        }
        ItemStack source = bladeSlot == 40
                ? sp.getOffhandItem()
                : bladeSlot >= 0 && bladeSlot < sp.getInventory().items.size()
                ? sp.getInventory().getItem(bladeSlot)
                : ItemStack.EMPTY;
        if (!isStorableBlade(source)) {
            tell(sp, "se_cabinet.msg.no_blade");
            return;
        }
        CabinetEffects.stripGraftFrom(source);
        SlashBladeBridge.pushStateToNbt(source);
        blades.set(target, source.copyWithCount(1));
        CabinetData.saveBlades(cabinet, blades);
        blockEntity.setCabinet(cabinet);
        if (bladeSlot == 40)
            sp.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        else sp.getInventory().setItem(bladeSlot, ItemStack.EMPTY);
        sp.getInventory().setChanged();
        sync(sp);
        sp.playSound(SoundEvents.ANVIL_USE, 0.6f, 1.2f);
        burst(sp, ParticleTypes.CRIT, 10);
    }

    /** 从放置的柜子取出第 index 个刀；背包放不下时掉落在玩家脚下。 */
    public static void retrievePlaced(ServerPlayer sp, BlockPos pos, int index) {
        SwordCabinetBlockEntity blockEntity = placedCabinet(sp, pos);
        if (blockEntity == null) return;
        ItemStack cabinet = blockEntity.cabinet().copy();
        NonNullList<ItemStack> blades = CabinetData.loadBlades(cabinet);
        // An empty or out-of-range index is ignored without telling the player.
        if (index < 0 || index >= blades.size() || blades.get(index).isEmpty()) return;
        ItemStack got = blades.get(index);
        blades.set(index, ItemStack.EMPTY);
        CabinetData.saveBlades(cabinet, blades);
        blockEntity.setCabinet(cabinet);
        // When the inventory is full, the blade is dropped at the player instead of being lost.
        if (!sp.getInventory().add(got)) sp.drop(got, true);
        sync(sp);
        sp.playSound(SoundEvents.ITEM_PICKUP, 0.6f, 0.9f);
        burst(sp, ParticleTypes.POOF, 6);
    }

    /** 升级放置的柜子：消耗材料并按新等级重建刀位。 */
    public static void upgradePlaced(ServerPlayer sp, BlockPos pos) {
        SwordCabinetBlockEntity blockEntity = placedCabinet(sp, pos);
        if (blockEntity == null) return;
        ItemStack cabinet = blockEntity.cabinet().copy();
        int tier = CabinetData.tier(cabinet);
        // The last index of SLOTS_BY_TIER is the maximum tier, and no cost entry exists beyond it.
        if (tier >= CabinetData.SLOTS_BY_TIER.length - 1) {
            tell(sp, "se_cabinet.msg.max_tier");
            return;
        }
        Cost cost = UPGRADE_COSTS[tier];
        Item item = cost.item();
        // The cost item may be absent when the providing mod is not loaded; the registry then
        // returns null or air.
        if (item == null || item == Items.AIR) {
            tell(sp, "se_cabinet.msg.missing_material");
            return;
        }
        if (countItem(sp, item) < cost.count()) {
            tell(sp, "se_cabinet.msg.need_material");
            return;
        }
        // Materials are taken before rebuilding; the count check above guarantees enough exist.
        removeItem(sp, item, cost.count());
        NonNullList<ItemStack> oldBlades = CabinetData.loadBlades(cabinet);
        CabinetData.setTier(cabinet, tier + 1);
        // The new list is sized for the new tier, and old blades keep their indices; copying stops
        // at the smaller size, so any extra slots start empty.
        NonNullList<ItemStack> next = NonNullList.withSize(CabinetData.slotCount(tier + 1), ItemStack.EMPTY);
        for (int i = 0; i < Math.min(oldBlades.size(), next.size()); i++) next.set(i, oldBlades.get(i));
        CabinetData.saveBlades(cabinet, next);
        blockEntity.setCabinet(cabinet);
        sync(sp);
        sp.playSound(SoundEvents.ENCHANTMENT_TABLE_USE, 0.8f, 1.1f);
        burst(sp, ParticleTypes.HAPPY_VILLAGER, 20);
        tell(sp, "se_cabinet.msg.upgraded");
    }

    /** 消耗一个剑心，注入柜内第 index 个刀位（仅前 8 格）。pos 不为空时操作放置的柜子，
     *  且只有其归属者可以注入；否则操作手持/饰品槽里的柜子。 */
    public static void injectHeart(ServerPlayer sp, int cabinetSlot, BlockPos pos, int index) {
        // Dead players and spectators cannot inject.
        if (!sp.isAlive() || sp.isSpectator()) return;
        SwordCabinetBlockEntity block = pos == null ? null : placedCabinet(sp, pos);
        // For a placed cabinet, a missing block, a missing owner or a different owner all count as
        // not the owner.
        if (pos != null && (block == null || block.owner() == null || !block.owner().equals(sp.getUUID()))) {
            tell(sp, "se_cabinet.heart.owner_only");
            return;
        }
        ItemStack cabinet = block == null ? resolveOf(sp, cabinetSlot) : block.cabinet().copy();
        if (!isCabinetStack(cabinet) || index < 0
                || index >= Math.min(8, CabinetData.slotCount(CabinetData.tier(cabinet)))) return;
        if (CabinetData.hasSwordHeart(cabinet, index)) {
            tell(sp, "se_cabinet.heart.already");
            return;
        }
        ItemStack material = ItemStack.EMPTY;
        for (ItemStack stack : sp.getInventory().items) {
            if (stack.is(ModItems.FREE_SWORD_HEART.get())) {
                material = stack;
                break;
            }
        }
        // Main inventory is searched first; the offhand is used only if no heart is found there.
        if (material.isEmpty() && sp.getOffhandItem().is(ModItems.FREE_SWORD_HEART.get()))
            material = sp.getOffhandItem();
        if (material.isEmpty()) {
            tell(sp, "se_cabinet.heart.missing");
            return;
        }
        // The heart is consumed only after injection succeeds, so a refused injection costs
        // nothing.
        if (!CabinetData.injectSwordHeart(cabinet, index)) return;
        material.shrink(1);
        if (block != null) block.setCabinet(cabinet);
        else CuriosCompat.syncIfEquipped(sp, cabinet);
        sp.getInventory().setChanged();
        sync(sp);
        // The message shows a 1-based slot number: index 0 displays as 1.
        sp.displayClientMessage(Component.translatable("se_cabinet.heart.injected", index + 1), true);
        sp.playSound(SoundEvents.ENCHANTMENT_TABLE_USE, 0.8f, 1.3f);
    }

    private static SwordCabinetBlockEntity placedCabinet(ServerPlayer sp, BlockPos pos) {
        // 64 is squared distance, so the block centre must be within 8 blocks, and the chunk must
        // be loaded.
        if (pos == null || !sp.level().hasChunkAt(pos) || sp.distanceToSqr(
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64) return null;
        return sp.level().getBlockEntity(pos) instanceof SwordCabinetBlockEntity be ? be : null;
    }

    // —— 存取 / 升级 ——

    /** 取出柜内第 index 个刀进背包；背包放不下时掉落在玩家脚下。 */
    public static void retrieve(ServerPlayer sp, int cabinetSlot, int index) {
        ItemStack cab = resolveOf(sp, cabinetSlot);
        if (!isCabinetStack(cab)) return;
        NonNullList<ItemStack> blades = CabinetInventoryBridge.blades(sp, cab);
        if (index < 0 || index >= blades.size()) return;
        ItemStack got = blades.get(index);
        if (got.isEmpty()) return;
        blades.set(index, ItemStack.EMPTY);
        CabinetInventoryBridge.flush(sp, cab, blades);
        // Effects are forgotten before the blade leaves and refreshed after it lands, so a
        // retrieved blade gets no cabinet bonus.
        CabinetEffects.forget(sp);
        sync(sp);
        if (!sp.getInventory().add(got)) sp.drop(got, true);
        CabinetEffects.refresh(sp);
        sp.playSound(SoundEvents.ITEM_PICKUP, 0.6f, 0.9f);
        burst(sp, ParticleTypes.POOF, 6);
    }

    /** 升级到下一级：消耗材料并按新等级重建刀位。 */
    public static void upgrade(ServerPlayer sp, int cabinetSlot) {
        ItemStack cab = resolveOf(sp, cabinetSlot);
        if (!isCabinetStack(cab)) return;
        int tier = CabinetData.tier(cab);
        if (tier >= CabinetData.SLOTS_BY_TIER.length - 1) {
            tell(sp, "se_cabinet.msg.max_tier");
            return;
        }
        Cost cost = UPGRADE_COSTS[tier];
        Item item = cost.item();
        if (item == null || item == Items.AIR) {
            tell(sp, "se_cabinet.msg.missing_material");
            sp.playSound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, 0.5f);
            return;
        }
        if (countItem(sp, item) < cost.count()) {
            tell(sp, "se_cabinet.msg.need_material");
            sp.playSound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, 0.6f);
            return;
        }
        removeItem(sp, item, cost.count());
        // 按新容量重建刀位，原有刀按索引保留。
        NonNullList<ItemStack> oldBlades = CabinetInventoryBridge.blades(sp, cab);
        CabinetData.setTier(cab, tier + 1);
        NonNullList<ItemStack> next = NonNullList.withSize(CabinetData.slotCount(tier + 1), ItemStack.EMPTY);
        for (int i = 0; i < Math.min(oldBlades.size(), next.size()); i++) next.set(i, oldBlades.get(i));
        CabinetInventoryBridge.flush(sp, cab, next);
        sync(sp);
        sp.playSound(SoundEvents.ENCHANTMENT_TABLE_USE, 0.8f, 1.1f);
        burst(sp, ParticleTypes.HAPPY_VILLAGER, 20);
        tell(sp, "se_cabinet.msg.upgraded");
    }

    // —— 击杀计数：先记入待刷队列，再合并写入柜内的刀 ——

    /** 按配置的每次击杀增量记入该玩家的待刷队列（饱和相加）。 */
    public static void onPlayerKill(ServerPlayer sp) {
        // A non-positive per-kill increment turns kill counting off entirely.
        int value = CabinetConfig.killPerDeath.get();
        if (value <= 0) return;
        synchronized (PENDING_KILLS) {
            PENDING_KILLS.merge(sp, value, CabinetLogic::saturatingAdd);
            hasPendingKills = true;
        }
    }

    /** 把该玩家的待刷击杀数写入柜内的刀。 */
    public static void flushPendingKills(ServerPlayer sp) {
        // The lock is skipped when nothing is queued for any player.
        if (!hasPendingKills) return;
        int value;
        synchronized (PENDING_KILLS) {
            value = PENDING_KILLS.getOrDefault(sp, 0);
            PENDING_KILLS.remove(sp);
            // The flag stays true while other players still have pending counts.
            hasPendingKills = !PENDING_KILLS.isEmpty();
        }
        syncKills(sp, value);
    }

    /** 先刷入该玩家的待刷击杀数，再把其从队列中移除。 */
    public static void forgetPendingKills(ServerPlayer sp) {
        flushPendingKills(sp);
        synchronized (PENDING_KILLS) {
            // This second remove also drops any count queued between the flush and this lock.
            PENDING_KILLS.remove(sp);
            hasPendingKills = !PENDING_KILLS.isEmpty();
        }
    }

    /** 给当前持有的柜内每把刀增加击杀数；有刀变化时播放提示。 */
    public static void syncKills(ServerPlayer sp, int killCount) {
        if (killCount <= 0) return;
        ItemStack cab = CabinetEffects.heldCabinet(sp);
        if (cab.isEmpty()) return;
        NonNullList<ItemStack> blades = CabinetInventoryBridge.blades(sp, cab);
        int changed = 0;
        for (int i = 0; i < blades.size(); i++) {
            ItemStack blade = blades.get(i);
            if (blade.isEmpty()) continue;
            // Counts are capped at Integer.MAX_VALUE; only blades whose count actually rose are
            // counted as changed.
            if (CabinetData.addKills(blade, killCount, Integer.MAX_VALUE) > 0) changed++;
        }
        if (changed == 0) return;
        CabinetInventoryBridge.markDirty(sp);
        sp.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.5f, 1.5f);
        // Particle count grows 2 per changed blade on top of 2, capped at 12: 3 changed gives 8, 5
        // or more give 12.
        burst(sp, ParticleTypes.HAPPY_VILLAGER, Math.min(12, 2 + changed * 2));
    }

    private static int saturatingAdd(int left, int right) {
        // Adding in long avoids int overflow: MAX_VALUE + 1 stays at MAX_VALUE instead of wrapping
        // negative.
        long sum = (long) left + right;
        return sum >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }

    // —— 小工具 ——

    private static void burst(ServerPlayer sp, ParticleOptions particle, int n) {
        if (sp.level() instanceof ServerLevel sl)
            sl.sendParticles(particle, sp.getX(), sp.getY() + 1.0, sp.getZ(), n, 0.4, 0.6, 0.4, 0.02);
    }

    private static int countItem(ServerPlayer sp, Item item) {
        int n = 0;
        for (ItemStack s : sp.getInventory().items) if (s.is(item)) n += s.getCount();
        return n;
    }

    private static void removeItem(ServerPlayer sp, Item item, int amount) {
        NonNullList<ItemStack> items = sp.getInventory().items;
        // Takes from the lowest slots first and stops once amount reaches zero; the offhand is
        // never touched, which matches countItem.
        for (int i = 0; i < items.size() && amount > 0; i++) {
            ItemStack s = items.get(i);
            if (s.is(item)) {
                int take = Math.min(amount, s.getCount());
                amount -= take;
                if (take >= s.getCount()) items.set(i, ItemStack.EMPTY);
                else s.shrink(take);
            }
        }
        sp.getInventory().setChanged();
    }

    private static ItemStack resolveOf(ServerPlayer sp, int slot) { return resolve(sp, slot); }

    private static void sync(ServerPlayer sp) {
        SummonedBladeCombat.inventoryChanged(sp);
        sp.inventoryMenu.broadcastChanges();
    }

    private static void tell(ServerPlayer sp, String key) {
        sp.displayClientMessage(Component.translatable(key), true);
    }

    private CabinetLogic() {}
}
