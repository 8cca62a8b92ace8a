/*
 * Client-side radial spell wheel and cast bar. Each call to tick reads the wheel key, rebuilds the
 * slot list from spells on the main hand, offhand and curios (plus divine-descent entries while
 * that sync is active), opens the wheel and frees the mouse while the key is held, and aims the
 * selection at the cursor. On release, the selected key is stored as the remembered spell, which
 * castRemembered later sends to the server or reports in the action bar. The render handler draws
 * the cast bar on every frame and the wheel only while open, all sharing the static slot list,
 * open flag, selection index and remembered key.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonSkillWheel {
    /**
     * Caps both the stored slot list and the icons drawn; ICON_COLORS has the same count of 15
     * entries.
     */
    public static final int SLOT_LIMIT = 15;
    /**
     * Distance in GUI pixels from the wheel centre to each icon centre, shared by drawing and hit
     * testing.
     */
    private static final int RADIUS = 62;
    private static final int HUB_RADIUS = 17;
    /**
     * A cursor closer than this to the centre clears the selection instead of choosing a slot.
     */
    private static final int DEAD_ZONE = 8;
    private static final int ICON_HALF = 11;
    /**
     * Also sets the hit radius in updateSelection: 14 + 4 = 18 GUI pixels around an icon centre.
     */
    private static final int ICON_HALF_ACTIVE = 14;
    private static final int DETAIL_LINE_HEIGHT = 12;
    /**
     * Vertical gap between the top of the icon ring and the bottom of the detail text block.
     */
    private static final int DETAIL_BOTTOM_GAP = 30;
    private static final int[] ICON_COLORS = {0xFFFF6BD6, 0xFF7AD7FF, 0xFFFFD75E, 0xFF8CFF6B, 0xFFFF8A5C, 0xFFB98CFF,
        0xFF6BFFD0, 0xFFFF6B6B, 0xFF6B9BFF, 0xFFD0FF6B, 0xFFFFB86B, 0xFF8CFFEA, 0xFFE56BFF, 0xFFFFE56B, 0xFF6BFF8C};
    public static final int CAST_BAR_WIDTH = 160;
    public static final int CAST_BAR_HEIGHT = 12;
    /**
     * The cast title is drawn this far above the bar, and castBounds extends the box upward by the
     * same amount.
     */
    private static final int CAST_TITLE_GAP = 12;
    /** 转轮中心 X(绘制与命中判定共用),随 HUD 布局坐标平移。 */
    public static int wheelCenterX(int screenWidth) {
        return screenWidth / 2 + EschatonHudLayout.offsetX(EschatonHudLayout.Element.SKILL_WHEEL);
    }
    public static int wheelCenterY(int screenHeight) {
        return screenHeight / 2 + EschatonHudLayout.offsetY(EschatonHudLayout.Element.SKILL_WHEEL);
    }
    /** 转轮外接正方形半边,布局编辑器命中框用。 */
    public static int wheelHalfSize() {
        // Fixed regardless of slot count; it exceeds the outer edge of an active icon cell, 62 +
        // 14 + 2 = 78.
        return 82;
    }
    public static int defaultWheelLeft(int screenWidth) {
        // Centres the unshifted square on the screen; layout offsets are applied by callers, not
        // here.
        return screenWidth / 2 - wheelHalfSize();
    }
    public static int defaultWheelTop(int screenHeight) {
        return screenHeight / 2 - wheelHalfSize();
    }
    /** 术式条默认左上角(水平居中、屏幕中心偏下),CAST_BAR_WIDTH 宽、CAST_BAR_HEIGHT 高。 */
    public static int defaultCastLeft(int screenWidth) {
        return screenWidth / 2 - CAST_BAR_WIDTH / 2;
    }
    public static int defaultCastTop(int screenHeight) {
        return screenHeight / 2 + 34;
    }

    /**
     * Returns {x, y, width, height} covering title and bar together, e.g. top 100 gives y 88 and
     * height 24.
     */
    public static int[] castBounds(int left, int top) {
        return new int[] {left, top - CAST_TITLE_GAP, CAST_BAR_WIDTH, CAST_TITLE_GAP + CAST_BAR_HEIGHT};
    }
    /** 转轮外接正方形 {x, y, 边长},edit widget 命中框用。 */
    public static int[] wheelBounds(int left, int top) {
        int s = wheelHalfSize() * 2;
        return new int[] {left, top, s, s};
    }

    /**
     * Ordered wheel keys; a key's index is its position clockwise from the top. Only refreshSlots
     * refills it and reset empties it.
     */
    private static final List<String> SLOTS = new ArrayList<>();
    static final ResourceLocation DIVINE_DESCENT_ICON = ResourceLocation.fromNamespaceAndPath("eschaton_dragon",
        "textures/abilities/divine_descent.png");
    /**
     * These keys double as translation keys, since castRemembered and drawWheel pass them to
     * Component.translatable.
     */
    static final String SPELL_DIVINE_INTERRUPT = "eschaton_dragon.wheel.spell.divine_descent_interrupt";
    static final String SPELL_VOID_DENIAL = "eschaton_dragon.wheel.spell.void_denial";
    static final String SPELL_ETERNAL_VOID = "eschaton_dragon.wheel.spell.eternal_void";
    static final String SPELL_CAUSALITY_STRIKE = "eschaton_dragon.wheel.spell.causality_strike";
    static final String SPELL_STARS_WRATH = "eschaton_dragon.wheel.spell.stars_wrath";
    private static final ResourceLocation VOID_DENIAL_ICON = icon("void_denial");
    private static final ResourceLocation ETERNAL_VOID_ICON = icon("eternal_void");
    private static final ResourceLocation CAUSALITY_STRIKE_ICON = icon("causality_strike");
    private static final ResourceLocation STARS_WRATH_ICON = icon("stars_wrath");

    private static ResourceLocation icon(String name) {
        return ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "textures/gui/sprites/abilities/" + name + ".png");
    }

    /** 转轮槽位对应的技能图标；无对应图标时返回 null。 */
    static ResourceLocation iconTexture(int index) {
        // The registry lookup comes first, so a registered definition's icon wins over the
        // built-in divine-descent keys.
        if (index < 0 || index >= SLOTS.size()) return null;
        String key = SLOTS.get(index);
        EschatonSpellRegistry.Definition definition = EschatonSpellRegistry.byWheelKey(key);
        if (definition != null) return definition.icon();
        if (SPELL_DIVINE_INTERRUPT.equals(key)) return DIVINE_DESCENT_ICON;
        if (SPELL_VOID_DENIAL.equals(key)) return VOID_DENIAL_ICON;
        if (SPELL_ETERNAL_VOID.equals(key)) return ETERNAL_VOID_ICON;
        if (SPELL_CAUSALITY_STRIKE.equals(key)) return CAUSALITY_STRIKE_ICON;
        if (SPELL_STARS_WRATH.equals(key)) return STARS_WRATH_ICON;
        return null;
    }

    /**
     * True for the four placeholder keys only; the interrupt key is handled separately because it
     * sends a real request.
     */
    static boolean isDivineDescentPlaceholder(String key) {
        return SPELL_VOID_DENIAL.equals(key) || SPELL_ETERNAL_VOID.equals(key)
            || SPELL_CAUSALITY_STRIKE.equals(key) || SPELL_STARS_WRATH.equals(key);
    }

    /**
     * 同步滚轮槽位：主手/副手/饰品三处携带的术式，按超凡形态过滤 + 去重；
     * 神化同步激活时追加神化打断与四个神化占位；最多 SLOT_LIMIT 个。槽位变化后若选中越界则清除选择。
     */
    public static void refreshSlots(Player player) {
        // Builds a fresh list and compares it with SLOTS, so an unchanged loadout leaves the
        // selection untouched.
        List<String> next = new ArrayList<>();
        if (player != null) {
            // The LinkedHashSet drops duplicate wheel keys while keeping first-seen order: main
            // hand, offhand, then curios.
            LinkedHashSet<String> fromItems = new LinkedHashSet<>();
            collectItemSpells(player.getMainHandItem(), fromItems);
            collectItemSpells(player.getOffhandItem(), fromItems);
            // If the player has no curios inventory the Optional is empty and only hand items
            // contribute.
            CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
                for (var entry : inventory.getCurios().entrySet()) {
                    var stacks = entry.getValue().getStacks();
                    for (int i = 0; i < stacks.getSlots(); i++) {
                        collectItemSpells(stacks.getStackInSlot(i), fromItems);
                    }
                }
            });
            next.addAll(fromItems);
        }
        // Divine entries are appended after item spells, so truncation drops them first: 12 item
        // spells plus 5 gives 17, and the last two placeholders are cut.
        if (DivineDescentSync.active()) {
            next.add(SPELL_DIVINE_INTERRUPT);
            next.add(SPELL_VOID_DENIAL);
            next.add(SPELL_ETERNAL_VOID);
            next.add(SPELL_CAUSALITY_STRIKE);
            next.add(SPELL_STARS_WRATH);
        }
        if (next.size() > SLOT_LIMIT) next = new ArrayList<>(next.subList(0, SLOT_LIMIT));
        // List.equals compares order as well as content, so a reordering also counts as a change.
        if (!next.equals(SLOTS)) {
            SLOTS.clear();
            SLOTS.addAll(next);
            // Only an index past the new end is cleared; an in-range index stays as is and points
            // at whatever key now holds that slot.
            if (selected >= SLOTS.size()) selected = -1;
        }
    }

    private static void collectItemSpells(ItemStack stack, Set<String> out) {
        if (stack.isEmpty()) return;
        // Reads the spell list from the stack's data component; a stack without that component
        // yields null and is skipped.
        EschatonSpells spells = stack.get(GeneratedMod.SPELLS.get());
        if (spells == null || spells.isEmpty()) return;
        for (ResourceLocation id : spells.spells()) {
            EschatonSpellRegistry.Definition definition = EschatonSpellRegistry.get(id);
            // Ids unknown to the registry, and spells whose form the current warrior state
            // rejects, never reach the wheel.
            if (definition == null || !formAllows(definition.form())) continue;
            // The warrior duel spell additionally needs the warrior-soul sync active, even when
            // its form is ANY.
            if (EschatonSpellIds.WARRIOR_DUEL.equals(id) && !WarriorSoulSync.active()) continue;
            // Adds the wheel key rather than the id, so two ids sharing a wheel key occupy one
            // slot.
            out.add(definition.wheelKey());
        }
    }

    /**
     * ANY always passes; ATTACK and DEFENSE need the warrior-soul sync active and a matching
     * attack-form flag.
     */
    private static boolean formAllows(EschatonSpellRegistry.Form form) {
        return switch (form) {
            case ANY -> true;
            case ATTACK -> WarriorSoulSync.active() && WarriorSoulSync.attackForm();
            case DEFENSE -> WarriorSoulSync.active() && !WarriorSoulSync.attackForm();
        };
    }
    /**
     * True from the first tick the key is held until closeAndRemember runs.
     */
    private static boolean open;
    /**
     * Index into SLOTS, or -1 for no selection.
     */
    private static int selected = -1;
    /**
     * Kept as a key rather than an index so it survives slot reordering; castRemembered checks it
     * is still on the wheel.
     */
    private static String rememberedKey;

    private EschatonSkillWheel() {}

    public static int slotCount() {
        // Never above SLOT_LIMIT; drawing and hit testing both iterate up to this count.
        return Math.min(SLOT_LIMIT, SLOTS.size());
    }

    public static String slotName(int index) {
        // Delegates to List.get, so an index outside the slot list throws.
        return SLOTS.get(index);
    }

    private static int indexOfSlot(String key) {
        // Gives -1 both for a null key and for a key no longer on the wheel.
        return key == null ? -1 : SLOTS.indexOf(key);
    }

    public static boolean isOpen() {
        return open;
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player, a dead player or any screen open, the wheel closes and the slot list is
        // not refreshed that tick.
        if (minecraft.player == null || minecraft.player.isDeadOrDying() || minecraft.screen != null) {
            if (open) closeAndRemember(minecraft);
            return;
        }
        // A missing key mapping counts as not held.
        boolean held = EschatonKeys.skillWheel != null && EschatonKeys.skillWheel.isDown();
        // Refreshed every tick before the held check, so the list follows equipment changes even
        // while closed.
        refreshSlots(minecraft.player);
        if (!held) {
            if (open) closeAndRemember(minecraft);
            return;
        }
        // On the first held tick the selection starts empty and the mouse is released so the
        // cursor can move over the wheel.
        if (!open) {
            open = true;
            selected = -1;
            minecraft.mouseHandler.releaseMouse();
        }
        updateSelection(minecraft);
    }

    private static void closeAndRemember(Minecraft minecraft) {
        // Only a valid selection overwrites the remembered key; closing with nothing selected
        // keeps the previous one.
        if (selected >= 0 && selected < SLOTS.size()) {
            rememberedKey = SLOTS.get(selected);
        }
        open = false;
        selected = -1;
        // The mouse is grabbed back only when returning to play; if a screen is open the screen
        // keeps the cursor.
        if (minecraft.screen == null && minecraft.player != null) {
            minecraft.mouseHandler.grabMouse();
        }
    }

    /**
     * Unlike closing, this also forgets the remembered key and empties the slot list.
     */
    public static void reset() {
        open = false;
        selected = -1;
        rememberedKey = null;
        SLOTS.clear();
    }

    private static void updateSelection(Minecraft minecraft) {
        int count = slotCount();
        if (count <= 0) {
            selected = -1;
            return;
        }
        // Uses the same GUI-scaled centre as drawWheel, so hit testing matches the drawn icon
        // positions.
        double centerX = wheelCenterX(minecraft.getWindow().getGuiScaledWidth());
        double centerY = wheelCenterY(minecraft.getWindow().getGuiScaledHeight());
        double dx = mouseGuiX(minecraft) - centerX;
        double dy = mouseGuiY(minecraft) - centerY;
        if (Math.sqrt(dx * dx + dy * dy) < DEAD_ZONE) {
            selected = -1;
            return;
        }
        // 优先按"光标落在哪枚图标上"命中。
        int nearest = -1;
        double nearestSqr = Double.MAX_VALUE;
        // Finds the icon centre with the smallest squared distance; squares avoid a square root
        // per icon.
        for (int i = 0; i < count; i++) {
            double angle = angleOf(i, count);
            double iconX = Math.cos(angle) * RADIUS;
            double iconY = Math.sin(angle) * RADIUS;
            double ddx = dx - iconX;
            double ddy = dy - iconY;
            double distanceSqr = ddx * ddx + ddy * ddy;
            if (distanceSqr < nearestSqr) {
                nearestSqr = distanceSqr;
                nearest = i;
            }
        }
        double hitRadius = ICON_HALF_ACTIVE + 4.0;
        // Direct hits win: a cursor within 18 GUI pixels of the nearest icon centre selects it
        // outright.
        if (nearest >= 0 && nearestSqr <= hitRadius * hitRadius) {
            selected = nearest;
            return;
        }
        // 光标在轮环区但偏离所有图标：退回角度扇区。顶部居中(-pi/2)标 0 槽，顺时针递进。
        double angle = Math.atan2(dx, -dy); // 顶：0；右：+pi/2
        // atan2 returns -pi to pi, so the left half is shifted up: a cursor straight left gives
        // -pi/2, which becomes 3pi/2.
        if (angle < 0) angle += Math.PI * 2.0;
        // The sector width is 2pi/count. Each sector is centred on its icon, so the fallback slot
        // is the icon nearest in angle. With 4 slots, a cursor at 50 degrees gives
        // floor((50+45)/90) = 1. The % count wraps the last half-sector back to slot 0.
        double sector = Math.PI * 2.0 / count;
        selected = (int) Math.floor((angle + sector / 2.0) / sector) % count;
    }

    /**
     * Casts the remembered key, not the live selection, and only if that key is still on the
     * wheel.
     */
    public static void castRemembered() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        String spell = rememberedKey;
        if (spell != null && SLOTS.contains(spell)) {
            // 已注册术式发服务端施放请求；神化打断发槽位 1 请求；神化占位提示未实装；其余仅提示施放。
            EschatonSpellRegistry.Definition definition = EschatonSpellRegistry.byWheelKey(spell);
            if (definition != null) {
                // Registered spells send their own cast slot to the server.
                PacketDistributor.sendToServer(new EschatonSpellCastRequest(definition.castSlot()));
            } else if (SPELL_DIVINE_INTERRUPT.equals(spell)) {
                // The divine interrupt sends a request for slot 1.
                PacketDistributor.sendToServer(new EschatonSpellCastRequest(1));
            } else if (isDivineDescentPlaceholder(spell)) {
                // Placeholders only show a not-implemented notice in the action bar; nothing is
                // sent.
                minecraft.player.displayClientMessage(Component.translatable("eschaton_dragon.wheel.not_implemented", Component.translatable(spell)), true);
            } else {
                minecraft.player.displayClientMessage(Component.translatable("eschaton_dragon.wheel.cast", Component.translatable(spell)), true);
            }
        } else {
            // Reached when nothing was ever remembered or the remembered key has left the wheel.
            minecraft.player.displayClientMessage(Component.translatable("eschaton_dragon.wheel.none"), true);
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn, not even the cast bar, while the GUI is hidden or any screen is open.
        if (minecraft.options.hideGui || minecraft.screen != null) return;
        GuiGraphics graphics = event.getGuiGraphics();
        if (graphics == null) return;

        // 法术吟唱进度条：与转轮是否打开无关
        renderCastBar(graphics);

        if (!open) return;
        if (EschatonHudLayout.hidden(EschatonHudLayout.Element.SKILL_WHEEL)) return;
        // Recomputed per frame so the highlight follows the cursor between ticks.
        updateSelection(minecraft);
        drawWheel(graphics, minecraft.font, wheelCenterX(minecraft.getWindow().getGuiScaledWidth()),
            wheelCenterY(minecraft.getWindow().getGuiScaledHeight()), selected);
        // Draws a crosshair at the cursor's GUI-scaled position on top of the wheel.
        drawCursor(graphics, minecraft);
    }

    public static void drawWheel(GuiGraphics graphics, Font font, int centerX, int centerY, int selectedIndex) {
        int count = slotCount();
        // Out-of-range indices, including -1, are normalised to -1, so callers may pass any value.
        if (selectedIndex < 0 || selectedIndex >= count) selectedIndex = -1;
        // The hub is two stacked discs and a 1-pixel ring on its edge.
        disc(graphics, centerX, centerY, HUB_RADIUS + 2, 0xAA0A0A12);
        disc(graphics, centerX, centerY, HUB_RADIUS, 0xCC1A1A24);
        ring(graphics, centerX, centerY, HUB_RADIUS, 1, 0xFF6A5A8A);
        if (count <= 0) {
            graphics.drawCenteredString(font, Component.translatable("eschaton_dragon.wheel.empty"), centerX, centerY - 4, 0xFFAAAAAA);
            return;
        }
        int rememberedIndex = indexOfSlot(rememberedKey);
        // The centre gem shows the live selection, or the remembered spell when nothing is
        // selected.
        int highlight = selectedIndex >= 0 ? selectedIndex : rememberedIndex;
        // Spokes are drawn in a separate first loop so every icon cell paints over them.
        for (int i = 0; i < count; i++) {
            double angle = angleOf(i, count);
            int x = centerX + (int) (Math.cos(angle) * RADIUS);
            int y = centerY + (int) (Math.sin(angle) * RADIUS);
            boolean active = i == selectedIndex;
            // Each spoke runs from just outside the hub edge, HUB_RADIUS + 1, to the icon centre.
            line(graphics, centerX + (int) (Math.cos(angle) * (HUB_RADIUS + 1)), centerY + (int) (Math.sin(angle) * (HUB_RADIUS + 1)),
                x, y, active ? 0x99E0C0FF : 0x55303040);
        }
        for (int i = 0; i < count; i++) {
            double angle = angleOf(i, count);
            int x = centerX + (int) (Math.cos(angle) * RADIUS);
            int y = centerY + (int) (Math.sin(angle) * RADIUS);
            boolean active = i == selectedIndex;
            int half = active ? ICON_HALF_ACTIVE : ICON_HALF;
            // A cell is 26 pixels normally and 32 when active; subtracting half + 2 centres it on
            // the icon point.
            int cell = half * 2 + 4;
            int left = x - half - 2;
            int top = y - half - 2;
            // 先填槽底，再画图标，最后按选中态画槽框。
            EschatonHudFrame.fillHole(graphics, left, top, cell);
            ResourceLocation icon = iconTexture(i);
            if (icon != null) {
                EschatonHudFrame.drawSpellIcon(graphics, left, top, cell, icon);
            }
            EschatonHudFrame.drawSlot(graphics, left, top, cell, active);
        }
        // 中心绘制选中（未选中时为记忆）术式的宝石图标。
        if (highlight >= 0 && highlight < count) {
            ResourceLocation icon = iconTexture(highlight);
            if (icon != null) {
                EschatonHudFrame.drawSpellGem(graphics, centerX, centerY, 9, icon);
            }
        }
        if (selectedIndex >= 0) {
            int lines = detailLineCount(slotName(selectedIndex));
            // Places the detail block above the ring, clamped to y 14: centreY 120 with 3 lines
            // gives 120 - 62 - 30 - 36 = -8, so 14 is used.
            int detailTop = Math.max(14, centerY - RADIUS - DETAIL_BOTTOM_GAP - lines * DETAIL_LINE_HEIGHT);
            graphics.drawCenteredString(font, Component.translatable(slotName(selectedIndex)), centerX, detailTop - 12 - 2, 0xFFFFD060);
            for (int line = 0; line < lines; line++) {
                graphics.drawCenteredString(font, detailLine(selectedIndex, line), centerX, detailTop + line * DETAIL_LINE_HEIGHT, 0xFF9BD0FF);
            }
        } else if (rememberedIndex >= 0 && rememberedIndex < count) {
            graphics.drawCenteredString(font, Component.translatable("eschaton_dragon.wheel.remembered",
                Component.translatable(slotName(rememberedIndex))), centerX, centerY + RADIUS + 8, 0xFFAAAAAA);
        }
    }

    /** 法术吟唱进度条；未吟唱或处于冷却时隐藏。 */
    private static void renderCastBar(GuiGraphics graphics) {
        // The bar is shown only while casting is active and not cooling down, and only if the
        // layout does not hide it.
        if (!EschatonSpellCastSync.active()) return;
        if (EschatonSpellCastSync.cooldown()) return;
        if (EschatonHudLayout.hidden(EschatonHudLayout.Element.CAST_BAR)) return;
        Minecraft minecraft = Minecraft.getInstance();
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // Default position plus the user's layout offsets for the cast-bar element.
        int left = defaultCastLeft(screenWidth) + EschatonHudLayout.offsetX(EschatonHudLayout.Element.CAST_BAR);
        int top = defaultCastTop(screenHeight) + EschatonHudLayout.offsetY(EschatonHudLayout.Element.CAST_BAR);
        renderCastBarAt(graphics, minecraft.font, left, top, EschatonSpellCastSync.progress(),
            EschatonSpellCastSync.cooldown(), EschatonSpellCastSync.secondsLeft());
    }

    /** 术式条本体绘制(左上角 left/top)：标题在条上方，冷却时显示剩余秒数。 */
    public static void renderCastBarAt(GuiGraphics graphics, Font font, int left, int top, float progress,
                                       boolean cooldown, float secondsLeft) {
        int centerX = left + CAST_BAR_WIDTH / 2;
        // The cooldown title shows one decimal, e.g. 2.36 seconds formats as 2.4.
        Component title = cooldown
            ? Component.translatable("eschaton_dragon.wheel.cooldown.title", String.format("%.1f", secondsLeft))
            : Component.translatable("eschaton_dragon.wheel.spell.abyssal_bubble");
        graphics.drawCenteredString(font, title, centerX, top - CAST_TITLE_GAP, cooldown ? 0xFFFF8080 : 0xFFE0C0FF);
        EschatonHudFrame.drawBar(graphics, left, top, CAST_BAR_WIDTH, CAST_BAR_HEIGHT, progress);
    }

    /**
     * Slot 0 sits at -pi/2, straight up since screen y grows downward, and indices advance
     * clockwise: with 4 slots, slot 1 is at 0, to the right.
     */
    private static double angleOf(int index, int count) {
        return Math.PI * 2.0 / count * index - Math.PI / 2.0;
    }

    private static Component detailLine(int index, int line) {
        if (index >= 0 && index < SLOTS.size()) {
            String key = SLOTS.get(index);
            EschatonSpellRegistry.Definition definition = EschatonSpellRegistry.byWheelKey(key);
            // Registered spells use one translation key per line: detailKey plus ".0", ".1" and so
            // on up to detailLines - 1.
            if (definition != null) return Component.translatable(definition.detailKey() + '.' + line);
            if (SPELL_DIVINE_INTERRUPT.equals(key)) return Component.translatable("eschaton_dragon.wheel.detail.divine_descent_interrupt");
            // Unregistered keys return the same single line whatever the line number, matching the
            // count of 1 from detailLineCount.
            if (isDivineDescentPlaceholder(key)) return Component.translatable("eschaton_dragon.wheel.detail.divine_descent_placeholder");
        }
        return Component.translatable("eschaton_dragon.wheel.detail.placeholder");
    }

    /** 详情面板行数：已注册术式取定义中的行数，其余单行。 */
    private static int detailLineCount(String key) {
        EschatonSpellRegistry.Definition definition = EschatonSpellRegistry.byWheelKey(key);
        return definition != null ? definition.detailLines() : 1;
    }

    /**
     * Fills one horizontal span per row with half-width sqrt(r² - y²) truncated; the top and
     * bottom rows have half-width 0 and draw nothing.
     */
    private static void disc(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            int half = (int) Math.sqrt(radius * radius - y * y);
            graphics.fill(centerX - half, centerY + y, centerX + half, centerY + y + 1, color);
        }
    }

    private static void ring(GuiGraphics graphics, int centerX, int centerY, int radius, int thickness, int color) {
        for (int y = -radius; y <= radius; y++) {
            int outer = (int) Math.sqrt(radius * radius - y * y);
            // Rows inside the inner radius leave a hole; rows beyond it get inner 0, so both fills
            // meet and cover the whole span.
            double inner = y >= -(radius - thickness) && y <= radius - thickness
                ? Math.sqrt((radius - thickness) * (radius - thickness) - y * y)
                : 0.0;
            graphics.fill(centerX - outer, centerY + y, centerX - (int) inner, centerY + y + 1, color);
            graphics.fill(centerX + (int) inner, centerY + y, centerX + outer, centerY + y + 1, color);
        }
    }

    private static void line(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        // Steps along the longer axis so each step moves at most one pixel on either axis; integer
        // division truncates toward zero.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        // A zero-length segment draws nothing.
        if (steps <= 0) return;
        for (int i = 0; i <= steps; i++) {
            int x = x0 + (x1 - x0) * i / steps;
            int y = y0 + (y1 - y0) * i / steps;
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    public static int iconColor(int index) {
        // floorMod wraps negatives too: index -1 gives the last colour, index 15 the first.
        return ICON_COLORS[Math.floorMod(index, ICON_COLORS.length)];
    }

    /**
     * An 11-pixel white cross with a 3-by-3 black square and a single white centre pixel.
     */
    private static void drawCursor(GuiGraphics graphics, Minecraft minecraft) {
        int x = (int) mouseGuiX(minecraft);
        int y = (int) mouseGuiY(minecraft);
        graphics.fill(x - 5, y, x + 6, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y - 5, x + 1, y + 6, 0xFFFFFFFF);
        graphics.fill(x - 1, y - 1, x + 2, y + 2, 0xFF000000);
        graphics.fill(x, y, x + 1, y + 1, 0xFFFFFFFF);
    }

    private static double mouseGuiX(Minecraft minecraft) {
        double[] x = new double[1];
        GLFW.glfwGetCursorPos(minecraft.getWindow().getWindow(), x, null);
        // Scales the raw window-space cursor position to GUI coordinates by the ratio of scaled to
        // real width; Math.max(1, ...) avoids dividing by zero for a zero-width window.
        return x[0] * minecraft.getWindow().getGuiScaledWidth() / Math.max(1, minecraft.getWindow().getScreenWidth());
    }

    private static double mouseGuiY(Minecraft minecraft) {
        double[] y = new double[1];
        GLFW.glfwGetCursorPos(minecraft.getWindow().getWindow(), null, y);
        // Same conversion on the vertical axis, using scaled and real heights.
        return y[0] * minecraft.getWindow().getGuiScaledHeight() / Math.max(1, minecraft.getWindow().getScreenHeight());
    }
}
