/*
 * Loads skinned glTF 2.0 binary models for four mech variants from the client resource manager,
 * then poses and draws them each frame. The nested Loader parses the GLB chunks, accessors, node
 * tree, first skin and animation clips into Node, Primitive and Clip data. The constructor then
 * resolves named bones and checks the required clip names, so a bad asset fails once at load time
 * rather than mid-render. Per frame, entity state chooses and blends clips into a Pose, and
 * skinMatrices turns that into per-joint matrices. Weapon joints get their own patched copies of
 * those matrices, and each Primitive is skinned on the CPU and emitted as quads. One lazily loaded
 * instance per variant is cached until invalidate clears them.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Model data sits in final fields and is shared across frames. The only mutable instance state is
 * skinPass and the skinned vertex buffers inside each Primitive, and every draw call overwrites
 * both.
 */
public final class GundamMesh {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Each variant's GLB is loaded together with the same RIG file, whichever variant is
     * requested.
     */
    private static final ResourceLocation MODEL = location("models/entity/xi_gundam_mc.glb");
    private static final ResourceLocation PENELOPE_MODEL = location("models/entity/penelope.glb");
    private static final ResourceLocation ODYSSEUS_MODEL = location("models/entity/odysseus.glb");
    private static final ResourceLocation UNICORN_MODEL = location("models/entity/unicorn.glb");
    /**
     * Parsed by GundamRig.read for every variant and handed to the constructor unchanged; rig()
     * exposes it to callers such as GundamAnimator.update.
     */
    private static final ResourceLocation RIG = location("models/entity/xi_rig.json");
    public static final ResourceLocation TEXTURE = location("textures/entity/xi_gundam_glb.png");
    private static final ResourceLocation EMISSIVE = location("textures/entity/xi_gundam_eyes.png");
    public static final ResourceLocation PENELOPE_TEXTURE = location("textures/entity/penelope_body.png");
    private static final ResourceLocation PENELOPE_EMISSIVE = location("textures/entity/penelope_lights.png");
    public static final ResourceLocation ODYSSEUS_TEXTURE = location("textures/entity/odysseus_body.png");
    private static final ResourceLocation ODYSSEUS_LIGHTS_TEXTURE = location("textures/entity/odysseus_lights.png");
    /**
     * Heights the model is scaled to, in the units of the PoseStack it draws into. scale = target
     * / raw model height, so a raw height of 200 gives 26 / 200 = 0.13 for XI.
     */
    private static final float TARGET_HEIGHT = 26.0F;
    private static final float PENELOPE_TARGET_HEIGHT = 32.5F;
    private static final float ODYSSEUS_TARGET_HEIGHT = 26.0F;
    private static final float UNICORN_TARGET_HEIGHT = 19.7F;
    public static final ResourceLocation UNICORN_FALLBACK_TEXTURE = location("textures/entity/unicorn/unicorn_7_body.png");
    /**
     * Indexed by glTF material number for the Unicorn model. Material numbers clamp into 0..11, so
     * material 12 uses entry 11, and entry 0 doubles as the Unicorn lightsTexture. Two materials
     * can share one image, as entries 2 and 9 do.
     */
    private static final ResourceLocation[] UNICORN_TEXTURES = new ResourceLocation[]{
            location("textures/entity/unicorn/unicorn_0_ntd2.png"), location("textures/entity/unicorn/unicorn_1_back.png"),
            location("textures/entity/unicorn/unicorn_2_ntd6.png"), location("textures/entity/unicorn/unicorn_3_leg.png"),
            location("textures/entity/unicorn/unicorn_4_hand.png"), location("textures/entity/unicorn/unicorn_5_saber.png"),
            location("textures/entity/unicorn/unicorn_6_shield.png"), UNICORN_FALLBACK_TEXTURE,
            location("textures/entity/unicorn/unicorn_8_head.png"), location("textures/entity/unicorn/unicorn_2_ntd6.png"),
            location("textures/entity/unicorn/unicorn_9_arm.png"), location("textures/entity/unicorn/unicorn_saber_pink.png")
    };
    /**
     * Offset from the pelvis skin matrix where a stowed rifle parks. draw lerps the rifle from its
     * held matrix toward pelvis * this offset as stow progress rises to 1.
     */
    private static final Matrix4f RIFLE_STOW_BIND = new Matrix4f().translation(768.02F, -260.27F, -198.65F);
    /**
     * The skin matrix the XI rifle joint should have in the stand pose. The constructor derives
     * rifleHeldCorrection from it.
     */
    private static final Matrix4f RIFLE_HELD_REFERENCE = new Matrix4f().translation(1489.6F, 1047.8F, 28.357F).rotateZ(1.4760337F);
    /**
     * Offset along the right saber joint's own axes, applied before WeaponAdjuster on non-Unicorn
     * models. The left saber reuses it with x negated to mirror the placement.
     */
    private static final Vector3f SABER_REFERENCE_OFFSET = new Vector3f(19.201F, -0.045082F, 0.27156F);
    /**
     * Barrel tip in the rifle's bind space. It is mapped through the held rifle matrix to find the
     * muzzle, and paired with rifleBarrelBackBind to get the barrel direction.
     */
    private static final Vector3f RIFLE_MUZZLE_BIND = new Vector3f(-1061.4932F, 914.2877F, 69.0595F);
    private static final Vector3f PENELOPE_RIFLE_MUZZLE_BIND = new Vector3f(-1008.6496F, 857.8459F, 24.867F);
    /**
     * Per-variant singletons, each paired with an attempted flag. A failed load is tried only once
     * and stays null until invalidate resets both.
     */
    private static GundamMesh instance;
    private static GundamMesh penelopeInstance;
    private static GundamMesh odysseusInstance;
    private static GundamMesh unicornInstance;
    private static boolean attempted;
    private static boolean penelopeAttempted;
    private static boolean odysseusAttempted;
    private static boolean unicornAttempted;
    private final ModelKind kind;
    private final ResourceLocation bodyTexture;
    private final ResourceLocation lightsTexture;
    private final Node[] nodes;
    private final Primitive[] primitives;
    /**
     * glTF node index for each skin joint. A joint index i addresses skin[i], inverseBind[i] and
     * JOINTS_0 values, while joints[i] addresses nodes, Pose arrays and the boolean masks.
     */
    private final int[] joints;
    private final Matrix4f[] inverseBind;
    private final Map<String, Clip> clips;
    /**
     * Pose at the first frame of the idle clip. The XI rifle held correction is measured against
     * it, and animatedPose copies its rifle-node rotation every frame.
     */
    private final Pose standPose;
    private final GundamRig rig;
    /**
     * Bones are kept both as node indices, for Pose edits and masks, and as joint indices, for
     * skin arrays, because the two numberings differ.
     */
    private final int headNode;
    private final int pelvisNode;
    private final int pelvisJoint;
    private final int rifleNode;
    private final int rifleJoint;
    private final int torsoNode;
    private final int torsoJoint;
    /**
     * Per-node flags for the torso node and all its descendants. applyRifleAim turns every skin
     * joint whose node is flagged.
     */
    private final boolean[] torsoMask;
    private final int rightUpperArmNode;
    private final int rightUpperArmJoint;
    private final boolean[] rightArmMask;
    /**
     * Union of the left and right upper-arm subtrees. armWeight uses it to keep only arm-weighted
     * triangles in first person.
     */
    private final boolean[] firstPersonArmMask;
    /**
     * Weapon joints may alias one another. On XI and Unicorn every cannon joint is the rifle
     * joint, and on XI the right saber joint is too, so writing one of these skin entries moves
     * all its aliases.
     */
    private final int saberRightJoint;
    private final int saberLeftJoint;
    private final int armCannonLeftJoint;
    private final int armCannonRightJoint;
    private final int shoulderCannonLeftJoint;
    private final int shoulderCannonRightJoint;
    private final int saberRightHiltJoint;
    /**
     * Bind-pose joint positions from bindPivot, passed to the adjuster and effect classes with the
     * matching joint's matrix.
     */
    private final Vector3f rifleBindPivot;
    private final Vector3f saberRightBindPivot;
    private final Vector3f saberLeftBindPivot;
    private final Vector3f saberRightHiltBindPivot;
    private final Vector3f armCannonLeftBindPivot;
    private final Vector3f armCannonRightBindPivot;
    private final Vector3f shoulderCannonLeftBindPivot;
    private final Vector3f shoulderCannonRightBindPivot;
    /**
     * Right-multiplied onto the current rifle skin matrix by heldRifleMatrix. It is the identity
     * for every variant except XI.
     */
    private final Matrix4f rifleHeldCorrection;
    /**
     * The hilt's placement relative to the right saber joint, taken at the end of the ground and
     * sky draw clips. Both are the identity for Penelope and Odysseus.
     */
    private final Matrix4f saberRightHiltGroundCorrection;
    private final Matrix4f saberRightHiltSkyCorrection;
    private final float scale;
    /**
     * Counter bumped before each batch of Primitive.skin calls. A primitive re-skins only when it
     * sees a number it has not seen before, so any new set of matrices needs a fresh value.
     */
    private int skinPass;

    /**
     * Resolves every named bone and derived matrix up front. A missing node, a node outside the
     * skin, a missing clip or a hilt without weights throws IllegalArgumentException, which get
     * and loadVariant catch and log. Assignment order matters: nodes, joints, inverseBind and
     * clips must be set before findNode, findJoint, requiredClip or skinMatrices run, and
     * saberRightJoint before heldHiltCorrection.
     */
    private GundamMesh(Node[] nodes, Primitive[] primitives, int[] joints, Matrix4f[] inverseBind,
                       Map<String, Clip> clips, GundamRig rig, float height, ModelKind kind) {
        this.kind = kind;
        // Body and lights textures come from the variant. Unicorn mostly bypasses them and picks
        // per material from UNICORN_TEXTURES.
        this.bodyTexture = kind == ModelKind.PENELOPE ? PENELOPE_TEXTURE
                : kind == ModelKind.ODYSSEUS ? ODYSSEUS_TEXTURE
                : kind == ModelKind.UNICORN ? UNICORN_FALLBACK_TEXTURE : TEXTURE;
        this.lightsTexture = kind == ModelKind.PENELOPE ? PENELOPE_EMISSIVE
                : kind == ModelKind.ODYSSEUS ? ODYSSEUS_LIGHTS_TEXTURE
                : kind == ModelKind.UNICORN ? UNICORN_TEXTURES[0] : EMISSIVE;
        this.nodes = nodes;
        this.primitives = primitives;
        this.joints = joints;
        this.inverseBind = inverseBind;
        this.clips = clips;
        this.rig = rig;
        // Each name must exist exactly as written, or findNode throws. findJoint further requires
        // that the node appears in the skin's joint list.
        this.headNode = findNode("ValveBiped.Bip01_Head1");
        this.pelvisNode = findNode("ValveBiped.Bip01_Pelvis");
        this.pelvisJoint = findJoint(pelvisNode);
        this.rifleNode = findNode(kind == ModelKind.UNICORN ? "beam_magnum" : "weaponR");
        this.rifleJoint = findJoint(rifleNode);
        this.torsoNode = findNode("ValveBiped.Bip01_Spine4");
        this.torsoJoint = findJoint(torsoNode);
        this.torsoMask = descendantMask(torsoNode);
        this.rightUpperArmNode = findNode("ValveBiped.Bip01_R_UpperArm");
        this.rightUpperArmJoint = findJoint(rightUpperArmNode);
        this.rightArmMask = descendantMask(rightUpperArmNode);
        // The left arm mask is built only to merge into the first-person mask. No other field
        // keeps it.
        boolean[] leftMask = descendantMask(findNode("ValveBiped.Bip01_L_UpperArm"));
        this.firstPersonArmMask = rightArmMask.clone();
        for (int i = 0; i < firstPersonArmMask.length; i++) {
            firstPersonArmMask[i] |= leftMask[i];
        }
        float target = kind == ModelKind.PENELOPE ? PENELOPE_TARGET_HEIGHT
                : kind == ModelKind.ODYSSEUS ? ODYSSEUS_TARGET_HEIGHT
                : kind == ModelKind.UNICORN ? UNICORN_TARGET_HEIGHT : TARGET_HEIGHT;
        // Raw height comes from modelHeight over the height-reference primitives. A raw height of
        // 26 units with target 26 gives scale 1.
        this.scale = target / height;
        // XI aliases the cannon joints and the right saber joint to the rifle joint, and takes its
        // left saber from the weaponL node.
        if (kind == ModelKind.XI) {
            this.armCannonLeftJoint = rifleJoint;
            this.armCannonRightJoint = rifleJoint;
            this.shoulderCannonLeftJoint = rifleJoint;
            this.shoulderCannonRightJoint = rifleJoint;
            this.armCannonLeftBindPivot = bindPivot(rifleJoint);
            this.armCannonRightBindPivot = bindPivot(rifleJoint);
            this.shoulderCannonLeftBindPivot = bindPivot(rifleJoint);
            this.shoulderCannonRightBindPivot = bindPivot(rifleJoint);
            this.saberRightJoint = rifleJoint;
            this.saberLeftJoint = findJoint(findNode("weaponL"));
            // The right hilt joint is whichever skin joint carries the most total weight across
            // the primitives flagged saberRightHilt, not a bone found by name.
            this.saberRightHiltJoint = dominantJoint(primitives, true);
            this.rifleBindPivot = bindPivot(rifleJoint);
            this.saberRightBindPivot = bindPivot(saberRightJoint);
            this.saberLeftBindPivot = bindPivot(saberLeftJoint);
            this.saberRightHiltBindPivot = bindPivot(saberRightHiltJoint);
            // Sampled at the clip start with clamping. It must exist before
            // skinMatrices(standPose) runs on the next lines.
            Clip idle = requiredClip("Idle");
            this.standPose = sample(idle, idle.start, false);
            Matrix4f restRifle = skinMatrices(standPose)[rifleJoint];
            // Chosen so that heldRifleMatrix(restRifle) = restRifle * restRifle^-1 * reference =
            // reference. In the stand pose the held rifle lands exactly on RIFLE_HELD_REFERENCE,
            // and other poses carry it along with the rifle joint.
            this.rifleHeldCorrection = new Matrix4f(restRifle).invert().mul(RIFLE_HELD_REFERENCE);
            this.saberRightHiltGroundCorrection = heldHiltCorrection("S swords", saberRightHiltJoint);
            this.saberRightHiltSkyCorrection = heldHiltCorrection("S swords(sky)", saberRightHiltJoint);
            // Runs last so that every clip name animatedPose asks for on XI is known to exist;
            // otherwise requiredClip would throw in the middle of rendering.
            requireXiClips();
        } else if (kind == ModelKind.UNICORN) {
            // Unicorn sabers and the back-mounted hilt have dedicated bones, and the rifle node is
            // beam_magnum.
            this.saberRightJoint = findJoint(findNode("saber_r_beam"));
            this.saberLeftJoint = findJoint(findNode("saber_l_beam"));
            this.saberRightHiltJoint = findJoint(findNode("back_r_saber"));
            this.armCannonLeftJoint = rifleJoint;
            this.armCannonRightJoint = rifleJoint;
            this.shoulderCannonLeftJoint = rifleJoint;
            this.shoulderCannonRightJoint = rifleJoint;
            this.rifleBindPivot = bindPivot(rifleJoint);
            this.saberRightBindPivot = bindPivot(saberRightJoint);
            this.saberLeftBindPivot = bindPivot(saberLeftJoint);
            this.saberRightHiltBindPivot = bindPivot(saberRightHiltJoint);
            // Unicorn has no separate cannons, so all four cannon pivots share the rifle pivot
            // vector object.
            this.armCannonLeftBindPivot = rifleBindPivot;
            this.armCannonRightBindPivot = rifleBindPivot;
            this.shoulderCannonLeftBindPivot = rifleBindPivot;
            this.shoulderCannonRightBindPivot = rifleBindPivot;
            Clip idle = requiredClip("Idle");
            this.standPose = sample(idle, idle.start, false);
            this.rifleHeldCorrection = new Matrix4f();
            this.saberRightHiltGroundCorrection = heldHiltCorrection("S swords", saberRightHiltJoint);
            // The second hilt correction comes from the transformed-mode draw clip. draw chooses
            // it by isNtd rather than by a sky animation flag.
            this.saberRightHiltSkyCorrection = heldHiltCorrection("S swords（ntd）", saberRightHiltJoint);
            requireUnicornClips();
        } else {
            // Penelope and Odysseus hold their sabers in the hand bones, and each cannon has its
            // own named node.
            this.saberRightJoint = findJoint(findNode("ValveBiped.Bip01_R_Hand"));
            this.saberLeftJoint = findJoint(findNode("ValveBiped.Bip01_L_Hand"));
            this.armCannonLeftJoint = findJoint(findNode("armL_shieldCannon"));
            this.armCannonRightJoint = findJoint(findNode("armR_shieldCannon"));
            this.shoulderCannonLeftJoint = findJoint(findNode("FF_shoulderLB11_cannon"));
            this.shoulderCannonRightJoint = findJoint(findNode("FF_shoulderRB11_cannon"));
            this.armCannonLeftBindPivot = bindPivot(armCannonLeftJoint);
            this.armCannonRightBindPivot = bindPivot(armCannonRightJoint);
            this.shoulderCannonLeftBindPivot = bindPivot(shoulderCannonLeftJoint);
            this.shoulderCannonRightBindPivot = bindPivot(shoulderCannonRightJoint);
            // The hilt shares the right hand joint, so its skin entry is replaced only in settled
            // sword mode. With identity corrections, that replacement leaves the hand matrix
            // itself.
            this.saberRightHiltJoint = saberRightJoint;
            this.rifleBindPivot = bindPivot(rifleJoint);
            this.saberRightBindPivot = bindPivot(saberRightJoint);
            this.saberLeftBindPivot = bindPivot(saberLeftJoint);
            this.saberRightHiltBindPivot = bindPivot(saberRightHiltJoint);
            // Odysseus stores its idle clip with a leading space, and the lookup key must match
            // the asset exactly.
            String idleClip = kind == ModelKind.ODYSSEUS ? " Idle" : "Idle";
            Clip idle = requiredClip(idleClip);
            this.standPose = sample(idle, idle.start, false);
            this.rifleHeldCorrection = new Matrix4f();
            this.saberRightHiltGroundCorrection = new Matrix4f();
            this.saberRightHiltSkyCorrection = new Matrix4f();
            requirePenelopeClips();
        }
    }

