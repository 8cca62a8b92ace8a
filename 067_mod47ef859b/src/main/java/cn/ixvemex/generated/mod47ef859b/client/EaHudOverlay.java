/*
 * Draws the on-screen cinematic for the local player's cast each frame, driven only by the cast's
 * elapsed seconds from ClientEaCinematicState.getLocalCast(). Black letterbox bars slide in and
 * out, and a pulsing red gradient lines their inner edges during one window. Timed full-screen
 * flashes follow, and at most one three-line subtitle block sits in the bottom bar. Drawing order
 * matters: bars, edge glow, then the flash over everything, then subtitles on top so they stay
 * readable. smooth is a clamped smoothstep easing, and spike chains two of them into a
 * rise-then-fall pulse.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/**
 * 施放演出 HUD：电影感黑边、爆发期血红边缘、冲击闪光、中日英三语字幕与取消提示。
 */
public class EaHudOverlay implements LayeredDraw.Layer {
	/**
	 * Single shared layer instance, so every registration refers to the same stateless renderer.
	 */
	public static final EaHudOverlay INSTANCE = new EaHudOverlay();

	/**
	 * start and end are seconds of cast time, with both bounds inclusive; only the RGB part of
	 * mainColor is used, and alpha is replaced by the fade.
	 */
	private record SubtitleLine(double start, double end, String zhText, String jpText, String enText, int mainColor) {}

	/** 字幕时间轴（秒）与中文行主色 */
	private static final SubtitleLine[] SUBTITLES = new SubtitleLine[] {
		new SubtitleLine(0.1, 2.2, "\u300c\u6558\u8ff0\u539f\u521d\u3002\u300d", "\u300c\u539f\u521d\u3092\u8a9e\u308b\u3002\u300d", "I speak of the beginning.", 0xFFFFD878),
		new SubtitleLine(2.3, 5.1,
			"\u300c\u958b\u5929\u95e2\u5730\u4e4b\u6642\uff0c\u865b\u7121\u4ea6\u70ba\u6b64\u737b\u4e0a\u795d\u798f\u3002\u300d",
			"\u300c\u5929\u5730\u306f\u5206\u304b\u308c\u3001\u7121\u306f\u958b\u95e2\u3092\u8a00\u795d\u3050\u3002\u300d",
			"Heaven and earth are divided, and nothingness celebrates creation.",
			0xFFFFCC58),
		new SubtitleLine(5.2, 8.8, "\u300c\u4ee5\u543e\u4e4b\u4e56\u96e2\u528d\u6495\u88c2\u4e16\u754c\u3002\u300d",
			"\u300c\u4e16\u754c\u3092\u88c2\u304f\u306f\u6211\u304c\u4e56\u96e2\u5263\u3002\u300d", "My Sword of Rupture rends the world apart.", 0xFFFF6858),
		new SubtitleLine(9.2, 15.2,
			"\u300c\u74b0\u7e5e\u773e\u661f\u4e4b\u81fc\uff0c\u5929\u4e0a\u7684\u5730\u7344\u4e43\u5275\u4e16\u524d\u591c\u7684\u7d42\u9ede\u3002\u300d",
			"\u300c\u661f\u3005\u3092\u5efb\u3059\u81fc\u3001\u5929\u4e0a\u306e\u5730\u7344\u3068\u306f\u5275\u4e16\u524d\u591c\u306e\u7d42\u7740\u3088\u3002\u300d",
			"The mortar that circles the stars, heaven's hell is the eve of creation.",
			0xFFFF8868),
		new SubtitleLine(16.0, 19.2, "\u300c\u4ee5\u4f60\u7684\u6b7b\u4f86\u5e73\u606f\u4e00\u5207\u5427\u3002\u300d",
			"\u300c\u6b7b\u3092\u4ee5\u3066\u9759\u307e\u308b\u304c\u3044\u3044\u3002\u300d", "Subside with death.", 0xFFFF5040),
		new SubtitleLine(22.2, 26.8, "\u300c\u5929\u5730\u4e56\u96e2\u00b7\u958b\u95e2\u4e4b\u661f\uff08Enuma Elish\uff09\uff01\u300d",
			"\u300c\u5929\u5730\u4e56\u96e2\u3059\u958b\u95e2\u306e\u661f\uff08\u30a8\u30cc\u30de\u30fb\u30a8\u30ea\u30b7\u30e5\uff09\uff01\u300d",
			"The Star of Creation that Split Heaven and Earth \u2014 Enuma Elish!", 0xFFFFE066)
	};

