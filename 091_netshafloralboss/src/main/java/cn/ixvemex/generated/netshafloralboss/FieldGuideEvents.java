/*
 * Gives each player the field guide once on the server. A persistent-data flag records the gift.
 * firstBook runs at login and again every 100 player ticks, and it sets the flag only after give
 * succeeds. The clone handler copies the flag to the new player entity, and the netsha_guide
 * command gives another copy on demand.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class FieldGuideEvents {
  private static final String GIVEN = "NetshaFieldGuideGiven";

  // Succeeds if the player already holds a guide or one could be added.
  private static boolean give(ServerPlayer player) {
    // If a guide is already in the inventory, this reports success without adding another, so the
    // command never duplicates one.
    if (player.m_150109_().m_36063_(new ItemStack(GeneratedMod.FIELD_GUIDE.get()))) {
      return true;
    }
    return player.m_36356_(new ItemStack(GeneratedMod.FIELD_GUIDE.get()));
  }

  private static void firstBook(ServerPlayer player) {
    // Leaving the flag unset when give fails lets the periodic tick try again later.
    if (player.getPersistentData().m_128471_(GIVEN) || !give(player)) {
      return;
    }
    player.getPersistentData().m_128379_(GIVEN, true);
    player.m_213846_(Component.m_237113_("你收到《游种与高墙》。此卷只谈游种与诅咒；诸般合成，须往遗迹中寻其余残卷。"));
  }

  @SubscribeEvent
  public static void login(PlayerEvent.PlayerLoggedInEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      firstBook(player);
    }
  }

  // Retries every 100 ticks in case the inventory was full at login.
  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent event) {
    if (event.phase != TickEvent.Phase.END
        || !(event.player instanceof ServerPlayer player)
        || player.f_19797_ % 100 != 0
        || !player.m_6084_()) {
      return;
    }
    firstBook(player);
  }

  @SubscribeEvent
  public static void clone(PlayerEvent.Clone event) {
    // Copies the flag from the old player entity to the new one, so the gift is not repeated after
    // the clone.
    event.getEntity().getPersistentData().m_128379_(
        GIVEN,
        event.getOriginal().getPersistentData().m_128471_(GIVEN));
  }

  @SubscribeEvent
  public static void commands(RegisterCommandsEvent event) {
    event.getDispatcher().register(Commands.m_82127_("netsha_guide").executes(context -> {
      ServerPlayer player = context.getSource().m_81375_();
      // A full inventory makes the command fail with a message and result 0.
      if (!give(player)) {
        context.getSource().m_81352_(Component.m_237113_("请先在背包中空出一格，再补领引导书。"));
        return 0;
      }
      // Sets the flag here too, so the automatic gift will not follow a book claimed by command.
      player.getPersistentData().m_128379_(GIVEN, true);
      return 1;
    }));
  }
}
