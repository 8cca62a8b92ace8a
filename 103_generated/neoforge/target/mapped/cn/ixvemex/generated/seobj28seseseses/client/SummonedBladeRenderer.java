package cn.ixvemex.generated.seobj28seseseses.client;

import cn.ixvemex.generated.seobj28seseseses.net.SummonedBladesPacket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 把服务端下发的召剑位置插值为平滑视觉，并在世界中渲染刀鞘与刀身。 */
@Mod.EventBusSubscriber(modid = "slashblade_casket", value = Dist.CLIENT)
public final class SummonedBladeRenderer {
    /** 放置的刀架以方块位置区分（player 为 null），否则以玩家区分（pos 为 null）。 */
    private record Key(UUID player, BlockPos pos, int slot) {}
    private record Visual(SummonedBladesPacket.BladeView view, Vec3 from, long received,
                         BladeDrawAnimation draw) {}
    /**
     * Cleared whenever the client level changes, because both the keys and the cached model data
     * belong to one world.
     */
    private static final Map<Key, Visual> VIEWS = new HashMap<>();
    private static ClientLevel level;

    private static void check() {
        // Compares by reference, so joining a new world or dimension clears every cached visual
        // and model part.
        if (level != Minecraft.getInstance().level) {
            VIEWS.clear();
            SummonedBladeModel.clear();
            level = Minecraft.getInstance().level;
        }
    }

    public static void receive(SummonedBladesPacket packet) {
        check();
        if (level == null) return;
        long now = level.getGameTime();
        // Drops the earlier slots of this same owner or rack when the new packet no longer lists
        // them; other owners' entries stay.
        VIEWS.keySet().removeIf(existing -> same(existing, packet.owner(), packet.placed())
                && packet.blades().stream().noneMatch(view -> view.slot() == existing.slot));
        for (SummonedBladesPacket.BladeView received : packet.blades()) {
            SummonedBladesPacket.BladeView blade = received;
            Key key = new Key(packet.placed() == null ? packet.owner() : null, packet.placed(), blade.slot());
            Visual old = VIEWS.get(key);
            if (blade.blade().isEmpty()) {
                if (old == null) continue;
                // 空物品时沿用旧视觉中的刀，保持动画连续。
                blade = new SummonedBladesPacket.BladeView(blade.slot(), old.view.blade(),
                        blade.position(), blade.yaw(), blade.phase());
            }
            // 首次收到或位置跳变超过 24 格时不插值。
            Vec3 from = old == null ? blade.position() : interpolated(old, now);
            // Squared distance is compared with 24 squared to avoid a square root.
            if (from.distanceToSqr(blade.position()) > 24.0 * 24.0) from = blade.position();
            // The draw animation object is carried over between packets so its phase keeps running
            // rather than restarting.
            BladeDrawAnimation draw = old == null ? new BladeDrawAnimation() : old.draw;
            draw.target(blade.phase() != 0, now);
            VIEWS.put(key, new Visual(blade, from, now, draw));
        }
    }

    private static boolean same(Key key, UUID owner, BlockPos pos) {
        // A rack key matches by position alone; a player key matches only entries that have no
        // position.
        return pos != null ? pos.equals(key.pos) : key.pos == null && owner.equals(key.player);
    }

    private static Vec3 interpolated(Visual visual, double now) {
        // Idle blades, phase 0, ease over 5 ticks and active ones over 2, matching how often fresh
        // positions may arrive.
        int interval = visual.view.phase() == 0 ? 5 : 2;
        double progress = Mth.clamp((now - visual.received) / interval, 0.0, 1.0);
        return visual.from.lerp(visual.view.position(), progress);
    }

