/*
 * Gives each player the seed field guide once, tracked by a persistent flag. It retries at login
 * and every 100 ticks while the player is alive, until an inventory slot allows it.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss") public final class FieldGuideEvents{
 /**
  * Flag copied across player clones so a respawn does not grant another book.
  */
 private static final String GIVEN="NetshaFieldGuideGiven";
 private static boolean give(ServerPlayer p){ // Already carrying a guide counts as given.
  if(p.m_150109_().m_36063_(new ItemStack(GeneratedMod.FIELD_GUIDE.get()))) return true;
  return p.m_36356_(new ItemStack(GeneratedMod.FIELD_GUIDE.get()));
 }
 /**
  * The flag is set only when give succeeds, so a full inventory leaves it unset for the next
  * retry.
  */
 private static void firstBook(ServerPlayer p){ if(!p.getPersistentData().m_128471_(GIVEN) && give(p)){ p.getPersistentData().m_128379_(GIVEN,true); p.m_213846_(ModText.component("你收到《游种与高墙》。此卷只谈游种与诅咒；诸般合成，须往遗迹中寻其余残卷。")); }}
 @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e){ if(e.getEntity() instanceof ServerPlayer p)firstBook(p); }
 @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){ if(e.phase==TickEvent.Phase.END && e.player instanceof ServerPlayer p && p.f_19797_%100==0 && p.m_6084_()) firstBook(p); }
 /**
  * Copies the flag from the original player entity onto its replacement.
  */
 @SubscribeEvent public static void clone(PlayerEvent.Clone e){ e.getEntity().getPersistentData().m_128379_(GIVEN,e.getOriginal().getPersistentData().m_128471_(GIVEN)); }
 /**
  * Works even when the flag is set, but gives nothing extra if a guide is already carried; it
  * returns 0 only when adding fails.
  */
 @SubscribeEvent public static void commands(RegisterCommandsEvent e){ e.getDispatcher().register(Commands.m_82127_("netsha_guide").executes(c->{ServerPlayer p=c.getSource().m_81375_(); if(!give(p)){c.getSource().m_81352_(ModText.component("请先在背包中空出一格，再补领引导书。"));return 0;} p.getPersistentData().m_128379_(GIVEN,true); return 1;})); }
}
