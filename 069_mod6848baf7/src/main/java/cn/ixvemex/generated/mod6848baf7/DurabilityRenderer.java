/*
 * Draws a durability gauge for the off-hand stack on the HUD every frame. renderHud reads the
 * shared OhdConfig.CONFIG and the client player, filters the stack through displayable, finds the
 * slot centre with defaultSlotCenter plus the configured offset, and hands off to draw. draw turns
 * damage into a remaining ratio clamped to 0..1, picks a colour with fillColor and switches on
 * styleEnum to one shape method. Arc and ring shapes are built from small filled squares by
 * arcStrip. The class holds no state between frames, so config changes show on the next frame.
 */
package cn.ixvemex.generated.mod6848baf7;

import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * 在副手槽位附近绘制副手物品耐久度的 HUD 指示器。
 *
 * <p>支持弧线、圆环、横条、竖条、纯文字和自定义贴图几种样式，
 * 副手所在侧（主手的另一侧）决定槽位位置和弧线开口方向。
 */
public final class DurabilityRenderer {

	// ===== 配色（ARGB）=====
	private static final int TRACK_COLOR = 0xFF6E6E6E;   // 未填充部分的灰色轨道
	private static final int BORDER_COLOR = 0xF0000000;  // 条状样式的半透明黑色描边

	private DurabilityRenderer() {
	}

	/**
	 * Registered as the HUD callback; the tick counter is not used.
	 */
	public static void renderHud(class_332 context, class_9779 tickCounter) {
		class_310 mc = class_310.method_1551();
		OhdConfig cfg = OhdConfig.CONFIG;
		class_746 player = mc.field_1724;
		if (player == null) return;
		// Stops when hideInGui is set and field_1755 is non-null, alongside the no-player check
		// above.
		if (cfg.hideInGui && mc.field_1755 != null) return;

		// 取副手物品
		class_1799 stack = ((class_1657) (Object) player).method_6079();
		if (!displayable(stack, cfg)) return;

		// 以副手槽位中心为基准，再加上配置中的偏移
		int[] center = defaultSlotCenter(context, (class_1657) (Object) player);
		// 副手位于主手的另一侧
		boolean offhandOnRight = ((class_1657) (Object) player).method_6068().method_5928() == class_1306.field_6183;
		// The offsets move the gauge relative to the slot centre and are kept within ±2000 by
		// clamp.
		draw(context, mc.field_1772, stack, center[0] + cfg.offsetX, center[1] + cfg.offsetY, cfg, offhandOnRight);
	}

	/**
	 * Needs a non-empty, damageable stack with a positive maximum, so the division in draw never
	 * hits zero; with onlyWhenDamaged a stack at damage 0 is also hidden.
	 */
	public static boolean displayable(class_1799 stack, OhdConfig cfg) {
		if (stack.method_7960() || !stack.method_7963() || stack.method_7936() <= 0) return false;
		if (cfg.onlyWhenDamaged && stack.method_7919() <= 0) return false;
		return true;
	}

	/** 副手槽位中心：副手在左时位于快捷栏左侧，在右时位于快捷栏右侧。 */
	public static int[] defaultSlotCenter(class_332 context, class_1657 player) {
		// With a width of 480 and a height of 270, centerX is 240; when leftArm is true itemX is
		// 123 and the centre is (131, 259), otherwise itemX is 341 and the centre is (349, 259).
		int w = context.method_51421();
		int h = context.method_51443();
		int centerX = w / 2;
		boolean leftArm = player.method_6068().method_5928() == class_1306.field_6182;
		int itemX = leftArm ? centerX - 91 - 26 : centerX + 91 + 10;
		int itemY = h - 19; // 副手槽物品 y
		return new int[]{itemX + 8, itemY + 8}; // 物品 16x16，取中心
	}

