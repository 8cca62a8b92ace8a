/*
 * Runs a four-slot furnace that spends an internal stardust reserve, capped at 16, to turn one
 * input item into a result, and publishes its state to an open menu. Each server tick, serverTick
 * counts down the glow timer, refills the reserve from a flask in the fuel slot, advances
 * processing and then syncs the LIT block property. Dust also arrives through receiveStardust and
 * onStarshotHit. The dust, progress, processingTime and glowTicks fields are shared by the tick
 * logic, the ContainerData view and NBT save and load.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class StarEnergyFurnaceBlockEntity extends BaseContainerBlockEntity implements MenuProvider, StardustStorage {
   public static final int INPUT_SLOT = 0;
   public static final int FUEL_SLOT = 1;
   public static final int BYPRODUCT_SLOT = 2;
   public static final int RESULT_SLOT = 3;
   public static final int DUST_CAPACITY = 16;
   private static final String ITEMS_TAG = "Items";
   private static final String DUST_TAG = "Stardust";
   private static final String PROGRESS_TAG = "Progress";
   private static final String GLOW_TAG = "GlowTicks";
   /**
    * Holds four stacks indexed by the *_SLOT constants (input, fuel, byproduct, result), starting
    * as the empty stack so that no entry is null.
    */
   private final NonNullList<ItemStack> items = NonNullList.m_122780_(4, ItemStack.f_41583_);
   /**
    * Exposes the four counters to the menu at fixed indices: 0 dust, 1 progress, 2 processingTime
    * and 3 glowTicks. Unknown indices read as 0 and are ignored on set. Values coming in are
    * clamped, with dust held to 0..16 and the rest to non-negative.
    */
   private final ContainerData data = new SimpleContainerData(4) {
      public int m_6413_(int index) {
         int value;
         switch (index) {
            case 0 -> value = StarEnergyFurnaceBlockEntity.this.dust;
            case 1 -> value = StarEnergyFurnaceBlockEntity.this.progress;
            case 2 -> value = StarEnergyFurnaceBlockEntity.this.processingTime;
            case 3 -> value = StarEnergyFurnaceBlockEntity.this.glowTicks;
            default -> value = 0;
         }

         return value;
      }

      public void m_8050_(int index, int value) {
         switch (index) {
            case 0 -> StarEnergyFurnaceBlockEntity.this.dust = Math.max(0, Math.min(16, value));
            case 1 -> StarEnergyFurnaceBlockEntity.this.progress = Math.max(0, value);
            case 2 -> StarEnergyFurnaceBlockEntity.this.processingTime = Math.max(0, value);
            case 3 -> StarEnergyFurnaceBlockEntity.this.glowTicks = Math.max(0, value);
            default -> {
            }
         }

      }
   };
   /**
    * Stored stardust; every writer in this class keeps it within 0..DUST_CAPACITY.
    */
   private int dust;
   private int progress;
   private int processingTime;
   private int glowTicks;

   public StarEnergyFurnaceBlockEntity(BlockPos pos, BlockState state) {
      super((BlockEntityType)StardustBlockEntities.STAR_ENERGY_FURNACE.get(), pos, state);
   }

   protected Component m_6820_() {
      return Component.m_237115_("container.stardust.star_energy_furnace");
   }

   protected AbstractContainerMenu m_6555_(int containerId, Inventory inventory) {
      return new StarEnergyFurnaceMenu(containerId, inventory, this, this.data);
   }

   public ContainerData data() {
      return this.data;
   }

   public int dust() {
      return this.dust;
   }

   public int glowTicks() {
      return this.glowTicks;
   }

   public int stardustStored() {
      return this.dust;
   }

   /**
    * Accepts only what fits in the remaining capacity and returns that amount, so callers can keep
    * any surplus. For example, with dust 12 and amount 10 it accepts min(10, 16 - 12) = 4 and dust
    * becomes 16. A negative amount or a full reserve accepts 0 and changes nothing.
    */
   public int receiveStardust(int amount) {
      int accepted = Math.min(Math.max(0, amount), 16 - this.dust);
      if (accepted <= 0) {
         return 0;
      } else {
         this.dust += accepted;
         this.m_6596_();
         return accepted;
      }
   }

   /**
    * Keeps the glow alive for at least 40 ticks without shortening a longer one. Effects run only
    * once a level is attached.
    */
   public void onStardustTransfer() {
      this.glowTicks = Math.max(this.glowTicks, 40);
      this.m_6596_();
      if (this.f_58857_ != null) {
         this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
         StardustEffects.playTransfer(this.f_58857_, this.f_58858_);
      }

   }

   /**
    * Discards the accepted count returned by receiveStardust, so any excess over capacity is lost.
    */
   public void addDust(int amount) {
      this.receiveStardust(amount);
   }

   /**
    * Server side only, a random roll succeeds with chance 0.4 when mastered and 0.25 otherwise. A
    * success extends the glow and adds one dust unless the reserve is already at 16.
    */
   public void onStarshotHit(boolean mastered) {
      if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
         float chance = mastered ? 0.4F : 0.25F;
         if (this.f_58857_.m_213780_().m_188501_() < chance) {
            this.glowTicks = Math.max(this.glowTicks, 40);
            if (this.dust < 16) {
               ++this.dust;
            }

            this.m_6596_();
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
         }
      }
   }

   /**
    * The order matters: the flask refill runs before processInput, so dust gained this tick can
    * already pay for a craft. The lit update runs last, so it sees this tick's progress.
    */
   public static void serverTick(Level level, BlockPos pos, BlockState state, StarEnergyFurnaceBlockEntity furnace) {
      if (furnace.glowTicks > 0) {
         --furnace.glowTicks;
      }

      if (furnace.tryFillFromFlask()) {
         furnace.m_6596_();
      }

      furnace.processInput();
      furnace.updateLit(state, level, pos);
   }

   /**
    * Writes the block state only when LIT actually differs from the active flag, which avoids a
    * block update on every tick.
    */
   private void updateLit(BlockState state, Level level, BlockPos pos) {
      boolean active = this.glowTicks > 0 || this.progress > 0;
      if (state.m_60734_() instanceof StarEnergyFurnaceBlock && state.m_61143_(StarEnergyFurnaceBlock.LIT) != active) {
         level.m_7731_(pos, state.m_61124_(StarEnergyFurnaceBlock.LIT, active), 3);
      }

   }

   /**
    * The client counts glowTicks down on its own copy. While it is positive, particles spawn on
    * ticks where the random float is below 0.75, roughly three in four.
    */
   public static void clientTick(Level level, BlockPos pos, BlockState state, StarEnergyFurnaceBlockEntity furnace) {
      if (furnace.glowTicks > 0) {
         --furnace.glowTicks;
         if (!(level.m_213780_().m_188501_() >= 0.75F)) {
            StardustEffects.spawnVertexGlow(level, pos);
         }
      }
   }

   /**
    * Refills only while dust is below 9, so the +8 always fits: dust 8 becomes 16. A refill also
    * needs room for the returned item in the byproduct slot, checked by canOutputByproduct. One
    * flask is consumed and one byproduct item is added per tick at most.
    */
   private boolean tryFillFromFlask() {
      if (this.dust < 9 && !this.items.get(1).m_41619_() && this.items.get(1).m_150930_(StardustItems.STARDUST_FLASK.get()) && this.canOutputByproduct()) {
         this.items.get(1).m_41774_(1);
         if (this.items.get(2).m_41619_()) {
            this.items.set(2, new ItemStack(Items.f_42590_));
         } else {
            this.items.get(2).m_41769_(1);
         }

         this.dust = Math.min(16, this.dust + 8);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The byproduct slot can take another item if it is empty, or if it holds fewer than 64 of the
    * same item that tryFillFromFlask puts there.
    */
   private boolean canOutputByproduct() {
      return this.items.get(2).m_41619_() || this.items.get(2).m_150930_(Items.f_42590_) && this.items.get(2).m_41613_() < 64;
   }

   /**
    * Advances one tick of crafting for the input stack. The recipe, dust cost, duration and result
    * are all derived from what the input matches.
    */
   private void processInput() {
      ItemStack input = this.items.get(0);
      boolean ironIngot = input.m_150930_(Items.f_42416_);
      boolean ironBlock = input.m_150930_(Items.f_41913_);
      boolean log = input.m_204117_(ItemTags.f_13182_);
      boolean nightglowBottle = input.m_150930_(StardustItems.NIGHTGLOW_WATER_BOTTLE.get());
      boolean glassBottle = input.m_150930_(Items.f_42590_);
      // An iron block costs 9 dust over 1280 ticks. A glass bottle costs 8 over 160 ticks, and
      // every other accepted input costs 1 over 160 ticks.
      int cost = ironBlock ? 9 : (glassBottle ? 8 : 1);
      int duration = ironBlock ? 8 * 160 : 160;
      // The result is picked in priority order: iron block, glass bottle, log, nightglow bottle.
      // Anything else falls through to the star iron ingot, which is the iron ingot case.
      ItemStack result = ironBlock ? new ItemStack((ItemLike)StardustBlocks.STAR_IRON_BLOCK.get()) : (glassBottle ? new ItemStack((ItemLike)StardustItems.STARDUST_FLASK.get()) : (log ? new ItemStack((ItemLike)StardustBlocks.STAR_WOOD.get()) : (nightglowBottle ? new ItemStack((ItemLike)GeneratedMod.PURE_MIXTURE.get()) : new ItemStack((ItemLike)StardustItems.STAR_IRON_INGOT.get()))));
      // An iron block needs strictly more dust than its cost, so at least 10. The other inputs
      // need at least their cost. The result slot must also have room.
      if ((ironIngot || ironBlock || log || nightglowBottle || glassBottle) && (!ironBlock ? this.dust >= cost : this.dust > cost) && this.canOutputResult(result)) {
         this.processingTime = duration;
         ++this.progress;
         // On completion, one input is consumed, the cost is deducted and one result is added.
         // Producing a stardust flask grants the "farewell_hello" advancement to nearby players.
         if (this.progress >= duration) {
            input.m_41774_(1);
            this.dust -= cost;
            if (this.items.get(3).m_41619_()) {
               this.items.set(3, result);
            } else {
               this.items.get(3).m_41769_(1);
            }

            this.progress = 0;
            this.m_6596_();
            if (result.m_150930_(StardustItems.STARDUST_FLASK.get()) && this.f_58857_ != null) {
               AdvancementHelper.awardNearby(this.f_58857_, this.f_58858_, "farewell_hello");
            }
         }
      } else {
         // Any tick where the input is unusable, dust is short or the output is blocked throws
         // away all accumulated progress.
         this.progress = 0;
         this.processingTime = duration;
      }

   }

   /**
    * Accepts the result if the slot is empty, or if it holds a matching stack with room for the
    * result's count under its max stack size.
    */
   private boolean canOutputResult(ItemStack result) {
      ItemStack output = this.items.get(3);
      return output.m_41619_() || ItemStack.m_150942_(output, result) && output.m_41613_() + result.m_41613_() <= output.m_41741_();
   }

   public int m_6643_() {
      return this.items.size();
   }

   public boolean m_7983_() {
      for(ItemStack stack : this.items) {
         if (!stack.m_41619_()) {
            return false;
         }
      }

      return true;
   }

   public ItemStack m_8020_(int slot) {
      return this.items.get(slot);
   }

   public ItemStack m_7407_(int slot, int amount) {
      ItemStack result = ContainerHelper.m_18969_(this.items, slot, amount);
      if (!result.m_41619_()) {
         this.m_6596_();
      }

      return result;
   }

   public ItemStack m_8016_(int slot) {
      return ContainerHelper.m_18966_(this.items, slot);
   }

   /**
    * Replacing the input stack restarts crafting, so progress never carries over to a different
    * item.
    */
   public void m_6836_(int slot, ItemStack stack) {
      this.items.set(slot, stack);
      if (slot == 0) {
         this.progress = 0;
      }

      this.m_6596_();
   }

   /**
    * Only the input and fuel slots accept automated insertion. The input takes the five recipe
    * inputs and the fuel slot takes only stardust flasks.
    */
   public boolean m_7013_(int slot, ItemStack stack) {
      if (slot == 0) {
         return stack.m_150930_(Items.f_42416_) || stack.m_150930_(Items.f_41913_) || stack.m_204117_(ItemTags.f_13182_) || stack.m_150930_(StardustItems.NIGHTGLOW_WATER_BOTTLE.get()) || stack.m_150930_(Items.f_42590_);
      } else {
         return slot == 1 && stack.m_150930_(StardustItems.STARDUST_FLASK.get());
      }
   }

   public boolean m_6542_(Player player) {
      return Container.m_272074_(this, player);
   }

   public void m_6211_() {
      this.items.clear();
      this.m_6596_();
   }

   public void m_6596_() {
      super.m_6596_();
   }

   /**
    * Clamps loaded values the same way the data setter does, so a tampered or out-of-range tag
    * cannot push dust above 16 or any counter below 0.
    */
   public void m_142466_(CompoundTag tag) {
      super.m_142466_(tag);
      ContainerHelper.m_18980_(tag, this.items);
      this.dust = Math.max(0, Math.min(16, tag.m_128451_("Stardust")));
      this.progress = Math.max(0, tag.m_128451_("Progress"));
      this.processingTime = Math.max(0, tag.m_128451_("ProcessingTime"));
      this.glowTicks = Math.max(0, tag.m_128451_("GlowTicks"));
   }

   /**
    * Writes under the same keys that m_142466_ reads; the two must stay in sync.
    */
   protected void m_183515_(CompoundTag tag) {
      super.m_183515_(tag);
      ContainerHelper.m_18973_(tag, this.items);
      tag.m_128405_("Stardust", this.dust);
      tag.m_128405_("Progress", this.progress);
      tag.m_128405_("ProcessingTime", this.processingTime);
      tag.m_128405_("GlowTicks", this.glowTicks);
   }

   /**
    * Sends this entity's data to clients. This keeps the client-side glowTicks current for
    * clientTick's particles and the lit appearance.
    */
   public Packet m_58483_() {
      return ClientboundBlockEntityDataPacket.m_195640_(this);
   }

   public CompoundTag m_5995_() {
      return this.m_187482_();
   }

   /**
    * Drops a copy of each non-empty stack at pos. The slots themselves are left unchanged.
    */
   public static void dropContents(Level level, BlockPos pos, StarEnergyFurnaceBlockEntity furnace) {
      for(ItemStack stack : furnace.items) {
         if (!stack.m_41619_()) {
            Block.m_49840_(level, pos, stack.m_41777_());
         }
      }

   }
}