    /**
     * inverseBind holds the inverse of each joint's bind matrix. Inverting it back and reading the
     * translation gives the joint's position in the bind pose.
     */
    private Vector3f bindPivot(int joint) { return new Matrix4f(inverseBind[joint]).invert().getTranslation(new Vector3f()); }

    /**
     * Names must match the GLB animation names exactly, including trailing spaces and full-width
     * brackets. The first missing name throws and aborts the load.
     */
    private void requireXiClips() {
        for (String name : new String[]{"walk", "fly", "Hover Idle", "Mode Change", "dodge_front",
                "dodge_back", "dodge_left", "dodge_right", "dodge_back（sky）", "dodge_left（sky）",
                "dodge_right（sky）", "jamp", "down", "Block ", "Block (sky)", "Melee1", "Melee2",
                "Full Burst", "Fall down ", "Fall down （sky）", "S swords", "S swords(sky)"}) {
            requiredClip(name);
        }
    }

    /**
     * Every Unicorn state has a plain and a transformed (ntd-suffixed) clip, because
     * animatedUnicornPose builds names by appending that suffix.
     */
    private void requireUnicornClips() {
        for (String name : new String[]{"Idle", "Idle（ntd）", "walk", "walk（ntd）", "ntd",
                "Charge", "Charge（ntd）", "Defense", "Defense（ntd）", "dodge_front",
                "dodge_front（ntd）", "dodge_back", "dodge_back（ntd）", "dodge_left", "dodge_left（ntd）",
                "dodge_right", "dodge_right（ntd）", "down", "down（ntd）", "Fall down",
                "Fall down（ntd）", "up", "up（ntd）", "S swords", "S swords（ntd）", "Melee1", "Melee2"}) {
            requiredClip(name);
        }
    }

    /**
     * Clips shared by Penelope and Odysseus come first; the kind check then adds the clips only
     * one of them uses.
     */
    private void requirePenelopeClips() {
        for (String name : new String[]{"walk", "Arm Beam Cannon", "dodge_front", "dodge_back",
                "dodge_left", "dodge_right", "down", "S swords"}) {
            requiredClip(name);
        }
        // Penelope needs the flight, transform, beam and purge clips. Odysseus instead needs its
        // space-prefixed idle, a single Melee and Fall down without a trailing space.
        if (kind == ModelKind.PENELOPE) {
            for (String name : new String[]{"Armor Purge", "dodge_back（sky）", "dodge_left（sky）", "dodge_right（sky）",
                    "dodge_back（Transform ）", "dodge_left（Transform ）", "dodge_right（Transform ）",
                    "fly", "fly（Transform）", "Hover Idle", "Idle", "Melee1", "Melee2",
                    "S swords（sky）", "Shoulder Beam Cannon", "Transform ", "up", "Fall down ",
                    "Fall down （sky）"}) {
                requiredClip(name);
            }
        } else {
            for (String name : new String[]{" Idle", "Melee", "up", "Fall down"}) {
                requiredClip(name);
            }
        }
    }

    /**
     * All assets resolve in this mod's fixed namespace.
     */
    private static ResourceLocation location(String path) {
        return ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", path);
    }


    public GundamRig rig() { return rig; }

    public float scale() { return scale; }

    /**
     * Clears every cached mesh and attempted flag, plus the rifle and magnum meshes, so the next
     * get call reloads from the resource manager.
     */
    public static void invalidate() {
        instance = null;
        penelopeInstance = null;
        odysseusInstance = null;
        unicornInstance = null;
        attempted = false;
        penelopeAttempted = false;
        odysseusAttempted = false;
        unicornAttempted = false;
        PenelopeRifleMesh.invalidate();
        UnicornMagnumMesh.invalidate();
    }

    /**
     * Loads the XI model on first use. On failure it logs and leaves instance null, and because
     * attempted stays true, later calls return null without retrying, so callers must handle null.
     */
    public static GundamMesh get() {
        if (instance == null && !attempted) {
            attempted = true;
            // try-with-resources closes both streams and the reader even when parsing or
            // construction throws.
            try (var modelStream = Minecraft.getInstance().getResourceManager().open(MODEL);
                 var rigStream = Minecraft.getInstance().getResourceManager().open(RIG);
                 var rigReader = new InputStreamReader(rigStream, StandardCharsets.UTF_8)) {
                instance = load(modelStream.readAllBytes(), GundamRig.read(rigReader), ModelKind.XI);
                LOGGER.info("[柯西高达] 已直接载入 GLB：{} 个骨骼、{} 个网格、{} 段动画",
                        instance.joints.length, instance.primitives.length, instance.clips.size());
            } catch (Exception e) {
                LOGGER.error("[柯西高达] GLB 模型加载失败", e);
            }
        }
        return instance;
    }

    /**
     * Penelope and Odysseus entities share one entity class; isOdysseus picks which cached model
     * is returned.
     */
    public static GundamMesh get(PenelopeEntity entity) {
        return entity.isOdysseus() ? getOdysseus() : getPenelope();
    }

    /**
     * The entity only selects this overload. There is one shared Unicorn mesh, with the same
     * load-once rule as get().
     */
    public static GundamMesh get(UnicornGundamEntity entity) {
        if (unicornInstance == null && !unicornAttempted) {
            unicornAttempted = true;
            unicornInstance = loadVariant(UNICORN_MODEL, ModelKind.UNICORN, "独角兽高达");
        }
        return unicornInstance;
    }

    private static GundamMesh getPenelope() {
        if (penelopeInstance == null && !penelopeAttempted) {
            penelopeAttempted = true;
            penelopeInstance = loadVariant(PENELOPE_MODEL, ModelKind.PENELOPE, "佩涅罗佩");
        }
        return penelopeInstance;
    }

    private static GundamMesh getOdysseus() {
        if (odysseusInstance == null && !odysseusAttempted) {
            odysseusAttempted = true;
            odysseusInstance = loadVariant(ODYSSEUS_MODEL, ModelKind.ODYSSEUS, "奥德修斯");
        }
        return odysseusInstance;
    }

    /**
     * Shared loader for the non-XI variants. It returns null and logs under the given display name
     * on any exception, so the caller's attempted flag blocks retries.
     */
    private static GundamMesh loadVariant(ResourceLocation glb, ModelKind kind, String name) {
        try (var modelStream = Minecraft.getInstance().getResourceManager().open(glb);
             var rigStream = Minecraft.getInstance().getResourceManager().open(RIG);
             var rigReader = new InputStreamReader(rigStream, StandardCharsets.UTF_8)) {
            GundamMesh loaded = load(modelStream.readAllBytes(), GundamRig.read(rigReader), kind);
            LOGGER.info("[{}] 已载入 GLB：{} 个骨骼、{} 个网格、{} 段动画",
                    name, loaded.joints.length, loaded.primitives.length, loaded.clips.size());
            return loaded;
        } catch (Exception e) {
            LOGGER.error("[{}] GLB 模型加载失败", name, e);
            return null;
        }
    }

    /**
     * Throws instead of returning null, so a misspelled or missing clip name fails fast, both at
     * construction and at render time.
     */
    private Clip requiredClip(String name) {
        Clip clip = clips.get(name);
        if (clip == null) {
            throw new IllegalArgumentException("GLB 缺少动画：" + name);
        }
        return clip;
    }

