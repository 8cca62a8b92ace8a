/*
 * Draws a flying sword so it points along its velocity and spins about that axis. Twisted swords
 * are enlarged and drawn as an item stack. The others use the knight sword geometry with a fixed
 * entity texture. The texture lookup also follows the twisted flag.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;

public final class SwordProjectileRenderer extends EntityRenderer<SwordProjectile> {
    private final FloralGeometry knightSword = new FloralGeometry("knight_flying_sword");
    /**
     * The item renderer from the context is kept for drawing twisted swords. The inherited
     * f_114477_ is set to 0.
     */
    private final ItemRenderer items; public SwordProjectileRenderer(EntityRendererProvider.Context context){super(context);items=context.m_174025_();f_114477_=0;}
    @Override public ResourceLocation m_5478_(SwordProjectile e){return new ResourceLocation("netsha_floral_boss",e.twisted()?"textures/item/twisted_relic_atlas.png":"textures/item/nocturne_atlas.png");}
    @Override public void m_7392_(SwordProjectile entity,float yaw,float partial,PoseStack stack,MultiBufferSource buffers,int light){
        Vec3 v=entity.m_20184_(); stack.m_85836_();
        // Yaw comes from atan2(-x, -z) and pitch from atan2(y, horizontal length). For example,
        // velocity (0, 0, -1) gives yaw 0, and (0, 1, 1) gives pitch 45 degrees.
        stack.m_252781_(Axis.f_252436_.m_252977_((float)Math.toDegrees(Math.atan2(-v.f_82479_,-v.f_82481_)))); stack.m_252781_(Axis.f_252529_.m_252977_((float)Math.toDegrees(Math.atan2(v.f_82480_,v.m_165924_()))));
        // The spin is 18 degrees per tick, with partial ticks for smoothness, so one full turn
        // takes 20 ticks. The final quarter-turn goes the opposite way for twisted swords.
        stack.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_+partial)*18)); stack.m_252781_(Axis.f_252529_.m_252977_(entity.twisted()?-90:90));
        // Twisted swords are drawn 1.35 times larger on every axis.
        stack.m_85841_(entity.twisted()?1.35F:1,entity.twisted()?1.35F:1,entity.twisted()?1.35F:1);
        // The stack follows priority: the awakened boss sword, then the twisted greatsword, then
        // the plain greatsword. Only the twisted branch below draws it.
        ItemStack sword = new ItemStack(entity.awakened() ? (ItemLike) AwakeningEquipment.BOSS_SWORD.get() : entity.twisted() ? (ItemLike) GeneratedMod.TWISTED_GREATSWORD.get() : (ItemLike) GeneratedMod.GREATSWORD.get());
        if(entity.twisted())items.m_269128_(sword,ItemDisplayContext.NONE,light,OverlayTexture.f_118083_,stack,buffers,entity.m_9236_(),entity.m_19879_());
        else knightSword.render(stack,buffers.m_6299_(RenderType.m_110458_(new ResourceLocation("netsha_floral_boss","textures/entity/netsha_knight_r23.png"))),light,"",0,true,1,true);
        // The pose is popped before super so inherited rendering, such as a name tag, is not
        // rotated or scaled.
        stack.m_85849_(); super.m_7392_(entity,yaw,partial,stack,buffers,light);
    }
}
