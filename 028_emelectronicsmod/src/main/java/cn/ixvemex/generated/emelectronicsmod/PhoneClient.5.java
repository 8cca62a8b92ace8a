package cn.ixvemex.generated.emelectronicsmod;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        private static final int[] DOCK_APPS = {0, 2, 3, 5};
        private static final DateTimeFormatter CLOCK_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
        private static long cachedClockSecond = Long.MIN_VALUE;
        private static String cachedClockText = "00:00";
        private static final List<Integer> HOME_ORDER = new ArrayList<>(DEFAULT_HOME_ORDER);
        private static final List<WorkshopApp> WORKSHOP_APPS = new ArrayList<>();
        private static final List<Integer> INSTALLED_WORKSHOP_APPS = new ArrayList<>();
        private static List<Integer> visibleHomeAppsCache = List.of();
        private static boolean visibleHomeAppsCacheDirty = true;
        private static boolean englishLanguage;
        private static boolean chessInstalled, gomokuInstalled;
        private static boolean wechatInstalled, edgeInstalled, goInstalled, douDizhuInstalled;
        private static boolean largeText;
        private static boolean highContrastText = true;
        private static boolean reduceMotion, lowPowerMode;
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        private boolean goLandscape;

        private static final class WorkshopApp {
            private final String name;
            private final String description;
            private final String author;

            private WorkshopApp(String name, String description, String author) {
                this.name = name;
                this.description = description;
                this.author = author;
            }
        }
        private int draggingApp = -1, dragX, dragY;
        private long swapAnimationStartedAt;
        private int swapAppA = -1, swapAppB = -1;
        private int swapFromSlot = -1, swapToSlot = -1;
        // Apps are separated by '|', each one encoded as name~description~author.
        private static void applyWorkshopPayload(PhoneWorkshopStatePayload payload) {
            // A null payload or null app string leaves the current workshop list and installs
            // untouched; an empty string instead clears the list.
            if (payload == null || payload.encodedApps() == null) {
                return;
            }
            WORKSHOP_APPS.clear();
            // The home grid depends on WORKSHOP_APPS through the 1000+index ids, so the cache must
            // be rebuilt after any change.
            visibleHomeAppsCacheDirty = true;
            // The -1 limit keeps trailing empty entries, which then fail the three-field check and
            // are skipped rather than shifting anything.
            for (String encoded : payload.encodedApps().split("\\|", -1)) {
                // A limit of 3 leaves any extra '~' inside the author field; that field is
                // normalized to a space by trimWorkshopText.
                String[] fields = encoded.split("~", 3);
                // Entries with fewer than three fields or any blank field are dropped silently, so
                // a malformed entry never aborts the rest of the payload.
                if (fields.length == 3 && !fields[0].isBlank() && !fields[1].isBlank() && !fields[2].isBlank()) {
                    WORKSHOP_APPS.add(new WorkshopApp(
                            trimWorkshopText(fields[0], 24),
                            trimWorkshopText(fields[1], 90),
                            trimWorkshopText(fields[2], 24)));
                    // At most 32 apps are kept; later well-formed entries are ignored, and
                    // malformed ones do not count toward the cap.
                    if (WORKSHOP_APPS.size() >= 32) {
                        break;
                    }
                }
            }
            // Workshop indices persist across payloads, so any installed index past the new list's
            // end is dropped; otherwise it would point at no app once the list shrinks.
            INSTALLED_WORKSHOP_APPS.removeIf(index -> index < 0 || index >= WORKSHOP_APPS.size());
            saveLocalState();
        }
        private static String trimWorkshopText(String value, int maxCodePoints) {
            // Separators are replaced with spaces so a trimmed value can be encoded back as
            // name~description~author without splitting wrongly.
            String normalized = value == null ? "" : value.replace('~', ' ').replace('|', ' ').strip();
            int count = normalized.codePointCount(0, normalized.length());
            if (count <= maxCodePoints) {
                return normalized;
            }
            // Truncation counts code points, not chars, so a surrogate pair is never cut in half;
            // a limit of 24 keeps the first 24 code points.
            return normalized.substring(0, normalized.offsetByCodePoints(0, maxCodePoints));
        }
        private static String languageName() {
            return englishLanguage ? "English" : "中文";
        }
        private float readableScale(float textScale) {
            // The scale never drops below 0.54 so text stays legible, and large text adds 8%; for
            // example 0.5 becomes 0.54, or about 0.583 with large text.
            return Math.max(0.54F, textScale) * (largeText ? 1.08F : 1.0F);
        }
        private String fitText(String value, float textScale, int maxWidth) {
            if (value == null || value.isEmpty()
                    || font.width(phoneText(value)) * readableScale(textScale) <= maxWidth) {
                return value == null ? "" : value;
            }
            String suffix = "…";
            int count = value.codePointCount(0, value.length());
            // The loop shrinks one code point at a time until the text plus ellipsis fits; if not
            // even one code point plus ellipsis fits, only the ellipsis is returned.
            for (int i = count; i > 1; i--) {
                String candidate = value.substring(0, value.offsetByCodePoints(0, i - 1)) + suffix;
                if (font.width(phoneText(candidate)) * readableScale(textScale) <= maxWidth) {
                    return candidate;
                }
            }
            return suffix;
        }
        private int textMaxWidth(int left) {
            if (chessLandscape || goLandscape || dizhuLandscape) {
                // Landscape game layouts allow a wider line; the minimum of 24 keeps the width
                // positive even for a far-right left edge.
                return Math.max(24, 960 - left - 18);
            }
            return Math.max(24, 270 - left - 16);
        }
        private void drawScaled(GuiGraphics g, String text, int left, int baselineY, float textScale, int color) {
            float scale = readableScale(textScale);
            String fitted = fitText(text, textScale, textMaxWidth(left));
            g.pose().pushPose();
            g.pose().translate(left, baselineY, 0.0F);
            g.pose().scale(scale, scale, 1F);
            g.drawString(font, phoneText(fitted), 0, 0, color, highContrastText);
            g.pose().popPose();
        }

        private void drawCenteredScaled(GuiGraphics g, String text, int centerX, int baselineY,
                float textScale, int color) {
            drawCenteredFitted(g, text, centerX, baselineY, textScale, color,
                    chessLandscape || goLandscape || dizhuLandscape ? 920 : 242);
        }

        private void drawCenteredFitted(GuiGraphics g, String text, int centerX, int baselineY,
                float textScale, int color, int maxWidth) {
            String fitted = fitText(text, textScale, maxWidth);
            float scale = readableScale(textScale);
            g.pose().pushPose();
            g.pose().translate(centerX, baselineY, 0.0F);
            g.pose().scale(scale, scale, 1F);
            g.drawCenteredString(font, phoneText(fitted), 0, 0, color);
            g.pose().popPose();
        }

        private void renderHeader(GuiGraphics g, int x, int y, String title) {
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 67, 11, 1511004199);
            roundedRect(g, x + 19, y + 40, x + 34, y + 62, 7, 1378765164);
            drawScaled(g, "‹", x + 22, y + 41, 1.55F, -1379329);
            drawScaled(g, title, x + 43, y + 46, 1.18F, -1);
        }
        private static boolean isDockApp(int app) {
            for (int dockApp : DOCK_APPS) {
                if (dockApp == app) {
                    return true;
                }
            }
            return false;
        }
        private static List<Integer> visibleHomeApps() {
            // The list is rebuilt only when marked dirty, so every change to the order, install
            // flags or workshop apps must set the flag.
            if (!visibleHomeAppsCacheDirty) {
                return visibleHomeAppsCache;
            }
            List<Integer> result = new ArrayList<>(10);
            for (int app : HOME_ORDER) {
                // Dock apps, apps 4 and 10, and games that are not installed never appear in the
                // grid.
                if (!isDockApp(app) && app != 4 && app != 10 && !(app == 7 && !chessInstalled)
                        && !(app == 8 && !gomokuInstalled)
                        && !(app == 9 && !wechatInstalled)
                        && !(app == 11 && !edgeInstalled)
                        && !(app == 12 && !goInstalled)
                        && !(app == 13 && !douDizhuInstalled)) {
                    result.add(app);
                }
            }
            // Workshop apps use ids starting at 1000.
            for (int index : INSTALLED_WORKSHOP_APPS) {
                if (index >= 0 && index < WORKSHOP_APPS.size()) {
                    result.add(1000 + index);
                }
            }
            // The grid holds at most 10 icons, so workshop apps come after the built-in ones and
            // are the first to be cut off.
            visibleHomeAppsCache = List.copyOf(result.subList(0, Math.min(10, result.size())));
            visibleHomeAppsCacheDirty = false;
            return visibleHomeAppsCache;
        }
        private int homeIconX(int slot) {
            int column = slot % 4;
            int iconSize = 34;
            int gap = 26;
            // Four 34-pixel icons with three 26-pixel gaps give 214 pixels, which leaves a
            // 21-pixel margin on each side of the 256-pixel area after the 7-pixel offset.
            int gridWidth = iconSize * 4 + gap * 3;
            return 7 + (256 - gridWidth) / 2 + column * (iconSize + gap);
        }
        /**
         * Rows are 48 pixels apart, with four icons per row, starting at y 207.
         */
        private int homeIconY(int slot) { return 207 + (slot / 4) * 48; }
        private void renderHome(GuiGraphics g, int x, int y) {
            softPanel(g, x + 18, y + 42, x + 270 - 18, y + 73, -923667724);
            roundedRect(g, x + 25, y + 49, x + 42, y + 66, 5, -12158552);
            drawCenteredScaled(g, "›", x + 33, y + 51, 0.9F, -1);
            drawScaled(g, "Turn Your Visions Into Vibes", x + 49, y + 50, 0.62F, -11378579);
            for (int bar = 0; bar < 7; bar++) {
                // floorMod keeps the bar height between 4 and 13 even if the tick count wraps to a
                // negative int; the bars shift every 180 ms.
                int barHeight = 4 + java.lang.Math.floorMod(bar * 7 + (int) (Util.getMillis() / 180L), 10);
                g.fill(x + 187 + bar * 4, y + 64 - barHeight, x + 190 + bar * 4,
                        y + 64, -9604231);
            }
            drawScaled(g, "Scope", x + 21, y + 79, 0.72F, -854794);
            roundedRect(g, x + 23, y + 87, x + 126, y + 188, 12, -649615121);
            roundedRect(g, x + 23, y + 87, x + 126, y + 110, 12, 721420287);
            drawScaled(g, weatherTemperature(), x + 32, y + 111, 1.62F, -1);
            drawScaled(g, weatherName(), x + 33, y + 143, 0.7F, -721921);
            drawScaled(g, "☀  27°  28°  26°", x + 31, y + 166, 0.48F, -2231041);
            drawScaled(g, "· · · · ·", x + 34, y + 178, 0.58F, -1);
            roundedRect(g, x + 139, y + 87, x + 247, y + 188, 12, -1473563839);
            drawAnalogClock(g, x + 193, y + 123);
            drawCenteredScaled(g, "Time", x + 193, y + 157, 0.74F, -723208);
            drawCenteredScaled(g, currentClockText(), x + 193, y + 174, 0.54F, -2563864);
            drawScaled(g, "Personal Information", x + 22, y + 198, 0.62F, -723209);
            List<Integer> apps = visibleHomeApps();
            for (int slot = 0; slot < apps.size(); slot++) {
                int app = apps.get(slot);
                int[] animated = animatedHomeIconPosition(app, slot);
                int bx = x + animated[0];
                int by = y + animated[1];
                // The dragged icon follows the cursor, centered by half of its 34-pixel size,
                // instead of its slot or animated position.
                if (app == draggingApp) {
                    bx = x + dragX - 17;
                    by = y + dragY - 17;
                }
                appTile(g, app, bx, by, 34);
                drawCenteredScaled(g, appName(app), bx + 17, by + 37, 0.7F, -526086);
            }
            int dockY = y + 358;
            int dockLeft = x + 7 + 11;
            int dockRight = x + 263 - 11;
            softPanel(g, dockLeft, dockY, dockRight, dockY + 58, -1462643239);
            roundedRect(g, dockLeft + 5, dockY + 3, dockRight - 5, dockY + 6, 2, 1694498815);
            int usable = dockRight - dockLeft;
            for (int slot = 0; slot < DOCK_APPS.length; slot++) {
                // Each dock icon is centered in its own equal share of the width, at odd multiples
                // of usable/8 for four apps.
                int cx = dockLeft + ((slot * 2 + 1) * usable / (DOCK_APPS.length * 2));
                int app = DOCK_APPS[slot];
                int iconLeft = cx - 19;
                appTile(g, app, iconLeft, dockY + 9, 38);
            }
        }
        private void drawAnalogClock(GuiGraphics g, int cx, int cy) {
            roundedRect(g, cx - 23, cy - 23, cx + 23, cy + 23, 23, 1075849782);
            g.fill(cx - 1, cy - 18, cx + 1, cy - 14, -1446158);
            g.fill(cx + 14, cy - 1, cx + 18, cy + 1, -1446158);
            g.fill(cx - 1, cy + 14, cx + 1, cy + 18, -1446158);
            g.fill(cx - 18, cy - 1, cx - 14, cy + 1, -1446158);
            double minuteAngle = LocalDateTime.now().getMinute() / 60.0 * Math.PI * 2 - Math.PI / 2;
            // The hour hand also advances with the minutes, so 3:30 points halfway between 3 and
            // 4; both angles subtract pi/2 so zero points up.
            double hourAngle = ((LocalDateTime.now().getHour() % 12) + LocalDateTime.now().getMinute() / 60.0) / 12.0 * Math.PI * 2 - Math.PI / 2;
            g.fill(cx, cy, cx + (int) Math.round(Math.cos(hourAngle) * 11), cy + (int) Math.round(Math.sin(hourAngle) * 11) + 2, -1);
            g.fill(cx, cy, cx + (int) Math.round(Math.cos(minuteAngle) * 16), cy + (int) Math.round(Math.sin(minuteAngle) * 16) + 1, -4200449);
            g.fill(cx - 2, cy - 2, cx + 2, cy + 2, -14249);
        }
        private static String currentClockText() {
            // The formatted text is cached per wall-clock second, so the clock is formatted at
            // most once a second rather than every frame.
            long second = System.currentTimeMillis() / 1000L;
            if (second != cachedClockSecond) {
                cachedClockSecond = second;
                cachedClockText = LocalDateTime.now().format(CLOCK_FORMAT);
            }
            return cachedClockText;
        }

        private String weatherTemperature() {
            if (minecraft.level == null) {
                return "32°";
            }
            return minecraft.level.isThundering() ? "24°" : minecraft.level.isRaining() ? "27°" : "32°";
        }
        private int[] animatedHomeIconPosition(int app, int currentSlot) {
            // Animation applies only to the two swapped apps and is skipped entirely when reduced
            // motion or low power mode is on.
            if (reduceMotion || lowPowerMode || swapAnimationStartedAt == 0L || (app != swapAppA && app != swapAppB)) {
                return new int[]{homeIconX(currentSlot), homeIconY(currentSlot)};
            }
            // The swap lasts 210 ms; once it is done, the icon snaps to its current slot.
            float linear = (Util.getMillis() - swapAnimationStartedAt) / 210F;
            if (linear >= 1F) {
                return new int[]{homeIconX(currentSlot), homeIconY(currentSlot)};
            }
            // The clamp guards against a start time later than the current clock, which would give
            // negative progress.
            linear = Math.max(0F, linear);
            // Smoothstep easing; the two swapped icons arc in opposite directions.
            float progress = linear * linear * (3F - 2F * linear);
            int startSlot = app == swapAppA ? swapFromSlot : swapToSlot;
            int endSlot = app == swapAppA ? swapToSlot : swapFromSlot;
            int bx = Math.round(lerp(homeIconX(startSlot), homeIconX(endSlot), progress));
            int by = Math.round(lerp(homeIconY(startSlot), homeIconY(endSlot), progress));
            // The sine arc peaks at 10 pixels at the midpoint and is zero at both ends, so the
            // icons start and land exactly on their slots.
            int arc = Math.round((app == swapAppA ? -1 : 1) * 10F * (float) Math.sin(Math.PI * progress));
            return new int[]{bx, by + arc};
        }
        private void appTile(GuiGraphics g, int app, int bx, int by, int size) {
            ResourceLocation icon = appIcon(app);
            if (icon != null) {
                drawAppIcon(g, app, icon, bx, by, size);
                return;
            }
            roundedRect(g, bx, by, bx + size, by + size, 9, appColor(app));
            roundedRect(g, bx + 4, by + 3, bx + size - 4, by + 6, 2, 0x28FFFFFF);
            drawAppIcon(g, app, bx + size / 2, by + size / 2, size / 50.0F);
        }
        private ResourceLocation appIcon(int app) {
            // Only ids with a bundled texture get one; workshop ids of 1000 and up and ids out of
            // range fall back to the drawn tile.
            return app >= 0 && app < APP_ICONS.length ? APP_ICONS[app] : null;
        }
        private int appColor(int i) { return new int[]{-11697192, -8820779, -2865038, -14505585, -13394745,
                -10786693, -15361635, -4887742, -5026425, -14370972, -11762730, -15170345, -5141950, -1727185}
                // floorMod wraps any id, including negative ones and workshop ids, onto the 14
                // colors, so the lookup cannot go out of bounds.
                [java.lang.Math.floorMod(i, 14)]; }
        private void drawAppIcon(GuiGraphics g, int app, ResourceLocation icon, int bx, int by, int size) {
            // App 7's texture is 275 by 266; all others are square at 200.
            int sourceWidth = app == 7 ? 275 : 200;
            int sourceHeight = app == 7 ? 266 : 200;
            // The image is fitted inside the square tile while keeping its aspect ratio, then
            // centered; for app 7 at size 34 this gives 34 by 33.
            int drawSize = Math.min(size, Math.round(size * sourceWidth / (float) sourceHeight));
            int drawLeft = bx + (size - drawSize) / 2;
            int drawHeight = Math.round(drawSize * sourceHeight / (float) sourceWidth);
            int drawTop = by + (size - drawHeight) / 2;
            g.blit(icon, drawLeft, drawTop, drawSize, drawHeight,
                    0.0F, 0.0F, sourceWidth, sourceHeight, sourceWidth, sourceHeight);
        }
        private void drawAppIcon(GuiGraphics g, int app, int cx, int cy, float size) {
            // After the pose translate, drawing happens around the origin, so cx and cy are reset
            // and each glyph is drawn on a nominal 50-unit canvas.
            g.pose().pushPose(); g.pose().translate(cx, cy, 0.0F); g.pose().scale(size, size, 1F); cx = 0; cy = 0;
            int white = -525569, dark = -15195337;
            switch (app) {
                case 0 -> { g.fill(cx - 17, cy - 10, cx + 17, cy + 12, white); g.fill(cx - 10, cy - 14, cx - 1, cy - 10, white); g.fill(cx - 8, cy - 5, cx + 8, cy + 11, dark); g.fill(cx - 5, cy - 2, cx + 5, cy + 8, -10832385); }
                case 1 -> { g.fill(cx - 14, cy - 16, cx + 14, cy + 16, white); g.fill(cx - 9, cy - 10, cx + 9, cy - 5, -7705089); for (int row=0; row<2; row++) for (int col=0; col<2; col++) g.fill(cx - 9 + col * 10, cy + row * 8, cx - 3 + col * 10, cy + 5 + row * 8, -7705089); }
                case 2 -> { g.fill(cx - 15, cy - 15, cx + 15, cy + 15, -15262923); g.fill(cx - 7, cy - 7, cx + 7, cy + 7, -1526529); g.fill(cx - 2, cy - 2, cx + 2, cy + 2, -9679972); g.fill(cx + 6, cy - 13, cx + 10, cy - 1, white); g.fill(cx + 7, cy - 2, cx + 14, cy + 2, white); }
                case 3 -> { g.fill(cx - 16, cy - 11, cx + 15, cy + 10, white); g.fill(cx - 10, cy + 8, cx - 2, cy + 15, white); for (int px=-8; px<=8; px+=8) g.fill(cx + px - 2, cy - 2, cx + px + 3, cy + 3, -14501501); }
                case 4 -> { g.fill(cx - 5, cy - 13, cx + 5, cy - 3, -11930); g.fill(cx - 15, cy - 4, cx - 10, cy + 6, -11930); g.fill(cx - 9, cy + 2, cx + 15, cy + 12, white); g.fill(cx - 5, cy - 3, cx + 8, cy + 9, white); }
                case 5 -> { g.fill(cx - 13, cy - 13, cx + 13, cy + 13, white); g.fill(cx - 6, cy - 6, cx + 6, cy + 6, -10062452); g.fill(cx - 2, cy - 16, cx + 2, cy + 16, white); g.fill(cx - 16, cy - 2, cx + 16, cy + 2, white); }
                case 6 -> { g.fill(cx - 14, cy - 10, cx + 14, cy + 14, white); g.fill(cx - 7, cy - 16, cx + 7, cy - 8, white); g.fill(cx - 5, cy - 5, cx + 5, cy + 5, -15161438); }
                case 7 -> { drawCenteredScaled(g, "楚河", cx, cy - 5, 0.92F, white); drawCenteredScaled(g, "汉界", cx, cy + 7, 0.92F, -11930); }
                case 8 -> { g.fill(cx - 14, cy - 14, cx + 14, cy + 14, -2514081); for (int i=-8; i<=8; i+=8) { g.fill(cx + i, cy - 12, cx + i + 1, cy + 13, dark); g.fill(cx - 12, cy + i, cx + 13, cy + i + 1, dark); } g.fill(cx - 3, cy - 3, cx + 3, cy + 3, -15131870); }
                case 9 -> { roundedRect(g, cx - 16, cy - 12, cx + 7, cy + 7, 9, white); roundedRect(g, cx - 4, cy - 3, cx + 16, cy + 13, 8, white); g.fill(cx - 12, cy + 5, cx - 7, cy + 12, white); g.fill(cx + 9, cy + 9, cx + 13, cy + 15, white); g.fill(cx - 10, cy - 4, cx - 7, cy - 1, dark); g.fill(cx - 2, cy - 4, cx + 1, cy - 1, dark); g.fill(cx + 2, cy + 2, cx + 5, cy + 5, dark); g.fill(cx + 9, cy + 2, cx + 12, cy + 5, dark); }
                case 10 -> { g.fill(cx - 15, cy - 2, cx + 16, cy + 3, white); g.fill(cx - 2, cy - 15, cx + 3, cy + 16, white); g.fill(cx - 13, cy - 13, cx - 4, cy - 4, -39065); g.fill(cx + 5, cy - 13, cx + 14, cy - 4, -11170); g.fill(cx - 13, cy + 5, cx - 4, cy + 14, -10625916); g.fill(cx + 5, cy + 5, cx + 14, cy + 14, -9066241); }
                case 11 -> { roundedRect(g, cx - 16, cy - 16, cx + 16, cy + 16, 16, -722177); roundedRect(g, cx - 13, cy - 10, cx + 13, cy + 15, 12, -14965576); roundedRect(g, cx - 9, cy - 7, cx + 13, cy + 9, 9, -15043626); roundedRect(g, cx - 5, cy - 4, cx + 9, cy + 5, 5, -722177); g.fill(cx - 12, cy + 5, cx + 6, cy + 11, -14965576); }
                case 12 -> { roundedRect(g, cx - 16, cy - 16, cx + 16, cy + 16, 16, -15000805); roundedRect(g, cx - 12, cy - 12, cx + 12, cy + 12, 12, -1587335); drawCenteredScaled(g, "围", cx, cy - 7, 0.76F, -14673129); }
                default -> { roundedRect(g, cx - 13, cy - 13, cx + 13, cy + 13, 13, -1380097); drawCenteredScaled(g, "✦", cx, cy - 8, 0.92F, -10593050); }
            }
            g.pose().popPose();
        }
    }
}
