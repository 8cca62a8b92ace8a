/*
 * Draws a vehicle entity built from grid cells of villager-shaped components. render indexes the
 * components by cell, finds the horizontal centre of their bounding box and pushes one pose
 * carrying the vehicle yaw (plus a bob while flying). Inside that pose, renderComponent places,
 * turns and draws each villager and its overlays, and renderConnections draws rods to linked
 * neighbours. The beam is drawn after that pose is popped, so it keeps world orientation. Decoded
 * sign text is memoized in a static map that every renderer instance shares.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.SignTextData;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class VillagerVehicleRenderer extends EntityRenderer<VillagerVehicleEntity> {
    private static final ResourceLocation VILLAGER_SKIN = ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png");
    private static final ResourceLocation PLAINS_TYPE = ResourceLocation.withDefaultNamespace("textures/entity/villager/type/plains.png");
    private static final ResourceLocation NITWIT_ROBE = ResourceLocation.withDefaultNamespace("textures/entity/villager/profession/nitwit.png");
    private static final ResourceLocation WHITE_ROBE = ResourceLocation.fromNamespaceAndPath("villager_vehicle", "textures/entity/white_robe_villager.png");
    private static final ResourceLocation HARDWARE_TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/iron_block.png");
    /**
     * One model instance is reused for every component in every frame, so its part poses and
     * visibility flags must be reset or restored between components.
     */
    private final CryingFaceVillagerModel villagerModel;

    public VillagerVehicleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.villagerModel = new CryingFaceVillagerModel(context.bakeLayer(ModelLayers.VILLAGER));
        this.shadowRadius = 0.8F;
    }

    @Override
    public void render(VillagerVehicleEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Keys come from key(); if two components share a cell, the later one replaces the earlier
        // in this map.
        Map<String, VillagerVehicleEntity.ComponentData> componentMap = new HashMap<>();
        for (VillagerVehicleEntity.ComponentData component : entity.getComponents()) {
            componentMap.put(key(component.x(), component.y(), component.z()), component);
        }
        // The sentinel extremes are replaced by the first component, so after the loop they
        // survive only when the component list is empty.
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (VillagerVehicleEntity.ComponentData component : entity.getComponents()) {
            minX = Math.min(minX, component.x());
            maxX = Math.max(maxX, component.x());
            minZ = Math.min(minZ, component.z());
            maxZ = Math.max(maxZ, component.z());
        }
        // With no components the box collapses to cell 0, giving a centre of 0.5 on both axes.
        if (minX == Integer.MAX_VALUE) {
            minX = maxX = minZ = maxZ = 0;
        }
        // The +1 is there because a cell at x spans x to x+1; for example, minX = -1 and maxX = 2
        // cover -1..3, so centerX = (-1 + 2 + 1) / 2 = 1.0.
        float centerX = (minX + maxX + 1) / 2.0F;
        float centerZ = (minZ + maxZ + 1) / 2.0F;
        boolean flying = entity.isFlying();
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        // The bob amplitude is 0.045 and the period is 2π / 0.28, about 22.4 ticks.
        if (flying) {
            // 飞行时轻微上下浮动。
            poseStack.translate(0.0F, Mth.sin((entity.tickCount + partialTick) * 0.28F) * 0.045F, 0.0F);
        }
        for (VillagerVehicleEntity.ComponentData component : entity.getComponents()) {
            renderComponent(entity, component, centerX, centerZ, partialTick, poseStack, buffer, packedLight);
            renderConnections(entity, component, componentMap, centerX, centerZ, poseStack, buffer, packedLight);
        }
        poseStack.popPose();

        // 光束在车辆偏航变换之外渲染，使用世界方向。
        renderUfoBeam(entity, partialTick, poseStack, buffer);
    }

    private void renderUfoBeam(VillagerVehicleEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        // Nothing is drawn unless the beam is active and both the origin and the direction are
        // present.
        if (!entity.isBeamActive()) return;
        Vec3 origin = entity.ufoBeamOrigin();
        Vec3 direction = entity.ufoBeamDirection();
        if (origin == null || direction == null) return;

        Vec3 end = entity.ufoBeamEnd(origin, direction);
        float length = (float) origin.distanceTo(end);
        // A beam shorter than 0.05 blocks is skipped.
        if (length < 0.05F) return;

        poseStack.pushPose();
        // The pose stack starts at the entity position, so the world-space end point is turned
        // into an offset from the entity.
        poseStack.translate(end.x - entity.getX(), end.y - entity.getY(), end.z - entity.getZ());

        // 把 +Y 轴旋转到从终点指向起点的方向。
        double ux = origin.x - end.x;
        double uy = origin.y - end.y;
        double uz = origin.z - end.z;
        double ulen = Math.sqrt(ux * ux + uy * uy + uz * uz);
        // This guards a zero-length direction before normalising; the pose pushed above must be
        // popped here to keep the stack balanced.
        if (ulen < 1.0E-6) {
            poseStack.popPose();
            return;
        }
        // rotationTo turns local +Y onto the unit vector from end to origin, so geometry laid
        // along +Y from the end point reaches back toward the origin over the given length.
        Quaternionf align = new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), new Vector3f((float) (ux / ulen), (float) (uy / ulen), (float) (uz / ulen)));
        poseStack.mulPose(align);
        UfoBeamRenderer.render(poseStack, buffer, entity.level().getGameTime(), partialTick, length);
        poseStack.popPose();
    }

    private void renderChassis(VillagerVehicleEntity.ComponentData component, float centerX, float centerZ, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // The 0.14-tall box is centred at y + 0.07, so it spans exactly from the cell floor to
        // 0.14 above it.
        poseStack.translate(component.x() + 0.5F - centerX, component.y() + 0.07F, component.z() + 0.5F - centerZ);
        drawBox(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(HARDWARE_TEXTURE)), packedLight, 0.94F, 0.14F, 0.94F, 72, 52, 36, 255);
        poseStack.popPose();
    }

    private void renderComponent(VillagerVehicleEntity entity, VillagerVehicleEntity.ComponentData component, float centerX, float centerZ, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // An angle of 360 is treated as 0.
        float angle = component.angle() == 360 ? 0.0F : component.angle();
        // facing is a horizontal direction index; its yaw is negated to match the negated vehicle
        // yaw used in render.
        float baseYaw = -Direction.from2DDataValue(component.facing()).toYRot();
        float px = component.x() + 0.5F - centerX;
        float pz = component.z() + 0.5F - centerZ;
        // 螺旋桨和 UFO 绕各自的公转中心旋转。
        float orbitDeg = 0.0F;
        double[] orbit = null;
        // Only the "螺旋桨" and "UFO" modules can orbit; when no orbit centre is returned, orbitDeg
        // stays 0 and the cell position is left unchanged.
        if ("螺旋桨".equals(component.module())) {
            orbit = entity.orbitCenterFor(component);
            if (orbit != null) orbitDeg = entity.propellerOrbitAngle(partialTick);
        } else if ("UFO".equals(component.module())) {
            orbit = entity.ufoOrbitCenter();
            if (orbit != null) orbitDeg = -entity.ufoOrbitAngle(partialTick);
        }
        if (orbit != null) {
            double rad = Math.toRadians(orbitDeg);
            // The orbit centre is given as [x, z] in the same grid coordinates as the components,
            // so it is shifted by the vehicle centre like px and pz.
            float ox = (float) orbit[0] - centerX;
            float oz = (float) orbit[1] - centerZ;
            float dx = px - ox;
            float dz = pz - oz;
            // This is a 2D rotation of the offset about the orbit centre; with dx = 1, dz = 0 and
            // orbitDeg = 90, the component moves to ox + 0, oz + 1.
            px = ox + (float) (dx * Math.cos(rad) - dz * Math.sin(rad));
            pz = oz + (float) (dx * Math.sin(rad) + dz * Math.cos(rad));
        }
        poseStack.pushPose();
        poseStack.translate(px, component.y(), pz);
        // The rotations below pivot about a point one block above the cell floor, and the
        // translate after them moves back down.
        poseStack.translate(0.0F, 1.0F, 0.0F);
        // Aim overrides the facing and angle only in weapon mode, and only for the component the
        // entity reports as the active weapon.
        boolean aimingWeapon = entity.isWeaponMode() && entity.isActiveWeaponComponent(component);
        float yaw = baseYaw;
        float pitch = angle;
        if (aimingWeapon) {
            // 武器模式下受控模块跟随准星方向。
            yaw = -Direction.NORTH.toYRot() - entity.weaponYaw(partialTick);
            pitch = angle - entity.weaponPitch(partialTick);
        }
        // The extra yaw turns the component with its orbit so it keeps the same heading relative
        // to the orbit centre.
        if (orbitDeg != 0.0F) poseStack.mulPose(Axis.YP.rotationDegrees(-orbitDeg));
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        // 小螺旋桨飞行时绕自身 Z 轴自转。
        if ("小螺旋桨".equals(component.module()) && entity.isFlying()) poseStack.mulPose(Axis.ZP.rotationDegrees(-entity.smallPropellerSpinAngle(partialTick)));
        poseStack.translate(0.0F, -1.0F, 0.0F);
        // Flipping X and Y and the -1.501 shift follow the convention vanilla uses for entity
        // models, whose parts are authored upside down; 0.9375 shrinks the model uniformly.
        poseStack.scale(-0.9375F, -0.9375F, 0.9375F);
        poseStack.translate(0.0, -1.501, 0.0);
        // The reset clears any pose left by setupAnim on an earlier component, because the model
        // is shared.
        villagerModel.root().getAllParts().forEach(part -> part.resetPose());
        // Only "车轮" and "水中螺旋桨" components get the walk animation, driven by the entity's own walk
        // values.
        if ("车轮".equals(component.module()) || "水中螺旋桨".equals(component.module())) {
            villagerModel.setupAnim(entity, entity.walkAnimation(partialTick), entity.walkAmount(partialTick), 0.0F, 0.0F, 0.0F);
        }
        // The nose is hidden under the crying face overlay and turned back on below, before the
        // next component uses the model.
        villagerModel.noseVisible(!component.cryingFace());
        villagerModel.hatVisible(true);
        // Each texture is a separate pass over the same geometry: base skin, then the plains type
        // layer, then the optional robes.
        villagerModel.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(VILLAGER_SKIN)), packedLight, OverlayTexture.NO_OVERLAY);
        villagerModel.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(PLAINS_TYPE)), packedLight, OverlayTexture.NO_OVERLAY);
        if (component.greenRobe()) {
            villagerModel.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(NITWIT_ROBE)), packedLight, OverlayTexture.NO_OVERLAY);
        }
        if (component.whiteRobe()) {
            // 白袍叠加在绿袍之后。
            villagerModel.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE_ROBE)), packedLight, OverlayTexture.NO_OVERLAY);
        }
        // Each overlay draws with the current pose, so it follows orbit, aim and spin exactly like
        // the body.
        if (component.armedOutfit()) {
            VillagerArmedOutfitRender.render(villagerModel, poseStack, buffer, packedLight);
        }
        if (component.cryingFace()) {
            VillagerCryingFaceRender.render(villagerModel, poseStack, buffer, packedLight);
        }
        if (component.beard()) {
            VillagerBeardRender.render(villagerModel, poseStack, buffer, packedLight);
        }
        villagerModel.noseVisible(true);
        if (component.sign()) {
            // 此处 poseStack 已包含公转与组件自身旋转。
            net.minecraft.core.BlockPos base = entity.blockPosition();
            // The pose already holds the orbit and the component's own rotation, so the sign is
            // drawn in the component's frame.
            VillagerSignRender.render(poseStack, buffer, packedLight, base, signData(component));
        }
        poseStack.popPose();
    }

    // 按编码字符串缓存解析后的招牌数据，避免重复解码。
    private static final Map<String, SignTextData> SIGN_CACHE = new HashMap<>();

    private static SignTextData signData(VillagerVehicleEntity.ComponentData component) {
        // A null encoding shares the "" cache entry. When the map holds more than 256 entries it
        // is cleared all at once before the insert, so it never exceeds 257 entries.
        String encoded = component.signData() == null ? "" : component.signData();
        SignTextData data = SIGN_CACHE.get(encoded);
        if (data == null) {
            data = SignTextData.decode(encoded);
            if (SIGN_CACHE.size() > 256) SIGN_CACHE.clear();
            SIGN_CACHE.put(encoded, data);
        }
        return data;
    }

    private void renderConnections(VillagerVehicleEntity entity, VillagerVehicleEntity.ComponentData component, Map<String, VillagerVehicleEntity.ComponentData> componentMap, float centerX, float centerZ, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        for (int[] offset : connectionOffsets(component)) {
            VillagerVehicleEntity.ComponentData other = componentMap.get(key(component.x() + offset[0], component.y() + offset[1], component.z() + offset[2]));
            // Each pair is drawn once, from the lower endpoint in comesAfter order, so a rod
            // appears only when that lower endpoint lists the offset.
            if (other == null || comesAfter(component, other)) continue;
            // Rod ends sit at the cells' pivot height of y + 1 and use the unorbited cell
            // positions.
            float x0 = component.x() + 0.5F - centerX;
            float y0 = component.y() + 1.0F;
            float z0 = component.z() + 0.5F - centerZ;
            float x1 = other.x() + 0.5F - centerX;
            float y1 = other.y() + 1.0F;
            float z1 = other.z() + 0.5F - centerZ;
            renderRodBetween(x0, y0, z0, x1, y1, z1, poseStack, buffer, packedLight);
        }
    }

    /**
     * This orders cells by x, then y, then z; identical positions return false.
     */
    private static boolean comesAfter(VillagerVehicleEntity.ComponentData first, VillagerVehicleEntity.ComponentData second) {
        return first.x() > second.x()
                || (first.x() == second.x() && first.y() > second.y())
                || (first.x() == second.x() && first.y() == second.y() && first.z() > second.z());
    }

    /**
     * connections is read as ';'-separated "dx:dy:dz" entries, and malformed or non-integer
     * entries are dropped. Only if none are valid, connectedMask bits 0 to 5 map to -Y, +Y, -Z,
     * +Z, -X, +X; for example, mask 0b100010 yields (0,1,0) and (1,0,0).
     */
    private static List<int[]> connectionOffsets(VillagerVehicleEntity.ComponentData component) {
        List<int[]> offsets = new ArrayList<>();
        if (!component.connections().isEmpty()) {
            for (String entry : component.connections().split(";")) {
                String[] values = entry.split(":");
                if (values.length == 3) {
                    try { offsets.add(new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2])}); } catch (NumberFormatException ignored) {}
                }
            }
        }
        if (offsets.isEmpty()) {
            for (int side = 0; side < 6; side++) {
                if ((component.connectedMask() & (1 << side)) == 0) continue;
                int x = 0; int y = 0; int z = 0;
                switch (side) {
                    case 0 -> y = -1;
                    case 1 -> y = 1;
                    case 2 -> z = -1;
                    case 3 -> z = 1;
                    case 4 -> x = -1;
                    case 5 -> x = 1;
                    default -> {}
                }
                offsets.add(new int[]{x, y, z});
            }
        }
        return offsets;
    }

    /**
     * A unit box is scaled to 0.1 thick and length long and centred on the midpoint. Neighbours
     * one cell apart on Z give an X tilt of atan2(1, 0) = 90° and a Y turn of atan2(0, 1) = 0°,
     * laying the box along Z.
     */
    private void renderRodBetween(float x0, float y0, float z0, float x1, float y1, float z1, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float dz = z1 - z0;
        float length = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // Coincident endpoints, under 0.01 apart, draw nothing.
        if (length < 0.01F) return;
        poseStack.pushPose();
        poseStack.translate((x0 + x1) * 0.5F, (y0 + y1) * 0.5F, (z0 + z1) * 0.5F);
        float horizontal = Mth.sqrt(dx * dx + dz * dz);
        poseStack.mulPose(Axis.XP.rotationDegrees((float) Math.toDegrees(Math.atan2(horizontal, dy))));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(Math.atan2(dx, dz))));
        poseStack.scale(0.10F, length, 0.10F);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(HARDWARE_TEXTURE));
        // The box is a partly transparent green tint over the iron texture.
        drawBox(poseStack, consumer, packedLight, 1.0F, 1.0F, 1.0F, 100, 220, 100, 210);
        poseStack.popPose();
    }

    /**
     * Draws an axis-aligned box of size sx by sy by sz centred on the current origin as six quads,
     * with every corner at ±half the size.
     */
    private static void drawBox(PoseStack poseStack, VertexConsumer consumer, int light, float sx, float sy, float sz, int r, int g, int b, int a) {
        Matrix4f matrix = poseStack.last().pose();
        float x = sx / 2.0F;
        float y = sy / 2.0F;
        float z = sz / 2.0F;
        face(consumer, matrix, light, r, g, b, a, -x,-y,-z, x,-y,-z, x,y,-z, -x,y,-z);
        face(consumer, matrix, light, r, g, b, a, -x,-y, z, -x,y, z, x,y, z, x,-y, z);
        face(consumer, matrix, light, r, g, b, a, -x,-y,-z, -x,y,-z, -x,y, z, -x,-y, z);
        face(consumer, matrix, light, r, g, b, a, x,-y,-z, x,-y, z, x,y, z, x,y,-z);
        face(consumer, matrix, light, r, g, b, a, -x,y,-z, x,y,-z, x,y, z, -x,y, z);
        face(consumer, matrix, light, r, g, b, a, -x,-y,-z, -x,-y, z, x,-y, z, x,-y,-z);
    }

    private static void face(VertexConsumer consumer, Matrix4f matrix, int light, int r, int g, int b, int a, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4) {
        vertex(consumer, matrix, x1, y1, z1, light, r, g, b, a);
        vertex(consumer, matrix, x2, y2, z2, light, r, g, b, a);
        vertex(consumer, matrix, x3, y3, z3, light, r, g, b, a);
        vertex(consumer, matrix, x4, y4, z4, light, r, g, b, a);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, int light, int r, int g, int b, int a) {
        // Every vertex uses UV (0,0) and a +Y normal, so the whole box samples one texel and gets
        // the same shading on all faces.
        consumer.addVertex(matrix, x, y, z).setColor(r, g, b, a).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
    }

    private static String key(int x, int y, int z) {
        // For example, (1, -2, 0) becomes "1:-2:0"; the lookup in renderConnections must build
        // keys the same way.
        return x + ":" + y + ":" + z;
    }

    @Override
    public ResourceLocation getTextureLocation(VillagerVehicleEntity entity) {
        // Only the base skin is reported here; renderComponent binds each of its layer textures
        // itself.
        return VILLAGER_SKIN;
    }
}
