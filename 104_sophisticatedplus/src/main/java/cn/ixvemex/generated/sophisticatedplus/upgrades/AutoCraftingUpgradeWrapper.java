/*
 * Runs automatic crafting inside a storage when items are inserted or a slot changes, using the
 * recipe matched by the upgrade's own template grid. A call to tryCraftNow proceeds only if three
 * things hold: the upgrade is enabled, the grid is non-empty, and the stored confirmation
 * signature equals currentRecipeSignature. It then resolves one crafting recipe from the running
 * server and repeats craftOnce until that fails or the per-trigger cap is hit. Each craftOnce
 * plans and applies material removal and output insertion on a clone of the storage, then copies
 * only changed slots back to the real inventory. The crafting flag is shared state that turns
 * nested triggers during a run into no-ops.
 */
package cn.ixvemex.generated.sophisticatedplus.upgrades;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.p3pp3rf1y.sophisticatedcore.api.ISlotChangeResponseUpgrade;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.IItemHandlerSimpleInserter;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;
import net.p3pp3rf1y.sophisticatedcore.settings.memory.MemorySettingsCategory;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IContentsFilteredUpgrade;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IInsertResponseUpgrade;
import net.p3pp3rf1y.sophisticatedcore.upgrades.crafting.CraftingItemHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.crafting.CraftingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.util.InventoryHelper;
import net.p3pp3rf1y.sophisticatedcore.util.ItemStackHelper;
import net.p3pp3rf1y.sophisticatedcore.util.RecipeHelper;

/**
 * 自动合成升级：继承 {@link CraftingUpgradeWrapper}，在背包入库或槽位变动时按模板槽匹配配方，
 * 能合多少合多少，产物和回退物全部放回背包。
 * <p>
 * 配方需先由玩家确认，确认态与模板签名绑定，模板一变即失效。
 * <p>
 * {@link #crafting} 标记防止「合成结果插入背包 → 触发下一次入库 → 再合成」的递归连锁。
 */