	public static void draw(class_332 context, class_327 tr, class_1799 stack, int cx, int cy, OhdConfig cfg, boolean offhandOnRight) {
		// Remaining fraction: damage 25 of max 100 gives 0.75; the clamp keeps the shapes in range
		// if damage were negative or above the maximum.
		double ratio = 1.0 - (double) stack.method_7919() / (double) stack.method_7936();
		ratio = Math.max(0.0, Math.min(1.0, ratio));
		double scale = cfg.scale;
		int color = fillColor(ratio, cfg.gradient);
		// Zero doubles as "no track": every shape tests track != 0, so turning showTrack off skips
		// the grey layer.
		int track = cfg.showTrack ? TRACK_COLOR : 0;
		// An unknown style string has already fallen back to ARC inside styleEnum.
		switch (cfg.styleEnum()) {
			case ARC -> drawArc(context, cx, cy, scale, ratio, color, track, cfg.segments, offhandOnRight);
			case RING -> drawRing(context, cx, cy, scale, ratio, color, track);
			case BAR -> drawBar(context, cx, cy, scale, ratio, color, track);
			case VERTICAL -> drawVertical(context, cx, cy, scale, ratio, color, track);
			case TEXT -> drawTextOnly(context, tr, stack, cx, cy, scale, ratio, cfg, color);
			case CUSTOM -> drawCustom(context, tr, stack, cx, cy, scale, ratio, color, cfg);
		}
	}

	// ===================== 弧线（按百分比分段） =====================

	/** 分段弧：已填比例部分用填充色，其余用 track 色；开口方向随副手所在侧变化。
	 *  每段两端各留半个间隙，相邻段之间正好一个间隙。 */
	private static void drawArc(class_332 context, int cx, int cy, double scale, double ratio, int color, int track, int segments, boolean offhandOnRight) {
		// Screen y grows downward, so angles run clockwise; from 45° the arc ends at 315° and
		// leaves the gap centred on 0° (right), while from -135° it ends at 135° and leaves the
		// gap centred on 180° (left).
		double start = offhandOnRight ? 45.0 : -135.0; // 起始角，决定 90° 开口的朝向
		double sweep = 270.0;                          // 弧总跨度，留 90° 开口
		double radius = 13.0 * scale;
		double thickness = Math.max(2.0, 4.0 * scale);
		double gap = 8.0; // 相邻段之间的角度间隙（度）
		// Angle where filling stops: a ratio of 0.75 gives start + 202.5°.
		double filledEnd = start + sweep * ratio;
		for (int i = 0; i < segments; i++) {
			// With 4 segments each slot is 67.5°, so segment 0 runs from start+4° to start+63.5°
			// and segment 2 from start+139° to start+198.5°.
			double segStart = start + sweep * i / segments + gap / 2.0;
			double segEnd = start + sweep * (i + 1) / segments - gap / 2.0;
			if (track != 0) arcStrip(context, cx, cy, radius, thickness, segStart, segEnd, track);
			// At ratio 0.75 segment 2 fills completely (198.5 < 202.5), but segment 3 starts at
			// 206.5°, so fillEnd falls below segStart and it gets no fill. A fill end that lands
			// in a gap therefore shows as the whole previous segment.
			double fillEnd = Math.min(segEnd, filledEnd);
			if (fillEnd > segStart) arcStrip(context, cx, cy, radius, thickness, segStart, fillEnd, color);
		}
	}

	/** 整圈环：先画 track 底，再从顶部顺时针画已填比例。 */
	private static void drawRing(class_332 context, int cx, int cy, double scale, double ratio, int color, int track) {
		double radius = 13.0 * scale;
		double thickness = Math.max(2.0, 3.5 * scale);
		if (track != 0) arcStrip(context, cx, cy, radius, thickness, -90.0, 270.0, track);
		// -90° is the top of the circle in screen space, and the fill sweeps clockwise by
		// 360·ratio. Ratio 0 is skipped because from equal to to would still draw one square.
		if (ratio > 0.0) arcStrip(context, cx, cy, radius, thickness, -90.0, -90.0 + 360.0 * ratio, color);
	}

