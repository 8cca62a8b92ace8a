/*
 * Builds and caches the 3D armor models that the client renders for the war armor sets. The armor
 * item hands out an instance of this class, and the game then asks it for a model per entity,
 * stack and slot. The set id comes from the instance's key or from the worn item's material, and
 * together with the slot name it keys one shared cache. On a cache miss, load reads that set's
 * JSON cube list from the resource manager and assembles a 64×64 HumanoidModel for the slot.
 * clearModels empties the cache, so later requests reload from the resources.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

@OnlyIn(Dist.CLIENT)
public final class WarArmorClient implements IClientItemExtensions {
    /**
     * Shared by every instance, keyed "setId/slotName", so each set and slot pair is parsed only
     * once until clearModels runs.
     */
    private static final Map<String, HumanoidModel<?>> MODELS = new HashMap<>();
    public static void clearModels() { MODELS.clear(); }

    /** The set's render key; null: the worn WarArmorItem's set id. */
    private final String key;

    public WarArmorClient() { this(null); }

    /** For armor of a set named by key rather than by a WarArmorItem's material (the awakening set). */
    public WarArmorClient(String key) { this.key = key; }

    @Override
    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        // With no key, the stack's item must be a WarArmorItem whose material is a
        // WarEquipment.SetMaterial, or these casts throw.
        String id = key != null ? key : ((WarEquipment.SetMaterial) ((WarArmorItem) stack.m_41720_()).m_40401_()).id;
        return MODELS.computeIfAbsent(id + "/" + slot.m_20751_(), key -> load(id, slot));
    }

    private static HumanoidModel<?> load(String id, EquipmentSlot slot) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        Map<String, CubeListBuilder> parts = new LinkedHashMap<>();
        // All seven parts are created before parsing, so each part exists in the mesh even when
        // the file gives it no cubes; LinkedHashMap keeps this order when the parts are added.
        for (String name : new String[]{"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            parts.put(name, CubeListBuilder.m_171558_());
        }
        ResourceLocation location = new ResourceLocation("netsha_floral_boss", "models/armor/" + id + ".json");
        // A read failure becomes an IllegalStateException naming the set id, so the model request
        // fails rather than yielding an empty model.
        try (Reader reader = Minecraft.m_91087_().m_91098_().m_215597_(location)) {
            JsonArray cubes = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement element : cubes) {
                JsonObject cube = element.getAsJsonObject();
                // One file holds the cubes for every slot, and only cubes whose "slot" equals this
                // slot's name are kept.
                if (!cube.get("slot").getAsString().equals(slot.m_20751_())) continue;
                JsonArray p = cube.getAsJsonArray("box");
                JsonArray uv = cube.getAsJsonArray("uv");
                // "part" must be one of the seven names above, "uv" must hold two ints and "box"
                // six floats, passed to the builder in file order.
                parts.get(cube.get("part").getAsString()).m_171514_(uv.get(0).getAsInt(), uv.get(1).getAsInt())
                        .m_171481_(p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat(), p.get(3).getAsFloat(), p.get(4).getAsFloat(), p.get(5).getAsFloat());
            }
        } catch (IOException e) {
            throw new IllegalStateException("无法加载盔甲模型：" + id, e);
        }
        // Arms sit at x ±5, y 2 and legs at x ±1.9, y 12; head, hat and body keep the default
        // pose.
        parts.forEach((name, builder) -> root.m_171599_(name, builder, switch (name) {
            case "right_arm" -> PartPose.m_171419_(-5.0F, 2.0F, 0.0F);
            case "left_arm" -> PartPose.m_171419_(5.0F, 2.0F, 0.0F);
            case "right_leg" -> PartPose.m_171419_(-1.9F, 12.0F, 0.0F);
            case "left_leg" -> PartPose.m_171419_(1.9F, 12.0F, 0.0F);
            default -> PartPose.f_171404_;
        }));
        return new HumanoidModel<>(LayerDefinition.m_171565_(mesh, 64, 64).m_171564_());
    }
}