public class AutoCraftingUpgradeWrapper extends CraftingUpgradeWrapper
        implements IContentsFilteredUpgrade, IInsertResponseUpgrade, ISlotChangeResponseUpgrade {

    /** 单次事件最多连续合成次数 */
    private static final int MAX_CRAFTS_PER_TRIGGER = 8192;
    /**
     * Tag keys on the upgrade stack. setRecipeConfirmed always writes both, and isRecipeConfirmed
     * requires both to agree.
     */
    private static final String CONFIRMED_KEY = "autoCraftRecipeConfirmed";
    private static final String RECIPE_SIGNATURE_KEY = "autoCraftRecipeSignature";

    /**
     * Its durability and NBT matching switches decide, in isEligibleMaterial, how closely a
     * storage item must resemble its template.
     */
    private final ContentsFilterLogic filterLogic;
    /** 本轮自动合成中递归标记，避免合成结果回流背包再次触发合成死循环 */
    private boolean crafting = false;
    /** 上次是否因"配方未确认"而跳过——仅用于在 INFO 等级记一次"首次跳过"，避免日志刷屏 */
    private boolean unconfirmedWarned = false;

    public AutoCraftingUpgradeWrapper(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
        // The filter is built over the upgrade stack, with save() as its change callback, the
        // storage inventory as its source and the memory settings category from the storage's
        // settings handler.
        filterLogic = new ContentsFilterLogic(upgrade, uc -> save(), 0, storageWrapper::getInventoryHandler,
                storageWrapper.getSettingsHandler().getTypeCategory(MemorySettingsCategory.class));
    }

    @Override
    public ContentsFilterLogic getFilterLogic() {
        return filterLogic;
    }

    @Override
    public boolean canBeDisabled() {
        // Returning true lets the upgrade be switched off. tryCraftNow checks isEnabled first, so
        // a disabled upgrade never crafts.
        return true;
    }

    // ----- 配方安全确认 -----

    /**
     * 当前模板槽合成态的"签名"——每个槽的物品 registry 名、数量、NBT 哈希的混合。
     * 仅用作配方确认态的校验凭证：模板物品或数量一变就签名失效，等玩家重新确认。
     * <p>
     * 用 registry 名而非 {@code Item#hashCode} —— 后者是对象哈希，跨启动不稳定。
     */
    public int currentRecipeSignature() {
        ItemStackHandler grid = getInventory();
        // A fixed nonzero seed, so the result is reproducible across restarts for the same grid.
        int hash = 0x9e3779b9;
        for (int i = 0; i < grid.getSlots(); i++) {
            ItemStack s = grid.getStackInSlot(i);
            int itemPart = s.m_41619_() ? 0 : BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).hashCode();
            int tagPart = s.m_41619_() || s.m_41783_() == null ? 0 : s.m_41783_().hashCode();
            // Each slot folds in three values by multiplying by 31. Because 31 is odd, multiplying
            // modulo 2^32 never turns a nonzero difference into zero. So a change to any single
            // folded value of one slot always changes the result. Example: raising one slot's
            // count from 1 to 2 shifts that step by 1, and every later multiplication by 31 keeps
            // the total difference nonzero.
            hash = hash * 31 + itemPart;
            hash = hash * 31 + s.m_41613_();
            hash = hash * 31 + tagPart;
        }
        return hash;
    }

    /** 配方已确认且确认时的签名与当前模板一致 */
    public boolean isRecipeConfirmed() {
        CompoundTag t = upgrade.m_41784_();
        // Both parts must hold. A flag saved for an earlier template fails the equality, so
        // editing the grid after confirming reverts to unconfirmed without rewriting any NBT.
        return t.m_128471_(CONFIRMED_KEY)
                && t.m_128451_(RECIPE_SIGNATURE_KEY) == currentRecipeSignature();
    }

    /**
     * 切换配方确认态，并把当前模板签名一并写入 NBT。
     * 模板之后一变，签名对不上，确认态自动失效。
     */
    public void setRecipeConfirmed(boolean confirmed) {
        CompoundTag tag = upgrade.m_41784_();
        tag.m_128379_(CONFIRMED_KEY, confirmed);
        // The signature is stored even when confirmed is false. isRecipeConfirmed still rejects it
        // because the flag is checked first.
        tag.m_128405_(RECIPE_SIGNATURE_KEY, currentRecipeSignature());
        if (confirmed) {
            // Clearing this lets the next unconfirmed skip log its message once again.
            unconfirmedWarned = false;
        }
        save();
        GeneratedMod.LOGGER.info("[自动合成] 配方确认状态 → {}（确认签名={}）",
                confirmed ? "✓ 已确认" : "✗ 未确认",
                tag.m_128451_(RECIPE_SIGNATURE_KEY));
    }

    @Override
    public void onAfterInsert(IItemHandlerSimpleInserter storageInventory, int slot) {
        // 刚有物品入库，材料可能已经齐了，试着合成一把，能合几次合几次
        tryCraftNow();
    }

    @Override
    public void onSlotChange(IItemHandler storageInventory, int slot) {
        // 背包槽位内容变化也触发一次当前配方下的补合成
        tryCraftNow();
    }

    /**
     * 按当前模板槽配方，连续合成直到背包空间或材料其一耗尽，全部产物放回背包。
     * 每一次循环独立完整检查材料/空间，不合法就立刻停。
     * <p>
     * 有 {@link #crafting} 标记防递归；整体包在 try-catch 里——绝不能因为自动化
     * 功能的错误把玩家原本正常的背包操作带挂。
     */
    public void tryCraftNow() {
        // crafting is true only while this method's own run is in progress. Callbacks fired by
        // craftOnce writing into the storage therefore return here instead of starting a second
        // run.
        if (crafting || !isEnabled()) {
            return;
        }
        // 模板为空时无需合成
        ItemStackHandler grid = getInventory();
        // The scan stops at the first slot whose m_41619_ is false.
        boolean gridEmpty = true;
        for (int i = 0; i < grid.getSlots(); i++) {
            if (!grid.getStackInSlot(i).m_41619_()) {
                gridEmpty = false;
                break;
            }
        }
        if (gridEmpty) {
            return;
        }
        // 安全确认门：未确认绝不走入合成逻辑
        if (!isRecipeConfirmed()) {
            // Logs once per unconfirmed stretch. The flag is cleared again after a passing gate
            // and by setRecipeConfirmed(true).
            if (!unconfirmedWarned) {
                unconfirmedWarned = true;
                GeneratedMod.LOGGER.info("[自动合成] 已备有模板但配方未确认，跳过自动合成——请在升级界面点击 ✗ 按钮将其变为 ✓（对配方做任何改动都会退回 ✗）");
            }
            return;
        }
        unconfirmedWarned = false;
        // Set before any inventory change and cleared in finally, so the early returns inside try
        // and a caught exception all leave it false.
        crafting = true;
        try {
            InventoryHandler inv = storageWrapper.getInventoryHandler();
            // A single clone is made per trigger and reused by every craftOnce call, so each
            // iteration starts from the clone as the previous craft left it.
            IItemHandler clone = InventoryHelper.cloneInventory(inv);

            CraftingRecipe recipe = resolveMatchedRecipe();
            if (recipe == null) {
                return;
            }
            // The result is computed once with the server's registry access. craftOnce inserts a
            // fresh copy of it each time.
            ItemStack result = recipe.m_8043_(recipeAccess());
            if (result.m_41619_()) {
                GeneratedMod.LOGGER.warn("[自动合成] 配方 {} 的产物为空，跳过", recipe);
                return;
            }
            NonNullList<Ingredient> ingredients = recipe.m_7527_();

            int total = 0;
            // Stops at the first craftOnce returning false, or after 8192 successes. Example: with
            // materials for exactly 3 crafts, calls 1 to 3 succeed, the fourth finds an ingredient
            // unmatched, and total ends at 3.
            while (total < MAX_CRAFTS_PER_TRIGGER && craftOnce(recipe, result, ingredients, inv, clone)) {
                total++;
            }
            // total can reach the cap only through the loop condition, so this warning means
            // crafting stopped while more crafts may still have been possible.
            if (total >= MAX_CRAFTS_PER_TRIGGER) {
                GeneratedMod.LOGGER.warn("[自动合成] 已达单次触发上限 {} 次，停止本轮合成（下次背包变动会继续）", MAX_CRAFTS_PER_TRIGGER);
            }
            if (total > 0) {
                GeneratedMod.LOGGER.info("[自动合成] 本次事件共自动合成 {} 份产物，已放回背包", total);
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught and logged. Errors still propagate, though finally
            // still resets the flag.
            GeneratedMod.LOGGER.error("[自动合成] 自动合成过程出现异常，已跳过本次合成", e);
        } finally {
            crafting = false;
        }
    }

    /**
     * 用当前模板槽内容在主世界匹配一个合成配方；服务端不在运行或无匹配时返回 null。
     */
    private CraftingRecipe resolveMatchedRecipe() {
        // The matrix reads the template grid through getInventory, and its change callback does
        // nothing.
        CraftingItemHandler matrix = new CraftingItemHandler(this::getInventory, c -> {});
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        List<CraftingRecipe> match = RecipeHelper
                .safeGetRecipesFor(RecipeType.f_44107_, matrix, server.m_129783_());
        return match.isEmpty() ? null : match.get(0);
    }

    /** 取产物时所需的 registryAccess，从当前服务端获取 */
    private RegistryAccess recipeAccess() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Yields null when no server is running.
        return server == null ? null : server.m_206579_();
    }

    /**
     * 用 {@code clone}（背包副本）尝试合成一次：先在副本上扣材料、放入回退物和产物，
     * 全部放得下才把副本中有变化的槽位写回真背包。
     */
    private boolean craftOnce(CraftingRecipe recipe, ItemStack result, NonNullList<Ingredient> ingredients,
                              InventoryHandler inv, IItemHandler clone) {
        // 本次合成需要从背包副本里取走的材料：槽位号 → 份数
        ItemStackHandler grid = getInventory();
        // Insertion order is kept, so extraction later visits slots in the order the planning
        // chose them.
        Map<Integer, Integer> takePerSlot = new LinkedHashMap<>();
        // Each ingredient is paired with the first unused template slot whose stack it accepts;
        // extra ingredients beyond the grid are ignored.
        boolean[] usedTemplate = new boolean[grid.getSlots()];
        // Ingredient index i also names grid slot i, the default template. Ingredients past the
        // grid's slot count are not planned.
        for (int i = 0; i < ingredients.size() && i < grid.getSlots(); i++) {
            Ingredient ing = ingredients.get(i);
            if (ing.m_43947_()) {
                // 空位不需要材料
                continue;
            }
            ItemStack template = grid.getStackInSlot(i);
            // Picks the first unused grid slot whose stack the ingredient accepts as the template.
            // If none qualifies, the template stays grid slot i even if that slot is empty.
            for (int t = 0; t < grid.getSlots(); t++) {
                ItemStack slotStack = grid.getStackInSlot(t);
                if (!usedTemplate[t] && !slotStack.m_41619_() && ing.test(slotStack)) {
                    usedTemplate[t] = true;
                    template = slotStack;
                    break;
                }
            }
            boolean matched = false;
            // Example: two plank ingredients, clone slot 5 holding 1 plank and slot 6 holding 3.
            // The first ingredient plans {5:1}. For the second, slot 5 is already fully planned
            // and skipped, giving {5:1, 6:1}.
            for (int s = 0; s < clone.getSlots(); s++) {
                ItemStack candidate = clone.getStackInSlot(s);
                if (candidate.m_41619_()) {
                    continue;
                }
                int alreadyTake = takePerSlot.getOrDefault(s, 0);
                if (alreadyTake >= candidate.m_41613_()) {
                    continue; // 这个槽本次已经分配满了
                }
                if (isEligibleMaterial(ing, template, candidate)) {
                    takePerSlot.merge(s, 1, Integer::sum);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false; // 该位置材料不足
            }
        }
        // A recipe whose ingredients are all empty plans nothing. Returning false ends
        // tryCraftNow's loop at once.
        if (takePerSlot.isEmpty()) {
            return false; // 配方不要求任何材料，跳过
        }

        // 在副本上扣除材料，并收集"回退物 + 产物"
        List<ItemStack> outputs = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : takePerSlot.entrySet()) {
            int slot = e.getKey();
            for (int k = 0; k < e.getValue(); k++) {
                // Items are taken one at a time, so each taken item's crafting remainder is
                // collected separately.
                ItemStack taken = clone.extractItem(slot, 1, false);
                if (taken.m_41619_()) {
                    return false;
                }
                if (taken.hasCraftingRemainingItem()) {
                    ItemStack remaining = taken.getCraftingRemainingItem().m_41777_();
                    if (!remaining.m_41619_()) {
                        outputs.add(remaining);
                    }
                }
            }
        }
        // The result copy goes last, which is why outputs.size() - 1 in the log counts remainders.
        outputs.add(result.m_41777_());

        for (ItemStack out : outputs) {
            // Inserts into the clone for real. A non-empty leftover means that output did not fit.
            if (!InventoryHelper.insertIntoInventory(out, clone, false).m_41619_()) {
                // 任一产物塞不下就整轮作废——改动只在副本上，真背包未动
                GeneratedMod.LOGGER.info("[自动合成] 产物或回退物在背包里放不下，本次不执行合成（材料未消耗）");
                return false;
            }
        }

        // 把副本中有变化的槽位写回真背包
        for (int i = 0; i < clone.getSlots(); i++) {
            // A slot counts as unchanged when m_150942_ holds and counts match. Only differing
            // slots are written back to inv.
            if (ItemStack.m_150942_(clone.getStackInSlot(i), inv.getStackInSlot(i))
                    && clone.getStackInSlot(i).m_41613_() == inv.getStackInSlot(i).m_41613_()) {
                continue; // 这个槽没变动，跳过
            }
            inv.setStackInSlot(i, clone.getStackInSlot(i));
        }

        // takePerSlot.size() counts distinct source slots, not the number of items consumed.
        GeneratedMod.LOGGER.info("[自动合成] 消耗 {} 种材料槽位，合成 {} x{}（含 {} 件回退物）放回背包",
                takePerSlot.size(),
                result.m_41786_().getString(), result.m_41613_(),
                outputs.size() - 1);
        return true;
    }

    /**
     * 背包物品能否作为某个配方位置的材料：先要匹配 ingredient，再按过滤设置
     * 可选地要求耐久、NBT 与模板一致。
     */
    private boolean isEligibleMaterial(Ingredient ing, ItemStack template, ItemStack candidate) {
        if (!ing.test(candidate)) {
            return false;
        }
        // The durability rule applies only to a candidate that passes m_41656_ against the
        // template. Then a differing m_41773_ value rejects it.
        if (filterLogic.shouldMatchDurability() && ItemStack.m_41656_(candidate, template)
                && candidate.m_41773_() != template.m_41773_()) {
            return false;
        }
        // When NBT matching is on, tags must be equal ignoring durability, as compared by
        // ItemStackHelper.
        if (filterLogic.shouldMatchNbt() && !ItemStackHelper.areItemStackTagsEqualIgnoreDurability(candidate, template)) {
            return false;
        }
        return true;
    }
}
