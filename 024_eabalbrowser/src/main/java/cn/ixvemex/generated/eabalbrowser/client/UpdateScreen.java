/*
 * Draws a modal update panel and turns clicks on its buttons into update actions. Each render
 * clears and rebuilds the list of clickable zones, so click and hover handling only see the
 * buttons drawn in the latest frame. Version data, download progress and errors are read from
 * ModUpdate's static state. The screen itself keeps only the scroll offset, the hover tip and a
 * coloured status note. Checks and downloads are started through ModUpdate with callbacks that
 * update that note, and the changelog scroll offset is clamped during render rather than when the
 * wheel moves it.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import cn.ixvemex.generated.eabalbrowser.EabalBrowserMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_6880;

/** 快捷更新面板：常用入口（检查 / 下载更新并应用 / 忽略 / 返回）+ 右侧查看更新内容（可滚动）。
 *  常用状态提示以颜色区分：蓝=进度，灰=说明/已是最新，绿=发现新版/已应用，红=失败。 */
public final class UpdateScreen extends class_437 {
	private static final int PANEL = 0xE6121820, PANEL_SOFT = 0xB31A2230, BORDER = 0x33FFFFFF;
	private static final int TXT = 0xFFE8EDF4, TXT_DIM = 0xFF9AA7B8, GOLD = 0xFFF6C445, GREEN = 0xFF4ADE80, RED = 0xFFF87171, BLUE = 0xFF7FB3FF;
	private static final class_2960 ICON = EabalBrowserMod.id("textures/gui/mod_icon.png");

	/**
	 * A clickable rectangle recorded by button(); act picks the branch in act() (0 check, 1
	 * download, 2 toggle ignore, 3 close), and tip is null for a disabled download button.
	 */
	private record Zone(int x, int y, int w, int h, int act, String tip) {}
	private final List<Zone> zones = new ArrayList<>();
	/**
	 * Index of the first changelog line shown; the wheel handler can push it out of range, and
	 * render clamps it back to 0..maxScroll.
	 */
	private int scroll;
	private String hoverTip;
	private String note = "";
	private int noteColor = TXT_DIM;

	public UpdateScreen() { super(class_2561.method_43470("快捷更新")); }

	@Override public boolean method_25421() { return false; }
	@Override public void method_25419() { if (field_22787 != null) field_22787.method_1507(null); }

