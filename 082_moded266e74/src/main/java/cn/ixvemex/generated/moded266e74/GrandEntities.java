/*
 * Delays spawning of entities that are recorded on marker entities. Markers tagged AncientEntity
 * are tracked per server level when they join, and are dropped when they leave or when the level
 * unloads. Once a second the tick handler tries up to eight ready markers and builds each recorded
 * entity with create. It discards a marker once its entity is added or already exists, and every
 * other attempt is retried after 200 ticks.
 */
package cn.ixvemex.generated.moded266e74;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import twilightforest.entity.EnforcedHomePoint;

/** 延迟生成标记实体所记录的实体；附近有玩家且周围区块就绪时分批放出。 */
public final class GrandEntities {
  /**
   * Concurrent maps let tick remove entries while it iterates the values.
   */
  private static final Map<ServerLevel,Map<UUID,Marker>> PENDING=new ConcurrentHashMap<>();
  private GrandEntities(){}
  @SubscribeEvent public static void join(EntityJoinLevelEvent e){if(!(e.getLevel() instanceof ServerLevel s)||!(e.getEntity() instanceof Marker m)||!m.getPersistentData().contains("AncientEntity"))return;PENDING.computeIfAbsent(s,k->new ConcurrentHashMap<>()).put(m.getUUID(),m);}
  @SubscribeEvent public static void leave(EntityLeaveLevelEvent e){if(!(e.getLevel() instanceof ServerLevel s)||!(e.getEntity() instanceof Marker m))return;Map<UUID,Marker>q=PENDING.get(s);if(q!=null)q.remove(m.getUUID());}
  @SubscribeEvent public static void unload(LevelEvent.Unload e){if(!(e.getLevel() instanceof ServerLevel s))return;PENDING.remove(s);}
  /**
   * Runs only on game times divisible by 20. budget allows eight attempts per pass.
   */
  @SubscribeEvent public static void tick(LevelTickEvent.Post e){if(!(e.getLevel() instanceof ServerLevel s)||s.getGameTime()%20!=0)return;Map<UUID,Marker>q=PENDING.get(s);if(q==null)return;int budget=8;
    // A marker waits while any of these hold: its chunk is absent; no player is within 64 blocks;
    // the 3x3 chunks around it are not all loaded; its retry time lies ahead; or difficulty is
    // Peaceful and it records something other than a painting or item frame. The retry time is set
    // before creation, so a throw or a null result waits 200 ticks. The creature UUID is derived
    // from the marker UUID, so an entity that already exists causes the marker to be discarded
    // instead of a duplicate spawn.
    for(Marker m:q.values()){if(m.isRemoved()){q.remove(m.getUUID());continue;}BlockPos pos=m.blockPosition();if(!s.hasChunkAt(pos)||s.getNearestPlayer(pos.getX(),pos.getY(),pos.getZ(),64,false)==null||(s.getDifficulty()==Difficulty.PEACEFUL&&!(m.getPersistentData().getString("AncientEntity").equals("minecraft:painting")||m.getPersistentData().getString("AncientEntity").endsWith("item_frame")))||!ready(s,pos)||m.getPersistentData().getLong("AncientRetryAt")>s.getGameTime())continue;if(budget--<=0)break;m.getPersistentData().putLong("AncientRetryAt",s.getGameTime()+200);UUID id=UUID.nameUUIDFromBytes((m.getUUID()+":creature").getBytes(StandardCharsets.UTF_8));if(s.getEntity(id)!=null){m.discard();continue;}Entity entity;try{entity=create(s,pos,m.getPersistentData().getString("AncientEntity"),m.getPersistentData().getString("AncientData"));}catch(RuntimeException ex){continue;}if(entity==null)continue;entity.setUUID(id);if(s.addFreshEntity(entity))m.discard();}
  }
  /**
   * Painting data reads as facing:variant; an unknown facing becomes south, and the variant is
   * taken in the minecraft namespace. Item frame data reads as facing|item, and both parts must be
   * valid. Other ids are entity types placed at the block centre; mobs are finalized as structure
   * spawns, made persistent and, with data "boss", homed at this spot. The result is null when the
   * entity cannot stay or collides, and bad data throws, which tick catches.
   */
  static Entity create(ServerLevel s,BlockPos p,String id,String data){if(id.equals("minecraft:painting")){String[]parts=data.split(":",2);if(parts.length!=2)throw new IllegalArgumentException("画作数据无效："+data);Direction facing=Direction.byName(parts[0]);if(facing==null)facing=Direction.SOUTH;Holder.Reference<PaintingVariant>variant=s.registryAccess().registryOrThrow(Registries.PAINTING_VARIANT).getHolderOrThrow(ResourceKey.create(Registries.PAINTING_VARIANT,ResourceLocation.withDefaultNamespace(parts[1])));Painting painting=new Painting(s,p,facing,variant);return painting.survives()?painting:null;}if(id.endsWith("item_frame")){String[]parts=data.split("\\|",2);Direction facing=Direction.byName(parts[0]);if(facing==null||parts.length!=2)throw new IllegalArgumentException("展示框数据无效："+data);ResourceLocation stack=ResourceLocation.parse(parts[1]);if(!BuiltInRegistries.ITEM.containsKey(stack))throw new IllegalArgumentException("展示物未注册："+stack);ItemFrame frame=id.equals("minecraft:glow_item_frame")?new GlowItemFrame(s,p,facing):new ItemFrame(s,p,facing);frame.setItem(new ItemStack(BuiltInRegistries.ITEM.get(stack)),false);return frame.survives()?frame:null;}ResourceLocation type=ResourceLocation.parse(id);if(!BuiltInRegistries.ENTITY_TYPE.containsKey(type))throw new IllegalArgumentException("实体未注册："+id);Entity entity=BuiltInRegistries.ENTITY_TYPE.get(type).create(s);if(entity==null)return null;entity.moveTo(p.getX()+.5,p.getY(),p.getZ()+.5,0,0);if(entity instanceof Mob mob){EventHooks.finalizeMobSpawn(mob,s,s.getCurrentDifficultyAt(p),MobSpawnType.STRUCTURE,null);mob.setPersistenceRequired();if(data.equals("boss")&&mob instanceof EnforcedHomePoint home)home.setRestrictionPoint(GlobalPos.of(s.dimension(),p));}return s.noCollision(entity)?entity:null;}
  /**
   * >>4 turns block coordinates into chunk coordinates. getChunkNow only reports chunks already
   * loaded, so this check never forces loading.
   */
  private static boolean ready(ServerLevel s,BlockPos pos){int cx=pos.getX()>>4,cz=pos.getZ()>>4;for(int x=cx-1;x<=cx+1;x++)for(int z=cz-1;z<=cz+1;z++)if(s.getChunkSource().getChunkNow(x,z)==null)return false;return true;}
}
