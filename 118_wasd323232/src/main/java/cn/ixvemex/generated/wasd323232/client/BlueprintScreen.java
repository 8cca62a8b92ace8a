/*
 * Shows a blueprint's vehicle as a rotatable 3D preview beside a list of required materials, with
 * a build button. The constructor reads the components and their material requirements from the
 * blueprint stack once. init lays out the panel, builds a preview vehicle in the client level and
 * creates the button. tick rechecks materials so the button turns on as the inventory changes.
 * Pressing build only sends the hand to the server and closes the screen.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.item.VehicleBlueprintData;
import cn.ixvemex.generated.wasd323232.network.ModPackets;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class BlueprintScreen extends Screen {
    private final ItemStack blueprint;
    private final InteractionHand hand;
    private final List<VillagerVehicleEntity.ComponentData> components;
    private final List<VehicleBlueprintData.Requirement> requirements;
    /**
     * Stays null when there is no level or the blueprint has no components, and render then skips
     * the preview.
     */
    private VillagerVehicleEntity preview;
    private Button buildButton;
    /**
     * Rotation angles in degrees, changed only by dragging; pitch is kept within -35..45.
     */
    private float previewYaw = 30.0F;
    private float previewPitch = 18.0F;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int previewWidth;

    private BlueprintScreen(ItemStack blueprint, InteractionHand hand) {
        super(Component.translatable("screen.villager_vehicle.blueprint.title"));
        this.blueprint = blueprint;
        this.hand = hand;
        this.components = VehicleBlueprintData.read(blueprint);
        this.requirements = VehicleBlueprintData.requirements(components);
    }

    public static void open(ItemStack blueprint, InteractionHand hand) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new BlueprintScreen(blueprint, hand));
    }

    @Override
    protected void init() {
        // The panel is at most 430x260 and otherwise shrinks to leave 8 px on each side; a 400 px
        // wide window gives panelWidth 384 and panelX 8.
        panelWidth = Math.min(430, width - 16);
        panelHeight = Math.min(260, height - 16);
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        // The preview column takes 53% of the panel but never less than 138 px: a 430 px panel
        // gives 227, a 200 px panel gives 138.
        previewWidth = Math.max(138, panelWidth * 53 / 100);
        if (minecraft != null && minecraft.level != null && !components.isEmpty()) {
            // Built at the origin; renderPreview positions it through the pose stack instead.
            preview = VehicleBlueprintData.createVehicle(minecraft.level, 0.0D, 0.0D, 0.0D, components);
        }

        buildButton = Button.builder(
                Component.translatable("screen.villager_vehicle.blueprint.build"),
                button -> {
                    ModPackets.sendBuildBlueprint(hand);
                    onClose();
                })
            .bounds(panelX + panelWidth - 112, panelY + panelHeight - 29, 100, 20)
            .build();
        addRenderableWidget(buildButton);
        // Sets the button state now so it does not show as usable until the first tick.
        refreshButtonState();
    }

    @Override
    public void tick() {
        super.tick();
        refreshButtonState();
        // The screen advances tickCount itself so anything in the renderer driven by it keeps
        // moving.
        if (preview != null) preview.tickCount++;
    }

    private void refreshButtonState() {
        if (buildButton == null || minecraft == null || minecraft.player == null) return;
        // Requires at least one component and all materials; while inactive the label changes to
        // the missing-materials text.
        buildButton.active = !components.isEmpty() && VehicleBlueprintData.hasAllMaterials(minecraft.player, components);
        buildButton.setMessage(Component.translatable(buildButton.active
            ? "screen.villager_vehicle.blueprint.build"
            : "screen.villager_vehicle.blueprint.materials_missing"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Paints an opaque backdrop itself and then renders the widgets in the loop below, without
        // calling super.render.
        graphics.fill(0, 0, width, height, 0xFF080A0D);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xEE161A21);
        graphics.renderOutline(panelX, panelY, panelWidth, panelHeight, 0xFF7896B8);
        int splitX = panelX + previewWidth;
        graphics.vLine(splitX, panelY + 28, panelY + panelHeight - 39, 0xFF52677D);
        graphics.drawCenteredString(font, title, panelX + panelWidth / 2, panelY + 10, 0xFFFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("screen.villager_vehicle.blueprint.preview"), panelX + previewWidth / 2, panelY + 29, 0xFF80C8FF);
        graphics.drawCenteredString(font, Component.translatable("screen.villager_vehicle.blueprint.rotate"), panelX + previewWidth / 2, panelY + panelHeight - 25, 0xFF9099A4);
        renderPreview(graphics, partialTick);
        // The requirement column starts 8 px right of the divider and runs to 8 px short of the
        // panel's right edge.
        renderRequirements(graphics, splitX + 8, panelY + 29, panelX + panelWidth - splitX - 16);
        graphics.flush();
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderRequirements(GuiGraphics graphics, int x, int y, int availableWidth) {
        if (minecraft == null || minecraft.player == null) return;
        // Creative players see a hint and the component count instead of material counts.
        if (minecraft.player.isCreative()) {
            graphics.drawString(font, Component.translatable("screen.villager_vehicle.blueprint.creative").withStyle(ChatFormatting.LIGHT_PURPLE), x, y, 0xFFFFFFFF);
            graphics.drawWordWrap(font, Component.translatable("screen.villager_vehicle.blueprint.creative_hint"), x, y + 18, Math.max(80, availableWidth), 0xFFC5C9D0);
            graphics.drawString(font, Component.translatable("screen.villager_vehicle.blueprint.component_count", components.size()), x, y + 55, 0xFF80C8FF);
            return;
        }
        graphics.drawString(font, Component.translatable("screen.villager_vehicle.blueprint.required_materials").withStyle(ChatFormatting.GOLD), x, y, 0xFFFFFFFF);
        // Uses two columns only when at least 165 px are available.
        int columns = availableWidth >= 165 ? 2 : 1;
        int columnWidth = availableWidth / columns;
        int rows = (requirements.size() + columns - 1) / columns;
        // Spreads the panel height left after 86 px of header and footer across the rows, clamped
        // to 17..22 px; Math.max(1, rows) avoids dividing by zero when there are no requirements.
        int rowHeight = Math.min(22, Math.max(17, (panelHeight - 86) / Math.max(1, rows)));
        for (int index = 0; index < requirements.size(); index++) {
            // Fills column by column: with 5 requirements in 2 columns, rows is 3, so indices 0-2
            // go in column 0 and 3-4 in column 1.
            int column = index / rows;
            int row = index % rows;
            VehicleBlueprintData.Requirement requirement = requirements.get(index);
            int rx = x + column * columnWidth;
            int ry = y + 16 + row * rowHeight;
            int owned = VehicleBlueprintData.count(minecraft.player, requirement.item());
            boolean enough = owned >= requirement.count();
            ItemStack icon = requirement.icon();
            graphics.renderItem(icon, rx, ry);
            String name = requirement.item().getDescription().getString();
            // Leaves 22 px for the icon and gap, and always allows at least 24 px of name.
            String shown = font.plainSubstrByWidth(name, Math.max(24, columnWidth - 22));
            graphics.drawString(font, shown, rx + 19, ry, 0xFFE4E7EB, false);
            // Green when the player holds enough, red otherwise.
            graphics.drawString(font, owned + "/" + requirement.count(), rx + 19, ry + 9, enough ? 0xFF65D886 : 0xFFFF6868, false);
        }
    }

    private void renderPreview(GuiGraphics graphics, float partialTick) {
        if (preview == null || minecraft == null) return;
        int top = panelY + 45;
        int bottom = panelY + panelHeight - 34;
        int areaHeight = Math.max(70, bottom - top);
        int areaWidth = Math.max(100, previewWidth - 20);
        // Bounding box of the component grid positions; preview is only non-null when components
        // is non-empty, so these are always overwritten.
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (VillagerVehicleEntity.ComponentData component : components) {
            minX = Math.min(minX, component.x());
            maxX = Math.max(maxX, component.x());
            minY = Math.min(minY, component.y());
            maxY = Math.max(maxY, component.y());
            minZ = Math.min(minZ, component.z());
            maxZ = Math.max(maxZ, component.z());
        }
        // Adds a margin of 2 blocks to each span, a bit more vertically, and keeps the vertical
        // span at least 2.
        float horizontalSpan = Math.max(maxX - minX + 2.0F, maxZ - minZ + 2.0F);
        float verticalSpan = Math.max(2.0F, maxY - minY + 2.3F);
        // Fits the tighter axis at 78% and caps it at 42 px per block: areaWidth 207 over span 5
        // gives 41.4, areaHeight 181 over span 3.3 gives 54.8, so scale is 41.4 × 0.78 ≈ 32.3.
        float scale = Math.min(42.0F, Math.min(areaWidth / horizontalSpan, areaHeight / verticalSpan) * 0.78F);
        graphics.flush();
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Origin sits at the preview column's centre, 5 px above its bottom, pushed forward in z
        // so it draws over the panel.
        pose.translate(panelX + previewWidth / 2.0F, bottom - 5.0F, 150.0F);
        // The negative y scale turns world up into screen up, since GUI y grows downward.
        pose.scale(scale, -scale, scale);
        pose.mulPose(Axis.XP.rotationDegrees(previewPitch));
        pose.mulPose(Axis.YP.rotationDegrees(previewYaw));
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        // A fixed camera orientation, used for both the dispatcher and the lighting, so the
        // preview looks the same wherever the player is facing.
        Quaternionf camera = new Quaternionf().rotationXYZ((float) Math.toRadians(20.0D), (float) Math.PI, 0.0F);
        MultiBufferSource.BufferSource entityBuffers = minecraft.renderBuffers().bufferSource();
        dispatcher.overrideCameraOrientation(camera);
        dispatcher.setRenderShadow(false);
        Lighting.setupForEntityInInventory(camera);
        // Shifting by -minY puts the lowest component on the origin, so the vehicle stands on the
        // bottom line of the preview area.
        dispatcher.render(preview, 0.0D, -minY, 0.0D, 0.0F, partialTick, pose, entityBuffers, LightTexture.FULL_BRIGHT);
        // Draws the buffered geometry before shadows and GUI item lighting are restored for the
        // rest of rendering.
        entityBuffers.endBatch();
        dispatcher.setRenderShadow(true);
        Lighting.setupFor3DItems();
        pose.popPose();
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only left-button drags inside the preview column, between its header and footer, rotate
        // the view.
        if (button == 0 && mouseX >= panelX && mouseX <= panelX + previewWidth
                && mouseY >= panelY + 28 && mouseY <= panelY + panelHeight - 34) {
            // Yaw turns 1.5 degrees per pixel with no limit; dragging upward raises pitch one
            // degree per pixel.
            previewYaw += (float) dragX * 1.5F;
            previewPitch = Math.max(-35.0F, Math.min(45.0F, previewPitch - (float) dragY));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open, so the material counts stay current.
        return false;
    }
}
