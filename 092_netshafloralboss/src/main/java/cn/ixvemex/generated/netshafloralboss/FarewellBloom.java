/*
 * Runs a three-step farewell confirmation with one companion entity and handles the origin seed it
 * leaves behind. Per-player state lives in the tag from LiberatedLife.data. action advances
 * BloomStage inside a time window and stage reads it back. The third confirmation hands over an
 * owned seed and sets BloomFinished. The seed can then be planted by its owner as a small tree
 * with a farewell sign, and login brings players with a recorded bloom number into the finished
 * state.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class FarewellBloom {
  static final RegistryObject<Item> SEED = GeneratedMod.ITEMS.register("origin_seed", Seed::new);
  /**
   * Number of sign text sets; plant picks a variant from 0 to 11 and builds keys
   * sign.netsha.farewell.<variant>.<0-3>.
   */
  static final int SIGN_VARIANTS = 12;
  /**
   * Reading SEED's id loads this class, so the static registration above runs.
   */
  static void initialize(){ SEED.getId(); }
  /**
   * Either the flag or a non-empty bloom number counts as finished, so a recorded number alone
   * blocks action and permits planting.
   */
  static boolean finished(ServerPlayer p){ return LiberatedLife.data(p).m_128471_("BloomFinished") || !ProgressCycle.bloomNumber(p).isEmpty(); }
  /**
   * A seed with no tag or no Owner entry never matches.
   */
  static boolean ownedSeed(ItemStack s, ServerPlayer p){ return s.m_150930_(SEED.get()) && s.m_41782_() && s.m_41783_().m_128403_("Owner") && s.m_41783_().m_128342_("Owner").equals(p.m_20148_()); }
  /**
   * Highest priority makes this run before lower-priority login handlers. If no owned seed is
   * carried, a new one is stored in the Kept list instead of the inventory, and FinalDeparture's
   * Stage is set to 5.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST) public static void login(PlayerEvent.PlayerLoggedInEvent e){ if(e.getEntity() instanceof ServerPlayer p){ String n=ProgressCycle.bloomNumber(p); if(n.isEmpty())return; CompoundTag d=LiberatedLife.data(p); if(d.m_128471_("BloomFinished"))return; boolean have=false; for(int i=0;i<p.m_150109_().m_6643_();i++) if(ownedSeed(p.m_150109_().m_8020_(i),p)){have=true;break;} if(!have){ ItemStack s=new ItemStack(SEED.get()); s.m_41784_().m_128362_("Owner",p.m_20148_()); s.m_41784_().m_128359_("Number",n); ListTag l=d.m_128437_("Kept",10); l.add(s.m_41739_(new CompoundTag())); d.m_128365_("Kept",l);} d.m_128379_("BloomFinished",true); d.m_128379_("Follow",false); clear(p); FinalDeparture.record(p).m_128405_("Stage",5); FinalDeparture.dirty(p);} }
  /**
   * Example: a confirmation at game time 1000 stores BloomUntil 2200. At 2200 the stored stage is
   * returned, but at 2201 or with another companion the result is 0.
   */
  static int stage(ServerPlayer p,NetshaEntity n){ CompoundTag d=LiberatedLife.data(p); return d.m_128403_("BloomCompanion") && d.m_128342_("BloomCompanion").equals(n.m_20148_()) && p.f_8924_.m_129783_().m_46467_()<=d.m_128454_("BloomUntil") ? d.m_128451_("BloomStage") : 0; }
  static long revision(ServerPlayer p){ return LiberatedLife.data(p).m_128454_("BloomRevision"); }
  /**
   * A stored stage that stage now reports as 0 (expired or another companion) is cleared, and the
   * revision rises by one on every call.
   */
  static void refresh(ServerPlayer p,NetshaEntity n){ CompoundTag d=LiberatedLife.data(p); if(d.m_128441_("BloomStage") && stage(p,n)==0)clear(p); d.m_128356_("BloomRevision",revision(p)+1); FinalDeparture.dirty(p); }
  private static void clear(ServerPlayer p){ CompoundTag d=LiberatedLife.data(p); d.m_128473_("BloomStage"); d.m_128473_("BloomCompanion"); d.m_128473_("BloomUntil"); FinalDeparture.dirty(p); }
  /**
   * Tag 19 always cancels. Otherwise the only accepted tag is 16 plus the current stage (16, 17,
   * 18), and anything else, such as a late confirmation, clears the stage and reports expiry.
   * Stages 0 and 1 store the next stage with a 1200-tick window. At stage 2 the call returns
   * unchanged if identity is null, no slot is free or ProgressCycle.finish fails, so the seed is
   * placed only after finish succeeds.
   */
  static void action(ServerPlayer p,NetshaEntity n,int tag){ if(finished(p))return; int s=stage(p,n); if(tag==19){ clear(p); LiberatedNetwork.view(p,n,"今天不开花也没有关系。你不欠我一个结局，我们继续过自己的日子。",false); return; } if(tag!=16+s||s<0||s>2){ clear(p); p.m_213846_(Component.m_237115_("message.netsha.bloom_expired")); LiberatedNetwork.view(p,n,"今天想做什么？我听你的。",false); return; } if(s==2){ ItemStack d=new ItemStack(SEED.get()); d.m_41784_().m_128362_("Owner",p.m_20148_()); String num=FinaleMemory.identity(p); if(num==null)return; d.m_41784_().m_128359_("Number",num); int slot=p.m_150109_().m_36062_(); if(slot<0){ p.m_213846_(Component.m_237115_("message.netsha.bloom_inventory")); return; } if(!ProgressCycle.finish(p,num))return; p.m_150109_().m_6836_(slot,d); CompoundTag data=LiberatedLife.data(p); data.m_128379_("BloomFinished",true); data.m_128379_("Follow",false); clear(p); p.m_213846_(Component.m_237115_("message.netsha.bloom_reset_complete")); LiberatedNetwork.view(p,n,"我仍是这副有刺的模样，却不再用它拦住你。Netsha.jar交给你；愿树替我留下阴凉，而不是锁。再见，屏幕之外的人。",true); NightmareNetwork.send(p,23,1,0,""); n.m_146870_(); p.f_36095_.m_38946_(); return;} CompoundTag d=LiberatedLife.data(p); d.m_128405_("BloomStage",s+1); d.m_128362_("BloomCompanion",n.m_20148_()); d.m_128356_("BloomUntil",p.f_8924_.m_129783_().m_46467_()+1200); FinalDeparture.dirty(p); LiberatedNetwork.view(p,n,s==0?"第一次确认。我愿意开花。第三次确认后，我会离开这个存档中的陪伴生活，留下Netsha.jar；信物不能再召回我。你随时可以取消。":"第二次确认。我曾把占有当成拥抱，现在愿意接受身体，也接受命运。下一次确认便是告别；种子在主世界的空地上种下，会留下树和我的话。",false); }
  /**
   * useOn needs the main hand, a finished owner, the dimension Level.f_46428_ and a click on a top
   * face. It plants at the block above, and one seed is used only when plant returns true.
   */
  private static final class Seed extends Item { Seed(){ super(new Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)); } public void m_7373_(ItemStack s,Level l,List<Component> t,TooltipFlag f){ t.add(Component.m_237115_("tooltip.netsha.origin_seed")); t.add(Component.m_237115_("tooltip.netsha.origin_seed_space")); } public InteractionResult m_6225_(UseOnContext c){ if(c.m_43725_().f_46443_)return InteractionResult.SUCCESS; if(!(c.m_43723_() instanceof ServerPlayer p) || c.m_43724_()!=InteractionHand.MAIN_HAND)return InteractionResult.PASS; ItemStack s=c.m_43722_(); if(!FinalDeparture.done(p)||!FarewellBloom.finished(p)||!s.m_41782_()||!s.m_41783_().m_128403_("Owner")||!s.m_41783_().m_128342_("Owner").equals(p.m_20148_())){ p.m_5661_(Component.m_237115_("message.netsha.bloom_owner"),true); return InteractionResult.FAIL; } if(!p.m_9236_().m_46472_().equals(Level.f_46428_)||c.m_43719_()!=Direction.UP){ p.m_5661_(Component.m_237115_("message.netsha.bloom_ground"),true); return InteractionResult.FAIL; } if(!FarewellBloom.plant(p,c.m_8083_().m_7494_(),s)) return InteractionResult.FAIL; s.m_41774_(1); p.m_213846_(Component.m_237115_("message.netsha.bloom_planted")); return InteractionResult.CONSUME; } }
  /**
   * Blocks are collected in placement order. Leaves go at heights 3 to 5 within Manhattan distance
   * 3 (2 on top), 21+21+13=55 entries. The trunk at 0 to 4 overwrites two leaf values in place and
   * adds three, and with the sign that makes 59 entries. All 150 positions of the 5x6x5 box must
   * be air and editable, and block cells must be free of entities. A failed placement or a missing
   * sign entity undoes the placed blocks.
   */
  static boolean plant(ServerPlayer p,BlockPos b,ItemStack seed){ ServerLevel l=p.m_284548_(); if(!l.m_8055_(b.m_7495_()).m_204336_(BlockTags.f_144274_)){ p.m_5661_(Component.m_237115_("message.netsha.bloom_ground"),true); return false;} Direction facing=p.m_6350_().m_122424_(); Map<BlockPos,BlockState> blocks=new LinkedHashMap<>(); for(int y=3;y<=5;y++)for(int x=-2;x<=2;x++)for(int z=-2;z<=2;z++) if(Math.abs(x)+Math.abs(z)<=(y==5?2:3)) blocks.put(b.m_7918_(x,y,z),Blocks.f_152470_.m_49966_().m_61124_(LeavesBlock.f_54419_,true)); for(int y=0;y<=4;y++)blocks.put(b.m_6630_(y),Blocks.f_50001_.m_49966_()); BlockPos sign=b.m_7494_().m_121945_(facing); blocks.put(sign,Blocks.f_50160_.m_49966_().m_61124_(WallSignBlock.f_58064_,facing)); for(BlockPos pos:BlockPos.m_121940_(b.m_7918_(-2,0,-2),b.m_7918_(2,5,2)))if(l.m_151570_(pos)||!l.m_6857_().m_61937_(pos)||!l.m_46805_(pos)||!l.m_7966_(p,pos)||!p.m_36204_(pos,Direction.UP,seed)||!l.m_8055_(pos).m_60795_()){ p.m_5661_(Component.m_237115_("message.netsha.bloom_space"),true); return false;} for(BlockPos pos:blocks.keySet())if(!l.m_6249_((net.minecraft.world.entity.Entity) null,new AABB(pos),e->!e.m_5833_()).isEmpty()){ p.m_5661_(Component.m_237115_("message.netsha.bloom_space"),true); return false;} List<BlockPos> done=new ArrayList<>(); for(var e:blocks.entrySet()){ if(!l.m_7731_(e.getKey(),e.getValue(),3)){ rollback(l,done); return false; } done.add(e.getKey()); } if(l.m_7702_(sign) instanceof SignBlockEntity se){ int v=p.m_217043_().m_188503_(SIGN_VARIANTS); var text=new SignText(); for(int i=0;i<4;i++)text=text.m_276913_(i,Component.m_237115_("sign.netsha.farewell."+v+"."+i)); se.m_276956_(text,true); se.m_276956_(text,false); se.m_277031_(true); se.m_6596_(); l.m_7260_(sign,l.m_8055_(sign),l.m_8055_(sign),3); return true;} rollback(l,done); return false; }
  /**
   * Placed positions are undone in reverse, each set to Blocks.f_50016_'s default state with the
   * same flag 3.
   */
  private static void rollback(ServerLevel l,List<BlockPos>b){ for(int i=b.size()-1;i>=0;i--)l.m_7731_(b.get(i),Blocks.f_50016_.m_49966_(),3); }
  private FarewellBloom(){}
}