    /**
     * Linear search for the first node with exactly this name. Nodes without a name were given
     * "node_" plus their index by readNodes.
     */
    private int findNode(String name) {
        for (int i = 0; i < nodes.length; i++) {
            if (name.equals(nodes[i].name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("GLB 缺少骨骼：" + name);
    }

    /**
     * Maps a node index to its position in the skin joint list, the index used by skin arrays,
     * inverseBind and JOINTS_0. It throws if the bone does not deform the mesh.
     */
    private int findJoint(int node) {
        for (int i = 0; i < joints.length; i++) {
            if (joints[i] == node) {
                return i;
            }
        }
        throw new IllegalArgumentException("GLB 骨骼不在蒙皮关节中：" + nodes[node].name);
    }

    /**
     * Repeats full sweeps until nothing changes, because a child can appear before its parent in
     * the node array. For example, if node 2's parent is 5 and node 5's parent is the root 7, the
     * first sweep marks 5 and the second marks 2.
     */
    private boolean[] descendantMask(int root) {
        boolean[] mask = new boolean[nodes.length];
        mask[root] = true;
        boolean changed;
        do {
            changed = false;
            for (int i = 0; i < nodes.length; i++) {
                if (!mask[i] && nodes[i].parent >= 0 && mask[nodes[i].parent]) {
                    mask[i] = true;
                    changed = true;
                }
            }
        } while (changed);
        return mask;
    }

    /**
     * Sums the skin weights per joint over every primitive whose saberRightHilt flag equals
     * target, and returns the joint with the largest total.
     */
    private static int dominantJoint(Primitive[] primitives, boolean target) {
        float[] totals = null;
        for (Primitive primitive : primitives) {
            if (primitive.saberRightHilt != target) {
                continue;
            }
            if (totals == null) {
                // Sized from the largest joint index in this primitive, and grown with copyOf when
                // a later primitive uses a higher index. An empty joint array gives length 0.
                totals = new float[Arrays.stream(primitive.joint).max().orElse(-1) + 1];
            } else {
                int requiredSize = Arrays.stream(primitive.joint).max().orElse(-1) + 1;
                if (requiredSize > totals.length) {
                    totals = Arrays.copyOf(totals, requiredSize);
                }
            }
            // 按蒙皮权重累计每个关节的影响，取总权重最大的关节。
            for (int vertex = 0; vertex < primitive.joint.length; vertex++) {
                totals[primitive.joint[vertex]] += primitive.weight[vertex];
            }
        }
        // Throws when no primitive carries the flag, which is why the XI model must contain the
        // hilt mesh.
        if (totals == null || totals.length == 0) {
            throw new IllegalArgumentException("GLB 缺少 saberR 剑柄网格");
        }
        // Ties keep the lower joint index, since only a strictly greater total replaces best.
        int best = 0;
        for (int i = 1; i < totals.length; i++) {
            if (totals[i] > totals[best]) {
                best = i;
            }
        }
        // A hilt whose weights are all zero would otherwise pick joint 0 by default.
        if (totals[best] <= 0.0F) {
            throw new IllegalArgumentException("GLB 的 saberR 剑柄没有有效蒙皮权重");
        }
        return best;
    }

    /**
     * Draws the full third-person model. It builds one base skin array and aims the rifle, then
     * derives patched copies for the rifle, each saber and the hilt. Each primitive is skinned
     * with the copy for its category and emitted, followed by weapon meshes, saber effects and
     * afterimages.
     */
    public void draw(XiGundamEntity entity, PoseStack stack, MultiBufferSource buffers, int light, float partialTick) {
        Pose pose = animatedPose(entity, partialTick);
        Matrix4f[] skin = skinMatrices(pose);
        // A null aim makes applyRifleAim derive the direction from the entity's rifle yaw and
        // pitch, and it does nothing unless the entity is aiming.
        applyRifleAim(skin, entity, partialTick, null);
        float stowProgress = entity.rifleStowProgress(partialTick);
        boolean renderSaberRightHilt = true;
        boolean renderSaberRight = entity.shouldRenderSaberEffect();
        boolean renderSaberLeft = kind != ModelKind.UNICORN && renderSaberRight && entity.shouldRenderLeftSaber(partialTick);
        Matrix4f[] rifleSkin = skin.clone();
        // The aimed rifle joint is moved to its held placement and then through the variant's
        // adjuster.
        Matrix4f holder = adjustedRifleMatrix(heldRifleMatrix(skin[rifleJoint]));
        Matrix4f parked = new Matrix4f(skin[pelvisJoint]).mul(RIFLE_STOW_BIND);
        // JOML lerp stores its result in holder itself, so from here on holder is the blended
        // matrix, and the Penelope rifle below draws at that blend. Stow 0 keeps the rifle in
        // hand, 1 parks it at the pelvis, and 0.5 lands halfway component by component.
        rifleSkin[rifleJoint] = holder.lerp(parked, stowProgress);
        // Unicorn uses the raw saber joint matrix. Other kinds first shift it along the joint's
        // own axes by SABER_REFERENCE_OFFSET.
        Matrix4f saberBase = kind == ModelKind.UNICORN ? new Matrix4f(skin[saberRightJoint])
            : translatedAlongJoint(skin[saberRightJoint], SABER_REFERENCE_OFFSET.x, SABER_REFERENCE_OFFSET.y, SABER_REFERENCE_OFFSET.z);
        // Each weapon gets a clone of the base skin with only its own joint replaced, so the body
        // primitives keep the unmodified matrices.
        Matrix4f[] saberSkin = skin.clone();
        saberSkin[saberRightJoint] = kind == ModelKind.UNICORN
            ? UnicornAdjuster.applySaber(new Matrix4f(saberBase), scale, saberRightBindPivot)
            : WeaponAdjuster.applySaber(new Matrix4f(saberBase), scale, rifleBindPivot);
        Matrix4f[] saberLeftSkin = skin.clone();
        saberLeftSkin[saberLeftJoint] = kind == ModelKind.UNICORN
            ? UnicornAdjuster.applySaber(new Matrix4f(skin[saberLeftJoint]), scale, saberLeftBindPivot)
            : WeaponAdjuster.applyLeftSaber(translatedAlongJoint(skin[saberLeftJoint], -SABER_REFERENCE_OFFSET.x, SABER_REFERENCE_OFFSET.y, SABER_REFERENCE_OFFSET.z), scale, saberLeftBindPivot);
        // By default the hilt follows the plain skin. Only once sword mode has settled, with no
        // draw or sheathe animation running, is the hilt pinned to the hand through the held
        // correction.
        Matrix4f[] firstPersonSaberSkin = skin;
        if (entity.isSwordMode() && !entity.isWeaponAnimating()) {
            firstPersonSaberSkin = skin.clone();
            Matrix4f heldCorrection = kind == ModelKind.UNICORN
                ? (((UnicornGundamEntity) entity).isNtd() ? saberRightHiltSkyCorrection : saberRightHiltGroundCorrection)
                : (entity.isWeaponSkyAnimation() ? saberRightHiltSkyCorrection : saberRightHiltGroundCorrection);
            // hand * (hand_end^-1 * hilt_end) puts the hilt where it sat relative to the hand on
            // the last frame of the draw clip.
            Matrix4f hilt = new Matrix4f(skin[saberRightJoint]).mul(heldCorrection);
            firstPersonSaberSkin[saberRightHiltJoint] = kind == ModelKind.UNICORN ? hilt
                : WeaponAdjuster.applySaberHilt(hilt, scale, saberRightHiltBindPivot);
        }
        stack.pushPose();
        stack.scale(scale, scale, scale);
        PoseStack.Pose transform = stack.last();
        // One pass number covers the whole body loop, because each primitive maps to a single skin
        // array here and needs skinning only once.
        int emittedPass = ++skinPass;
        Minecraft client = Minecraft.getInstance();
        // When the viewing player rides this entity in first person, the body draws translucent at
        // alpha 118 instead of 255 so the cockpit view is not blocked.
        boolean firstPersonCockpit = client.player != null && client.player.getVehicle() == entity
                && client.options.getCameraType().isFirstPerson();
        int cockpitAlpha = firstPersonCockpit ? 118 : 255;
        for (Primitive primitive : primitives) {
            // Unicorn material-11 primitives are its saber-flagged meshes. They are never drawn as
            // mesh here; UnicornSaberEffect draws the blade below.
            if (kind == ModelKind.UNICORN && primitive.material == 11) { continue; }
            if (primitive.saberRight && !renderSaberRight) { continue; }
            if (primitive.saberLeft && !renderSaberLeft) { continue; }
            if (primitive.saberRightHilt && !renderSaberRightHilt) { continue; }
            // The rifle flag is checked first, then the right saber, left saber and hilt, so a
            // primitive carrying two flags takes the first match.
            Matrix4f[] primitiveSkin = primitive.rifle ? rifleSkin
                    : primitive.saberRight ? saberSkin
                    : primitive.saberLeft ? saberLeftSkin
                    : primitive.saberRightHilt ? firstPersonSaberSkin : skin;
            primitive.skin(primitiveSkin, emittedPass);
            // Unicorn material 0 also glows while the entity is in its transformed state, the same
            // rule isEmissive applies in first person.
            boolean emissive = primitive.emissive || kind == ModelKind.UNICORN
                    && primitive.material == 0 && entity instanceof UnicornGundamEntity unicorn && unicorn.isNtd();
            // Example: Unicorn material 12 clamps to entry 11, and material 3 uses entry 3. Other
            // kinds choose only between the lights and body textures.
            ResourceLocation texture = kind == ModelKind.UNICORN
                    ? UNICORN_TEXTURES[Mth.clamp(primitive.material, 0, UNICORN_TEXTURES.length - 1)]
                    : (emissive ? lightsTexture : bodyTexture);
            // Emissive parts always use the translucent emissive type. Otherwise the cockpit view
            // needs a translucent type for alpha 118, and the normal view uses cutout without
            // culling.
            VertexConsumer consumer = buffers.getBuffer(emissive ? RenderType.entityTranslucentEmissive(texture)
                : firstPersonCockpit ? RenderType.entityTranslucent(texture) : RenderType.entityCutoutNoCull(texture));
            // Emissive vertices ignore the world light value and use the fixed full-bright packed
            // light.
            int vertexLight = emissive ? 0x00F000F0 : light;
            // Each triangle is sent as a quad whose fourth vertex repeats the third, because these
            // entity render types take four vertices per face. indices must hold a multiple of 3
            // entries.
            for (int index = 0; index < primitive.indices.length; index += 3) {
                int i0 = primitive.indices[index];
                int i1 = primitive.indices[index + 1];
                int i2 = primitive.indices[index + 2];
                emitVertex(consumer, transform, primitive, i0, vertexLight, cockpitAlpha);
                emitVertex(consumer, transform, primitive, i1, vertexLight, cockpitAlpha);
                emitVertex(consumer, transform, primitive, i2, vertexLight, cockpitAlpha);
                emitVertex(consumer, transform, primitive, i2, vertexLight, cockpitAlpha);
            }
        }
        if (kind == ModelKind.UNICORN && renderSaberRight) {
            UnicornSaberEffect.draw(transform, buffers, saberSkin[saberRightJoint], saberRightBindPivot, 235);
            if (renderSaberLeft) { UnicornSaberEffect.draw(transform, buffers, saberLeftSkin[saberLeftJoint], saberLeftBindPivot, 235); }
        }
        // The magnum takes the unstowed, unblended rifle joint through UnicornAdjuster. The two
        // flags split the stow progress at 0.55: held below it, stowed at or above.
        if (entity instanceof UnicornGundamEntity) {
            Matrix4f heldMagnum = UnicornAdjuster.applyRifle(new Matrix4f(skin[rifleJoint]), scale, rifleBindPivot);
            UnicornMagnumMesh.draw(transform, buffers, heldMagnum, light,
                stowProgress < 0.55F, stowProgress >= 0.55F, skin[torsoJoint], scale);
        } else if (kind != ModelKind.XI && entity instanceof PenelopeEntity) {
            // The Penelope rifle draws only while stow progress is below 0.55, using the blended
            // holder matrix.
            PenelopeRifleMesh.draw(transform, buffers, holder, light, stowProgress < 0.55F);
        }
        // Afterimages draw inside the same scaled pose, so their vertices share the body's
        // transform.
        drawSaberTrail(entity, transform, buffers, partialTick, renderSaberRight, renderSaberLeft);
        if (entity instanceof PenelopeEntity penelope && kind != ModelKind.XI) {
            PenelopeEffectMesh.draw(penelope, transform, buffers, skin, scale, saberLeftJoint, saberRightJoint, saberLeftBindPivot, saberRightHiltBindPivot);
        }
        stack.popPose();
    }

    /**
     * Draws fading afterimages of the sabers at earlier melee times. It returns at once unless a
     * melee attack is running and the right saber is visible.
     */
    private void drawSaberTrail(XiGundamEntity entity, PoseStack.Pose transform, MultiBufferSource buffers,
                                float partialTick, boolean renderSaberRight, boolean renderSaberLeft) {
        if (!entity.isMeleeAttacking() || !renderSaberRight) { return; }
        float current = Mth.lerp(partialTick, entity.meleeAnimationTimeO, entity.meleeAnimationTime);
        // Seven trail layers, each further back in time and fainter. With current melee time 3.0,
        // only delays 0.65, 1.30, 1.95 and 2.60 give positive times, so four layers draw.
        float[] delays = new float[]{0.65F, 1.30F, 1.95F, 2.60F, 3.25F, 3.90F, 4.55F};
        int[] alphas = new int[]{104, 88, 72, 58, 46, 34, 24};
        // Runs from the oldest, faintest layer to the newest, so later layers are emitted on top.
        for (int layer = delays.length - 1; layer >= 0; layer--) {
            float time = current - delays[layer];
            if (time <= 0.0F) { continue; }
            // Re-evaluates the whole pose at the earlier melee time. All other inputs still come
            // from the current partial tick.
            Pose oldPose = animatedPose(entity, partialTick, time);
            Matrix4f[] oldSkin = skinMatrices(oldPose);
            Matrix4f[] oldSaberSkin = oldSkin.clone();
            oldSaberSkin[saberRightJoint] = kind == ModelKind.UNICORN
                ? UnicornAdjuster.applySaber(new Matrix4f(oldSkin[saberRightJoint]), scale, saberRightBindPivot)
                : WeaponAdjuster.applySaber(translatedAlongJoint(oldSkin[saberRightJoint], SABER_REFERENCE_OFFSET.x, SABER_REFERENCE_OFFSET.y, SABER_REFERENCE_OFFSET.z), scale, rifleBindPivot);
            Matrix4f[] oldLeftSaberSkin = oldSkin.clone();
            oldLeftSaberSkin[saberLeftJoint] = kind == ModelKind.UNICORN
                ? UnicornAdjuster.applySaber(new Matrix4f(oldSkin[saberLeftJoint]), scale, saberLeftBindPivot)
                : WeaponAdjuster.applyLeftSaber(translatedAlongJoint(oldSkin[saberLeftJoint], -SABER_REFERENCE_OFFSET.x, SABER_REFERENCE_OFFSET.y, SABER_REFERENCE_OFFSET.z), scale, saberLeftBindPivot);
            if (entity instanceof PenelopeEntity && kind != ModelKind.XI) {
                // On the ground the staff form shows only while time / 49 lies in 0.32..0.72, that
                // is melee time 15.68 to 35.28.
                boolean staff = !entity.isMeleeSkyAnimation() && time / 49.0F >= 0.32F && time / 49.0F <= 0.72F;
                PenelopeEffectMesh.drawSaberTrail(transform, buffers, oldSkin, scale, saberLeftJoint, saberRightJoint, saberLeftBindPivot, saberRightHiltBindPivot, staff, alphas[layer]);
            }
            if (kind == ModelKind.UNICORN) {
                UnicornSaberEffect.draw(transform, buffers, oldSaberSkin[saberRightJoint], saberRightBindPivot, alphas[layer]);
            }
            // Each layer skins the same primitives with different matrices, so each needs its own
            // pass number to get past the per-primitive skin cache.
            int pass = ++skinPass;
            for (Primitive primitive : primitives) {
                if (kind == ModelKind.UNICORN && primitive.material == 11) { continue; }
                // Only saber primitives leave afterimages. Body, rifle and hilt meshes are
                // skipped.
                if (!primitive.saberRight && !primitive.saberLeft) { continue; }
                if (primitive.saberRight && !renderSaberRight) { continue; }
                if (primitive.saberLeft && !renderSaberLeft) { continue; }
                primitive.skin(primitive.saberRight ? oldSaberSkin : oldLeftSaberSkin, pass);
                VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(
                    kind == ModelKind.UNICORN ? UNICORN_TEXTURES[11] : EMISSIVE));
                for (int index = 0; index < primitive.indices.length; index += 3) {
                    int i0 = primitive.indices[index];
                    int i1 = primitive.indices[index + 1];
                    int i2 = primitive.indices[index + 2];
                    emitVertex(consumer, transform, primitive, i0, 0x00F000F0, alphas[layer]);
                    emitVertex(consumer, transform, primitive, i1, 0x00F000F0, alphas[layer]);
                    emitVertex(consumer, transform, primitive, i2, 0x00F000F0, alphas[layer]);
                    emitVertex(consumer, transform, primitive, i2, 0x00F000F0, alphas[layer]);
                }
            }
        }
    }

    /**
     * 第一人称只绘制双臂（按臂部蒙皮权重筛选三角面）以及手持的武器。
     */
    public void drawFirstPersonArms(XiGundamEntity entity, PoseStack stack,
                                    MultiBufferSource buffers, int light, float partialTick) {
        // Same pose, aim and weapon skin arrays as draw, but body primitives are filtered to
        // triangles mostly weighted to the arms. All mesh output here is translucent, and saber
        // afterimages and effect meshes are added at the end.
        Pose pose = animatedPose(entity, partialTick);
        Matrix4f[] skin = skinMatrices(pose);
        applyRifleAim(skin, entity, partialTick, null);
        // In first person the rifle shows while any weapon animation runs, or outside sword mode
        // while aiming, bursting, blocking or charging the Unicorn.
        boolean drawRifle = entity.isWeaponAnimating() || (!entity.isSwordMode()
                && (entity.isRifleAiming() || entity.isFullBursting() || entity.isBlocking()
                || entity instanceof UnicornGundamEntity unicorn && unicorn.getChargeTicks() > 0));
        Matrix4f[] rifleSkin = skin.clone();
        Matrix4f holder = adjustedRifleMatrix(heldRifleMatrix(skin[rifleJoint]));
        Matrix4f parked = new Matrix4f(skin[pelvisJoint]).mul(RIFLE_STOW_BIND);
        // lerp stores into holder here too; the blended value reaches the Penelope rifle through
        // rifleSkin[rifleJoint].
        rifleSkin[rifleJoint] = holder.lerp(parked, entity.rifleStowProgress(partialTick));
        // Unlike draw, the hilt is visible only during weapon animations or in sword mode.
        boolean renderSaberRightHilt = entity.isWeaponAnimating() || entity.isSwordMode();
        Matrix4f[] firstPersonSaberSkin = skin;
        if (entity.isSwordMode() && !entity.isWeaponAnimating()) {
            firstPersonSaberSkin = skin.clone();
            Matrix4f heldCorrection = kind == ModelKind.UNICORN
                ? (((UnicornGundamEntity) entity).isNtd() ? saberRightHiltSkyCorrection : saberRightHiltGroundCorrection)
                : (entity.isWeaponSkyAnimation() ? saberRightHiltSkyCorrection : saberRightHiltGroundCorrection);
            Matrix4f hilt = new Matrix4f(skin[saberRightJoint]).mul(heldCorrection);
            firstPersonSaberSkin[saberRightHiltJoint] = kind == ModelKind.UNICORN ? hilt
                : WeaponAdjuster.applySaberHilt(hilt, scale, saberRightHiltBindPivot);
        }
        boolean renderSaberRight = entity.shouldRenderSaberEffect();
        boolean renderSaberLeft = kind != ModelKind.UNICORN && renderSaberRight && entity.shouldRenderLeftSaber(partialTick);
        Matrix4f[] saberSkin = skin.clone();
        Matrix4f saberBase = kind == ModelKind.UNICORN ? new Matrix4f(skin[saberRightJoint])
            : translatedAlongJoint(skin[saberRightJoint], SABER_REFERENCE_OFFSET.x, SABER_REFERENCE_OFFSET.y, SABER_REFERENCE_OFFSET.z);
        saberSkin[saberRightJoint] = kind == ModelKind.UNICORN
            ? UnicornAdjuster.applySaber(saberBase, scale, saberRightBindPivot)
            : WeaponAdjuster.applySaber(saberBase, scale, rifleBindPivot);
        Matrix4f[] saberLeftSkin = skin.clone();
        saberLeftSkin[saberLeftJoint] = kind == ModelKind.UNICORN
            ? UnicornAdjuster.applySaber(new Matrix4f(skin[saberLeftJoint]), scale, saberLeftBindPivot)
            : WeaponAdjuster.applyLeftSaber(translatedAlongJoint(skin[saberLeftJoint], -SABER_REFERENCE_OFFSET.x, SABER_REFERENCE_OFFSET.y, SABER_REFERENCE_OFFSET.z), scale, saberLeftBindPivot);
        // One pass for all primitives, because each still maps to exactly one skin array in this
        // method.
        int pass = ++skinPass;
        stack.pushPose();
        stack.scale(scale, scale, scale);
        PoseStack.Pose transform = stack.last();
        for (Primitive primitive : primitives) {
            if (kind == ModelKind.UNICORN && primitive.material == 11) { continue; }
            // The rifle draws faded to alpha 92 with the body texture, and its emissive flag is
            // ignored.
            if (primitive.rifle) {
                if (!drawRifle) { continue; }
                primitive.skin(rifleSkin, pass);
                VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(bodyTexture));
                for (int index = 0; index < primitive.indices.length; index += 3) {
                    int i0 = primitive.indices[index];
                    int i1 = primitive.indices[index + 1];
                    int i2 = primitive.indices[index + 2];
                    emitVertex(consumer, transform, primitive, i0, light, 92);
                    emitVertex(consumer, transform, primitive, i1, light, 92);
                    emitVertex(consumer, transform, primitive, i2, light, 92);
                    emitVertex(consumer, transform, primitive, i2, light, 92);
                }
                continue;
            }
            // The hilt is drawn at alpha 140, a little more opaque than the arms, and never
            // emissive.
            if (primitive.saberRightHilt) {
                if (!renderSaberRightHilt) { continue; }
                primitive.skin(firstPersonSaberSkin, pass);
                ResourceLocation texture = kind == ModelKind.UNICORN
                        ? UNICORN_TEXTURES[Mth.clamp(primitive.material, 0, UNICORN_TEXTURES.length - 1)]
                        : bodyTexture;
                VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(texture));
                for (int index = 0; index < primitive.indices.length; index += 3) {
                    int i0 = primitive.indices[index];
                    int i1 = primitive.indices[index + 1];
                    int i2 = primitive.indices[index + 2];
                    emitVertex(consumer, transform, primitive, i0, light, 140);
                    emitVertex(consumer, transform, primitive, i1, light, 140);
                    emitVertex(consumer, transform, primitive, i2, light, 140);
                    emitVertex(consumer, transform, primitive, i2, light, 140);
                }
                continue;
            }
            // Non-weapon primitives are skinned in full but emit only the triangles that pass
            // isFirstPersonArmTriangle.
            if (!primitive.saberRight && !primitive.saberLeft) {
                primitive.skin(skin, pass);
                ResourceLocation texture = kind == ModelKind.UNICORN
                        ? UNICORN_TEXTURES[Mth.clamp(primitive.material, 0, UNICORN_TEXTURES.length - 1)]
                        : bodyTexture;
                boolean emissive = isEmissive(entity, primitive);
                VertexConsumer consumer = buffers.getBuffer(emissive
                        ? RenderType.entityTranslucentEmissive(texture) : RenderType.entityTranslucent(texture));
                int vertexLight = emissive ? 0x00F000F0 : light;
                for (int index = 0; index < primitive.indices.length; index += 3) {
                    int i0 = primitive.indices[index];
                    int i1 = primitive.indices[index + 1];
                    int i2 = primitive.indices[index + 2];
                    if (isFirstPersonArmTriangle(primitive, i0, i1, i2)) {
                        emitVertex(consumer, transform, primitive, i0, vertexLight, 92);
                        emitVertex(consumer, transform, primitive, i1, vertexLight, 92);
                        emitVertex(consumer, transform, primitive, i2, vertexLight, 92);
                        emitVertex(consumer, transform, primitive, i2, vertexLight, 92);
                    }
                }
                continue;
            }
            // Sabers draw at full alpha through the five-argument emitVertex, which passes 255.
            if ((primitive.saberRight && !renderSaberRight) || (primitive.saberLeft && !renderSaberLeft)) { continue; }
            primitive.skin(primitive.saberRight ? saberSkin : saberLeftSkin, pass);
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(
                    kind == ModelKind.UNICORN ? UNICORN_TEXTURES[11] : lightsTexture));
            for (int index = 0; index < primitive.indices.length; index += 3) {
                int i0 = primitive.indices[index];
                int i1 = primitive.indices[index + 1];
                int i2 = primitive.indices[index + 2];
                emitVertex(consumer, transform, primitive, i0, 0x00F000F0);
                emitVertex(consumer, transform, primitive, i1, 0x00F000F0);
                emitVertex(consumer, transform, primitive, i2, 0x00F000F0);
                emitVertex(consumer, transform, primitive, i2, 0x00F000F0);
            }
        }
        if (kind == ModelKind.UNICORN && renderSaberRight) {
            UnicornSaberEffect.draw(transform, buffers, saberSkin[saberRightJoint], saberRightBindPivot, 235);
            if (renderSaberLeft) { UnicornSaberEffect.draw(transform, buffers, saberLeftSkin[saberLeftJoint], saberLeftBindPivot, 235); }
        }
        if (entity instanceof UnicornGundamEntity) {
            Matrix4f magnum = UnicornAdjuster.applyRifle(new Matrix4f(skin[rifleJoint]), scale, rifleBindPivot);
            // The second flag is always false here, so the first-person magnum never takes its
            // stowed placement.
            UnicornMagnumMesh.draw(transform, buffers, magnum, light, drawRifle, false, skin[torsoJoint], scale);
        } else if (kind != ModelKind.XI && entity instanceof PenelopeEntity) {
            // Draws at the same held-to-parked blend as the rifle primitives, visible only when
            // drawRifle is set.
            PenelopeRifleMesh.draw(transform, buffers, rifleSkin[rifleJoint], light, drawRifle);
        }
        drawSaberTrail(entity, transform, buffers, partialTick, renderSaberRight, renderSaberLeft);
        if (entity instanceof PenelopeEntity penelope && kind != ModelKind.XI) {
            PenelopeEffectMesh.draw(penelope, transform, buffers, skin, scale, saberLeftJoint, saberRightJoint, saberLeftBindPivot, saberRightHiltBindPivot);
        }
        stack.popPose();
    }

    /**
     * Same glow rule as the inline check in draw. The two must stay identical, or first- and
     * third-person lighting will differ.
     */
    private boolean isEmissive(XiGundamEntity entity, Primitive primitive) {
        return primitive.emissive || kind == ModelKind.UNICORN && primitive.material == 0
                && entity instanceof UnicornGundamEntity unicorn && unicorn.isNtd();
    }

    /**
     * All three corners must carry at least 0.35 arm weight. A vertex weighted 0.3 to the arm and
     * 0.7 to the torso scores 0.3, so any triangle using it is dropped.
     */
    private boolean isFirstPersonArmTriangle(Primitive primitive, int i0, int i1, int i2) {
        return armWeight(primitive, i0) >= 0.35F && armWeight(primitive, i1) >= 0.35F && armWeight(primitive, i2) >= 0.35F;
    }

    /**
     * Reads the vertex's four joint/weight slots and sums the weights whose joint's node lies in
     * either arm subtree. Joint indices outside the skin list add nothing.
     */
    private float armWeight(Primitive primitive, int vertex) {
        int source = vertex * 4;
        float result = 0.0F;
        for (int i = 0; i < 4; i++) {
            int meshJoint = primitive.joint[source + i];
            if (meshJoint >= 0 && meshJoint < joints.length && firstPersonArmMask[joints[meshJoint]]) {
                result += primitive.weight[source + i];
            }
        }
        return result;
    }

    /**
     * 按给定的世界瞄准方向摆好枪，返回枪口在世界中的位置。
     */
    public Vec3 rifleMuzzleWorld(XiGundamEntity entity, float partialTick, Vec3 aimWorldDirection) {
        // Refreshes GundamAnimator.POSE for this entity first, because the lean, bank, ground
        // offset and head angles below read that shared static state.
        GundamAnimator.update(entity, partialTick, rig);
        Pose pose = animatedPose(entity, partialTick);
        Matrix4f[] skin = skinMatrices(pose);
        // The world direction is carried into model space, then used as an exact aim, which skips
        // the entity's own aiming check.
        Vector3f aimModelDirection = worldAimToModel(entity, partialTick, aimWorldDirection);
        applyRifleAim(skin, entity, partialTick, aimModelDirection);
        Matrix4f rifle = adjustedRifleMatrix(heldRifleMatrix(skin[rifleJoint]));
        // The muzzle is transformed by the held, adjusted matrix but not by the stow blend, so it
        // assumes the rifle is in hand.
        Vector3f muzzle = rifle.transformPosition(new Vector3f(rifleMuzzleBind()));
        float forward = Mth.lerp(partialTick, entity.motionForwardBlendO, entity.motionForwardBlend);
        float side = Mth.lerp(partialTick, entity.motionSideBlendO, entity.motionSideBlend);
        float lean = GundamAnimator.POSE.lean;
        float bank = GundamAnimator.POSE.bank;
        // This lean and bank rule must match worldAimToModel, or the computed muzzle would drift
        // from the aimed barrel.
        if (entity.isFlying() || entity.getManeuver() == 1) { lean = 0.0F; bank = 0.0F; }
        else {
            // Example: full forward motion (1.0) adds -2.5 degrees of lean, and full sideways
            // motion (1.0) subtracts 7 degrees of bank unless maneuver 4 or 5 zeroes it.
            lean += -2.5F * forward;
            bank = entity.getManeuver() != 4 && entity.getManeuver() != 5 ? bank - 7.0F * side : 0.0F;
        }
        // Lean and bank pivot about half the bounding-box height, so the body tilts around its
        // middle rather than its feet.
        float centerPivot = entity.getBbHeight() * 0.5F;
        // Rebuilds the model-to-entity transform: yaw, ground offset, a pivoted lean and bank,
        // then the model scale, so the muzzle ends up in entity-relative world units.
        Matrix4f entityTransform = new Matrix4f()
                .rotateY(-entity.getYRot() * (float) (Math.PI / 180.0))
                .translate(0.0F, GundamAnimator.POSE.groundOffset, 0.0F)
                .translate(0.0F, centerPivot, 0.0F)
                .rotateX(-lean * (float) (Math.PI / 180.0))
                .rotateZ(bank * (float) (Math.PI / 180.0))
                .translate(0.0F, -centerPivot, 0.0F)
                .scale(scale);
        entityTransform.transformPosition(muzzle);
        return entity.position().add(muzzle.x, muzzle.y, muzzle.z);
    }

    /**
     * Carries a world direction into model space by undoing the entity's yaw, then lean, then
     * bank, in the reverse order of the transform in rifleMuzzleWorld.
     */
    private static Vector3f worldAimToModel(XiGundamEntity entity, float partialTick, Vec3 worldDirection) {
        float forward = Mth.lerp(partialTick, entity.motionForwardBlendO, entity.motionForwardBlend);
        float side = Mth.lerp(partialTick, entity.motionSideBlendO, entity.motionSideBlend);
        float lean = GundamAnimator.POSE.lean;
        float bank = GundamAnimator.POSE.bank;
        if (entity.isFlying() || entity.getManeuver() == 1) { lean = 0.0F; bank = 0.0F; }
        else {
            lean += -2.5F * forward;
            bank = entity.getManeuver() != 4 && entity.getManeuver() != 5 ? bank - 7.0F * side : 0.0F;
        }
        return worldDirection.toVector3f()
                .rotateY(entity.getYRot() * (float) (Math.PI / 180.0))
                .rotateX(lean * (float) (Math.PI / 180.0))
                .rotateZ(-bank * (float) (Math.PI / 180.0))
                .normalize();
    }

    /**
     * 躯干按瞄准方向有限偏转，再绕右肩旋转右臂，使枪管指向目标方向。
     * exactAim 非空时直接使用该模型空间方向。
     */
    private void applyRifleAim(Matrix4f[] skin, XiGundamEntity entity, float partialTick, Vector3f exactAim) {
        // && binds tighter than ||, so this returns when there is no exact aim and the entity is
        // not aiming, and also in sword mode or during any weapon animation whatever exactAim
        // holds.
        if (exactAim == null && !entity.isRifleAiming() || entity.isSwordMode() || entity.isWeaponAnimating()) { return; }
        Vector3f target;
        if (exactAim != null) {
            target = new Vector3f(exactAim).normalize();
        } else {
            Vec3 worldAim = Vec3.directionFromRotation(entity.getRifleAimPitch(), entity.getRifleAimYaw());
            target = worldAimToModel(entity, partialTick, worldAim);
        }
        // The torso turns only part of the way. A target along (1, 0, 1) gives atan2 yaw 45
        // degrees, clamped to 35, and pitch is clamped to ±18 with positive pitch for a downward
        // target.
        float horizontal = Mth.sqrt(target.x * target.x + target.z * target.z);
        float yaw = Mth.clamp((float) Math.toDegrees(Math.atan2(target.x, target.z)), -35.0F, 35.0F);
        float pitch = Mth.clamp((float) Math.toDegrees(Math.atan2(-target.y, horizontal)), -18.0F, 18.0F);
        Quaternionf bodyRotation = new Quaternionf()
                .rotateY(yaw * (float) (Math.PI / 180.0)).rotateX(pitch * (float) (Math.PI / 180.0)).normalize();
        // The torso pivots around its joint's bind position carried through the current skin, that
        // is, where the spine joint sits now.
        Vector3f bodyBind = new Matrix4f(inverseBind[torsoJoint]).invert().getTranslation(new Vector3f());
        Vector3f pivot = skin[torsoJoint].transformPosition(bodyBind);
        Matrix4f bodyDelta = new Matrix4f().translate(pivot).rotate(bodyRotation).translate(-pivot.x, -pivot.y, -pivot.z);
        // Each delta is pre-multiplied, so it acts in model space after the animated pose.
        for (int i = 0; i < joints.length; i++) {
            if (torsoMask[joints[i]]) { skin[i] = new Matrix4f(bodyDelta).mul(skin[i]); }
        }
        // The rifle is re-read after the torso turn, so the arm rotation only has to cover what
        // the clamped torso did not.
        Matrix4f holder = adjustedRifleMatrix(heldRifleMatrix(skin[rifleJoint]));
        Vector3f muzzle = holder.transformPosition(new Vector3f(rifleMuzzleBind()));
        Vector3f rearBarrel = holder.transformPosition(new Vector3f(rifleBarrelBackBind()));
        Vector3f current = muzzle.sub(rearBarrel).normalize();
        // rotationTo gives the shortest rotation taking the current barrel direction onto the
        // target. Applied about the shoulder, it points the barrel at the target.
        Quaternionf rotation = new Quaternionf().rotationTo(current, target).normalize();
        Vector3f shoulderBind = new Matrix4f(inverseBind[rightUpperArmJoint]).invert().getTranslation(new Vector3f());
        Vector3f shoulder = skin[rightUpperArmJoint].transformPosition(shoulderBind);
        // The whole right-arm subtree, including the rifle joint, rotates about the current
        // shoulder position.
        Matrix4f delta = new Matrix4f().translate(shoulder).rotate(rotation).translate(-shoulder.x, -shoulder.y, -shoulder.z);
        for (int i = 0; i < joints.length; i++) {
            if (rightArmMask[joints[i]]) { skin[i] = new Matrix4f(delta).mul(skin[i]); }
        }
    }

    /**
     * Each variant has its own adjuster class. All take the model scale and the rifle bind pivot.
     */
    private Matrix4f adjustedRifleMatrix(Matrix4f holder) {
        return kind == ModelKind.XI ? WeaponAdjuster.applyRifle(holder, scale, rifleBindPivot)
                : kind == ModelKind.UNICORN ? UnicornAdjuster.applyRifle(holder, scale, rifleBindPivot)
                : PenelopeAdjuster.applyRifle(holder, scale, rifleBindPivot);
    }


    /**
     * Muzzle points are in each rifle's bind space and are only meaningful for that variant's
     * rifle mesh.
     */
    private Vector3f rifleMuzzleBind() {
        return kind == ModelKind.XI ? RIFLE_MUZZLE_BIND
                : kind == ModelKind.UNICORN ? new Vector3f(-71.58F, 56.24F, 1.13F) : PENELOPE_RIFLE_MUZZLE_BIND;
    }

    /**
     * Only the direction from this point to the muzzle is used. For XI and Unicorn the two points
     * differ only in x, so the barrel lies along the local x axis.
     */
    private Vector3f rifleBarrelBackBind() {
        return kind == ModelKind.XI ? new Vector3f(-760.0F, 914.2877F, 69.0595F)
                : kind == ModelKind.UNICORN ? new Vector3f(-48.3F, 56.24F, 1.13F)
                : new Vector3f(-392.6735F, 857.8379F, 49.7028F);
    }

    /**
     * 手持枪矩阵 = 当前枪骨骼矩阵 ∘ 持握修正。
     */
    private Matrix4f heldRifleMatrix(Matrix4f currentRifleJoint) { return new Matrix4f(currentRifleJoint).mul(rifleHeldCorrection); }

    /** 由拔剑动画末帧求出剑柄相对右手关节的持握修正。 */
    private Matrix4f heldHiltCorrection(String clipName, int hiltJoint) {
        // Samples the draw clip's last frame and returns hand^-1 * hilt, the hilt's placement
        // relative to the right saber joint at that moment.
        Clip clip = requiredClip(clipName);
        Matrix4f[] endSkin = skinMatrices(sample(clip, clip.end, false));
        Matrix4f heldHand = endSkin[saberRightJoint];
        return new Matrix4f(heldHand).invert().mul(endSkin[hiltJoint]);
    }

    /** 用已求得的关节姿态沿其自身局部轴偏移。 */
    private static Matrix4f translatedAlongJoint(Matrix4f jointMatrix, float x, float y, float z) {
        // transformDirection ignores translation, so the offset follows the joint's rotation and
        // scale only. If the joint is turned 90 degrees about z, an offset along x moves the
        // matrix along model y.
        Vector3f worldOffset = jointMatrix.transformDirection(new Vector3f(x, y, z));
        return new Matrix4f().translation(worldOffset).mul(jointMatrix);
    }

    private static void emitVertex(VertexConsumer consumer, PoseStack.Pose transform,
                                   Primitive primitive, int vertex, int light) {
        // Full opacity for callers that do not fade.
        emitVertex(consumer, transform, primitive, vertex, light, 255);
    }

    private static void emitVertex(VertexConsumer consumer, PoseStack.Pose transform,
                                   Primitive primitive, int vertex, int light, int alpha) {
        // Positions and normals are packed three floats per vertex and UVs two, so vertex 5 reads
        // floats 15..17 and 10..11. The vertex colour is white with the given alpha.
        int p = vertex * 3;
        int uv = vertex * 2;
        consumer.addVertex(transform, primitive.skinnedPosition[p], primitive.skinnedPosition[p + 1],
                primitive.skinnedPosition[p + 2]).setColor(255, 255, 255, alpha)
                .setUv(primitive.uv[uv], primitive.uv[uv + 1])
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(transform, primitive.skinnedNormal[p], primitive.skinnedNormal[p + 1],
                        primitive.skinnedNormal[p + 2]);
    }

    private Pose animatedPose(XiGundamEntity entity, float partialTick) {
        // The current melee time is interpolated between ticks; drawSaberTrail calls the
        // three-argument form with earlier times instead.
        float meleeTime = Mth.lerp(partialTick, entity.meleeAnimationTimeO, entity.meleeAnimationTime);
        return animatedPose(entity, partialTick, meleeTime);
    }

    private Pose animatedPose(XiGundamEntity entity, float partialTick, float meleeTime) {
        // Variant-specific poses are used only when the entity type and model kind agree; any
        // other pairing falls through to the XI logic below.
        if (entity instanceof UnicornGundamEntity unicorn && kind == ModelKind.UNICORN) {
            return animatedUnicornPose(unicorn, partialTick, meleeTime);
        }
        if (entity instanceof PenelopeEntity penelope && kind != ModelKind.XI) {
            return animatedPenelopePose(penelope, partialTick, meleeTime);
        }
        // smooth eases the interpolated walk amplitude, so the walk blend starts and ends gently.
        float ampFactor = smooth(Mth.lerp(partialTick, entity.walkAmpO, entity.walkAmp));
        // Animation counters are in ticks; dividing by 20 gives seconds, the unit of glTF clip
        // times.
        float walkTime = Mth.lerp(partialTick, entity.walkAnimationTimeO, entity.walkAnimationTime) / 20.0F;
        float idleTime = Mth.lerp(partialTick, entity.idleAnimationTimeO, entity.idleAnimationTime) / 20.0F;
        float flyFactor = smooth(Mth.lerp(partialTick, entity.flyBlendO, entity.flyBlend));
        Clip idle = requiredClip("Idle");
        // Layers build in order on top of the looping idle. Each later blend uses the running
        // result as its source, so later layers take priority.
        Pose result = sampleSmoothLoop(idle, idleTime, false);
        Clip walk = requiredClip("walk");
        // Moving backward faster than -0.05 plays the walk loop in reverse.
        boolean backward = Mth.lerp(partialTick, entity.motionForwardBlendO, entity.motionForwardBlend) < -0.05F;
        result = blend(result, sampleSmoothLoop(walk, walkTime, backward), ampFactor);
        Clip modeChange = requiredClip("Mode Change");
        // The mode-change clip is scrubbed by the fly factor itself. At flyFactor 0.5 it is
        // sampled halfway through and blended in at half strength.
        result = blend(result, sample(modeChange, Mth.lerp(flyFactor, modeChange.start, modeChange.end), false), flyFactor);
        // Mode Change 接近完成后平滑切换到 Hover Idle。
        float hoverFactor = smooth((flyFactor - 0.86F) / 0.14F);
        if (hoverFactor > 0.001F) {
            Clip hover = requiredClip("Hover Idle");
            result = blend(result, sampleSmoothLoop(hover, idleTime, false), hoverFactor);
            float directionalFactor = smooth(Mth.lerp(partialTick, entity.flyMoveBlendO, entity.flyMoveBlend));
            // 上升时保持悬停姿态，不叠加位移动画。
            if (entity.flightAscending) { directionalFactor = 0.0F; }
            // 零速且方向为 2 时保持悬停待机。
            if (entity.getSpeedLevel() == 0 && entity.flightAnimationDirection == 2) {
                directionalFactor = 0.0F;
            }
            if (directionalFactor > 0.001F) {
                // Flight direction codes 3, 4 and 5 map to the sky dodge clips; every other value
                // uses fly.
                String directionalClip = switch (entity.flightAnimationDirection) {
                    case 3 -> "dodge_back（sky）";
                    case 4 -> "dodge_left（sky）";
                    case 5 -> "dodge_right（sky）";
                    default -> "fly";
                };
                Clip directional = requiredClip(directionalClip);
                float directionalTime = Mth.lerp(partialTick, entity.flyAnimationTimeO, entity.flyAnimationTime) / 20.0F;
                // Directional and dodge clips play once. Elapsed time is capped at the clip span,
                // so they hold their last frame instead of looping.
                result = blend(result, sample(directional, directional.start + Math.min(directional.span(), directionalTime), false), directionalFactor);
            }
        }
        // Maneuver 1 has no overlay while flying, since dodgeName is null; codes outside 1..5 fall
        // back to dodge_front.
        if (entity.getManeuver() != 0) {
            String dodgeName = switch (entity.getManeuver()) {
                case 1 -> entity.isFlying() ? null : "jamp";
                case 2 -> entity.isFlying() ? "fly" : "dodge_front";
                case 3 -> entity.isFlying() ? "dodge_back（sky）" : "dodge_back";
                case 4 -> entity.isFlying() ? "dodge_left（sky）" : "dodge_left";
                case 5 -> entity.isFlying() ? "dodge_right（sky）" : "dodge_right";
                default -> "dodge_front";
            };
            if (dodgeName != null) {
                Clip dodge = requiredClip(dodgeName);
                float dodgeTime = Mth.lerp(partialTick, entity.dodgeAnimationTimeO, entity.dodgeAnimationTime) / 20.0F;
                // Blending at 0.96 keeps 4% of the pose underneath.
                result = blend(result, sample(dodge, dodge.start + Math.min(dodge.span(), dodgeTime), false), 0.96F);
            }
        } else if (entity.isDownAnimating() && !entity.isFlying()) {
            Clip down = requiredClip("down");
            float downTime = Mth.lerp(partialTick, entity.downAnimationTimeO, entity.downAnimationTime) / 20.0F;
            result = blend(result, sample(down, down.start + Math.min(down.span(), downTime), false), 0.96F);
        }
        // The clip is looked up even when no weapon animation runs, so both saber clips must exist
        // on XI.
        Clip saber = requiredClip(entity.isWeaponSkyAnimation() ? "S swords(sky)" : "S swords");
        if (entity.isWeaponAnimating()) {
            float weaponProgress = entity.weaponAnimationProgress(partialTick);
            // Sheathing plays the draw clip backward, so progress 0.2 samples 80% of the way
            // through.
            float frame = entity.isWeaponDrawing() ? weaponProgress : 1.0F - weaponProgress;
            // The influence ramps in and out over the first and last 10% of progress: progress
            // 0.05 gives 0.5, anything between 0.1 and 0.9 gives 1.
            result = blend(result, sample(saber, Mth.lerp(frame, saber.start, saber.end), false), Math.min(1.0F, Math.min(weaponProgress, 1.0F - weaponProgress) * 10.0F));
        }
        float blockProgress = entity.blockProgress(partialTick);
        if (blockProgress > 0.001F) {
            Clip block = requiredClip(entity.isFlying() ? "Block (sky)" : "Block ");
            // Blocking holds the clip's final frame; only the blend weight follows block progress.
            result = blend(result, sample(block, block.end, false), smooth(blockProgress));
        }
        if (entity.isMeleeAttacking()) {
            Clip melee = requiredClip(entity.isMeleeSkyAnimation() ? "Melee2" : "Melee1");
            int duration = entity.meleeAnimationDuration();
            // Example: melee time 10 with a duration of 40 ticks gives progress 0.25 of the clip.
            float meleeProgress = Mth.clamp(meleeTime / duration, 0.0F, 1.0F);
            Pose meleePose = sample(melee, Mth.lerp(meleeProgress, melee.start, melee.end), false);
            // The sky melee fades in over the first 10% and stays. The ground melee also fades out
            // over its last 1/12, from about progress 0.917.
            float influence = entity.isMeleeSkyAnimation() ? Math.min(1.0F, meleeProgress * 10.0F)
                    : Math.min(1.0F, Math.min(meleeProgress * 10.0F, (1.0F - meleeProgress) * 12.0F));
            result = blend(result, meleePose, influence);
        }
        if (entity.isFullBursting()) {
            Clip burst = requiredClip("Full Burst");
            float burstProgress = entity.fullBurstProgress(partialTick);
            Pose burstPose = sample(burst, Mth.lerp(burstProgress, burst.start, burst.end), false);
            result = blend(result, burstPose, Math.min(1.0F, Math.min(burstProgress, 1.0F - burstProgress) * 12.0F));
        }
        if (entity.isFallDownAnimating()) {
            Clip fallDown = requiredClip(entity.fallDownSky ? "Fall down （sky）" : "Fall down ");
            float fallProgress = entity.fallDownProgress(partialTick);
            Pose fallPose = sample(fallDown, Mth.lerp(fallProgress, fallDown.start, fallDown.end), false);
            // Fall down fades in over the first 10% of progress and never fades out.
            result = blend(result, fallPose, Math.min(1.0F, fallProgress * 10.0F));
        }
        // Any clip rotation on the rifle node is replaced by the stand-pose rotation, so the held
        // rifle placement comes only from rifleHeldCorrection and the adjusters.
        result.rotation[rifleNode].set(standPose.rotation[rifleNode]);
        // Head look from the animator is applied last, on top of whatever the clips produced.
        result.rotation[headNode].rotateX(-GundamAnimator.POSE.headPitch * (float) (Math.PI / 180.0))
                .rotateY(-GundamAnimator.POSE.headYaw * (float) (Math.PI / 180.0)).normalize();
        return result;
    }

    /**
     * Unlike XI, several Unicorn layers replace the pose outright with sample instead of blending.
     * The last active replacing layer wins, and the weapon, block and charge blends in between act
     * only on what came before them.
     */
    private Pose animatedUnicornPose(UnicornGundamEntity entity, float partialTick, float meleeTime) {
        float idleTime = Mth.lerp(partialTick, entity.idleAnimationTimeO, entity.idleAnimationTime) / 20.0F;
        String idleClip = entity.isNtd() ? "Idle（ntd）" : "Idle";
        Pose result = sampleSmoothLoop(requiredClip(idleClip), idleTime, false);
        float ampFactor = smooth(Mth.lerp(partialTick, entity.walkAmpO, entity.walkAmp));
        if (ampFactor > 0.001F) {
            String walkClip = entity.isNtd() ? "walk（ntd）" : "walk";
            float walkTime = Mth.lerp(partialTick, entity.walkAnimationTimeO, entity.walkAnimationTime) / 20.0F;
            // Reads the current-tick forward blend without interpolating toward partialTick.
            boolean backward = entity.motionForwardBlend < -0.05F;
            result = blend(result, sampleSmoothLoop(requiredClip(walkClip), walkTime, backward), ampFactor);
        }
        if (entity.isNtdTransitioning()) {
            Clip change = requiredClip("ntd");
            // Six transition ticks map to progress. Three remaining ticks give 0.5, and the
            // direction flips when leaving the transformed state so the clip plays backward.
            float progress = 1.0F - entity.getNtdTransitionTicks() / 6.0F;
            if (!entity.isNtd()) { progress = 1.0F - progress; }
            result = sample(change, Mth.lerp(progress, change.start, change.end), false);
        }
        if (entity.getManeuver() != 0) {
            String suffix = entity.isNtd() ? "（ntd）" : "";
            String dodge = switch (entity.getManeuver()) {
                case 1 -> "up" + suffix;
                case 3 -> "dodge_back" + suffix;
                case 4 -> "dodge_left" + suffix;
                case 5 -> "dodge_right" + suffix;
                default -> "dodge_front" + suffix;
            };
            Clip dodgeClip = requiredClip(dodge);
            float time = Mth.lerp(partialTick, entity.dodgeAnimationTimeO, entity.dodgeAnimationTime) / 20.0F;
            // Unicorn maneuver code 1 maps to the up clip; every code other than 1, 3, 4 and 5
            // maps to dodge_front.
            result = sample(dodgeClip, dodgeClip.start + Math.min(time, dodgeClip.span()), false);
        } else if (entity.isDownAnimating()) {
            Clip down = requiredClip(entity.isNtd() ? "down（ntd）" : "down");
            float time = Mth.lerp(partialTick, entity.downAnimationTimeO, entity.downAnimationTime) / 20.0F;
            result = sample(down, down.start + Math.min(time, down.span()), false);
        }
        if (entity.isWeaponAnimating()) {
            Clip sword = requiredClip(entity.isNtd() ? "S swords（ntd）" : "S swords");
            float progress = entity.weaponAnimationProgress(partialTick);
            float frame = entity.isWeaponDrawing() ? progress : 1.0F - progress;
            result = blend(result, sample(sword, Mth.lerp(frame, sword.start, sword.end), false), Math.min(1.0F, Math.min(progress, 1.0F - progress) * 10.0F));
        }
        float blockProgress = entity.blockProgress(partialTick);
        if (blockProgress > 0.001F) {
            Clip block = requiredClip(entity.isNtd() ? "Defense（ntd）" : "Defense");
            result = blend(result, sample(block, block.end, false), smooth(blockProgress));
        }
        if (entity.getChargeTicks() > 0) {
            Clip charge = requiredClip(entity.isNtd() ? "Charge（ntd）" : "Charge");
            // The charge clip covers 60 ticks, and the blend reaches full weight at 7.5 ticks,
            // where progress reaches 0.125 and progress * 8 reaches 1.
            float progress = Mth.clamp(entity.getChargeTicks() / 60.0F, 0.0F, 1.0F);
            result = blend(result, sample(charge, Mth.lerp(progress, charge.start, charge.end), false), Math.min(1.0F, progress * 8.0F));
        }
        if (entity.isMeleeAttacking()) {
            Clip melee = requiredClip(entity.isNtd() ? "Melee2" : "Melee1");
            int duration = entity.meleeAnimationDuration();
            float progress = Mth.clamp(meleeTime / duration, 0.0F, 1.0F);
            // The transformed state uses Melee2; the normal state uses Melee1.
            result = sample(melee, Mth.lerp(progress, melee.start, melee.end), false);
        }
        if (entity.isFallDownAnimating()) {
            Clip fallDown = requiredClip(entity.isNtd() ? "Fall down（ntd）" : "Fall down");
            // Progress is doubled, so the Unicorn fall clip finishes halfway through the entity's
            // fall-down time and holds its last frame after that.
            float progress = Mth.clamp(entity.fallDownProgress(partialTick) * 2.0F, 0.0F, 1.0F);
            result = sample(fallDown, Mth.lerp(progress, fallDown.start, fallDown.end), false);
        }
        result.rotation[headNode].rotateX(-GundamAnimator.POSE.headPitch * (float) (Math.PI / 180.0))
                .rotateY(-GundamAnimator.POSE.headYaw * (float) (Math.PI / 180.0)).normalize();
        return result;
    }

    /**
     * Shared pose builder for Penelope and Odysseus. Clips that exist on only one model are
     * guarded by kind checks, and several layers replace the pose rather than blend it.
     */
    private Pose animatedPenelopePose(PenelopeEntity entity, float partialTick, float meleeTime) {
        String idleClip = kind == ModelKind.ODYSSEUS ? " Idle" : "Idle";
        float idleTime = Mth.lerp(partialTick, entity.idleAnimationTimeO, entity.idleAnimationTime) / 20.0F;
        Pose result = sampleSmoothLoop(requiredClip(idleClip), idleTime, false);
        float walkFactor = smooth(Mth.lerp(partialTick, entity.walkAmpO, entity.walkAmp));
        if (walkFactor > 0.001F) {
            float walkTime = Mth.lerp(partialTick, entity.walkAnimationTimeO, entity.walkAnimationTime) / 20.0F;
            result = blend(result, sampleSmoothLoop(requiredClip("walk"), walkTime, false), walkFactor);
        }
        // Flying Penelope discards the idle and walk result and starts again from its hover or
        // transformed flight loop.
        if (kind == ModelKind.PENELOPE && entity.isFlying()) {
            Clip hover = requiredClip(entity.isTransformed() ? "fly（Transform）" : "Hover Idle");
            result = sampleSmoothLoop(hover, idleTime, false);
            if (!entity.isTransformed() && entity.flyMoveBlend > 0.01F) {
                String directional = switch (entity.flightAnimationDirection) {
                    case 3 -> "dodge_back（sky）";
                    case 4 -> "dodge_left（sky）";
                    case 5 -> "dodge_right（sky）";
                    default -> "fly";
                };
                // Directional flight holds each clip's last frame, weighted by the eased
                // current-tick flyMoveBlend.
                result = blend(result, sample(requiredClip(directional), requiredClip(directional).end, false), smooth(entity.flyMoveBlend));
            }
        }
        if (entity.getManeuver() != 0) {
            String dodge;
            // Maneuver 1 is always up. Transformed and flying Penelope use their own side and back
            // dodges except for code 2, and everything else uses the ground dodge set.
            if (entity.getManeuver() == 1) {
                dodge = "up";
            } else if (kind == ModelKind.PENELOPE && entity.isTransformed() && entity.getManeuver() != 2) {
                dodge = switch (entity.getManeuver()) {
                    case 3 -> "dodge_back（Transform ）";
                    case 4 -> "dodge_left（Transform ）";
                    default -> "dodge_right（Transform ）";
                };
            } else if (kind == ModelKind.PENELOPE && entity.isFlying() && entity.getManeuver() != 2) {
                dodge = switch (entity.getManeuver()) {
                    case 3 -> "dodge_back（sky）";
                    case 4 -> "dodge_left（sky）";
                    default -> "dodge_right（sky）";
                };
            } else {
                dodge = switch (entity.getManeuver()) {
                    case 3 -> "dodge_back";
                    case 4 -> "dodge_left";
                    case 5 -> "dodge_right";
                    default -> "dodge_front";
                };
            }
            Clip dodgeClip = requiredClip(dodge);
            float dodgeTime = Mth.lerp(partialTick, entity.dodgeAnimationTimeO, entity.dodgeAnimationTime) / 20.0F;
            // Dodge and down blend at 0.98, keeping 2% of the pose underneath.
            result = blend(result, sample(dodgeClip, dodgeClip.start + Math.min(dodgeClip.span(), dodgeTime), false), 0.98F);
        } else if (entity.isDownAnimating()) {
            Clip down = requiredClip("down");
            float downTime = Mth.lerp(partialTick, entity.downAnimationTimeO, entity.downAnimationTime) / 20.0F;
            result = blend(result, sample(down, down.start + Math.min(down.span(), downTime), false), 0.98F);
        }
        // The transform clip replaces everything so far and plays backward when leaving the
        // transformed state.
        if (kind == ModelKind.PENELOPE && entity.isTransformAnimating()) {
            Clip transform = requiredClip("Transform ");
            float progress = entity.transformProgress(partialTick);
            float frame = entity.isTransformEntering() ? progress : 1.0F - progress;
            result = sample(transform, Mth.lerp(frame, transform.start, transform.end), false);
        }
        if (entity.isWeaponAnimating()) {
            String sword = kind == ModelKind.PENELOPE && entity.isFlying() ? "S swords（sky）" : "S swords";
            Clip saber = requiredClip(sword);
            float progress = entity.weaponAnimationProgress(partialTick);
            float frame = entity.isWeaponDrawing() ? progress : 1.0F - progress;
            result = blend(result, sample(saber, Mth.lerp(frame, saber.start, saber.end), false), Math.min(1.0F, Math.min(progress, 1.0F - progress) * 10.0F));
        }
        if (entity.isMeleeAttacking()) {
            // Odysseus has a single melee clip; Penelope picks sky or ground by the entity's melee
            // flag.
            String melee = kind == ModelKind.ODYSSEUS ? "Melee" : entity.isMeleeSkyAnimation() ? "Melee2" : "Melee1";
            Clip meleeClip = requiredClip(melee);
            int duration = entity.meleeAnimationDuration();
            float progress = Mth.clamp(meleeTime / duration, 0.0F, 1.0F);
            result = sample(meleeClip, Mth.lerp(progress, meleeClip.start, meleeClip.end), false);
        }
        // Arm beam, shoulder beam, armor purge and fall down each replace the pose, so a later
        // active one overrides an earlier one.
        if (entity.isArmBeamFiring()) {
            Clip beam = requiredClip("Arm Beam Cannon");
            result = sample(beam, Mth.lerp(entity.armBeamProgress(partialTick), beam.start, beam.end), false);
        }
        if (kind == ModelKind.PENELOPE && entity.isShoulderBeamFiring()) {
            Clip shoulder = requiredClip("Shoulder Beam Cannon");
            result = sample(shoulder, Mth.lerp(entity.shoulderBeamProgress(partialTick), shoulder.start, shoulder.end), false);
        }
        if (kind == ModelKind.PENELOPE && entity.isArmorPurging()) {
            Clip purge = requiredClip("Armor Purge");
            result = sample(purge, Mth.lerp(entity.purgeProgress(partialTick), purge.start, purge.end), false);
        }
        if (entity.isFallDownAnimating()) {
            String clipName = kind == ModelKind.ODYSSEUS ? "Fall down"
                    : entity.fallDownSky ? "Fall down （sky）" : "Fall down ";
            Clip fallClip = requiredClip(clipName);
            result = sample(fallClip, Mth.lerp(entity.fallDownProgress(partialTick), fallClip.start, fallClip.end), false);
        }
        result.rotation[headNode].rotateX(-GundamAnimator.POSE.headPitch * (float) (Math.PI / 180.0))
                .rotateY(-GundamAnimator.POSE.headYaw * (float) (Math.PI / 180.0)).normalize();
        return result;
    }

    /**
     * Builds model-space node matrices from the pose, then turns each joint's node matrix into a
     * skin matrix via world * inverseBind.
     */
    private Matrix4f[] skinMatrices(Pose pose) {
        Matrix4f[] world = new Matrix4f[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            worldMatrix(i, pose, world);
        }
        Matrix4f[] skin = new Matrix4f[joints.length];
        for (int i = 0; i < skin.length; i++) {
            // Multiplying by the inverse bind first moves a bind-space vertex into the joint's
            // local frame. The result is the identity when the pose equals the bind pose.
            skin[i] = new Matrix4f(world[joints[i]]).mul(inverseBind[i]);
        }
        return skin;
    }

    /**
     * Memoised recursion: each node's world matrix is its parent's world matrix times its local
     * TRS, computed at most once per skinMatrices call.
     */
    private Matrix4f worldMatrix(int node, Pose pose, Matrix4f[] cache) {
        if (cache[node] != null) {
            return cache[node];
        }
        Node source = nodes[node];
        Matrix4f local = new Matrix4f().translationRotateScale(pose.translation[node], pose.rotation[node], pose.scale[node]);
        cache[node] = source.parent < 0 ? local : new Matrix4f(worldMatrix(source.parent, pose, cache)).mul(local);
        return cache[node];
    }

    /**
     * Linear blend skinning over the four joint/weight slots. Position and normal are each a
     * weighted sum of skin matrix transforms, and the result lands in the caller's vectors.
     */
    private static void skinVertex(Primitive primitive, int vertex, Matrix4f[] skin,
                                   Vector3f position, Vector3f normal, Vector3f scratch) {
        int p = vertex * 3;
        int j = vertex * 4;
        float u = primitive.position[p];
        float v = primitive.position[p + 1];
        float w = primitive.position[p + 2];
        float nu = primitive.normal[p];
        float nv = primitive.normal[p + 1];
        float nw = primitive.normal[p + 2];
        position.zero();
        normal.zero();
        float total = 0.0F;
        for (int local = 0; local < 4; local++) {
            float weight = primitive.weight[j + local];
            // Near-zero weights are skipped so that unused slots do not transform the vertex.
            if (weight <= 0.00001F) {
                continue;
            }
            int joint = primitive.joint[j + local];
            // Joint indices outside the skin list are ignored rather than throwing.
            if (joint < 0 || joint >= skin.length) {
                continue;
            }
            Matrix4f matrix = skin[joint];
            matrix.transformPosition(scratch.set(u, v, w));
            position.fma(weight, scratch);
            matrix.transformDirection(scratch.set(nu, nv, nw));
            normal.fma(weight, scratch);
            total += weight;
        }
        // Weights that do not sum to 1 are rescaled. With only 0.5 and 0.3 counted, the total is
        // 0.8, so both sums are divided by 0.8.
        if (total > 0.00001F && Math.abs(total - 1.0F) > 0.0001F) {
            position.div(total);
            normal.div(total);
        }
        // The normal is renormalised unless it is effectively zero, which would otherwise produce
        // NaN.
        if (normal.lengthSquared() > 0.00001F) {
            normal.normalize();
        }
    }

    /**
     * 循环采样；进入片段末尾的接缝窗口后与片段开头平滑混合，使循环衔接无跳变。
     */
    private Pose sampleSmoothLoop(Clip clip, float elapsedSeconds, boolean reverse) {
        // Clips with no span just return their first frame.
        float span = clip.span();
        if (span <= 0.0F) { return sample(clip, clip.start, false); }
        // The seam is 20% of the span, capped at 0.12 seconds. A 2.0-second clip gets 0.12, and a
        // 0.4-second clip gets 0.08.
        float seam = Math.min(0.12F, span * 0.20F);
        // A 2.0-second clip at elapsed 5.0 lands on local 1.0; negative elapsed time wraps
        // forward, so -0.5 becomes 1.5.
        float local = positiveModulo(elapsedSeconds, span);
        // Reverse playback runs from the end backward, and its loop head is the end frame.
        float time = reverse ? clip.end - local : clip.start + local;
        Pose current = sample(clip, time, false);
        float overlapStart = span - seam;
        // Outside the seam window the looped frame is returned unchanged.
        if (local < overlapStart) { return current; }
        // This is the time already spent in the seam. The clip head is sampled at its first
        // frame, so the blend reaches the head pose exactly as local wraps to 0.
        float wrapped = local - overlapStart;
        float other = reverse ? clip.end : clip.start;
        Pose head = sample(clip, other, false);
        // With span 2.0, local 1.94 is 0.06 into the 0.12 seam, giving factor smooth(0.5) = 0.5.
        float factor = smooth(wrapped / seam);
        return blend(current, head, factor);
    }

    /**
     * Builds a full pose: nodes without a channel in this clip keep their rest values. Every call
     * in this class passes wrap false, so requested times are clamped to the clip range.
     */
    private Pose sample(Clip clip, float requestedTime, boolean wrap) {
        float time = wrap && clip.span() > 0.0F
                ? clip.start + positiveModulo(requestedTime - clip.start, clip.span())
                : Mth.clamp(requestedTime, clip.start, clip.end);
        Pose pose = basePose();
        // Each channel overwrites only its own node and path in the pose.
        for (Channel channel : clip.channels) {
            channel.sample(time, pose);
        }
        return pose;
    }

    /**
     * Copies each node's rest translation, rotation and scale from the GLB into a new Pose.
     */
    private Pose basePose() {
        Pose pose = new Pose(nodes.length);
        for (int i = 0; i < nodes.length; i++) {
            pose.translation[i].set(nodes[i].translation);
            pose.rotation[i].set(nodes[i].rotation);
            pose.scale[i].set(nodes[i].scale);
        }
        return pose;
    }

    /**
     * Returns a new pose and leaves both inputs unchanged. Translation and scale are lerped, and
     * rotation is slerped and renormalised. Factors outside 0..1 are clamped.
     */
    private static Pose blend(Pose source, Pose target, float factor) {
        float clamped = Mth.clamp(factor, 0.0F, 1.0F);
        Pose output = new Pose(source.translation.length);
        for (int i = 0; i < output.translation.length; i++) {
            source.translation[i].lerp(target.translation[i], clamped, output.translation[i]);
            source.rotation[i].slerp(target.rotation[i], clamped, output.rotation[i]).normalize();
            source.scale[i].lerp(target.scale[i], clamped, output.scale[i]);
        }
        return output;
    }

    /**
     * Smoothstep on a clamped input: 0.25 gives 0.0625 * 2.5 = 0.15625, and 0.5 gives 0.5.
     */
    private static float smooth(float value) {
        float t = Mth.clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Always lands in [0, divisor): -0.5 mod 2 gives a remainder of -0.5, which becomes 1.5. A
     * non-positive divisor returns 0.
     */
    private static float positiveModulo(float value, float divisor) {
        if (divisor <= 0.0F) {
            return 0.0F;
        }
        float remainder = value % divisor;
        return remainder < 0.0F ? remainder + divisor : remainder;
    }

    /**
     * Parses the binary container: a little-endian header, then a list of chunks. It keeps the
     * JSON and binary chunks, checks the asset version, and hands both to Loader.
     */
    private static GundamMesh load(byte[] bytes, GundamRig rig, ModelKind kind) {
        ByteBuffer file = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The first two ints must be the GLB header magic and container version 2.
        if (file.getInt() != 0x46546C67 || file.getInt() != 2) {
            throw new IllegalArgumentException("不是 glTF 2.0 GLB 文件");
        }
        // The declared total length may be shorter than the byte array, and any extra bytes after
        // it are ignored.
        int total = file.getInt();
        if (total > bytes.length) {
            throw new IllegalArgumentException("GLB 文件不完整");
        }
        byte[] json = null;
        ByteBuffer bin = null;
        // Each chunk starts with an 8-byte length and type. A length that is negative or runs past
        // the total throws before the copy.
        while (file.position() + 8 <= total) {
            int length = file.getInt();
            int type = file.getInt();
            if (length < 0 || file.position() + length > total) {
                throw new IllegalArgumentException("GLB 数据块长度无效");
            }
            byte[] chunk = new byte[length];
            file.get(chunk);
            // Chunks of other types are read and dropped; a repeated JSON or binary chunk replaces
            // the earlier one.
            if (type == 0x4E4F534A) {
                json = chunk;
            }
            if (type == 0x004E4942) {
                bin = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        if (json == null || bin == null) {
            throw new IllegalArgumentException("GLB 缺少 JSON 或 BIN 数据块");
        }
        // Trailing whitespace is stripped before parsing, since the JSON chunk can be padded with
        // spaces.
        String jsonText = new String(json, StandardCharsets.UTF_8).stripTrailing();
        JsonObject root = JsonParser.parseString(jsonText).getAsJsonObject();
        if (!"2.0".equals(root.getAsJsonObject("asset").get("version").getAsString())) {
            throw new IllegalArgumentException("只支持 glTF 2.0");
        }
        // Any required extension rejects the file, because none is handled here.
        if (root.has("extensionsRequired")) {
            throw new IllegalArgumentException("GLB 使用了未支持的必需扩展");
        }
        return new Loader(root, bin, kind).build(rig);
    }

    /**
     * Single-use parser holding the parsed JSON and the binary chunk. It turns accessors into flat
     * float and int arrays and assembles nodes, primitives, skin data and clips.
     */
    private static final class Loader {
        private final JsonObject root;
        private final ByteBuffer bin;
        private final JsonArray accessors;
        private final JsonArray views;
        private final ModelKind kind;

        Loader(JsonObject root, ByteBuffer bin, ModelKind kind) {
            this.root = root;
            this.bin = bin;
            this.kind = kind;
            this.accessors = root.getAsJsonArray("accessors");
            this.views = root.getAsJsonArray("bufferViews");
        }

        /**
         * Reads nodes, primitives, the skin and the clips, then measures the rest-pose height for
         * the constructor's scale.
         */
        GundamMesh build(GundamRig rig) {
            Node[] nodes = readNodes();
            List<Primitive> primitives = readPrimitives();
            JsonArray skins = root.getAsJsonArray("skins");
            // Only the first skin is used; every primitive's JOINTS_0 indexes into its joint list.
            JsonObject skin = skins.get(0).getAsJsonObject();
            int[] joints = ints(skin.getAsJsonArray("joints"));
            float[] matrices = floats(skin.get("inverseBindMatrices").getAsInt());
            // Each joint needs exactly one 4x4 matrix; for example 60 joints need 960 floats.
            if (matrices.length != joints.length * 16) {
                throw new IllegalArgumentException("逆绑定矩阵数量与骨骼数量不一致");
            }
            Matrix4f[] inverseBind = new Matrix4f[joints.length];
            for (int i = 0; i < joints.length; i++) {
                // JOML's set(float[]) reads the 16 floats in column-major order, the same order
                // glTF stores them in.
                inverseBind[i] = new Matrix4f().set(Arrays.copyOfRange(matrices, i * 16, i * 16 + 16));
            }
            Map<String, Clip> clips = readClips();
            float height = modelHeight(primitives);
            return new GundamMesh(nodes, primitives.toArray(Primitive[]::new), joints, inverseBind,
                    clips, rig, height, kind);
        }

        /**
         * First creates each node from its name and its optional translation, rotation and scale,
         * then links parents from the children lists in a second pass.
         */
        private Node[] readNodes() {
            JsonArray source = root.getAsJsonArray("nodes");
            Node[] result = new Node[source.size()];
            for (int i = 0; i < result.length; i++) {
                JsonObject object = source.get(i).getAsJsonObject();
                result[i] = new Node(object.has("name") ? object.get("name").getAsString() : "node_" + i,
                        vector3(object.getAsJsonArray("translation"), 0.0F),
                        quaternion(object.getAsJsonArray("rotation")),
                        vector3(object.getAsJsonArray("scale"), 1.0F));
            }
            for (int i = 0; i < result.length; i++) {
                JsonObject object = source.get(i).getAsJsonObject();
                if (object.has("children")) {
                    for (int child : ints(object.getAsJsonArray("children"))) {
                        // An index out of range, or a child already claimed by another parent, is
                        // rejected as an invalid hierarchy.
                        if (child < 0 || child >= result.length || result[child].parent >= 0) {
                            throw new IllegalArgumentException("GLB 节点层级无效");
                        }
                        result[child].parent = i;
                    }
                }
            }
            return result;
        }

        /**
         * Flattens every mesh's primitives into one list and tags each with material-based role
         * flags for emissive, rifle, sabers and hilt, plus whether it counts toward the model
         * height.
         */
        private List<Primitive> readPrimitives() {
            List<Primitive> result = new ArrayList<>();
            JsonArray meshes = root.getAsJsonArray("meshes");
            for (int meshIndex = 0; meshIndex < meshes.size(); meshIndex++) {
                JsonObject mesh = meshes.get(meshIndex).getAsJsonObject();
                String meshName = mesh.has("name") ? mesh.get("name").getAsString() : "";
                JsonArray source = mesh.getAsJsonArray("primitives");
                for (JsonElement element : source) {
                    JsonObject primitive = element.getAsJsonObject();
                    // Only triangle primitives are accepted; a missing mode counts as triangles.
                    if (primitive.has("mode") && primitive.get("mode").getAsInt() != 4) {
                        throw new IllegalArgumentException("GLB 只支持三角面网格");
                    }
                    JsonObject attributes = primitive.getAsJsonObject("attributes");
                    // All five vertex attributes and indices are mandatory. A missing one makes
                    // Gson return null here and the call throw, which fails the load.
                    float[] position = floats(attributes.get("POSITION").getAsInt());
                    float[] normal = floats(attributes.get("NORMAL").getAsInt());
                    float[] uv = floats(attributes.get("TEXCOORD_0").getAsInt());
                    int[] joint = integerAccessor(attributes.get("JOINTS_0").getAsInt());
                    float[] weight = floats(attributes.get("WEIGHTS_0").getAsInt());
                    int[] indices = integerAccessor(primitive.get("indices").getAsInt());
                    // Every attribute must describe the same vertex count, with four joint and
                    // four weight slots per vertex.
                    int vertices = position.length / 3;
                    if (normal.length != vertices * 3 || uv.length != vertices * 2
                            || joint.length != vertices * 4 || weight.length != vertices * 4) {
                        throw new IllegalArgumentException("GLB 顶点属性数量不一致");
                    }
                    int material = primitive.has("material") ? primitive.get("material").getAsInt() : 0;
                    boolean xi = kind == ModelKind.XI;
                    boolean unicorn = kind == ModelKind.UNICORN;
                    // The hilt is found by mesh name: saberR on XI, saber on Unicorn.
                    boolean rightHilt = xi && "saberR".equals(meshName) || unicorn && "saber".equals(meshName);
                    // Which material numbers glow depends on the model. On Penelope every material
                    // from 2 up glows; on Odysseus only material 1 does.
                    boolean emissive = unicorn ? material == 2 || material == 9 || material == 11
                            : xi ? material == 2 || material == 4 || material == 5 || material == 6
                            : kind == ModelKind.PENELOPE ? material >= 2 : material == 1;
                    // On XI the weapon meshes are left out of the height measurement; every other
                    // model counts all of its primitives.
                    boolean heightReference = !xi || !("Riflea".equals(meshName) || "saberL".equals(meshName)
                            || "saberR".equals(meshName) || "Saber_right".equals(meshName)
                            || "Saber_left".equals(meshName));
                    // Argument order: emissive, rifle (XI material 3 or 4, not the hilt), right
                    // saber (XI 5, Unicorn 11), left saber (XI 6), hilt, height reference,
                    // material. XI material 4 is therefore both emissive and rifle.
                    result.add(new Primitive(position, normal, uv, joint, weight, indices,
                            emissive, xi && !rightHilt && (material == 3 || material == 4),
                            xi && material == 5 || unicorn && material == 11,
                            xi && material == 6, rightHilt, heightReference, material));
                }
            }
            return result;
        }

        /**
         * Builds one Clip per animation. Its time range runs from the earliest first key to the
         * latest last key over all its channels.
         */
        private Map<String, Clip> readClips() {
            Map<String, Clip> result = new HashMap<>();
            for (JsonElement clipElement : root.getAsJsonArray("animations")) {
                JsonObject animation = clipElement.getAsJsonObject();
                String name = animation.get("name").getAsString();
                JsonArray samplers = animation.getAsJsonArray("samplers");
                List<Channel> channels = new ArrayList<>();
                float start = Float.POSITIVE_INFINITY;
                float end = Float.NEGATIVE_INFINITY;
                for (JsonElement channelElement : animation.getAsJsonArray("channels")) {
                    JsonObject channel = channelElement.getAsJsonObject();
                    JsonObject target = channel.getAsJsonObject("target");
                    JsonObject sampler = samplers.get(channel.get("sampler").getAsInt()).getAsJsonObject();
                    float[] times = floats(sampler.get("input").getAsInt());
                    float[] values = floats(sampler.get("output").getAsInt());
                    String interpolation = sampler.has("interpolation") ? sampler.get("interpolation").getAsString() : "LINEAR";
                    String path = target.get("path").getAsString();
                    // Rotation keys hold four floats and translation or scale keys three; the
                    // value count must match exactly.
                    int stride = "rotation".equals(path) ? 4 : 3;
                    if (times.length == 0 || values.length != times.length * stride
                            || !("LINEAR".equals(interpolation) || "STEP".equals(interpolation))) {
                        throw new IllegalArgumentException("动画采样格式不受支持：" + name);
                    }
                    // 四元数使用最短弧采样；否则个别关键帧符号相反时会绕远路翻转骨骼。
                    if ("rotation".equals(path)) {
                        // Flips each key to share a hemisphere with the previous one, which may
                        // itself already have been flipped, so the whole track stays consistent.
                        for (int key = 1; key < times.length; key++) {
                            int previous = (key - 1) * 4;
                            int current = key * 4;
                            float dot = values[previous] * values[current] + values[previous + 1] * values[current + 1]
                                    + values[previous + 2] * values[current + 2] + values[previous + 3] * values[current + 3];
                            if (dot < 0.0F) {
                                values[current]     = -values[current];
                                values[current + 1] = -values[current + 1];
                                values[current + 2] = -values[current + 2];
                                values[current + 3] = -values[current + 3];
                            }
                        }
                    }
                    start = Math.min(start, times[0]);
                    end = Math.max(end, times[times.length - 1]);
                    channels.add(new Channel(target.get("node").getAsInt(), path, times, values,
                            "STEP".equals(interpolation)));
                }
                // Clip names are the lookup keys for requiredClip, so a duplicate name fails the
                // load instead of silently replacing the first clip.
                if (result.put(name, new Clip(name, start, end, channels.toArray(Channel[]::new))) != null) {
                    throw new IllegalArgumentException("动画重名：" + name);
                }
            }
            return result;
        }

        /**
         * Spans the y values of the rest-pose vertices on height-reference primitives. Y from -2
         * to 24 gives 26. No such primitives, or a flat extent, throws.
         */
        private float modelHeight(List<Primitive> primitives) {
            float low = Float.POSITIVE_INFINITY;
            float high = Float.NEGATIVE_INFINITY;
            for (Primitive primitive : primitives) {
                if (!primitive.heightReference) { continue; }
                for (int i = 1; i < primitive.position.length; i += 3) {
                    low = Math.min(low, primitive.position[i]);
                    high = Math.max(high, primitive.position[i]);
                }
            }
            if (!Float.isFinite(low) || high <= low) {
                throw new IllegalArgumentException("GLB 模型尺寸无效");
            }
            return high - low;
        }

        /**
         * Reads count elements of the given component count, honouring the byte stride, into a
         * tightly packed float array.
         */
        private float[] floats(int accessorIndex) {
            Accessor accessor = accessor(accessorIndex);
            float[] result = new float[accessor.count * accessor.components];
            for (int i = 0; i < accessor.count; i++) {
                int base = accessor.offset + i * accessor.stride;
                for (int c = 0; c < accessor.components; c++) {
                    result[i * accessor.components + c] = componentAsFloat(accessor.componentType,
                            base + c * componentSize(accessor.componentType), accessor.normalized);
                }
            }
            return result;
        }

        /**
         * Integer version used for indices and joint slots; float component types are rejected by
         * componentAsInt.
         */
        private int[] integerAccessor(int accessorIndex) {
            Accessor accessor = accessor(accessorIndex);
            int[] result = new int[accessor.count * accessor.components];
            for (int i = 0; i < accessor.count; i++) {
                int base = accessor.offset + i * accessor.stride;
                for (int c = 0; c < accessor.components; c++) {
                    result[i * accessor.components + c] = componentAsInt(accessor.componentType,
                            base + c * componentSize(accessor.componentType));
                }
            }
            return result;
        }

        /**
         * Resolves an accessor to an absolute byte offset, stride and count in the binary chunk.
         * Sparse accessors and accessors without a buffer view throw.
         */
        private Accessor accessor(int index) {
            JsonObject accessor = accessors.get(index).getAsJsonObject();
            if (accessor.has("sparse") || !accessor.has("bufferView")) {
                throw new IllegalArgumentException("暂不支持稀疏或无 bufferView 的 accessor");
            }
            JsonObject view = views.get(accessor.get("bufferView").getAsInt()).getAsJsonObject();
            int componentType = accessor.get("componentType").getAsInt();
            int components = componentCount(accessor.get("type").getAsString());
            int componentSize = componentSize(componentType);
            int packedSize = componentSize * components;
            // Without an explicit byteStride the elements are tightly packed.
            int stride = view.has("byteStride") ? view.get("byteStride").getAsInt() : packedSize;
            int offset = (view.has("byteOffset") ? view.get("byteOffset").getAsInt() : 0)
                    + (accessor.has("byteOffset") ? accessor.get("byteOffset").getAsInt() : 0);
            int count = accessor.get("count").getAsInt();
            // The last element must end inside the chunk. Count 10 with a stride of 12 and 12
            // packed bytes at offset 0 needs 9 * 12 + 12 = 120 bytes.
            if (stride < packedSize || offset < 0 || offset + Math.max(0, count - 1) * stride + packedSize > bin.limit()) {
                throw new IllegalArgumentException("GLB accessor 越界");
            }
            return new Accessor(offset, stride, count, components, componentType,
                    accessor.has("normalized") && accessor.get("normalized").getAsBoolean());
        }

        /**
         * Converts one component to float, applying normalisation when the accessor asks for it.
         */
        private float componentAsFloat(int componentType, int offset, boolean normalized) {
            return switch (componentType) {
                // A normalised signed byte of -128 gives -128/127, about -1.008, which is clamped
                // to -1; a normalised unsigned byte of 255 gives 1.0.
                case 5120 -> normalized ? Math.max(bin.get(offset) / 127.0F, -1.0F) : bin.get(offset);
                case 5121 -> normalized ? Byte.toUnsignedInt(bin.get(offset)) / 255.0F : Byte.toUnsignedInt(bin.get(offset));
                case 5122 -> normalized ? Math.max(bin.getShort(offset) / 32767.0F, -1.0F) : bin.getShort(offset);
                case 5123 -> normalized ? Short.toUnsignedInt(bin.getShort(offset)) / 65535.0F : Short.toUnsignedInt(bin.getShort(offset));
                // Unsigned 32-bit values go through long, so they are not read as negative before
                // becoming float.
                case 5125 -> Integer.toUnsignedLong(bin.getInt(offset));
                case 5126 -> bin.getFloat(offset);
                default -> throw new IllegalArgumentException("未知 GLB 分量类型：" + componentType);
            };
        }

        private int componentAsInt(int componentType, int offset) {
            return switch (componentType) {
                case 5120 -> bin.get(offset);
                case 5121 -> Byte.toUnsignedInt(bin.get(offset));
                case 5122 -> bin.getShort(offset);
                case 5123 -> Short.toUnsignedInt(bin.getShort(offset));
                // 32-bit values are read as signed int, so values above Integer.MAX_VALUE would
                // come out negative.
                case 5125 -> bin.getInt(offset);
                default -> throw new IllegalArgumentException("索引或关节不是整数类型：" + componentType);
            };
        }
    }

    /**
     * Number of components per element for each accessor type. Types not listed throw.
     */
    private static int componentCount(String type) {
        return switch (type) {
            case "SCALAR" -> 1;
            case "VEC2" -> 2;
            case "VEC3" -> 3;
            case "VEC4" -> 4;
            case "MAT4" -> 16;
            default -> throw new IllegalArgumentException("未知 GLB accessor 类型：" + type);
        };
    }

    /**
     * Byte size for each component type code: 1 for the byte types, 2 for the short types, 4 for
     * int and float.
     */
    private static int componentSize(int componentType) {
        return switch (componentType) {
            case 5120, 5121 -> 1;
            case 5122, 5123 -> 2;
            case 5125, 5126 -> 4;
            default -> throw new IllegalArgumentException("未知 GLB 分量类型：" + componentType);
        };
    }

    /**
     * Converts a JSON array of numbers to an int array of the same length.
     */
    private static int[] ints(JsonArray source) {
        int[] result = new int[source.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = source.get(i).getAsInt();
        }
        return result;
    }

    /**
     * A missing array gives fallback in all three axes: 0 for translation and 1 for scale.
     */
    private static Vector3f vector3(JsonArray source, float fallback) {
        if (source == null) {
            return new Vector3f(fallback, fallback, fallback);
        }
        return new Vector3f(source.get(0).getAsFloat(), source.get(1).getAsFloat(), source.get(2).getAsFloat());
    }

    /**
     * A missing rotation gives the identity; a present one is stored in x, y, z, w order and
     * normalised.
     */
    private static Quaternionf quaternion(JsonArray source) {
        if (source == null) {
            return new Quaternionf();
        }
        return new Quaternionf(source.get(0).getAsFloat(), source.get(1).getAsFloat(),
                source.get(2).getAsFloat(), source.get(3).getAsFloat()).normalize();
    }

    /**
     * Variant selector used by the constructor, the loader's primitive flags and the per-frame
     * pose and draw branches.
     */
    private enum ModelKind { XI, PENELOPE, ODYSSEUS, UNICORN }

    /**
     * Rest transform and parent link of one glTF node.
     */
    private static final class Node {
        final String name;
        final Vector3f translation;
        final Quaternionf rotation;
        final Vector3f scale;
        /**
         * -1 marks a root; readNodes sets it from the children lists.
         */
        int parent = -1;

        Node(String name, Vector3f translation, Quaternionf rotation, Vector3f scale) {
            this.name = name;
            this.translation = translation;
            this.rotation = rotation;
            this.scale = scale;
        }
    }

    /**
     * offset is the absolute byte position in the binary chunk of the first element's first
     * component.
     */
    private record Accessor(int offset, int stride, int count, int components,
                            int componentType, boolean normalized) {
    }

    /**
     * One translation, rotation and scale per node, indexed by node number and starting at
     * identity.
     */
    private static final class Pose {
        final Vector3f[] translation;
        final Quaternionf[] rotation;
        final Vector3f[] scale;

        Pose(int nodes) {
            translation = new Vector3f[nodes];
            rotation = new Quaternionf[nodes];
            scale = new Vector3f[nodes];
            for (int i = 0; i < nodes; i++) {
                translation[i] = new Vector3f();
                rotation[i] = new Quaternionf();
                scale[i] = new Vector3f(1.0F);
            }
        }
    }

    private record Clip(String name, float start, float end, Channel[] channels) {
        /**
         * Never negative, so a clip whose end precedes its start has span 0.
         */
        float span() { return Math.max(0.0F, end - start); }
    }

    /**
     * Keyframe track for one node and one path. Times are ascending, and values hold 4 floats per
     * key for rotation and 3 otherwise.
     */
    private record Channel(int node, String path, float[] times, float[] values, boolean step) {
        void sample(float time, Pose pose) {
            // An exact key match sets that key directly. Otherwise binarySearch returns
            // -(insertion point) - 1; with times [0, 1, 2] and time 1.5 that is -3, so upper
            // becomes 2.
            int upper = Arrays.binarySearch(times, time);
            if (upper >= 0) {
                set(upper, pose);
                return;
            }
            upper = -upper - 1;
            // Times before the first key or after the last hold the end key.
            if (upper <= 0) {
                set(0, pose);
                return;
            }
            if (upper >= times.length) {
                set(times.length - 1, pose);
                return;
            }
            int lower = upper - 1;
            // STEP tracks hold the earlier key until the next one is reached.
            if (step) {
                set(lower, pose);
                return;
            }
            // Fraction between the two keys: 1.5 between keys at 1 and 2 gives 0.5.
            float amount = (time - times[lower]) / (times[upper] - times[lower]);
            if ("rotation".equals(path)) {
                Quaternionf a = quaternion(lower);
                Quaternionf b = quaternion(upper);
                a.slerp(b, amount, pose.rotation[node]).normalize();
            } else {
                Vector3f a = vector(lower);
                Vector3f b = vector(upper);
                a.lerp(b, amount, "translation".equals(path) ? pose.translation[node] : pose.scale[node]);
            }
        }

        /**
         * Any path other than rotation, translation or scale leaves the pose unchanged here.
         */
        private void set(int key, Pose pose) {
            if ("rotation".equals(path)) {
                pose.rotation[node].set(quaternion(key));
            } else if ("translation".equals(path)) {
                pose.translation[node].set(vector(key));
            } else if ("scale".equals(path)) {
                pose.scale[node].set(vector(key));
            }
        }

        /**
         * Each key is renormalised when read.
         */
        private Quaternionf quaternion(int key) {
            int offset = key * 4;
            return new Quaternionf(values[offset], values[offset + 1], values[offset + 2], values[offset + 3]).normalize();
        }

        private Vector3f vector(int key) {
            int offset = key * 3;
            return new Vector3f(values[offset], values[offset + 1], values[offset + 2]);
        }
    }

    /**
     * One glTF primitive: rest vertex data, role flags chosen at load time, and reusable buffers
     * filled by skin and read by emitVertex.
     */
    private static final class Primitive {
        final float[] position;
        final float[] normal;
        final float[] uv;
        final int[] joint;
        final float[] weight;
        final int[] indices;
        final boolean emissive;
        final boolean rifle;
        final boolean saberRight;
        final boolean saberLeft;
        final boolean saberRightHilt;
        final boolean heightReference;
        final int material;
        final float[] skinnedPosition;
        final float[] skinnedNormal;
        /**
         * Starts below any real pass number, since skinPass is pre-incremented from 0, so the
         * first skin call always computes.
         */
        int lastSkinPass = Integer.MIN_VALUE;

        Primitive(float[] position, float[] normal, float[] uv, int[] joint, float[] weight, int[] indices,
                  boolean emissive, boolean rifle, boolean saberRight, boolean saberLeft,
                  boolean saberRightHilt, boolean heightReference, int material) {
            this.position = position;
            this.normal = normal;
            this.uv = uv;
            this.joint = joint;
            this.weight = weight;
            this.indices = indices;
            this.emissive = emissive;
            this.rifle = rifle;
            this.saberRight = saberRight;
            this.saberLeft = saberLeft;
            this.saberRightHilt = saberRightHilt;
            this.heightReference = heightReference;
            this.material = material;
            // Skinned buffers match the rest arrays in size and are overwritten in place by each
            // skin call.
            this.skinnedPosition = new float[position.length];
            this.skinnedNormal = new float[normal.length];
        }

        /**
         * Skips the work when this pass number was already applied, regardless of which matrices
         * are passed, so callers must bump skinPass before reskinning with different matrices.
         */
        void skin(Matrix4f[] skin, int emittedPass) {
            if (lastSkinPass == emittedPass) {
                return;
            }
            lastSkinPass = emittedPass;
            Vector3f result = new Vector3f();
            Vector3f resultNormal = new Vector3f();
            Vector3f scratch = new Vector3f();
            int vertices = position.length / 3;
            for (int i = 0; i < vertices; i++) {
                skinVertex(this, i, skin, result, resultNormal, scratch);
                int p = i * 3;
                skinnedPosition[p] = result.x;
                skinnedPosition[p + 1] = result.y;
                skinnedPosition[p + 2] = result.z;
                skinnedNormal[p] = resultNormal.x;
                skinnedNormal[p + 1] = resultNormal.y;
                skinnedNormal[p + 2] = resultNormal.z;
            }
        }
    }

    /**
     * The no-argument constructor only throws; instances are built solely through the full
     * constructor called from Loader.build.
     */
    private GundamMesh() {
        throw new UnsupportedOperationException();
    }
}
