/*
 * Client-side renderers for a golem boss made of several entities: Body draws the main figure,
 * Part draws the head (slot 2) or a fist chained back to the body (slots 0 and 1), and Hazard
 * draws the attack entities. Each render resets the shared baked model parts, then offsets them
 * from the entity's state number, clock and windup using the GolemRules and GolemMotion curves,
 * scaled by the configured animation strength. The shared stone helper applies yaw, scale and hurt
 * tint and draws the glowing children, while most LightRender and BossVfx layers draw only when
 * ornate effects are on.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class GolemRenderers {
    private static final ResourceLocation BODY = GeneratedMod.id("textures/entity/golem_body.png");
    private static final ResourceLocation HEAD = GeneratedMod.id("textures/entity/golem_head.png");
    private static final ResourceLocation FIST = GeneratedMod.id("textures/entity/golem_fist.png");
    private static final ResourceLocation STONE = GeneratedMod.id("textures/block/golem_weathered_basalt.png");

    /**
     * True only when the client effect level is above zero and the config allows ornate effects;
     * most decorative layers check it, while the models always draw.
     */
    private static boolean ornate() { return ClientSetup.effects > 0 && GolemConfig.current.ornateEffects(); }
    /**
     * Turns by the interpolated yaw plus 180 degrees, then scales by 1.35 with Y flipped so model
     * units (1/16 block, Y down) face the right way up; the -1.5 shift in that flipped space lifts
     * the model 1.5 × 1.35 ≈ 2.03 blocks. The hurt flag adds the red overlay while hurtTime is
     * positive.
     */
    private static void stone(ModelPart model, ResourceLocation texture, LivingEntity owner, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.mulPose(Axis.YP.rotationDegrees(180 - Mth.rotLerp(partial, owner.yRotO, owner.getYRot())));
        pose.scale(1.35F, -1.35F, 1.35F); pose.translate(0, -1.5, 0);
        model.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), light, OverlayTexture.pack(0, owner.hurtTime > 0), -1);
        // The glow list is picked by texture, so any texture other than HEAD or BODY gets
        // hand_seal.
        String[] glow = texture.equals(HEAD) ? new String[]{"eye_left", "eye_right", "forehead_gem"}
            : texture.equals(BODY) ? new String[]{"chest_gem_middle", "chest_gem_top", "chest_gem_bottom", "back_seal"} : new String[]{"hand_seal"};
        // 0xf000f0 packs full block and sky light, so these children are redrawn over the full
        // model and glow whatever light was passed in.
        for (var name : glow) model.getChild(name).render(pose, buffers.getBuffer(RenderType.eyes(texture)), 0xf000f0, OverlayTexture.NO_OVERLAY);
    }
    /**
     * Draws a square outline at radius r just above the origin: corners sit at 45, 135, 225 and
     * 315 degrees, and each ribbon joins one corner to the next.
     */
    private static void rune(PoseStack p, MultiBufferSource b, double r, int colour, int alpha) {
        for (int i = 0; i < 4; ++i) { double a = i * Math.PI / 2 + Math.PI / 4, side = a + Math.PI / 2;
            LightRender.ribbon(p, b, new Vec3(Math.cos(a) * r, 0.025, Math.sin(a) * r), new Vec3(Math.cos(side) * r, 0.025, Math.sin(side) * r), 0.025, colour, alpha); }
    }
    /**
     * Spaces count small cores evenly round a circle of radius r, starting 0.15 radians in; each
     * bobs between heights -0.05 and 0.25 on its own phase and is yawed i × 51 degrees.
     */
    private static void cracks(PoseStack p, MultiBufferSource b, double r, double time, int count) {
        for (int i = 0; i < count; ++i) {
            double a = i * Math.PI * 2 / count + 0.15, y = 0.10 + 0.15 * Math.sin(time * 0.15 + i);
            p.pushPose(); p.translate(Math.cos(a) * r, y, Math.sin(a) * r); p.mulPose(Axis.YP.rotationDegrees(i * 51F));
            LightRender.core(p, b, 0.07, 0xbc8138); p.popPose();
        }
    }

    public static final class Body extends EntityRenderer<GolemBody> {
        private final ModelPart model = GolemGeometry.create(0);

        public Body(EntityRendererProvider.Context context) { super(context); shadowRadius = 1.5F; }

        @Override public ResourceLocation getTextureLocation(GolemBody entity) { return BODY; }

        @Override public void render(GolemBody entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
            // time is the entity clock plus the partial tick; state curves and windup checks use
            // it, while walking and the phase-2 pulse use tickCount.
            double time = entity.clock() + partial;
            // The model is shared by every body this renderer draws and later steps add to offsets
            // with += and -=, so without this reset offsets from earlier frames and other bodies
            // would pile up.
            model.getAllParts().forEach(ModelPart::resetPose);
            pose.pushPose();
            // dip is the crouch depth in blocks; the state tests below are all distinct, so at
            // most one sets it, and states 3 and 20 leave it at zero once time passes windup.
            double dip = 0;
            if (entity.state() == 1) dip = 0.4 * (1 - GolemRules.ease(time / 70));
            if (entity.state() == 3 || entity.state() == 20) { if (time < entity.windup()) dip = 0.24 * GolemRules.ease(time / entity.windup()); }
            // max(1, …) keeps a zero recovery length from dividing by zero.
            if (entity.state() == 7) dip = 0.12 * (1 - GolemRules.ease(time / Math.max(1, entity.recoveryTicks())));
            // A sine hump: zero at the start, 0.1 at half the windup, and back to zero at windup,
            // where min(1, …) holds it.
            if (entity.state() == 9 || entity.state() == 10 || entity.state() == 11 || entity.state() == 13)
                dip = 0.1 * Math.sin(Math.min(1, time / entity.windup()) * Math.PI);
            double animation = GolemConfig.current.animationStrength();
            // For 15 and 18 the pulse starts six ticks before windup ends and lasts 62 ticks for
            // 18, 36 for 15; state 17 adds two 15-tick pulses twelve ticks apart.
            if (entity.state() == 15 || entity.state() == 18)
                dip = 0.18 * GolemMotion.pulse(time - entity.windup() + 6, entity.state() == 18 ? 62 : 36);
            if (entity.state() == 16) dip = 0.20 * GolemMotion.pulse(time - entity.windup(), 40);
            if (entity.state() == 17) dip = 0.12 * (GolemMotion.pulse(time - entity.windup(), 15) + GolemMotion.pulse(time - entity.windup() - 12, 15));
            dip *= animation;
            double trail = 0;
            if (!entity.onGround()) { for (String side : new String[]{"left", "right"}) { model.getChild("foot_" + side).xRot = -0.10F * (float)animation; model.getChild("leg_" + side).xRot = 0.08F * (float)animation; } }
            if (entity.state() == 19) {
                for (String side : new String[]{"left", "right"}) {
                    // Pushes each shoulder sideways, left towards negative x and right towards
                    // positive, by 1.2 model units per unit of extension.
                    double dock = GolemRules.rotaryExtension(time - entity.windup()); model.getChild("shoulder_" + side).x += (float)((side.equals("left") ? -1 : 1) * dock * 1.2);
                }
            }
            for (String side : new String[]{"left", "right"}) {
                // The body is later lowered by dip blocks, so feet rise by the same amount to stay
                // planted: in the 1.35-scaled, Y-flipped space, y = -dip × 16 / 1.35 is dip blocks
                // up, e.g. dip 0.4 gives -4.74 units. Legs and knees rise only half as far, which
                // bends the figure.
                model.getChild("foot_" + side).y = (float)(-dip * 16 / 1.35); model.getChild("leg_" + side).y = (float)(-dip * 8 / 1.35);
                model.getChild("knee_" + side).y = (float)(-dip * 8 / 1.35); model.getChild("knee_inlay_" + side).y = (float)(-dip * 8 / 1.35);
            }
            // Toes -14, -10 and -6 belong to the left foot and 4, 8 and 12 to the right, as the
            // stride loop pairs them.
            for (int x : new int[]{-14,-10,-6,4,8,12}) model.getChild("toe_" + x).y = (float)(-dip * 16 / 1.35);
            for (int s = 0; s < 2; ++s) { String side = s == 0 ? "left" : "right";
                // Each leg piece and that side's toes move forward by 1.4 × swing, and positive
                // swing also lifts them by 0.9 × swing (negative model y is up), so only one half
                // of the step raises the foot.
                double swing = GolemMotion.stride(entity.tickCount + partial, s, entity.onGround() ? trail : 0) * animation;
                for (String part : new String[]{"foot_", "leg_", "knee_", "knee_inlay_"}) {
                    model.getChild(part + side).z += (float)(swing * 1.4); model.getChild(part + side).y -= (float)(Math.max(0, swing) * 0.9);
                }
                for (int toe : s == 0 ? new int[]{-14,-10,-6} : new int[]{4,8,12}) { model.getChild("toe_" + toe).z += (float)(swing*1.4); model.getChild("toe_" + toe).y -= (float)(Math.max(0,swing)*0.9); }
                // fistDelay staggers the two shoulders. z is assigned, not added, so the punch
                // replaces earlier z offsets while the state-19 x push is kept.
                double age = time - GolemRules.fistDelay(entity.state(), s);
                double punch = GolemRules.fistAttack(entity.state()) ? GolemMotion.shoulder(age, entity.windup()) * animation : 0;
                for (String part : new String[]{"shoulder_", "shoulder_cap_", "shoulder_plate_"}) {
                    model.getChild(part + side).z = (float) -punch; model.getChild(part + side).y = (float)(-Math.abs(punch)*0.3);
                } }
            // The gems move out 0.70 per unit of charge against the breastplate's 0.45, so they
            // stand further forward than the plate.
            double charge = GolemRules.isAttack(entity.state()) ? GolemMotion.pulse(time, Math.max(1, entity.windup()) + 16) * animation : 0;
            model.getChild("breastplate").z = (float)(-0.45 * charge);
            for (String gem : new String[]{"gem_socket_middle", "gem_socket_top", "gem_socket_bottom", "chest_gem_middle", "chest_gem_top", "chest_gem_bottom"})
                model.getChild(gem).z = (float)(-0.70 * charge);
            if (entity.state() == 8) {
                // With f = ease(time / 70) the body sinks 0.55 f blocks and tips 18 f degrees;
                // every part but the root is pushed up to 6 f units along golden-angle bearings
                // (2.399963 rad), so consecutive parts spread apart instead of lining up.
                double f = GolemRules.ease(time / 70.0); pose.translate(0, -0.55 * f, 0); pose.mulPose(Axis.XP.rotationDegrees((float)(18 * f)));
                int i = 0; for (ModelPart part : model.getAllParts().toList()) { if (part == model) continue; double a = (i++) * 2.399963; part.x += (float)(Math.cos(a) * f * 6); part.z += (float)(Math.sin(a) * f * 6); part.zRot = (float)(Math.sin(a) * f * 0.18); }
            }
            
            // This drop precedes stone's yaw and scale, so it is a world drop in blocks that the
            // raised feet cancel.
            pose.translate(0, -dip, 0);
            if (entity.state() == 6) pose.mulPose(Axis.ZP.rotationDegrees((float)Math.sin(time * 0.8) * 1.4F));
            // Popping here returns to the entity origin, so the effects below lack the model's
            // scale, yaw and dip, which is why the phase-2 core subtracts dip itself.
            stone(model, BODY, entity, partial, pose, buffers, light); pose.popPose();
            if (entity.phase() == 2 && entity.isAlive()) {
                pose.pushPose(); pose.translate(0, 2.95 - dip, 0);
                // The radius breathes between 0.145 and 0.195 on tickCount.
                LightRender.core(pose, buffers, 0.17 + 0.025 * Math.sin((entity.tickCount + partial) * 0.12), 0xffc156);
                if (ornate()) { LightRender.ring(pose, buffers, 0.46, 0, 0.05, 0xdda245, 165); cracks(pose, buffers, 0.62, time, 5); }
                pose.popPose();
            }
            // The cast burst plays over the ten ticks after windup with progress 0 to 1; states 12
            // and 13 get the teal colour.
            if (ornate() && BossVfx.casts() && entity.engaged() && GolemRules.isAttack(entity.state()) && time >= entity.windup() && time < entity.windup() + 10) {
                int colour = entity.state() == 13 || entity.state() == 12 ? 0x68d3b9 : 0xffba59;
                pose.pushPose(); pose.translate(0, 0.07, 0); BossVfx.burst(pose, buffers, (time-entity.windup())/10.0, 3.0, colour, false); pose.popPose();
            }
            // Progress is 1 - (hurtTime - partial) / 10, so it rises towards 1 as hurtTime counts
            // down.
            if (ornate() && BossVfx.impacts() && entity.hurtTime > 0) { pose.pushPose(); pose.translate(0, 2.1, 0); BossVfx.burst(pose, buffers, 1 - (entity.hurtTime - partial)/10.0F, 1.5, 0xffc96a, false); pose.popPose(); }
            if (ornate() && BossVfx.casts() && (entity.state() == 1 || entity.state() == 6 || entity.state() == 8)) {
                // Progress over 60 ticks for state 6 and 70 otherwise grows the seal radius from
                // 1.8 to 3.6, while alpha follows 170 × sin(π × progress): 0 at the start, 170
                // halfway, 0 at the end.
                double progress = Math.max(0, Math.min(1, time / (entity.state() == 6 ? 60.0 : 70.0)));
                pose.pushPose(); pose.translate(0, 0.08, 0);
                BossVfx.seal(pose, buffers, 1.8 + progress * 1.8, time, 0xddb56a, (int)(170 * Math.sin(Math.PI * progress)), false);
                if (entity.state() == 6) { LightRender.ribbon(pose, buffers, new Vec3(0, 3, 0), new Vec3(0, 3 + progress * 3.2, 0), 0.05, 0x7ddcb2, 130); cracks(pose, buffers, 1.5, time, 8); }
                if (entity.state() == 8) BossVfx.burst(pose, buffers, progress, 4.2, 0xffd38b, false);
                pose.popPose();
            }
            super.render(entity, yaw, partial, pose, buffers, light);
        }
    }

    public static final class Part extends EntityRenderer<GolemPart> {
        private final ModelPart head = GolemGeometry.create(1), fist = GolemGeometry.create(2);
        private final ModelPart chain = chainModel();
        /**
         * One chain link: two 1×5 side bars and two 3×1 cross bars, two units deep, form a hollow
         * 5×5 square ring centred on the origin.
         */
        private static ModelPart chainModel() {
            MeshDefinition mesh = new MeshDefinition();
            mesh.getRoot().addOrReplaceChild("link", CubeListBuilder.create().texOffs(0, 0).addBox(-2.5F,-2.5F,-1,1,5,2).addBox(1.5F,-2.5F,-1,1,5,2).addBox(-1.5F,-2.5F,-1,3,1,2).addBox(-1.5F,1.5F,-1,3,1,2), PartPose.ZERO);
            return LayerDefinition.create(mesh, 32, 32).bakeRoot();
        }
        public Part(EntityRendererProvider.Context context) { super(context); shadowRadius = 0.5F; }
        /**
         * Slot 2 is the head; every other slot, including the chained 0 and 1, uses the fist
         * texture.
         */
        @Override public ResourceLocation getTextureLocation(GolemPart entity) { return entity.slot() == 2 ? HEAD : FIST; }
        @Override public void render(GolemPart part, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
            GolemBody owner = part.owner(); head.getAllParts().forEach(ModelPart::resetPose); fist.getAllParts().forEach(ModelPart::resetPose);
            double animation = GolemConfig.current.animationStrength();
            if (part.slot() < 2 && owner != null) {
            // Chain links run from the owner's socket to this part.
                Vec3 from = owner.socket(part.slot()).add(owner.getPosition(partial).subtract(owner.position())).add(0, 0.55, 0).subtract(part.getPosition(partial)), to = new Vec3(0, 0.55, 0);
                // from is the owner's socket shifted to the owner's interpolated position, raised
                // 0.55 and made relative to this part's interpolated position, so it matches the
                // render origin. One link per 0.36 blocks, clamped to 1..40: 3.6 blocks gives 10
                // links, and past 14.4 blocks the 40 links spread out.
                double distance = from.distanceTo(to); int links = Math.min(40, Math.max(1, (int)(distance / 0.36)));
                Vec3 axis = to.subtract(from);
                // Nothing draws when the ends are within 0.2 blocks; each link sits mid-way
                // through its share of the span and sags up to 0.08 blocks, most at the centre.
                for (int i = 0; i < links && distance > 0.2; ++i) {
                    Vec3 at = from.lerp(to, (i + 0.5) / links);
                    pose.pushPose(); pose.translate(at.x, at.y - 0.08 * Math.sin(Math.PI * (i + 0.5) / links), at.z);
                    // Yaw then pitch from atan2 align each link with the axis; every second link
                    // turns 90 degrees about it so neighbours cross.
                    pose.mulPose(Axis.YP.rotation((float)Math.atan2(axis.x, axis.z))); pose.mulPose(Axis.XP.rotation((float)-Math.atan2(axis.y, axis.horizontalDistance())));
                    pose.mulPose(Axis.ZP.rotationDegrees((i % 2) * 90)); chain.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(STONE)), light, OverlayTexture.NO_OVERLAY); pose.popPose();
                }
                if (ornate() && (GolemRules.fistAttack(owner.state()) || owner.state() == 15)) {
                    // The spark loops from socket to part every 1 / 0.065 ≈ 15.4 ticks of the
                    // owner clock.
                    double travel = ((owner.clock() + partial) * 0.065) % 1; Vec3 spark = from.lerp(to, travel);
                    pose.pushPose(); pose.translate(spark.x, spark.y, spark.z); LightRender.core(pose, buffers, 0.07, owner.state() == 15 ? 0x80dac0 : 0xffc678); pose.popPose();
                }
            }
            if (part.slot() == 2 && owner != null) {
                double jaw = GolemMotion.jaw(owner.headPulse() + partial) * animation;
                // Jaw, chin and teeth take the full jaw offset, while brows and crown tablet move
                // the opposite way at 0.16 and 0.15 of it.
                for (String name : new String[]{"jaw", "chin", "tooth_-6", "tooth_-2", "tooth_2", "tooth_6"}) head.getChild(name).y = (float)jaw;
                for (String name : new String[]{"brow_left", "brow_right"}) head.getChild(name).y = (float)(-jaw * 0.16);
                head.getChild("crown_sun_tablet").y = (float)(-jaw * 0.15);
            }
            pose.pushPose();
            if (owner != null && part.slot() == 2) {
                double recoil = GolemMotion.recoil(owner.headPulse() + partial) * animation; double facing = Math.toRadians(part.getYRot());
                // (sin, -cos) of the yaw is opposite Minecraft's look direction (-sin, cos), so
                // positive recoil pushes the head back 0.10 blocks per unit.
                pose.translate(Math.sin(facing) * recoil * 0.10, 0, -Math.cos(facing) * recoil * 0.10);
            }
            if (owner != null && owner.state() == 1) pose.translate(0, 0.25 * (1.0 - GolemRules.ease((owner.clock() + partial) / 70.0f)), 0);
            // stone takes yaw and hurt tint from the part, not the owner.
            stone(part.slot() == 2 ? head : fist, getTextureLocation(part), part, partial, pose, buffers, light); pose.popPose();
            if (part.slot() == 2 && part.detached() && ornate()) {
                // A detached head gets a rune square and ring turning 0.8 degrees per tick just
                // below its origin.
                pose.pushPose(); pose.translate(0, -0.06, 0); pose.mulPose(Axis.YP.rotationDegrees((part.tickCount + partial) * 0.8F));
                rune(pose, buffers, 1.05, 0xdda245, 145); LightRender.ring(pose, buffers, 0.67, 0, 0.05, 0xe9bd69, 160); pose.popPose();
            }
            super.render(part, yaw, partial, pose, buffers, light);
        }
    }

    public static final class Hazard extends EntityRenderer<GolemHazard> {
        private final ModelPart rock = rockModel();
        /**
         * Three overlapping boxes make a boulder whose widest span is 12 units, 0.75 blocks, so
         * its half-width is 0.375 blocks.
         */
        private static ModelPart rockModel() { MeshDefinition mesh = new MeshDefinition(); mesh.getRoot().addOrReplaceChild("stone", CubeListBuilder.create().texOffs(0,0).addBox(-5,-6,-5,10,12,10).addBox(-6,-4,-4,12,8,8).addBox(-4,-4,-6,8,8,12), PartPose.ZERO); return LayerDefinition.create(mesh, 64, 32).bakeRoot(); }
        private final ModelPart hand = GolemGeometry.create(2);

            /**
             * Points from the hazard's trail are taken relative to its interpolated position,
             * starting from the origin. Alpha is 1 - i / (limit + 1), e.g. 0.75, 0.5, 0.25 for
             * limit 3. A segment longer than 3 blocks is skipped while previous still advances,
             * leaving a gap instead of a long streak.
             */
            private void trail(GolemHazard entity, float partial, PoseStack pose, MultiBufferSource buffers, int colour) {
                Vec3 previous = Vec3.ZERO; Vec3 current = entity.getPosition(partial); int i = 0;
                int limit = ClientSetup.effects == 2 ? 8 : 3;
                // 1600 is 40 squared, so past 40 blocks only two segments draw.
                if (entityRenderDispatcher.distanceToSqr(entity) > 1600) limit = 2;
                for (Vec3 sample : entity.trail()) { if (i++ >= limit) break; Vec3 point = sample.subtract(current); double alpha = 1 - (double)i / (limit + 1); if (previous.distanceToSqr(point) < 9) LightRender.ribbon(pose, buffers, previous, point, 0.12 * alpha, colour, (int)(150 * alpha)); previous = point; }
            }
        
        public Hazard(EntityRendererProvider.Context context) { super(context); }

        @Override public ResourceLocation getTextureLocation(GolemHazard entity) { return STONE; }

        /**
         * kind 5 is a falling boulder, 7 a giant fist, 6 an orb, 1 two ribbons from the origin to
         * direction, 2 a quake, 3 a flame column, 4 a boulder that pitches charge × 15 degrees in
         * the warning, then rolls age × horizontal length of direction × 110 degrees (length 0.1
         * gives 11 per tick), and other kinds a ball with a tail. Kinds 1 to 3 draw nothing during
         * the warning.
         */
        @Override public void render(GolemHazard hazard, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
            // age is negative during the delay, which is the warning; charge climbs 0 to 1 over
            // that delay, with max(1, …) guarding a zero delay.
            double age = hazard.clock() - hazard.delay() + partial; boolean warning = age < 0; double charge = Math.max(0, Math.min(1, (hazard.clock()+partial)/Math.max(1,hazard.delay())));
            // Once burstAge is non-negative only the burst draws, and returning here also skips
            // the base render call.
            if (hazard.burstAge(partial) >= 0) {
                if (ornate() && BossVfx.impacts()) BossVfx.burst(pose, buffers, hazard.burstAge(partial) / 10.0, hazard.kind() == 5 ? hazard.maxRadius()*1.8 : 1.1, hazard.kind() == 6 ? 0x83eacb : 0xf5c878, false);
                return;
            }
            // Kind 5 hangs at columnHeight with a small sway during the warning, then follows
            // fallingHeight, spinning 12 and 7 degrees per tick; id × 29 staggers the starting
            // yaw. Scaling by radius / 0.375 sets half-width to maxRadius: radius 1.5 gives scale
            // 4, a 3-block rock.
            if (hazard.kind() == 5) { double radius = hazard.maxRadius(), rise = warning ? hazard.columnHeight() : hazard.fallingHeight(partial); pose.pushPose(); pose.translate(0, rise, 0); pose.mulPose(Axis.YP.rotationDegrees((float)(hazard.getId()*29 + (warning ? Math.sin((hazard.clock()+partial)*0.7)*5 : age*12)))); pose.mulPose(Axis.ZP.rotationDegrees((float)(warning ? Math.sin((hazard.clock()+partial)*1.3)*3 : age*7))); float probe = (float)(radius / 0.375); pose.scale(probe, probe, probe); rock.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(STONE)), light, OverlayTexture.NO_OVERLAY); if(ornate()) LightRender.core(pose,buffers,0.21,0xffca68); pose.popPose(); }
            else if (hazard.kind() == 6 || hazard.kind() == 7) { boolean glove = hazard.kind() == 7; int colour = glove ? 0x8ad7b6 : 0x83dbea;
                // The fist is yawed from direction, scaled by maxRadius × 16 / 7 with Y flipped
                // like stone, and reset first because every hazard shares the hand model; the
                // knuckle offset starts at 0.75 units.
                if (glove) {
                // The knuckles spring open during the warning and close as it charges.
                    pose.pushPose(); pose.mulPose(Axis.YP.rotation((float)(Math.atan2(-hazard.direction().x,hazard.direction().z)+Math.PI))); float big = hazard.maxRadius()*16/7; pose.scale(big,-big,big); pose.translate(0,-1.03125,-0.0625); hand.getAllParts().forEach(ModelPart::resetPose); double spring = warning ? (1-charge)*0.75 : 0; for (String part : new String[]{"knuckle_outer_left","knuckle_inner_left","knuckle_inner_right","knuckle_outer_right"}) hand.getChild(part).z = (float)(-spring); hand.render(pose,buffers.getBuffer(RenderType.entityCutoutNoCull(FIST)),light,OverlayTexture.NO_OVERLAY); hand.getChild("hand_seal").render(pose,buffers.getBuffer(RenderType.eyes(FIST)),0xf000f0,OverlayTexture.NO_OVERLAY); pose.popPose(); }
                else { LightRender.core(pose, buffers, warning ? 0.12+charge*0.14 : 0.26, colour); LightRender.core(pose, buffers, 0.10, 0xfff3d5); if(ornate()){pose.pushPose();pose.mulPose(Axis.ZP.rotationDegrees(35F));pose.mulPose(Axis.XP.rotationDegrees((hazard.tickCount+partial)*3F));LightRender.arc(pose,buffers,0.33,age*0.09,4.5,0.022,colour,125);pose.popPose();} }
                if (ornate() && !warning) trail(hazard, partial, pose, buffers, colour);
            }
            else if (hazard.kind() == 1) { if (warning) return; LightRender.ribbon(pose, buffers, Vec3.ZERO, hazard.direction(), 0.24, 0xffbf62, 210); LightRender.ribbon(pose, buffers, Vec3.ZERO, hazard.direction(), 0.065, 0xffffff, 255); if(ornate()) LightRender.core(pose, buffers, 0.30, 0xfff0b5); }
            else if (hazard.kind() == 2) { if(!warning){ double radius = hazard.waveRadius(partial); GolemFlameVfx.quake(pose, buffers, radius, age, ornate()); } }
            else if (hazard.kind() == 3) { double radius = hazard.maxRadius(); if(!warning) GolemFlameVfx.flame(pose, buffers, radius, hazard.columnHeight(), age, ornate()); }
            else if (hazard.kind() == 4) { pose.pushPose(); pose.mulPose(Axis.YP.rotation((float)Math.atan2(hazard.direction().x,hazard.direction().z))); pose.mulPose(Axis.XP.rotationDegrees((float)(warning ? charge*15 : age*hazard.direction().horizontalDistance()*110))); rock.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(STONE)), light, OverlayTexture.NO_OVERLAY); pose.popPose(); }
            else { double radius = warning ? 0.10+0.16*GolemRules.ease(charge) : 0.26; LightRender.core(pose, buffers, radius, 0xef8a29); LightRender.core(pose, buffers, radius*0.62, 0xfff2b5); if(!warning&&ornate()){trail(hazard,partial,pose,buffers,0xe98337);LightRender.ribbon(pose,buffers,Vec3.ZERO,hazard.direction().scale(-1.2),0.07,0xd95623,115);for(int i=1;i<=3;++i){Vec3 tail=hazard.direction().scale(-i*0.65);pose.pushPose();pose.translate(tail.x,tail.y,tail.z);LightRender.core(pose,buffers,radius*(1-i*0.20),i==1?0xf5b448:0xc76129);pose.popPose();}} }
            // Kind 1 during the warning also returns before this call.
            super.render(hazard, yaw, partial, pose, buffers, light);
        }
    }
}
