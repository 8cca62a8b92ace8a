/*
 * Registers a shop block and a single-stack pocket item, and both open the shop on the server
 * through ShopServer.open. The block passes its position and the item passes null, so the server
 * side can tell the two apart. The constructor, which NeoForge calls with the mod event bus,
 * attaches both deferred registers and the payload registration and creative tab listeners to that
 * bus. It puts the server start, stop, remap, datapack sync, logout and tick handlers on the
 * global game bus.
 */
package cn.ixvemex.generated.betteremcshop;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("better_emc_shop")
public final class GeneratedMod {
   public static final String MOD_ID = "better_emc_shop";
   public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("better_emc_shop");
   public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("better_emc_shop");
   /**
    * Hardness 3.5, metal sounds and a light level of 7 in every block state.
    */
   public static final DeferredBlock<Block> SHOP = BLOCKS.register(
      "emc_shop",
      () -> new Block(
            BlockBehaviour.Properties.of()
               .strength(3.5F)
               .sound(SoundType.METAL)
               .lightLevel(state -> 7)
         ) {
            protected InteractionResult useWithoutItem(
               BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
            ) {
               // Only the server-side player opens the shop; on the client the check fails and the
               // method just reports the interaction as handled.
               if (player instanceof ServerPlayer serverPlayer) {
                  ShopServer.open(serverPlayer, pos);
               }

               // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so both sides
               // treat the click as handled.
               return InteractionResult.sidedSuccess(level.isClientSide);
            }
         }
   );
   /**
    * Item form of the shop block, registered under the same name so placing it yields the block.
    */
   public static final DeferredItem<BlockItem> SHOP_ITEM = ITEMS.registerSimpleBlockItem("emc_shop", SHOP);
   public static final DeferredItem<Item> POCKET = ITEMS.register(
      "pocket_shop",
      () -> new Item(new Item.Properties().stacksTo(1)) {
            public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
               if (player instanceof ServerPlayer serverPlayer) {
                  ShopServer.open(serverPlayer, null);
               }

               // The held stack is returned unchanged, so using the pocket item never uses it up.
               return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
            }
         }
   );

   public GeneratedMod(IEventBus bus) {
      // Registers must be attached before registry events fire, which is why this happens in the
      // constructor.
      BLOCKS.register(bus);
      ITEMS.register(bus);
      bus.addListener(ShopNetwork::register);
      bus.addListener(GeneratedMod::creativeTab);
      NeoForge.EVENT_BUS.addListener(ShopServer::started);
      NeoForge.EVENT_BUS.addListener(ShopServer::stopped);
      NeoForge.EVENT_BUS.addListener(ShopServer::remapped);
      NeoForge.EVENT_BUS.addListener(ShopServer::datapackSynced);
      NeoForge.EVENT_BUS.addListener(ShopServer::loggedOut);
      NeoForge.EVENT_BUS.addListener(ShopServer::tick);
   }

   private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
      // Each event is for a single tab, so each call adds at most one of the two items.
      if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
         event.accept(SHOP_ITEM.get());
      }
      if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
         event.accept(POCKET.get());
      }
   }
}