    /** 该槽在最近 30 tick 内收到过召剑视觉时返回 true。 */
    public static boolean hidden(UUID owner, BlockPos placed, int slot) {
        check();
        Visual view = VIEWS.get(new Key(placed == null ? owner : null, placed, slot));
        return view != null && level != null
                && level.getGameTime() - view.received < 30L;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        VIEWS.clear();
        level = null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Drawn after entities so the blades share the world pass and buffers used by entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        check();
        if (level == null) return;
        Minecraft mc = Minecraft.getInstance();
        long now = level.getGameTime();
        // 超过 30 tick 未更新的视觉直接移除。
        VIEWS.entrySet().removeIf(entry -> now - entry.getValue().received > 30L);
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (Map.Entry<Key, Visual> entry : VIEWS.entrySet()) {
            Visual visual = entry.getValue();
            Key key = entry.getKey();
            Vec3 anchor;
            if (key.pos == null) {
                Player player = level.getPlayerByUUID(key.player);
                // Blades of players who are dead, spectating or invisible are not drawn, but their
                // entries are kept until they time out.
                if (player == null || !player.isAlive() || player.isSpectator() || player.isInvisible()) continue;
                anchor = player.getPosition(event.getPartialTick());
            } else {
                // 放置的刀架以方块中心下移半格为锚点。
                anchor = Vec3.atCenterOf(key.pos).add(0.0, -0.5, 0.0);
            }
            // Adding the partial tick gives smooth motion between game ticks; both the
            // interpolation and the orbit use it.
            double frameGameTime = now + event.getPartialTick();
            Vec3 position = interpolated(visual, frameGameTime);
            // Skipped only when both the blade and its anchor are over 80 blocks from the camera.
            if (position.distanceToSqr(camera) > 80.0 * 80.0
                    && anchor.distanceToSqr(camera) > 80.0 * 80.0) continue;

            SummonedBladeModel.Prepared asset = SummonedBladeModel.prepare(visual.view.blade());
            if (asset == null) {
                // 无法读取分组模型时退回普通物品渲染。
                int light = LevelRenderer.getLightColor(level, BlockPos.containing(position));
                // transform pushes the pose, so each branch must pop it exactly once after
                // drawing.
                transform(pose, position, camera, -visual.view.yaw() - 90.0F, 0.0F);
                if (!SwordCabinetBlockEntityRenderer.renderBladeGroup(visual.view.blade(), pose, buffers, light,
                        OverlayTexture.NO_OVERLAY)) {
                    mc.getItemRenderer().renderStatic(visual.view.blade(),
                            ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                            pose, buffers, level, entry.getKey().slot);
                }
                pose.popPose();
                continue;
            }

            // Without a sheath the blade is treated as fully drawn, with weight 1, and goes
            // straight to its target.
            double drawPhase = asset.hasSheath() ? visual.draw.value(frameGameTime) : 1.0;
            double extractedWeight = asset.hasSheath() ? BladeDrawAnimation.flightWeight(drawPhase) : 1.0;
            // Each slot is offset 45 degrees and the ring turns 1.2 degrees per tick; odd slots
            // sit 0.3 blocks higher.
            double angle = Math.toRadians(entry.getKey().slot * 45 + frameGameTime * 1.2);
            Vec3 sheathPos = anchor.add(Math.cos(angle) * 1.4,
                    1.2 + (entry.getKey().slot % 2) * 0.3, Math.sin(angle) * 1.4);
            float sheathYaw = (float) -Math.toDegrees(angle);
            float sheathRoll = 65.0F;
            if (asset.hasSheath()) {
                // 模型带刀鞘时，刀鞘环绕锚点绘制。
                transform(pose, sheathPos, camera, sheathYaw, sheathRoll);
                SummonedBladeModel.draw(asset, visual.view.blade(), "sheath", pose, buffers,
                        LevelRenderer.getLightColor(level, BlockPos.containing(sheathPos)));
                pose.popPose();
            }

            // 刀身先沿倾斜 65 度的刀鞘方向拔出，再向目标位置插值。
            double slide = asset.extraction() * 0.8 * drawPhase;
            double horizontal = slide * Math.cos(Math.toRadians(sheathRoll));
            Vec3 extractedPos = sheathPos.add(horizontal * Math.cos(Math.toRadians(sheathYaw)),
                    slide * Math.sin(Math.toRadians(sheathRoll)),
                    -horizontal * Math.sin(Math.toRadians(sheathYaw)));
            Vec3 bladePos = extractedPos.lerp(position, extractedWeight);
            float attackYaw = 90.0F - visual.view.yaw();
            // A blade whose tip points toward negative x is turned 180 degrees so it faces the
            // attack direction.
            if (asset.extraction() < 0.0) attackYaw += 180.0F;
            // The angle difference is wrapped into -180 to 180 so the blend takes the shorter way
            // round.
            float yaw = sheathYaw + Mth.wrapDegrees(attackYaw - sheathYaw)
                    * (float) extractedWeight;
            // Roll blends from the sheath's 65 degrees toward 18 degrees in phase 2, or level
            // otherwise.
            float roll = (float) (sheathRoll * (1.0 - extractedWeight)
                    + (visual.view.phase() == 2 ? 18.0 : 0.0)
                    * extractedWeight);
            transform(pose, bladePos, camera, yaw, roll);
            SummonedBladeModel.draw(asset, visual.view.blade(), "blade", pose, buffers,
                    LevelRenderer.getLightColor(level, BlockPos.containing(bladePos)));
            pose.popPose();
        }
    }

    private static void transform(PoseStack pose, Vec3 position, Vec3 camera, float yaw, float roll) {
        // The matrix is left pushed; the caller pops it after drawing.
        pose.pushPose();
        // Translating by the offset from the camera keeps coordinates small, since the level pose
        // is camera-relative.
        pose.translate(position.x - camera.x, position.y - camera.y,
                position.z - camera.z);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        pose.scale(0.8F, 0.8F, 0.8F);
    }

    private SummonedBladeRenderer() {}
}
