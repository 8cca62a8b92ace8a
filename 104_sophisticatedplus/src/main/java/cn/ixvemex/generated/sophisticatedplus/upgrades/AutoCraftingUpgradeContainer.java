/*
 * Builds the menu for an automatic crafting upgrade: the filter slots come first, then nine
 * crafting template slots backed by the wrapper's inventory, then one result slot. Any change to
 * the template recomputes the shown result and, on the server side, asks the wrapper to craft at
 * once. A confirm message from the client records the confirmation and then does the same; other
 * messages go to the filter container.
 */
package cn.ixvemex.generated.sophisticatedplus.upgrades;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterLogicContainer;
import net.p3pp3rf1y.sophisticatedcore.upgrades.crafting.CraftingItemHandler;
import net.p3pp3rf1y.sophisticatedcore.util.RecipeHelper;

/**
 * 自动合成升级容器。
 * <p>
 * 包含筛选逻辑容器、3x3 合成格和单独的输出槽。
 */
public class AutoCraftingUpgradeContainer
        extends UpgradeContainerBase<AutoCraftingUpgradeWrapper, AutoCraftingUpgradeContainer> {
    public static final String CONFIRM_MSG_KEY = "autoCraftConfirm";

    private final CraftingItemHandler craftMatrix;
    private final ResultContainer craftResult;
    private final Slot resultSlot;
    private final ContentsFilterLogicContainer filterLogicContainer;
    private final int gridSlotBaseIndex;

    public AutoCraftingUpgradeContainer(
        Player player,
        int containerId,
        AutoCraftingUpgradeWrapper wrapper,
        UpgradeContainerType<AutoCraftingUpgradeWrapper, AutoCraftingUpgradeContainer> type
    ) {
        super(player, containerId, wrapper, type);
        filterLogicContainer = new ContentsFilterLogicContainer(
            wrapper::getFilterLogic,
            this,
            this.slots::add
        );

        // Read after the filter container has added its slots through slots::add, so it points at
        // the first template slot; taking it earlier would shift every grid index.
        this.gridSlotBaseIndex = this.slots.size();

        craftMatrix = new CraftingItemHandler(
            wrapper::getInventory,
            this::onCraftingMatrixChanged
        );
        for (int i = 0; i < 9; i++) {
            // 坐标挪到屏幕外
            slots.add(new Slot(craftMatrix, i, -2000, -2000));
        }

        craftResult = new ResultContainer();
        // Holds whatever updateResult last computed; getSlotStackToTransfer and allowsPickupAll
        // both single it out by identity.
        resultSlot = new Slot(craftResult, 0, -2000, -2000) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public boolean m_8010_(Player playerIn) {
                return false;
            }

            @Override
            public void m_142406_(Player thePlayer, ItemStack stack) {
            }
        };
        slots.add(resultSlot);

        // Runs once here, after craftResult exists, so the result slot reflects the template
        // already stored in the wrapper's inventory as soon as the menu is built.
        updateResult();
        GeneratedMod.LOGGER.info("[自动合成] 升级容器已创建：side={} 玩家={} 模板格基数={} 总槽={}",
            player.m_9236_().f_46443_ ? "客户端" : "服务端",
            player.m_36316_().getName(),
            gridSlotBaseIndex,
            getSlots().size());
    }

    public ContentsFilterLogicContainer getFilterLogicContainer() {
        return filterLogicContainer;
    }

    /** 从此索引起前 9 个是模板格，第 10 个是输出槽。 */
    public int getGridSlotBaseIndex() {
        return gridSlotBaseIndex;
    }

    public Slot getResultSlot() {
        return resultSlot;
    }

    public CraftingContainer getCraftMatrix() {
        return craftMatrix;
    }

    private void onCraftingMatrixChanged(Container unused) {
        updateResult();
        // 模板变动时在服务端立即试一轮合成。
        if (!player.m_9236_().f_46443_) {
            getUpgradeWrapper().tryCraftNow();
        }
    }

    /**
     * Takes the first recipe RecipeHelper finds for the current grid and puts its result in slot 0
     * of craftResult, or f_41583_ when none match; any later matches are ignored.
     */
    private void updateResult() {
        ItemStack result = ItemStack.f_41583_;
        List<CraftingRecipe> matched =
            RecipeHelper.safeGetRecipesFor(RecipeType.f_44107_, craftMatrix, player.m_9236_());
        if (!matched.isEmpty()) {
            result = matched.get(0).m_8043_(player.m_9236_().m_9598_());
        }
        craftResult.m_6836_(0, result.m_41777_());
    }

    @Override
    public void handleMessage(CompoundTag message) {
        // A message carrying the confirm key is handled here and never reaches the filter
        // container; a false value only records the flag.
        if (message.m_128441_(CONFIRM_MSG_KEY)) {
            boolean confirmed = message.m_128471_(CONFIRM_MSG_KEY);
            getUpgradeWrapper().setRecipeConfirmed(confirmed);
            if (confirmed) {
                // 确认后立即尝试合成一轮。
                getUpgradeWrapper().tryCraftNow();
            }
        } else if (!filterLogicContainer.handleMessage(message)) {
            GeneratedMod.LOGGER.info("[自动合成] 收到未识别的容器消息: {}", message);
        }
    }

    @Override
    public ItemStack getSlotStackToTransfer(Slot slot) {
        // 输出槽不参与 shift 点击转移。
        if (slot == resultSlot) {
            return ItemStack.f_41583_;
        }
        return super.getSlotStackToTransfer(slot);
    }

    @Override
    public boolean allowsPickupAll(Slot slot) {
        // True only for template slots: indexOf gives -1 for a slot not in this menu, lower
        // indices belong to filter or inherited slots, and the result slot at gridSlotBaseIndex +
        // 9 is excluded explicitly.
        int index = getSlots().indexOf(slot);
        return index >= gridSlotBaseIndex && slot != resultSlot;
    }
}