	@Override
	public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
		// The partial tick is read but its result is discarded; all timing comes from the cast's
		// elapsed seconds.
		deltaTracker.getGameTimeDeltaPartialTick(false);
		int screenWidth = graphics.guiWidth();
		int screenHeight = graphics.guiHeight();
		ClientEaCinematicState.CastInstance cast = ClientEaCinematicState.getLocalCast();
		// With no local cast, nothing is drawn at all.
		if (cast == null) {
			return;
		}
		double t = cast.getElapsedSeconds();
		Font font = Minecraft.getInstance().font;

		double barIn = smooth(t, 0.0, 0.45);
		double barOut = 1.0 - smooth(t, 40.90, 41.55);
		// At full strength each bar is 12.5% of screen height, e.g. 30 px on a 240 px screen; at
		// t=0.225 the ease-in gives 0.5, so the bars are 15 px.
		int barHeight = (int) Math.round(screenHeight * 0.125 * barIn * barOut);
		if (barHeight > 0) {
			graphics.fill(0, 0, screenWidth, barHeight, 0xFF000000);
			graphics.fill(0, screenHeight - barHeight, screenWidth, screenHeight, 0xFF000000);
			// The cancel hint sits inside the bottom bar, so it appears only while bars are
			// visible.
			drawCancelHint(graphics, font, screenWidth, screenHeight, barHeight);
		}

		// 爆发期间黑边内侧的血红脉动渐变
		if (t >= 26.5 && t < 38.2) {
			// Intensity eases up over 26.5–27.2 s and back down over 37.4–38.2 s.
			double vInt = smooth(t, 26.5, 27.2) * (1.0 - smooth(t, 37.4, 38.2));
			// The sine swings alpha between 24 and 44 at full intensity, with a period of about
			// 0.45 s.
			int edgeAlpha = Mth.clamp((int) Math.round(vInt * (34.0 + 10.0 * Math.sin(t * 14.0))), 0, 56);
			if (edgeAlpha > 2) {
				// The band is a ninth of screen height but at least 14 px, e.g. 26 px on a 240 px
				// screen.
				int band = Math.max(14, screenHeight / 9);
				// The gradient is strongest against the bar and fades to transparent toward the
				// screen centre; the bottom band reverses the colour order to mirror it.
				graphics.fillGradient(0, barHeight, screenWidth, barHeight + band,
					(edgeAlpha << 24) | 0x00D81818, 0x00D81818);
				graphics.fillGradient(0, screenHeight - barHeight - band, screenWidth, screenHeight - barHeight,
					0x00D81818, (edgeAlpha << 24) | 0x00D81818);
			}
		}

		// 关键节点的短促闪光，末段为白屏淡出
		double flashAlpha = 0.0;
		// The windows below never overlap, so the colour always comes from the one active window.
		int flashRgb = 0x00FFE6A0;
		if (t >= 19.95 && t < 20.75) {
			// The pulse peaks at 0.44 alpha at 20.18 s and is zero at both ends of the window.
			flashAlpha = Math.max(flashAlpha, 0.44 * spike(t, 19.95, 20.18, 20.75));
			flashRgb = 0x00FFDDD0;
		}
		if (t >= 26.40 && t < 27.20) {
			flashAlpha = Math.max(flashAlpha, 0.56 * spike(t, 26.40, 26.64, 27.20));
			flashRgb = 0x00FFD868;
		}
		if (t >= 37.78 && t < 38.45) {
			flashAlpha = Math.max(flashAlpha, 0.54 * spike(t, 37.78, 38.02, 38.45));
			flashRgb = 0x00FFF4D0;
		}
		// The upper bound is inclusive, and the whiteout reaches zero at 41.55 s, the same moment
		// the bars finish retracting.
		if (t >= 39.85 && t <= 41.55) {
			double whiteout = 0.68 * spike(t, 39.85, 40.42, 41.55);
			flashAlpha = Math.max(flashAlpha, whiteout);
			flashRgb = 0x00FFF6EE;
		}
		if (flashAlpha > 0.01) {
			// A flash of 0.56 becomes an alpha byte of 143.
			int alphaByte = Mth.clamp((int) Math.round(flashAlpha * 255.0), 0, 255);
			graphics.fill(0, 0, screenWidth, screenHeight, (alphaByte << 24) | flashRgb);
		}

