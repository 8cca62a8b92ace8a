/*
 * Draws kind-0 sword spirits from a placed cabinet's spirit list and returns the other-kind
 * entries for the caller to handle. Each valid entry in slots 0 to 7 orbits the block at radius
 * 1.35 with a small bob. If its Target is a living entity passing m_6084_ and Started is under 20
 * ticks ago, the sword moves toward the target along SwordSpiritMotion.travel and turns to face
 * it. Each sword is drawn with the shared sword_spirit model and texture inside its own pushed
 * pose.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Client-side rendering of sword spirits circling and striking from a placed cabinet. */
public final class CasketPlacedSpiritClient {
    private static final ResourceLocation MODEL = GeneratedMod.id("models/entity/sword_spirit.obj");
    private static final ResourceLocation TEXTURE = GeneratedMod.id("textures/entity/sword_spirit.png");

    public static ListTag renderSwords(Object object, float partial, PoseStack poses, MultiBufferSource buffers, ListTag spirits) {
        if (!(object instanceof BlockEntity cabinet) || cabinet.m_58904_() == null) {
            // A non-block-entity input, or one without a level, gets the list back unchanged with
            // nothing drawn.
            return spirits;
        }
        // Entries of any other Kind are copied here and returned, so the caller receives only
        // entries this method did not draw.
        ListTag otherKinds = new ListTag();
        // World tick time plus the partial tick gives motion that moves smoothly between ticks.
        double clock = cabinet.m_58904_().m_46467_() + partial;
        Vec3 origin = Vec3.m_82528_(cabinet.m_58899_());
        for (int i = 0; i < spirits.size(); i++) {
            CompoundTag spirit = spirits.m_128728_(i);
            if (spirit.m_128451_("Kind") != 0) {
                otherKinds.add(spirit.m_6426_());
                continue;
            }
            int slot = spirit.m_128451_("Slot");
            // Only eight slots exist. Entries outside them are skipped and are neither drawn nor
            // returned.
            if (slot < 0 || slot >= 8) {
                continue;
            }
            // Slots are spaced by π/4, so eight swords fill a full circle. Slot 2 sits a quarter
            // turn ahead of slot 0, and the ring advances 0.008 radians per tick.
            double angle = clock * 0.008 + slot * Math.PI / 4;
            // The 0.5 offsets centre the ring on the block, and the height bobs by 0.08 with a
            // per-slot phase.
            Vec3 idle = new Vec3(0.5 + Math.cos(angle) * 1.35, 1.25 + Math.sin(clock * 0.13 + slot) * 0.08, 0.5 + Math.sin(angle) * 1.35);
            Vec3 position = idle;
            float yaw = (float)-Math.toDegrees(angle);
            float pitch = 90;
            float swing = 0;
            Entity entity = cabinet.m_58904_().m_6815_(spirit.m_128451_("Target"));
            double age = clock - spirit.m_128454_("Started");
            // A strike lasts 20 ticks from Started. Outside that window, or with a missing or
            // non-living target, the sword stays in its idle pose.
            if (entity instanceof LivingEntity target && target.m_6084_() && age >= 0 && age < 20) {
                // The target point is raised by 0.55 times m_20206_ and made relative to the
                // cabinet origin, matching the frame of idle.
                Vec3 targetPos = new Vec3(Mth.m_14139_(partial, target.f_19790_, target.m_20185_()),
                    Mth.m_14139_(partial, target.f_19791_, target.m_20186_()) + target.m_20206_() * 0.55,
                    Mth.m_14139_(partial, target.f_19792_, target.m_20189_())).m_82546_(origin);
                position = idle.m_165921_(targetPos, SwordSpiritMotion.travel(age));
                // Aim is taken from the idle spot rather than the current position, so the heading
                // stays fixed for the whole strike.
                Vec3 direction = targetPos.m_82546_(idle);
                yaw = (float)Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
                pitch = (float)-Math.toDegrees(Math.atan2(direction.f_82480_, direction.m_165924_()));
                swing = SwordSpiritMotion.swing(age);
            }
            poses.m_85836_();
            try {
                poses.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
                poses.m_252781_(Axis.f_252436_.m_252977_(-yaw));
                poses.m_252781_(Axis.f_252529_.m_252977_(pitch));
                poses.m_252781_(Axis.f_252436_.m_252977_(swing));
                poses.m_85841_(0.004F, 0.004F, 0.004F);
                BladeRenderState.renderOverridedColorWrite(ItemStack.f_41583_, BladeModelManager.getInstance()
                    .getModel(MODEL), "jian", TEXTURE, poses, buffers, 15728880);
            } finally {
                // Popping in finally keeps the pose stack balanced even if rendering throws.
                poses.m_85849_();
            }
        }
        return otherKinds;
    }

    private CasketPlacedSpiritClient() {
    }
}