	/**
	 * Click feedback played before any zone's action runs; skipped while the client reference is
	 * null.
	 */
	private void playH() { if (field_22787 != null) field_22787.method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_15015, 1.15F)); }
	private void note(String s, int c) { note = s; noteColor = c; }

	@Override
	public void method_25394(class_332 ctx, int mx, int my, float delta) {
		// Zones are re-added by button() during this frame, so the list always matches the layout
		// just drawn.
		zones.clear(); hoverTip = null;
		ctx.method_25294(0, 0, field_22789, field_22790, 0x90000000);

		// The panel is capped at 480x250 and kept at least 12 px from each window edge; a 400 px
		// wide window gives pw = 376 and px = 12.
		int pw = Math.min(480, field_22789 - 24), ph = Math.min(250, field_22790 - 24);
		int px = (field_22789 - pw) / 2, py = (field_22790 - ph) / 2;
		ctx.method_25294(px, py, px + pw, py + ph, PANEL);
		border(ctx, px, py, pw, ph);

		// 左栏：品牌 + 版本状态
		int colW = 150;
		// The column fill is inset by one pixel so the panel border drawn above stays visible.
		ctx.method_25294(px + 1, py + 1, px + colW, py + ph - 1, PANEL_SOFT);
		ctx.method_25302(class_10799.field_56883, ICON, px + colW / 2 - 24, py + 14, 0.0F, 0.0F, 48, 48, 128, 128, 128, 128);
		String name = "奶牛猫综合服务";
		// Centred in the left column by halving the leftover width, colW minus the text width.
		ctx.method_25303(field_22793, name, px + (colW - field_22793.method_1727(name)) / 2, py + 68, GOLD);
		ctx.method_25303(field_22793, "Eabal Browser", px + (colW - field_22793.method_1727("Eabal Browser")) / 2, py + 80, TXT_DIM);

		int ly = py + 100;
		ctx.method_27535(field_22793, class_2561.method_43470("当前版本").method_54663(TXT_DIM), px + 12, ly, TXT_DIM); ly += 12;
		ctx.method_25303(field_22793, ModUpdate.currentVersion(), px + 12, ly, TXT); ly += 16;
		ctx.method_27535(field_22793, class_2561.method_43470("最新版本").method_54663(TXT_DIM), px + 12, ly, TXT_DIM); ly += 12;
		// No result yet; busy tells a running query apart from one never started.
		if (ModUpdate.latest == null) {
			ctx.method_25303(field_22793, ModUpdate.busy ? "查询中…" : "还没查", px + 12, ly, TXT_DIM);
		} else {
			boolean up = ModUpdate.newer(ModUpdate.latest);
			ctx.method_25303(field_22793, ModUpdate.latest.version() + (up ? "  ↑ 有新版本" : "  （已是最新）"), px + 12, ly, up ? GREEN : TXT_DIM);
			// The ignored hint is only shown for a newer version.
			if (up && ModUpdate.ignored(ModUpdate.latest)) { ly += 12; ctx.method_25303(field_22793, "（这一版被你忽略了）", px + 12, ly, TXT_DIM); }
		}
		// Bytes are shown as whole KB by integer division, so 1536000 becomes 1500 KB.
		if (ModUpdate.latest != null && ModUpdate.latest.size() > 0L) { ly += 16; ctx.method_25303(field_22793, "包体 " + (ModUpdate.latest.size() / 1024L) + " KB", px + 12, ly, TXT_DIM); }
		// The y position is clamped so this line stays inside the panel's bottom edge.
		if (ModUpdate.applied) { ly += 16; ctx.method_25303(field_22793, "已应用 · 重启游戏生效", px + 12, Math.min(ly, py + ph - 12), GREEN); }

		// 右栏：更新内容
		int rx = px + colW + 10, rw = pw - colW - 20;
		ctx.method_27535(field_22793, class_2561.method_43470("更新内容").method_54663(GOLD), rx, py + 12, GOLD);
		// The body runs from 26 px below the panel top to 46 px above its bottom, leaving room for
		// the status note and the button row.
		int bodyTop = py + 26, bodyBot = py + ph - 46, lineH = 11;
		List<String> lines = wrapChangelog(rw - 8);
		// maxScroll is the line count minus the visible rows, with at least one row. With ph = 250
		// the body is 178 px, or 16 rows of 11 px, so 30 lines allow scroll values 0..14.
		int maxScroll = Math.max(0, lines.size() - Math.max(1, (bodyBot - bodyTop) / lineH));
		if (scroll > maxScroll) scroll = maxScroll;
		if (scroll < 0) scroll = 0;
		// Clips drawing to the body rectangle until the matching call after the loop.
		ctx.method_44379(rx, bodyTop, rx + rw, bodyBot);
		int yy = bodyTop;
		if (lines.isEmpty()) {
			// When there are no lines, a running query takes priority over the last error in the
			// placeholder message.
			String s0 = ModUpdate.busy ? "正在向官网查询最新版本…" : ModUpdate.lastError != null ? "查询失败：" + ModUpdate.lastError : "点右下角「检查更新」向官网查询最新版本。";
			ctx.method_25303(field_22793, s0, rx, yy, TXT_DIM);
		} else {
			for (int i = scroll; i < lines.size() && yy < bodyBot; i++, yy += lineH) {
				String ln = lines.get(i);
				// Lines starting with ▸ and the heading text are drawn in gold as section titles.
				int col = ln.startsWith("▸") || ln.equals("更新内容") ? GOLD : TXT;
				ctx.method_25303(field_22793, ln, rx, yy, col);
			}
		}
		ctx.method_44380();
		// The indicator is aligned using the width of a fixed wide sample, so it does not shift as
		// the numbers change.
		if (maxScroll > 0) ctx.method_25303(field_22793, "滚轮翻页 " + (scroll + 1) + "/" + (maxScroll + 1), rx + rw - field_22793.method_1727("滚轮翻页 888/888") - 2, py + 12, TXT_DIM);

		// 底部按钮行
		int bw = 108, bh = 18, gap = 6, by = py + ph - 26;
		// Three buttons are right-aligned with a 10 px margin: 3 × 108 + 2 × 6 = 336 px in total.
		int bx = px + pw - 10 - bw * 3 - gap * 2;
		boolean busy = ModUpdate.busy;
		InfoHolder h = new InfoHolder(busy);
		button(ctx, bx, by, bw, bh, h.check, mx, my, 0, "向官网问一次最新版本和更新说明（GET /api/mod/version）");
		button(ctx, bx + bw + gap, by, bw, bh, busy ? "下载中 " + pct() + "%" : "下载更新并应用", mx, my, 1, ModUpdate.hasUpdateNotice() ? "下载最新 jar 并就地替换本模组文件；替换完重启游戏生效" : ModUpdate.latest == null ? "先点「检查更新」" : "已经是最新版本，不用下载");
		button(ctx, bx + (bw + gap) * 2, by, bw, bh, ModUpdate.ignored(ModUpdate.latest) ? "取消忽略此更新" : "忽略此更新", mx, my, 2, ModUpdate.latest == null ? "先查一次版本" : "下次开游戏不再提示 " + ModUpdate.latestVersion() + "（出了更新的更新仍会提示）");
		button(ctx, px + 10, py + ph - 26, 52, bh, "返回", mx, my, 3, "关掉这个面板（ESC 也行）");

		// lastError replaces the note text but is drawn in the current noteColor.
		String st = ModUpdate.lastError != null ? ModUpdate.lastError : note;
		if (!st.isEmpty() && field_22793.method_1727(st) > rw) st = cut(st, rw);
		ctx.method_25303(field_22793, st, rx, bodyBot + 2, noteColor);

		// The superclass draws after the panel, and the tooltip is drawn last so it sits on top.
		super.method_25394(ctx, mx, my, delta);
		if (hoverTip != null) ctx.method_51434(field_22793, List.of(class_2561.method_43470(hoverTip)), mx, my);
	}

	private static final class InfoHolder {
		final String check;
		InfoHolder(boolean busy) { this.check = busy ? "检查更新中…" : "检查更新"; }
	}

	private String pct() {
		long t = ModUpdate.totalBytes, d = ModUpdate.doneBytes;
		// The percentage is capped at 99, so t = 2000 and d = 1500 give 75, and t ≤ 0 gives "?".
		return t > 0L ? String.valueOf((int) Math.min(99L, d * 100L / t)) : "?";
	}

	/** 把 changelog（可含 \n）按面板宽度换行。 */
	private List<String> wrapChangelog(int w) {
		// Splits on \r?\n and strips each line, keeping blank lines as empty entries. Each line is
		// then wrapped one char at a time: a char starts a new line when appending it would exceed
		// w, unless the current line is empty, so a single char wider than w still gets its own
		// line.
		List<String> out = new ArrayList<>();
		// An empty result makes render show a status message instead of the changelog.
		if (ModUpdate.latest == null) return out;
		String cl = ModUpdate.latest.changelog();
		if (cl == null || cl.isBlank()) { out.add("（官网没写这一版的更新说明）"); return out; }
		for (String raw : cl.split("\r?\n")) {
			String ln = raw.strip();
			if (ln.isEmpty()) { out.add(""); continue; }
			// 逐字符换行（中英文混排安全）
			StringBuilder cur = new StringBuilder();
			for (int i = 0; i < ln.length(); i++) {
				char c = ln.charAt(i);
				if (field_22793.method_1727(cur.toString() + c) > w && cur.length() > 0) { out.add(cur.toString()); cur.setLength(0); }
				cur.append(c);
			}
			if (cur.length() > 0) out.add(cur.toString());
		}
		return out;
	}

	private void button(class_332 ctx, int x, int y, int w, int h, String label, int mx, int my, int act, String tip) {
		boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
		// Only the download button can be disabled, while busy or when no update notice exists.
		// Its zone is still added, but with a null tip.
		boolean dis = (act == 1 && (ModUpdate.busy || !ModUpdate.hasUpdateNotice()));
		ctx.method_25294(x, y, x + w, y + h, hov && !dis ? 0x33F8E0A0 : 0x14FFFFFF);
		border(ctx, x, y, w, h);
		int col = dis ? TXT_DIM : hov ? GOLD : TXT;
		// Vertical centring assumes 8 px text, so an 18 px button gives an offset of 5.
		ctx.method_25303(field_22793, label, x + (w - field_22793.method_1727(label)) / 2, y + (h - 8) / 2, col);
		zones.add(new Zone(x, y, w, h, act, dis && act == 1 ? null : tip));
	}

	private static void border(class_332 ctx, int x, int y, int w, int h) {
		// Four 1 px strips lie inside the rectangle, so the border does not enlarge it.
		ctx.method_25294(x, y, x + w, y + 1, BORDER); ctx.method_25294(x, y + h - 1, x + w, y + h, BORDER);
		ctx.method_25294(x, y, x + 1, y + h, BORDER); ctx.method_25294(x + w - 1, y, x + w, y + h, BORDER);
	}
	private static String cut(String s, int w) {
		if (class_310.method_1551().field_1772.method_1727(s) <= w) return s;
		StringBuilder b = new StringBuilder();
		// The prefix grows one char at a time and stops once the prefix plus the ellipsis is wider
		// than w.
		for (char c : s.toCharArray()) { if (class_310.method_1551().field_1772.method_1727(b + "…") > w) break; b.append(c); }
		return b + "…";
	}

	@Override
	public boolean method_25402(class_11909 click, boolean doubled) {
		// Only button index 0 is tested against the zones; other buttons go straight to the
		// superclass.
		if (click.method_74245() != 0) return super.method_25402(click, doubled);
		// Zones come from the last render, and the first zone containing the click wins.
		for (Zone z : zones) if (click.comp_4798() >= z.x() && click.comp_4798() < z.x() + z.w() && click.comp_4799() >= z.y() && click.comp_4799() < z.y() + z.h()) { playH(); act(z.act()); return true; }
		return super.method_25402(click, doubled);
	}

	private void act(int action) {
		switch (action) {
			case 0 -> {
				note("正在查询…", BLUE);
				ModUpdate.check(field_22787, () -> {
					// Each finished check resets the view to the top of the new changelog and
					// colours the note by the outcome.
					scroll = 0;
					if (ModUpdate.lastError != null) note(ModUpdate.lastError, RED);
					else if (ModUpdate.hasUpdateNotice()) note("发现新版本 " + ModUpdate.latestVersion(), GREEN);
					else note("已经是最新版本", TXT_DIM);
				});
			}
			case 1 -> {
				// Guards the download, so a click on a greyed-out button only updates the note.
				if (!ModUpdate.hasUpdateNotice()) { note(ModUpdate.latest == null ? "先点「检查更新」" : "当前已是最新版本，不用下载", TXT_DIM); return; }
				note("正在下载新版本…", BLUE);
				ModUpdate.downloadAndApply(field_22787, () -> {
					if (ModUpdate.applied) note("已应用新版本，重启游戏后生效", GREEN);
					else note("更新失败：" + ModUpdate.lastError, RED);
				});
			}
			case 2 -> {
				if (ModUpdate.latest == null) { note("先点「检查更新」看看有没有新版本", TXT_DIM); return; }
				// Toggles the ignore state, so the same button both ignores and un-ignores the
				// latest version.
				if (ModUpdate.ignored(ModUpdate.latest)) {
					ModUpdate.unignore(); note("已取消忽略：" + ModUpdate.latestVersion(), BLUE);
				} else {
					ModUpdate.ignoreLatest(); note("已忽略这一版（" + ModUpdate.latestVersion() + "），主界面不再提示红点", TXT_DIM);
				}
			}
			case 3 -> method_25419();
			default -> {}
		}
	}

	@Override public boolean method_25401(double mouseX, double mouseY, double amountHoriz, double amountVert) {
		// Any non-zero wheel amount moves exactly 3 lines, with upward (positive) scrolling
		// decreasing the offset; render clamps the result.
		if (amountVert != 0.0) { scroll -= (int) Math.signum(amountVert) * 3; return true; }
		return super.method_25401(mouseX, mouseY, amountHoriz, amountVert);
	}

	@Override public void method_16014(double mouseX, double mouseY) {
		hoverTip = null;
		// The hover tip comes from the first zone under the pointer, or stays null if there is
		// none.
		for (Zone z : zones) if (mouseX >= z.x() && mouseX < z.x() + z.w() && mouseY >= z.y() && mouseY < z.y() + z.h()) { hoverTip = z.tip(); break; }
		super.method_16014(mouseX, mouseY);
	}
}
