/*
 * Loads cube-based seat models from JSON resources on first use and draws them as full-bright
 * textured quads. Two meshes are cached, one for the default seat and one for the unicorn seat.
 * Loading reads a texture resolution, which the first texture entry's uv_width and uv_height can
 * override, and a list of cube elements, each with bounds, a pivot, Euler angles and per-face UV
 * rectangles. Drawing saves the pose, places the seat and turns it 180 degrees about Y, then
 * scales model units down by 16. It then renders each cube about its pivot and emits one quad per
 * face that has UVs. A load result, failures included, is kept until invalidate() clears it.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.slf4j.Logger;

public final class CockpitSeatMesh
{
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final ResourceLocation MODEL = location("models/entity/cockpit_seat.bbmodel");
	private static final ResourceLocation TEXTURE = location("textures/entity/cockpit_seat.png");
	// 独角兽高达专属第一人称座椅（独立模型 + 独立贴图），独角兽骑乘时改用它。
	private static final ResourceLocation UNICORN_MODEL = location("models/entity/unicorn_cockpit_seat.bbmodel");
	private static final ResourceLocation UNICORN_TEXTURE = location("textures/entity/unicorn_cockpit_seat_1.png");
	/**
	 * Model coordinates use 16 units per output unit, so a cube spanning 0 to 16 comes out one
	 * unit wide after this scale.
	 */
	private static final float UNIT = 1.0F / 16.0F;
	/**
	 * Stays null after a failed load; draw() then silently draws nothing.
	 */
	private static CockpitSeatMesh instance;
	private static CockpitSeatMesh unicornInstance;
	/**
	 * Set before loading starts and reset only by invalidate(), so a model that fails is not
	 * re-read on every frame.
	 */
	private static boolean attempted;
	private static boolean unicornAttempted;
	private final Cube[] cubes;
	/**
	 * Texture size in UV pixels; face UV rectangles are divided by these to get 0..1 texture
	 * coordinates.
	 */
	private final float uvWidth;
	private final float uvHeight;

	private CockpitSeatMesh(final Cube[] cubes, final float uvWidth, final float uvHeight)
	{
		this.cubes = cubes;
		this.uvWidth = uvWidth;
		this.uvHeight = uvHeight;
	}

	/**
	 * Clears both caches and both attempt flags, so the next draw re-reads the models from the
	 * resource manager.
	 */
	public static void invalidate()
	{
		instance = null;
		unicornInstance = null;
		attempted = false;
		unicornAttempted = false;
	}

	/**
	 * Draws the default seat at localPosition in the caller's current pose and restores the pose
	 * before returning; does nothing if the model could not be loaded.
	 */
	public static void draw(final PoseStack stack, final MultiBufferSource buffers, final Vec3 localPosition)
	{
		final CockpitSeatMesh mesh = get();
		if (mesh == null)
			return;
		// Cutout with no culling, so faces show from both sides and transparent texels are
		// discarded.
		final VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
		stack.pushPose();
		stack.translate(localPosition.x, localPosition.y, localPosition.z);
		// Pose operations apply to vertices in reverse order: scale, then rotate, then translate.
		// For example, model point (16, 0, 0) becomes (1, 0, 0), then (-1, 0, 0) after the half
		// turn, then is offset by localPosition.
		stack.mulPose(Axis.YP.rotationDegrees(180.0F));
		stack.scale(UNIT, UNIT, UNIT);
		mesh.render(stack, consumer);
		stack.popPose();
	}

	/**
	 * 独角兽高达第一人称座椅：在给定局部位置绕 Y 轴旋转 180° 后按模型单位缩放绘制。
	 */
	public static void drawUnicorn(final PoseStack stack, final MultiBufferSource buffers, final Vec3 localPosition)
	{
		final CockpitSeatMesh mesh = getUnicorn();
		if (mesh == null)
			return;
		final VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(UNICORN_TEXTURE));
		stack.pushPose();
		stack.translate(localPosition.x, localPosition.y, localPosition.z);
		stack.mulPose(Axis.YP.rotationDegrees(180.0F));
		stack.scale(UNIT, UNIT, UNIT);
		mesh.render(stack, consumer);
		stack.popPose();
	}

	/**
	 * 在当前原点绘制独角兽座椅：整体缩放 0.66 并稍向上平移，绕 Y 轴旋转 180°。
	 */
	public static void drawUnicornAtOrigin(final PoseStack stack, final MultiBufferSource buffers, final int packedLight)
	{
		final CockpitSeatMesh mesh = getUnicorn();
		if (mesh == null)
			return;
		final VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(UNICORN_TEXTURE));
		stack.pushPose();
		// Because the scale comes before the translate, the 0.1 lift is also scaled and moves the
		// seat up 0.066; each model unit ends up 0.66 / 16 = 0.04125 units.
		stack.scale(0.66F, 0.66F, 0.66F);
		stack.translate(0.0F, 0.1F, 0.0F);
		stack.mulPose(Axis.YP.rotationDegrees(180.0F));
		stack.scale(UNIT, UNIT, UNIT);
		mesh.render(stack, consumer);
		stack.popPose();
	}

	/**
	 * 在当前原点绘制座椅：整体缩放 0.66 并稍向上平移，绕 Y 轴旋转 180°。
	 */
	public static void drawAtOrigin(final PoseStack stack, final MultiBufferSource buffers, final int packedLight)
	{
		final CockpitSeatMesh mesh = get();
		if (mesh == null)
			return;
		final VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
		stack.pushPose();
		stack.scale(0.66F, 0.66F, 0.66F);
		stack.translate(0.0F, 0.1F, 0.0F);
		stack.mulPose(Axis.YP.rotationDegrees(180.0F));
		stack.scale(UNIT, UNIT, UNIT);
		mesh.render(stack, consumer);
		stack.popPose();
	}

	/**
	 * Each cube is turned about its own origin: move to the pivot, rotate, then move back, so the
	 * rotation does not swing the cube around the model origin. Faces are emitted in Face order
	 * and skipped when the cube has no UV for them.
	 */
	private void render(final PoseStack stack, final VertexConsumer consumer)
	{
		for (final Cube cube : cubes)
		{
			stack.pushPose();
			stack.translate(cube.origin[0], cube.origin[1], cube.origin[2]);
			// Angles are stored in degrees and applied in X, Y, Z order.
			stack.mulPose(new Quaternionf().rotateXYZ(radians(cube.rotation[0]), radians(cube.rotation[1]), radians(cube.rotation[2])));
			stack.translate(-cube.origin[0], -cube.origin[1], -cube.origin[2]);
			// Taken after the cube transform so that both positions and normals follow the cube's
			// rotation.
			final PoseStack.Pose pose = stack.last();
			for (final Face face : Face.values())
			{
				final Uv uv = cube.faces.get(face);
				if (uv != null)
					emitFace(consumer, pose, cube, face, uv, uvWidth, uvHeight);
			}
			stack.popPose();
		}
	}

	/**
	 * Builds one quad from the cube's from and to corners in the order the face gives, and pairs
	 * corner i with tex[i]. Example: UV [0, 0, 16, 8] on a 64 by 32 texture gives u 0 to 0.25 and
	 * v 0 to 0.25.
	 */
	private static void emitFace(final VertexConsumer consumer, final PoseStack.Pose pose, final Cube cube, final Face face, final Uv uv, final float textureWidth, final float textureHeight)
	{
		final float x0 = cube.from[0];
		final float y0 = cube.from[1];
		final float z0 = cube.from[2];
		final float x1 = cube.to[0];
		final float y1 = cube.to[1];
		final float z1 = cube.to[2];
		final float[][] corners = face.corners(x0, y0, z0, x1, y1, z1);
		final float u0 = uv.u0 / textureWidth;
		final float v0 = uv.v0 / textureHeight;
		final float u1 = uv.u1 / textureWidth;
		final float v1 = uv.v1 / textureHeight;
		// The first two corners of every face get v1 and the last two get v0, so, for example, the
		// side faces' lower edge at y0 takes the UV rectangle's v1 edge.
		final float[][] tex = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
		for (int i = 0; i < 4; i++)
		{
			// 顶点染色恒取满白，光照恒取满亮。
			consumer.addVertex(pose, corners[i][0], corners[i][1], corners[i][2]).setColor(255, 255, 255, 255).setUv(tex[i][0], tex[i][1]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(pose, face.nx, face.ny, face.nz);
		}
	}

	/**
	 * Lazily loads the default mesh. Any exception, such as a missing resource, malformed JSON, or
	 * a missing "resolution" or "elements" entry, is logged and leaves instance null.
	 */
	private static CockpitSeatMesh get()
	{
		if (instance != null || attempted)
			return instance;
		// Set before the read so that a throwing load still counts as attempted.
		attempted = true;
		try (
                InputStream stream = Minecraft.getInstance().getResourceManager().open(MODEL);
                InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)
        )
		{
			final JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			final JsonObject resolution = root.getAsJsonObject("resolution");
			float uvWidth = resolution.get("width").getAsFloat();
			float uvHeight = resolution.get("height").getAsFloat();
			final JsonArray textures = root.getAsJsonArray("textures");
			// Only the first texture entry is read, and its values replace the resolution only
			// when present.
			if (textures != null && !textures.isEmpty())
			{
				final JsonObject texture = textures.get(0).getAsJsonObject();
				if (texture.has("uv_width"))
					uvWidth = texture.get("uv_width").getAsFloat();
				if (texture.has("uv_height"))
					uvHeight = texture.get("uv_height").getAsFloat();
			}
			final List<Cube> cubes = new ArrayList<>();
			for (final JsonElement element : root.getAsJsonArray("elements"))
			{
				final JsonObject value = element.getAsJsonObject();
				// Elements without a "type" are treated as cubes; elements with any other type are
				// skipped.
				if (!value.has("type") || "cube".equals(value.get("type").getAsString()))
					cubes.add(Cube.read(value));
			}
			instance = new CockpitSeatMesh(cubes.toArray(Cube[]::new), uvWidth, uvHeight);
			LOGGER.info("[柯西高达] 已载入第一人称线性座椅：{} 个方块体", cubes.size());
		}
		catch (final Exception exception)
		{
			LOGGER.error("[柯西高达] 第一人称线性座椅加载失败", exception);
		}
		return instance;
	}

	/** 独立加载独角兽座椅模型；首个请求时加载，失败时返回 null（渲染侧已判空）。 */
	private static CockpitSeatMesh getUnicorn()
	{
		if (unicornInstance == null && !unicornAttempted)
		{
			unicornAttempted = true;
			unicornInstance = load(UNICORN_MODEL, "独角兽高达");
		}
		return unicornInstance;
	}

	/**
	 * Parses the model at the given location the same way get() does, but returns the mesh instead
	 * of caching it; label only tags the log lines. Returns null on any exception.
	 */
	private static CockpitSeatMesh load(final ResourceLocation model, final String label)
	{
		try (
				InputStream stream = Minecraft.getInstance().getResourceManager().open(model);
				InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)
		)
		{
			final JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			final JsonObject resolution = root.getAsJsonObject("resolution");
			float uvWidth = resolution.get("width").getAsFloat();
			float uvHeight = resolution.get("height").getAsFloat();
			final JsonArray textures = root.getAsJsonArray("textures");
			if (textures != null && !textures.isEmpty())
			{
				final JsonObject texture = textures.get(0).getAsJsonObject();
				if (texture.has("uv_width"))
					uvWidth = texture.get("uv_width").getAsFloat();
				if (texture.has("uv_height"))
					uvHeight = texture.get("uv_height").getAsFloat();
			}
			final List<Cube> cubes = new ArrayList<>();
			for (final JsonElement element : root.getAsJsonArray("elements"))
			{
				final JsonObject value = element.getAsJsonObject();
				if (!value.has("type") || "cube".equals(value.get("type").getAsString()))
					cubes.add(Cube.read(value));
			}
			LOGGER.info("[{}] 已载入线性座椅：{} 个方块体", label, cubes.size());
			return new CockpitSeatMesh(cubes.toArray(Cube[]::new), uvWidth, uvHeight);
		}
		catch (final Exception exception)
		{
			LOGGER.error("[{}] 线性座椅加载失败", label, exception);
			return null;
		}
	}

	/**
	 * Reads the first three numbers of a JSON array; a missing array yields the fallback for all
	 * three, so an absent "rotation" means no rotation. An array shorter than three throws, which
	 * fails the whole load.
	 */
	private static float[] vector(final JsonArray array, final float fallback)
	{
		if (array == null)
			return new float[]{fallback, fallback, fallback};
		return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
	}

	private static float radians(final float degrees)
	{
		// Example: 90 degrees gives about 1.5708 radians.
		return degrees * ((float) Math.PI / 180.0F);
	}

	private static ResourceLocation location(final String path)
	{
		return ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", path);
	}

	/**
	 * Each constant pairs the face name used as a key in the model JSON with its outward unit
	 * normal and returns its four corners in the order emitFace pairs with texture coordinates.
	 */
	private enum Face
	{
		NORTH("north", 0.0F, 0.0F, -1.0F)
		{
			float[][] corners(final float x0, final float y0, final float z0, final float x1, final float y1, final float z1)
			{
				return new float[][]{{x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}};
			}
		},
		SOUTH("south", 0.0F, 0.0F, 1.0F)
		{
			float[][] corners(final float x0, final float y0, final float z0, final float x1, final float y1, final float z1)
			{
				return new float[][]{{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}};
			}
		},
		WEST("west", -1.0F, 0.0F, 0.0F)
		{
			float[][] corners(final float x0, final float y0, final float z0, final float x1, final float y1, final float z1)
			{
				return new float[][]{{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}};
			}
		},
		EAST("east", 1.0F, 0.0F, 0.0F)
		{
			float[][] corners(final float x0, final float y0, final float z0, final float x1, final float y1, final float z1)
			{
				return new float[][]{{x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}};
			}
		},
		UP("up", 0.0F, 1.0F, 0.0F)
		{
			float[][] corners(final float x0, final float y0, final float z0, final float x1, final float y1, final float z1)
			{
				// For the top face, the first two corners lie on the z1 edge and take v1.
				return new float[][]{{x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}, {x0, y1, z0}};
			}
		},
		DOWN("down", 0.0F, -1.0F, 0.0F)
		{
			float[][] corners(final float x0, final float y0, final float z0, final float x1, final float y1, final float z1)
			{
				return new float[][]{{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1}};
			}
		};

		final String key;
		final float nx;
		final float ny;
		final float nz;

		Face(final String key, final float nx, final float ny, final float nz)
		{
			this.key = key;
			this.nx = nx;
			this.ny = ny;
			this.nz = nz;
		}

		abstract float[][] corners(float x0, float y0, float z0, float x1, float y1, float z1);
	}

	/**
	 * Rectangle in texture pixels, read from a four-number array as u0, v0, u1, v1.
	 */
	private record Uv(float u0, float v0, float u1, float v1)
	{
		static Uv read(final JsonArray array)
		{
			return new Uv(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat(), array.get(3).getAsFloat());
		}
	}

	/**
	 * from and to are opposite corners in model units, origin is the rotation pivot, rotation is
	 * in degrees per axis, and faces holds only the faces that can be drawn.
	 */
	private static final class Cube
	{
		final float[] from;
		final float[] to;
		final float[] origin;
		final float[] rotation;
		final Map<Face, Uv> faces;

		Cube(final float[] from, final float[] to, final float[] origin, final float[] rotation, final Map<Face, Uv> faces)
		{
			this.from = from;
			this.to = to;
			this.origin = origin;
			this.rotation = rotation;
			this.faces = faces;
		}

		/**
		 * A cube with no "faces" object gets an empty map and draws nothing; missing from, to,
		 * origin or rotation arrays default to zeros.
		 */
		static Cube read(final JsonObject value)
		{
			final Map<Face, Uv> faces = new EnumMap<>(Face.class);
			final JsonObject faceValues = value.getAsJsonObject("faces");
			for (final Face face : Face.values())
			{
				if (faceValues == null || !faceValues.has(face.key))
					continue;
				final JsonObject faceValue = faceValues.getAsJsonObject(face.key);
				// A texture index below zero, or a missing or null texture or a missing UV entry,
				// leaves the face undrawn.
				if (!faceValue.has("texture") || faceValue.get("texture").isJsonNull() || faceValue.get("texture").getAsInt() < 0 || !faceValue.has("uv"))
					continue;
				faces.put(face, Uv.read(faceValue.getAsJsonArray("uv")));
			}
			return new Cube(vector(value.getAsJsonArray("from"), 0.0F), vector(value.getAsJsonArray("to"), 0.0F), vector(value.getAsJsonArray("origin"), 0.0F), vector(value.getAsJsonArray("rotation"), 0.0F), faces);
		}
	}

	private CockpitSeatMesh()
	{
		this(new Cube[0], 128.0F, 128.0F);
	}
}