	/** 沿圆弧逐步画小方块叠成弧带（用 fill 近似有宽度的弧线）。
	 *  角步长 = max(0.5, thickness * 0.45) / 中心半径，使相邻方块互相重叠不留缝。 */
	private static void arcStrip(class_332 context, double cx, double cy, double radius, double thickness, double fromDeg, double toDeg, int color) {
		double centerRadius = radius - thickness / 2.0; // 让弧落在 [radius-thick, radius] 范围内
		// Keeps the step division below away from zero or a negative radius.
		if (centerRadius <= 0) centerRadius = 1.0;
		double dot = Math.max(0.5, thickness * 0.45); // 沿弧的步长（像素）
		// With radius 13 and thickness 4 the centre radius is 11 and the step is 1.8 px, about
		// 0.164 rad (9.4°); each square is about 5 px wide, so neighbours overlap.
		double angularStep = dot / centerRadius;      // 换算成弧度步长
		double from = Math.toRadians(fromDeg);
		double to = Math.toRadians(toDeg);
		double half = thickness / 2.0;
		// The 1e-6 tolerance lets a step that lands on toDeg through rounding still draw;
		// otherwise the last square can sit up to one step short of toDeg.
		for (double a = from; a <= to + 1e-6; a += angularStep) {
			double px = cx + Math.cos(a) * centerRadius;
			double py = cy + Math.sin(a) * centerRadius;
			int x1 = (int) Math.floor(px - half);
			int y1 = (int) Math.floor(py - half);
			// The +1 on the far corners widens each square by a pixel so neighbouring squares join
			// without seams.
			int x2 = (int) Math.ceil(px + half) + 1;
			int y2 = (int) Math.ceil(py + half) + 1;
			if (x2 > x1 && y2 > y1) {
				context.method_25294(x1, y1, x2, y2, color);
			}
		}
	}

	// ===================== 条状（按百分比） =====================

