/*
 * Draws translucent ice shells with small crystals around entities the server reports as frozen.
 * accept stores each entity id with an expiry game time, tick removes expired entries, and render
 * draws the remaining living entities at the after-entities stage. All three call reset first, so
 * switching or leaving the level clears every entry, because entity ids from the old level no
 * longer apply.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class ClientFrozenVisuals{
 /**
  * X and UP are the fallback axes for crystal's cross products; MAX_SHELLS limits how many shells
  * are drawn per frame.
  */
 private static final Vec3 X=new Vec3(1,0,0),UP=new Vec3(0,1,0);private static final int MAX_SHELLS=32;
 private static final Map<Integer,Long> FROZEN=new HashMap<>();private static ClientLevel level;
 /**
  * The expiry is at least 20 ticks away: for example, ticks 5 at game time 1000 expires at 1020. A
  * repeat payload for the same id replaces the earlier expiry.
  */
 public static void accept(FrozenVisualPayload payload){Minecraft minecraft=Minecraft.getInstance();reset(minecraft.level);if(minecraft.level==null)return;FROZEN.put(payload.entityId(),minecraft.level.getGameTime()+Math.max(20,payload.ticks()));}
 /**
  * An entry is removed once its expiry is at or before the current game time.
  */
 public static void tick(ClientTickEvent.Post event){Minecraft minecraft=Minecraft.getInstance();reset(minecraft.level);if(minecraft.level==null)return;long now=minecraft.level.getGameTime();FROZEN.entrySet().removeIf(entry->entry.getValue()<=now);}
 /**
  * Returning early when nothing is frozen avoids allocating the 16 KB buffer. The
  * try-with-resources block frees that memory after endBatch has flushed the draws.
  */
 public static void render(RenderLevelStageEvent event){if(event.getStage()!=RenderLevelStageEvent.Stage.AFTER_ENTITIES||FROZEN.isEmpty())return;Minecraft minecraft=Minecraft.getInstance();reset(minecraft.level);ClientLevel world=minecraft.level;if(world==null)return;Vec3 camera=event.getCamera().getPosition();Matrix4f matrix=new Matrix4f(event.getPoseStack().last().pose());long now=world.getGameTime();int drawn=0;try(ByteBufferBuilder memory=new ByteBufferBuilder(16_384)){MultiBufferSource.BufferSource source=MultiBufferSource.immediate(memory);VertexConsumer out=source.getBuffer(SpellRenderTypes.Material.ICE.type);
 // Skips non-living or dead entities, the local player in first person, and anything more than 64
 // blocks from the camera (squared distance against 64*64). The pulse swings between 0.72 and 1.0,
 // and the entity id shifts its phase. Because HashMap order is unspecified, which 32 shells get
 // drawn is arbitrary.
 for(var entry:FROZEN.entrySet()){if(drawn>=MAX_SHELLS)break;Entity entity=world.getEntity(entry.getKey());if(!(entity instanceof LivingEntity living)||!entity.isAlive()||(minecraft.player==living&&minecraft.options.getCameraType().isFirstPerson())||entity.position().distanceToSqr(camera)>64*64)continue;float pulse=(float)(0.86+0.14*Math.sin(now*0.35+entry.getKey()));drawShell(out,matrix,camera,world,living.getBoundingBox(),pulse);drawn++;}source.endBatch();}}
 /**
  * Grows the box by 0.05 horizontally and 0.02 vertically. In each corner index, bit 0 picks x,
  * bit 1 picks y and bit 2 picks z, so corner 6 is min x, max y, max z. Five crystals sit 72°
  * apart; i%3 gives heights at 28%, 44%, 60%, 28% and 44% of the box, and lengths alternate
  * between 0.20 and 0.25.
  */
 private static void drawShell(VertexConsumer out,Matrix4f matrix,Vec3 camera,ClientLevel level,AABB box,float pulse){int light=LevelRenderer.getLightColor(level,BlockPos.containing(box.getCenter()));Vec3 min=new Vec3(box.minX-0.05,box.minY-0.02,box.minZ-0.05),max=new Vec3(box.maxX+0.05,box.maxY+0.02,box.maxZ+0.05);Vec3[] corner=new Vec3[8];for(int i=0;i<8;i++)corner[i]=new Vec3((i&1)==0?min.x:max.x,(i&2)==0?min.y:max.y,(i&4)==0?min.z:max.z);int[][]faces={{0,2,3,1},{4,5,7,6},{0,4,6,2},{1,3,7,5},{2,6,7,3},{0,1,5,4}};for(int[]face:faces)quad(out,matrix,camera,corner[face[0]],corner[face[1]],corner[face[2]],corner[face[3]],0x9fd8f5,0.30F*pulse,light);double cx=box.getCenter().x,cz=box.getCenter().z,height=box.getYsize(),radius=Math.max(box.getXsize(),box.getZsize())*0.5+0.04;for(int i=0;i<5;i++){double angle=Math.PI*2*i/5+0.4;Vec3 base=new Vec3(cx+Math.cos(angle)*radius,box.minY+height*(0.28+0.16*(i%3)),cz+Math.sin(angle)*radius);Vec3 axis=new Vec3(Math.cos(angle)*0.5,0.9,Math.sin(angle)*0.5).normalize();crystal(out,matrix,camera,base,axis,0.045,0.20+0.05*(i%2),0xdcf5ff,0.55F*pulse,light);}}
 /**
  * Builds a four-sided double pyramid around the axis. X replaces UP when the axis is nearly
  * vertical, so the cross product does not collapse to zero. The lower point sits 30% of the
  * length behind the base and uses reversed winding and 75% alpha.
  */
 private static void crystal(VertexConsumer out,Matrix4f matrix,Vec3 camera,Vec3 base,Vec3 axis,double radius,double length,int color,float alpha,int light){Vec3 side=axis.cross(Math.abs(axis.y)>0.9?X:UP).normalize(),other=axis.cross(side).normalize();Vec3 tip=base.add(axis.scale(length)),bottom=base.subtract(axis.scale(length*0.30));for(int i=0;i<4;i++){double a=i*Math.PI/2,b=(i+1)*Math.PI/2;Vec3 p1=base.add(side.scale(Math.cos(a)*radius)).add(other.scale(Math.sin(a)*radius)),p2=base.add(side.scale(Math.cos(b)*radius)).add(other.scale(Math.sin(b)*radius));triangle(out,matrix,camera,tip,p1,p2,color,alpha,light);triangle(out,matrix,camera,bottom,p2,p1,color,alpha*0.75F,light);}}
 /**
  * triangle emits its last vertex twice, giving four vertices just as quad does. vertex makes
  * positions relative to the camera, splits 0xRRGGBB into channels, and clamps alpha to 0..1
  * before scaling it to 0..255. reset clears entries only when the level object actually changes.
  */
 private static void quad(VertexConsumer out,Matrix4f matrix,Vec3 camera,Vec3 a,Vec3 b,Vec3 c,Vec3 d,int color,float alpha,int light){vertex(out,matrix,camera,a,0,0,color,alpha,light);vertex(out,matrix,camera,b,1,0,color,alpha,light);vertex(out,matrix,camera,c,1,1,color,alpha,light);vertex(out,matrix,camera,d,0,1,color,alpha,light);}private static void triangle(VertexConsumer out,Matrix4f matrix,Vec3 camera,Vec3 a,Vec3 b,Vec3 c,int color,float alpha,int light){vertex(out,matrix,camera,a,0.5F,0,color,alpha,light);vertex(out,matrix,camera,b,1,0.5F,color,alpha,light);vertex(out,matrix,camera,c,0,0.5F,color,alpha,light);vertex(out,matrix,camera,c,0,0.5F,color,alpha,light);}private static void vertex(VertexConsumer out,Matrix4f matrix,Vec3 camera,Vec3 at,float u,float v,int color,float alpha,int light){Vec3 rel=at.subtract(camera);out.addVertex(matrix,(float)rel.x,(float)rel.y,(float)rel.z).setColor((color>>16)&0xff,(color>>8)&0xff,color&0xff,(int)(Math.max(0.0F, Math.min(1.0F, alpha))*255)).setUv(u,v).setLight(light);}private static void reset(ClientLevel next){if(level!=next){level=next;FROZEN.clear();}}private ClientFrozenVisuals(){}
}
