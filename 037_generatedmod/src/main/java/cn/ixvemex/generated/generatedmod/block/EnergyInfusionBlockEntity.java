/*
 * Holds a two-slot container block entity: slot 0 is the input and slot 1 the output. Its infuse
 * method turns input items into the item chosen by resultFor and charges the player for each one.
 * The cost depends on selectedMode: mode 0 takes four of item f_42534_ from the player's inventory
 * lists per item, and mode 1 takes three from the player's f_36078_ through m_6749_. canInfuse
 * gates infuse, and both read the same slots and recipe table. The slots and the mode, under the
 * key "Mode", are written to and read back from a CompoundTag, and each change calls m_6596_().
 */
package cn.ixvemex.generated.generatedmod.block;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.menu.EnergyInfusionMenu;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class EnergyInfusionBlockEntity extends BaseContainerBlockEntity {
  /**
   * Index 0 is the input and index 1 the output, and canInfuse and infuse both depend on that
   * order.
   */
  private final NonNullList<ItemStack> items = NonNullList.m_122780_(2, ItemStack.f_41583_);
  /**
   * setSelectedMode keeps this at 0 or 1, but m_142466_ assigns whatever int the tag holds, and
   * infuse treats any value other than 0 as the second mode.
   */
  private int selectedMode = 0;

  public EnergyInfusionBlockEntity(BlockPos pos, BlockState state) {
    super(GeneratedMod.ENERGY_INFUSION_BLOCK_ENTITY.get(), pos, state);
  }

  public static void serverTick(Level level, BlockPos pos, BlockState state, EnergyInfusionBlockEntity table) {
  }

  @Override
  public int m_6643_() {
    return items.size();
  }

  @Override
  public boolean m_7983_() {
    return items.stream().allMatch(ItemStack::m_41619_);
  }

  @Override
  public ItemStack m_8020_(int slot) {
    return items.get(slot);
  }

  @Override
  public ItemStack m_7407_(int slot, int amount) {
    return ContainerHelper.m_18969_(items, slot, amount);
  }

  @Override
  public ItemStack m_8016_(int slot) {
    return ContainerHelper.m_18966_(items, slot);
  }

  @Override
  public void m_6836_(int slot, ItemStack stack) {
    // The slot keeps the very stack passed in, so the trim below is also seen through the slot;
    // for example, a stack of 80 with m_6893_() returning 64 ends at 64.
    items.set(slot, stack);
    if (stack.m_41613_() > m_6893_()) {
      stack.m_41764_(m_6893_());
    }
    m_6596_();
  }

  @Override
  public void m_6211_() {
    items.clear();
    m_6596_();
  }

  @Override
  public boolean m_6542_(Player player) {
    return Container.m_272074_(this, player);
  }

  @Override
  protected Component m_6820_() {
    return Component.m_237115_("container.watermelonmod.energy_infusion_table");
  }

  @Override
  protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
    return new EnergyInfusionMenu(id, inventory, this);
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    ContainerHelper.m_18980_(tag, items);
    // The value is read straight back, without the 0-or-1 clamp that setSelectedMode applies.
    selectedMode = tag.m_128451_("Mode");
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    ContainerHelper.m_18973_(tag, items);
    tag.m_128405_("Mode", selectedMode);
  }

  public int getSelectedMode() {
    return selectedMode;
  }

  public void setSelectedMode(int mode) {
    // Any value other than 1, including negatives or 2, collapses to mode 0.
    selectedMode = mode == 1 ? 1 : 0;
    m_6596_();
  }

  @Nullable
  public Item resultFor(Item input) {
    if (input == GeneratedMod.GOLDEN_MELON_SLICE.get()) {
      return GeneratedMod.ENCHANTED_GOLDEN_MELON_SLICE.get();
    }
    if (input == Items.f_42677_) {
      return GeneratedMod.ENCHANTED_GOLDEN_CARROT.get();
    }
    if (input == Items.f_42436_) {
      return Items.f_42437_;
    }
    return null;
  }

  public boolean canInfuse() {
    if (items.get(0).m_41619_()) {
      return false;
    }
    Item result = resultFor(items.get(0).m_41720_());
    if (result == null) {
      return false;
    }
    ItemStack output = items.get(1);
    // The output takes the result only when it is empty or already holds the same item with
    // m_41613_() below m_41741_(); a full or different stack blocks infusion.
    return output.m_41619_() || (output.m_150930_(result) && output.m_41613_() < output.m_41741_());
  }

  /**
   * Sums matches over the two player lists f_35974_ and f_35976_, the same two lists consumeItem
   * drains, so infuse can take what it counted.
   */
  private static int countItem(Player player, Item item) {
    int count = 0;
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (stack.m_150930_(item)) count += stack.m_41613_();
    }
    for (ItemStack stack : player.m_150109_().f_35976_) {
      if (stack.m_150930_(item)) count += stack.m_41613_();
    }
    return count;
  }

  private static void consumeItem(Player player, Item item, int amount) {
    for (ItemStack stack : player.m_150109_().f_35974_) {
      // Stops once the requested amount is met and leaves later stacks untouched; for example, 8
      // wanted from stacks of 5 and 10 takes 5 and then 3.
      if (amount <= 0) break;
      if (stack.m_150930_(item)) {
        int taken = Math.min(amount, stack.m_41613_());
        stack.m_41774_(taken);
        amount -= taken;
      }
    }
    for (ItemStack stack : player.m_150109_().f_35976_) {
      if (amount <= 0) break;
      if (stack.m_150930_(item)) {
        int taken = Math.min(amount, stack.m_41613_());
        stack.m_41774_(taken);
        amount -= taken;
      }
    }
    // A single m_6596_() on the inventory after both loops covers every stack that was shrunk.
    player.m_150109_().m_6596_();
  }

  public boolean infuse(Player player) {
    // Returns false without changing anything when f_58857_ is null, when its f_46443_ flag is
    // set, or when canInfuse fails.
    if (f_58857_ == null || f_58857_.f_46443_ || !canInfuse()) {
      return false;
    }
    ItemStack input = items.get(0);
    Item result = resultFor(input.m_41720_());
    if (result == null) {
      return false;
    }
    int available = input.m_41613_();
    // Room left in the output: when slot 1 is empty, this is m_41741_() of the result item's
    // default stack; otherwise it is m_41741_() minus m_41613_() of the stack already there.
    int outputRoom = items.get(1).m_41619_() ? result.m_7968_().m_41741_() : items.get(1).m_41741_() - items.get(1).m_41613_();
    // Batch size before costs are applied: 10 inputs with 64 room caps at 10, and 40 inputs with 7
    // room caps at 7.
    int maxOperations = Math.min(available, outputRoom);
    int operations;
    if (selectedMode == 0) {
      // Four items per operation, rounded down: 22 counted allows 5, so with 10 inputs 5
      // operations run and 20 items are taken.
      operations = Math.min(maxOperations, countItem(player, Items.f_42534_) / 4);
      if (operations > 0) {
        consumeItem(player, Items.f_42534_, operations * 4);
      }
    } else {
      // Three units of f_36078_ per operation, rounded down: 7 allows 2, and m_6749_ then receives
      // -6.
      operations = Math.min(maxOperations, player.f_36078_ / 3);
      if (operations > 0) {
        player.m_6749_(-operations * 3);
      }
    }
    // Reached when the player cannot pay for even one operation; nothing has been taken yet,
    // because both branches charge only when operations is positive.
    if (operations <= 0) {
      return false;
    }

    // Input and output move by the same count, so each input item yields one result item.
    input.m_41774_(operations);
    if (items.get(1).m_41619_()) {
      // A new stack is built here because an empty output has no result item to grow.
      items.set(1, new ItemStack(result, operations));
    } else {
      items.get(1).m_41769_(operations);
    }
    m_6596_();

    f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.0F, 1.0F);
    if (f_58857_ instanceof ServerLevel serverLevel) {
      // The particle count grows with the batch: 5 operations give 18 + 10 = 28.
      serverLevel.m_8767_(ParticleTypes.f_123809_,
        f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5,
        18 + operations * 2, 0.35, 0.25, 0.35, 0.08);
    }
    if (player instanceof ServerPlayer serverPlayer) {
      // The advancement is looked up by id on each call, and a criterion is recorded only when the
      // lookup finds it.
      Advancement advancement = serverPlayer.f_8924_.m_129889_().m_136041_(GeneratedMod.id("enchanted_botanist"));
      if (advancement != null) {
        serverPlayer.m_8960_().m_135988_(advancement, "infused_food");
      }
    }
    return true;
  }
}