	private static void drawBar(class_332 context, int cx, int cy, double scale, double ratio, int color, int track) {
		// At scale 1 the bar is 32×5 and starts 11 px below the slot centre; ratio 0.75 gives a
		// fill of 24 px.
		int w = (int) Math.round(32.0 * scale);
		int h = Math.max(2, (int) Math.round(5.0 * scale));
		int x = cx - w / 2;
		// The draw order is border, track, fill, each painting over the last, so the border shows
		// only as a 1 px edge.
		int y = cy + (int) Math.round(11.0 * scale);
		// 半透明黑色描边
		context.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, BORDER_COLOR);
		// 轨道
		if (track != 0) context.method_25294(x, y, x + w, y + h, track);
		// 填充
		int fillW = (int) Math.round(w * ratio);
		if (fillW > 0) context.method_25294(x, y, x + fillW, y + h, color);
	}

	// ===================== 竖条（按百分比） =====================

	private static void drawVertical(class_332 context, int cx, int cy, double scale, double ratio, int color, int track) {
		int w = Math.max(2, (int) Math.round(5.0 * scale));
		int h = (int) Math.round(24.0 * scale);
		// Sits left of the slot: at scale 1, x is cx − 17 for a 5×24 bar centred vertically on cy.
		int x = cx - (int) Math.round(12.0 * scale) - w; // 槽位左侧
		int y = cy - h / 2;
		context.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, BORDER_COLOR);
		if (track != 0) context.method_25294(x, y, x + w, y + h, track);
		int fillH = (int) Math.round(h * ratio);
		// At ratio 0.5 fillH is 12 and covers y+12 to y+24.
		if (fillH > 0) context.method_25294(x, y + h - fillH, x + w, y + h, color); // 从底往上填
	}

	// ===================== 纯文字 =====================

	private static void drawTextOnly(class_332 context, class_327 tr, class_1799 stack, int cx, int cy, double scale, double ratio, OhdConfig cfg, int color) {
		String text = durabilityText(stack, ratio, cfg.textMode);
		// OFF or any other mode returns null before the push, so the push and pop below stay
		// paired.
		if (text == null) return;
		class_4587 matrices = context.method_51448();
		matrices.method_22903();
		// Translating before scaling keeps the anchor at cx, 10·scale px below the centre, while
		// the glyphs grow around it.
		matrices.method_22904(cx, cy + 10.0 * scale, 0);
		matrices.method_22905((float) scale, (float) scale, 1.0f);
		int tw = tr.method_1727(text);
		// -tw/2 centres the unscaled text width in the scaled space; true asks for a drop shadow.
		context.method_51433(tr, text, -tw / 2, 0, color, true);
		matrices.method_22909();
	}

	// ===================== 自定义贴图风格 =====================

	/** 自定义风格：先画底图，再用裁剪区域按比例从左往右画填充图；
	 *  找不到对应样式时退回默认弧线。 */
	private static void drawCustom(class_332 context, class_327 tr, class_1799 stack, int cx, int cy, double scale, double ratio, int color, OhdConfig cfg) {
		CustomStyles.Entry entry = CustomStyles.get(cfg.customStyle);
		if (entry == null) {
			// 未找到样式 → 退回默认弧线
			drawArc(context, cx, cy, scale, ratio, color, TRACK_COLOR, cfg.segments, false);
			return;
		}
		int w = (int) Math.round(entry.width * scale);
		int h = (int) Math.round(entry.height * scale);
		int x = cx - w / 2;
		int y = cy + (int) Math.round(11.0 * scale);
		// Since scale is at least 0.5, this only triggers for an entry width or height of zero or
		// less.
		if (w <= 0 || h <= 0) return;
		// 底图
		context.method_25293(
			class_1921::method_62277,
			entry.bgId, x, y, 0.0f, 0.0f,
			w, h, entry.width, entry.height, entry.width, entry.height);
		// 填充图：裁剪到已填比例的宽度
		int fillW = (int) Math.round(w * ratio);
		if (fillW > 0) {
			// The foreground is drawn at full size, but the scissor exposes only the left fillW
			// columns.
			context.method_44379(x, y, x + fillW, y + h);
			context.method_25293(
				class_1921::method_62277,
				entry.fgId, x, y, 0.0f, 0.0f,
				w, h, entry.width, entry.height, entry.width, entry.height);
			// The scissor must be removed, or later HUD drawing would stay clipped.
			context.method_44380();
		}
	}

	// ===================== 工具方法 =====================

	/** 按文字模式生成耐久文本：NUMBERS 为 剩余/最大，PERCENT 为百分比，其余返回 null。 */
	public static String durabilityText(class_1799 stack, double ratio, String mode) {
		// mode must be non-null; clamp turns a null textMode into OFF.
		return switch (mode) {
			// Damage 25 of max 100 gives "75/100".
			case "NUMBERS" -> (stack.method_7936() - stack.method_7919()) + "/" + stack.method_7936();
			// ceil rounds up, so any remaining durability shows at least 1%: a ratio of 0.333
			// gives 34%.
			case "PERCENT" -> (int) Math.ceil(ratio * 100) + "%";
			default -> null;
		};
	}

	/** 满 = 绿色、低 = 红色（非渐变时用固定绿色） */
	public static int fillColor(double ratio, boolean gradient) {
		if (!gradient) return 0xFF55DD55; // 绿色
		// Hue runs from 0 at ratio 0 to 1/3 at full and passes yellow near 0.5.
		float hue = (float) (ratio * (1.0 / 3.0)); // 0=red ... 1/3=green
		return hsvToRgb(hue, 0.75f, 0.95f);
	}

	private static int hsvToRgb(float h, float s, float v) {
		// Sextant HSV conversion: at ratio 1, h·6 is 2, so i is 2 and f is 0, which gives r and b
		// equal to p (0.2375) and g equal to v (0.95).
		int i = (int) Math.floor(h * 6.0f);
		float f = h * 6.0f - i;
		float p = v * (1.0f - s);
		float q = v * (1.0f - f * s);
		float t = v * (1.0f - (1.0f - f) * s);
		float r, g, b;
		switch (i % 6) {
			case 0 -> { r = v; g = t; b = p; }
			case 1 -> { r = q; g = v; b = p; }
			case 2 -> { r = p; g = v; b = t; }
			case 3 -> { r = p; g = q; b = v; }
			case 4 -> { r = t; g = p; b = v; }
			default -> { r = v; g = p; b = q; }
		}
		// Channels are scaled by 255 and truncated: 0.95 becomes 242 and 0.2375 becomes 60, so
		// full durability yields 0xFF3CF23C.
		return 0xFF000000 | ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
	}
}