		// Subtitle windows do not overlap, so at most one line matches; gaps such as 8.8–9.2 s
		// draw no subtitle.
		for (SubtitleLine line : SUBTITLES) {
			if (t < line.start || t > line.end) {
				continue;
			}
			double fadeIn = smooth(t, line.start, line.start + 0.18);
			// Each line fades in over 0.18 s and out over the last 0.22 s of its window.
			double fadeOut = 1.0 - smooth(t, line.end - 0.22, line.end);
			float alpha = (float) (fadeIn * fadeOut);
			if (alpha <= 0.05F) {
				continue;
			}
			// Alpha is floored at 10 so the text colour never becomes fully transparent.
			int alphaInt = Mth.clamp((int) (alpha * 255.0F), 10, 255);
			int zhCol = (alphaInt << 24) | (line.mainColor & 0x00FFFFFF);
			// The second and third rows use fixed colours at 90% and 76% of the first row's alpha,
			// e.g. 200 gives 180 and 152.
			int jpCol = (Math.max(10, (int) (alphaInt * 0.9F)) << 24) | 0x00F2EAD8;
			int enCol = (Math.max(10, (int) (alphaInt * 0.76F)) << 24) | 0x00B8C0CC;
			int centerX = screenWidth / 2;
			// The text area is at least 34 px tall, so the three rows fit even while the bars are
			// thin.
			int areaH = Math.max(barHeight, 34);
			// Centres the roughly 27 px block of rows at offsets 0, 11 and 20 with at least a 2 px
			// margin; e.g. bar 30 on a 240 px screen gives areaH 34 and topY 209.
			int topY = screenHeight - areaH + Math.max(2, (areaH - 27) / 2);
			graphics.drawCenteredString(font, line.zhText, centerX, topY, zhCol);
			drawScaledCentered(graphics, font, line.jpText, centerX, topY + 11, 0.85F, jpCol);
			drawScaledCentered(graphics, font, line.enText, centerX, topY + 20, 0.75F, enCol);
			return;
		}
	}

	/**
	 * Skipped while the bar is under 12 px tall, so the hint never spills outside the bar.
	 */
	static void drawCancelHint(GuiGraphics gg, Font font, int screenWidth, int screenHeight, int barHeight) {
		if (barHeight < 12) {
			return;
		}
		// The key label is read every frame, so a rebind shows up immediately.
		String key = EaKeyBindings.CANCEL_CINEMATIC.getTranslatedKeyMessage().getString();
		String hint = "[" + key + "] 取消";
		float scale = 0.72F;
		// Uses the scaled width to right-align the hint 8 px from the edge.
		int w = Math.round(font.width(hint) * scale);
		gg.pose().pushPose();
		// The hint's y offset from the bottom is max(9, barHeight/2+3), e.g. 18 px for a 30 px
		// bar; translating before scaling keeps this position unscaled.
		gg.pose().translate(screenWidth - w - 8, screenHeight - Math.max(9, barHeight / 2 + 3), 0.0F);
		gg.pose().scale(scale, scale, 1.0F);
		gg.drawString(font, hint, 0, 0, 0x88CCCCCC, false);
		gg.pose().popPose();
	}

	/**
	 * Translating before scaling keeps centerX and y in screen coordinates while only the glyphs
	 * shrink; push and pop restore the pose for later draws.
	 */
	private static void drawScaledCentered(GuiGraphics gg, Font font, String text, int centerX, int y, float scale, int color) {
		gg.pose().pushPose();
		gg.pose().translate(centerX, y, 0.0F);
		gg.pose().scale(scale, scale, 1.0F);
		gg.drawCenteredString(font, text, 0, 0, color);
		gg.pose().popPose();
	}

	/**
	 * Maps t to 0 before start and 1 after end, easing in between; end must exceed start. Halfway
	 * gives 0.5, a quarter gives 0.15625.
	 */
	private static double smooth(double t, double start, double end) {
		double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
		return x * x * (3.0 - 2.0 * x);
	}

	/**
	 * Returns 0 at start, 1 at peak and 0 again at end.
	 */
	private static double spike(double t, double start, double peak, double end) {
		if (t <= peak) {
			return smooth(t, start, peak);
		}
		return 1.0 - smooth(t, peak, end);
	}
}
