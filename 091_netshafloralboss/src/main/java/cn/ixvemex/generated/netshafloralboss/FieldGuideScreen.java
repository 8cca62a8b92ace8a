/*
 * A client-only guide book screen that shows either story chapters or an item catalog for one
 * GuideKind, and opens a recipe view for any item the player clicks. The setup override centers a
 * 306x224 panel, fills items once with this mod's registered items that included() accepts, and
 * calls rebuild() to recreate the buttons from the state fields (catalog, selected, recipes).
 * Rendering draws the catalog page, the current story chapter or detail(), and records each drawn
 * icon in hits, so the click handler can map a left click back to an item and call select().
 * select() pushes the previously shown item onto history, which lets the back button walk back
 * through a chain of ingredient lookups.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
public final class FieldGuideScreen extends Screen {
    /**
     * Story pages as {heading, body} pairs. story() picks the array by kind, and SEEDS uses this
     * one.
     */
    private static final String[][] STORY = {
            {"一 · 游荡的种子","此世散落着许多游荡的种子。它们借玩家之形而行：有的自称 Netsha，有的偷取旁人的面目。它们并非真正的来客。\n\n它们会闲步、劳作，也会把箱中的物件携入阴影。若追上窃者，右键或可取回失物；迟一步，便只余空箱。"},
            {"二 · 门与钥","在主世界寻觅稀疏的战场遗迹或森林遗迹，门框常藏于残垣之后。\n\n铁四、金二、末影珍珠一枚，可铸界门钥；图式不载于此卷，须往遗迹中觅得其余残篇。门框外宽五、外高六，中空如未合的眼。"},
            {"三 · 两条旧路","入废弃战场，或入远古森林；不必穷尽一域，也不必将其中的兵刃尽数折断。\n\n在圣所深处寻荆棘高墙之门。初次入墙，墙体或仍在显现，稍候再叩。食物、护具与一把不肯弯折的剑，皆宜预备。"},
            {"四 · 墙上解咒","自门中坠至荆棘高墙的石地，诅咒即在足下断绝；死亡、远行与再临，皆不能使它复返。\n\n墙后有她。可拔剑，亦可回身；解除诅咒不以胜负为偿。多人之世，各人须亲自踏上此墙。"},
            {"五 · 若你曾回头","首度入墙而退者，第二次归来将不再听见同一番低语。饥饿、爱欲与解脱会依次借她之口显形；那仍是同一位敌手，却已不再是同一场战斗。\n\n遗失此卷，可用书与虞美人合成，或以 /netsha_guide 补领。"}
    };

    private static final String[][] WAR_STORY = {
            {"一 · 铁与誓","帝国精钢与游骑熟皮，多从战场的兵刃与遗骸中来。长剑、长弓及诸般甲胄，皆以阵营材料修缮。"},
            {"二 · 战场遗痕","古战印与遗迹符片藏在战争遗迹的箱底；界门钥也可能在主世界的残堡中静候。"},
            {"三 · 图式","本卷所列图式，只记战场一脉；若要追索森铸守誓之器，当另寻守誓残卷。"}
    };

    private static final String[][] FOREST_STORY = {
            {"一 · 活木与苔","活木枝芯来自树人与古木，苔藓兽皮则要向远古森林深处索取。森林的材料从不在明处久留。"},
            {"二 · 琥珀","古树琥珀常与森林遗迹同眠，偶可从居民型 Netsha 的交易中窥得一枚。"},
            {"三 · 图式","本卷所列图式，偏向采集、加工与森林诸器；森铸守誓之器，另有一卷。"}
    };

    private static final String[][] OATH_STORY = {
            {"一 · 森铸","森铸合金须以三域材料熔铸；三域誓核则把战场、森林与高墙的余烬拴在一处。"},
            {"二 · 守誓之器","守誓四件套与森铸破棘大剑，皆可依图式重铸。面对她以前的最后一只高墙箱，也会为来者留下完整一套。"},
            {"三 · 不可轻许","大剑的剑气并非装饰，护具的荆棘抗性亦非祝词。若第二次踏入高墙，记得她的花已学会更多种开法。"}
    };

    /**
     * Filled only while empty, so laying the screen out again reuses the list instead of adding
     * duplicate entries.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Absolute positions of the icons drawn in the current frame. Render clears it first, and both
     * the tooltip check and the click handler read it, so a click always matches what was last
     * drawn.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Items left behind while following ingredient clicks. The back button pops from here, and the
     * two tab buttons clear it.
     */
    private final Deque<Item> history = new ArrayDeque<>();
    private final GuideKind kind;
    /**
     * chapter indexes story(), catalogPage steps in 50-item pages, and recipePage indexes recipes.
     * left and top hold the panel corner that every relative coordinate is added to.
     */
    private int chapter, catalogPage, recipePage, left, top;
    private boolean catalog;
    private Item selected;
    /**
     * Recipes producing the selected item, sorted by id so the switch order stays stable. It is
     * empty when included() refuses the item.
     */
    private List<Recipe<?>> recipes = List.of();

    /**
     * x and y already include left and top, and mark the corner of a 16x16 icon.
     */
    private record Hit(int x,int y,ItemStack stack) { }

    public FieldGuideScreen() { this(GuideKind.SEEDS); }
    public FieldGuideScreen(GuideKind kind) { super(Component.m_237113_(kind.title)); this.kind = kind; }

    @Override
    protected void m_7856_() {
        // Centers the panel. For example, a width of 426 gives left = (426 - 306) / 2 = 60.
        left = (this.f_96543_ - 306) / 2;
        top = (this.f_96544_ - 224) / 2;
        if (items.isEmpty()) {
            // Keeps only netsha_floral_boss items that this guide's kind accepts, ordered
            // alphabetically by registry path.
            ForgeRegistries.ITEMS.getEntries().stream()
                .filter(e -> e.getKey().m_135782_().m_135827_().equals("netsha_floral_boss") && included(e.getKey().m_135782_().m_135815_()))
                .sorted(Comparator.comparing(e -> e.getKey().m_135782_().m_135815_()))
                .forEach(e -> items.add(e.getValue()));
        }
        // rebuild() clears the old widgets first, so calling it after every layout recreates the
        // buttons at the new left and top.
        rebuild();
    }

    /**
     * Adds a 20-pixel-high button at a panel-relative position. The action runs when the button is
     * pressed.
     */
    private void button(String label, int x, int y, int w, Runnable action) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> action.run())
            .m_252987_(left + x, top + y, w, 20).m_253136_());
    }

    private String[][] story() { return switch (kind) { case WAR -> WAR_STORY; case FOREST -> FOREST_STORY; case OATH -> OATH_STORY; default -> STORY; }; }
    /**
     * Decides which of this mod's item paths belong to this guide. Spawn eggs and the other guides
     * are always excluded, and the base field_guide is listed only by OATH. SEEDS rejects every
     * path, which matches it having no catalog tab.
     */
    private boolean included(String path) {
        if (path.endsWith("_spawn_egg") || path.endsWith("_field_guide") || (path.equals("field_guide") && kind != GuideKind.OATH)) return false;
        return switch (kind) {
            case WAR -> path.contains("imperial") || path.contains("thorn_") || List.of("battle_seal", "ruin_sigil", "realm_key", "imperial_steel", "ranger_leather", "thorn_plate", "thorn_fiber").contains(path);
            case FOREST -> path.contains("living_wood") || path.contains("moss_") || path.contains("ancient_") || List.of("forest_frame", "realm_key", "ruin_sigil", "ranger_leather", "thorn_fiber").contains(path);
            case OATH -> path.startsWith("twisted_") || path.startsWith("oath_") || path.startsWith("verdant_oath_") || path.equals("nocturne_seed") || path.equals("realm_key") || path.equals("field_guide") || path.equals("netsha_greatsword");
            default -> false;
        };
    }

    /**
     * Recreates every button for the current state, and each tab, select or back action calls it
     * afterwards. The page buttons only change an index, because the page numbers are redrawn each
     * frame.
     */
    private void rebuild() {
        this.m_169413_();
        button("残卷正文", 10, 24, 88, () -> { catalog = false; selected = null; history.clear(); rebuild(); });
        if (kind != GuideKind.SEEDS) button("物品图鉴", 109, 24, 88, () -> { catalog = true; selected = null; history.clear(); rebuild(); });
        button("合上书", 208, 24, 88, this::m_7379_);
        if (selected != null) {
            // Going back passes remember=false, so the item being left is not pushed again. With
            // an empty history, it returns to the previous page view.
            button("返回", 10, 197, 68, () -> { if (history.isEmpty()) { selected = null; rebuild(); } else select(history.pop(), false); });
            // Wraps around: with 3 recipes, pressing on page index 2 goes to 0.
            if (recipes.size() > 1) button("切换配方", 204, 197, 92, () -> recipePage = (recipePage + 1) % recipes.size());
        } else {
            button("上一页", 10, 197, 68, () -> { if (catalog) catalogPage = Math.max(0, catalogPage - 1); else chapter = Math.max(0, chapter - 1); });
            // The last catalog page index is (size - 1) / 50, so 120 items give pages 0 to 2.
            button("下一页", 228, 197, 68, () -> { if (catalog) catalogPage = Math.min(Math.max(0, (items.size() - 1) / 50), catalogPage + 1); else chapter = Math.min(story().length - 1, chapter + 1); });
        }
    }

    /**
     * remember is true for clicks, so the currently shown item can be returned to.
     */
    private void select(Item item, boolean remember) {
        if (remember && selected != null) history.push(selected);
        selected = item;
        recipePage = 0;
        ResourceLocation selectedId = ForgeRegistries.ITEMS.getKey(item);
        // Items from other namespaces always get their recipes. This mod's items get them only if
        // this guide includes them; otherwise detail() points to another guide.
        boolean allowed = selectedId != null
                && (!selectedId.m_135827_().equals("netsha_floral_boss") || included(selectedId.m_135815_()));
        // Scans the client world's recipes and keeps those whose result is the selected item.
        recipes = !allowed ? List.of() : this.f_96541_.f_91073_.m_7465_().m_44051_().stream()
                .filter(r -> r.m_8043_(this.f_96541_.f_91073_.m_9598_()).m_150930_(item))
                .sorted(Comparator.comparing(r -> r.m_6423_().toString())).toList();
        rebuild();
    }

    /**
     * Draws text at panel-relative coordinates, wrapped to width w.
     */
    private void text(GuiGraphics g, String s, int x, int y, int w) {
        g.m_280554_(this.f_96547_, Component.m_237113_(s), left + x, top + y, w, 0xFF342D27);
    }

    /**
     * Draws the slot frame, and for a non-empty stack also the item and its count. Only non-empty
     * icons enter hits, so empty grid cells cannot be clicked.
     */
    private void icon(GuiGraphics g, ItemStack stack, int x, int y) {
        x += left; y += top;
        g.m_280509_(x - 2, y - 2, x + 18, y + 18, 0xFFC8BBA0);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x, y);
            g.m_280370_(this.f_96547_, stack, x, y);
            hits.add(new Hit(x, y, stack));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        this.m_280273_(g); hits.clear();
        g.m_280509_(left - 3, top - 3, left + 309, top + 227, 0xFF334C40);
        g.m_280509_(left, top, left + 306, top + 224, 0xFFEEE4CD);
        g.m_280509_(left, top, left + 306, top + 21, 0xFF334C40);
        g.m_280653_(this.f_96547_, this.f_96539_, left + 153, top + 7, 0xFFF7F0DF);
        if (selected != null) detail(g);
        else if (catalog) {
            text(g, kind.title + " · " + items.size() + " 项（点击图片查看）", 12, 51, 282);
            // Ten columns by five rows per page. Item 23 on page 0 lands in column 3, row 2, at x
            // = 16 + 84 = 100 and y = 75 + 48 = 123.
            int start = catalogPage * 50;
            for (int i = start; i < Math.min(start + 50, items.size()); i++) icon(g, new ItemStack(items.get(i)), 16 + ((i - start) % 10) * 28, 75 + ((i - start) / 10) * 24);
            text(g, catalogPage + 1 + " / " + ((items.size() + 49) / 50), 133, 203, 70);
        } else {
            String[][] pages = story();
            // Clamps chapter to the last page of the current story.
            chapter = Math.min(chapter, pages.length - 1);
            text(g, pages[chapter][0], 12, 52, 282);
            text(g, pages[chapter][1], 12, 72, 282);
            text(g, chapter + 1 + " / " + pages.length, 137, 203, 60);
        }
        // The superclass draws the buttons over the page content, and the tooltip comes after so
        // it stays on top. The first hovered icon wins.
        super.m_88315_(g, mx, my, partial);
        for (Hit h : hits) if (mx >= h.x && mx < h.x + 16 && my >= h.y && my < h.y + 16) { g.m_280153_(this.f_96547_, h.stack, mx, my); break; }
    }

    /**
     * Without recipes, shows the item with its acquisition text from source(). Otherwise it draws
     * the current recipe as a 3x3 grid plus its result.
     */
    private void detail(GuiGraphics g) {
        text(g, new ItemStack(selected).m_41786_().getString(), 12, 52, 282);
        if (recipes.isEmpty()) {
            icon(g, new ItemStack(selected), 24, 78);
            text(g, "无合成配方 · 获取方式", 60, 82, 232);
            ResourceLocation selectedId = ForgeRegistries.ITEMS.getKey(selected);
            // select() withholds recipes for a mod item that this guide excludes, so this adds a
            // note that the item belongs to another guide before the source text.
            text(g, selectedId != null && selectedId.m_135827_().equals("netsha_floral_boss") && !included(selectedId.m_135815_()) ? "此图式另载于其他残卷。\n\n" + source(selected) : source(selected), 12, 110, 282);
            return;
        }
        Recipe<?> r = recipes.get(recipePage);
        boolean shaped = r instanceof ShapedRecipe;
        String kind = shaped ? "工作台 · 按图摆放" : r instanceof ShapelessRecipe ? "工作台 · 材料位置不限" : "其他配方 · 材料清单";
        text(g, kind + "（" + (recipePage + 1) + "/" + recipes.size() + "）", 12, 68, 282);
        NonNullList<Ingredient> ingredients = r.m_7527_();
        // A shaped recipe stores its ingredients row by row in an rw x rh block. Other recipes are
        // laid out in reading order over a fixed 3x3.
        int rw = shaped ? ((ShapedRecipe) r).m_44220_() : 3, rh = shaped ? ((ShapedRecipe) r).m_44221_() : 3;
        for (int slot = 0; slot < 9; slot++) {
            // For a 2x2 shaped recipe, grid slot 4 (column 1, row 1) maps to index 1 * 2 + 1 = 3.
            // Cells outside the block stay empty.
            int col = slot % 3, row = slot / 3, index = shaped ? row * rw + col : slot;
            ItemStack stack = ItemStack.f_41583_;
            if ((!shaped || (col < rw && row < rh)) && index < ingredients.size()) {
                ItemStack[] alternatives = ingredients.get(index).m_43908_();
                // cycle through the accepted alternatives every 30 game ticks
                if (alternatives.length > 0) stack = alternatives[(int) ((this.f_96541_.f_91073_.m_46467_() / 30L) % alternatives.length)];
            }
            icon(g, stack, 27 + col * 23, 91 + row * 23);
        }
        text(g, "→", 112, 116, 20);
        // The result icon also enters hits, so clicking it reselects the same item and pushes it
        // onto history.
        icon(g, r.m_8043_(this.f_96541_.f_91073_.m_9598_()), 155, 113);
        text(g, "产物", 183, 116, 100);
        text(g, "悬停查看名称；点击材料追查来源。", 12, 163, 282);
        // Recipes that are neither shaped nor shapeless get only this flat ingredient list and a
        // note.
        if (!shaped && !(r instanceof ShapelessRecipe)) text(g, "此配方请在对应设备中制作。", 12, 178, 282);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // Only left clicks on a recorded icon are taken, using the same 16-pixel box as the
        // tooltip. Returning true consumes the click, so the buttons beneath are not passed it.
        if (button == 0) for (Hit h : hits) if (x >= h.x && x < h.x + 16 && y >= h.y && y < h.y + 16) { select(h.stack.m_41720_(), true); return true; }
        return super.m_6375_(x, y, button);
    }

    @Override
    public boolean m_7043_() { return true; }

    /**
     * Returns fixed acquisition text. An item without a registry id gets a placeholder and other
     * namespaces get a generic note. Spawn eggs get a creative-only note, and this mod's items get
     * a per-path text, with a crafting hint for any path not listed.
     */
    private static String source(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return "暂无来源记录。";
        if (!id.m_135827_().equals("netsha_floral_boss")) return "这是原版或其他模组的材料。可按其常规采集、掉落或制作方式取得；已有配方会显示在本书中。";
        String path = id.m_135815_();
        if (path.endsWith("_spawn_egg")) return "创造模式或命令获取。刷怪蛋没有生存合成配方。";
        return switch (path) {
            case "imperial_steel" -> "帝国骑士掉落，或与居民型 Netsha 交易。可在废弃战场寻找帝国士兵。";
            case "thorn_plate" -> "荆棘骑士掉落。可在废弃战场寻找荆棘阵营。";
            case "living_wood" -> "橡木、白桦与远古巨树人掉落；居民型 Netsha 也可交易。前往远古森林寻找。";
            case "moss_pelt" -> "远古森林的苔藓兽掉落。";
            case "thorn_shard" -> "敌对荆棘花灵掉落。";
            case "ruin_sigil" -> "战争或森林遗迹宝箱中有机会找到。";
            case "battle_seal" -> "战争遗迹宝箱：废弃战场内保证出现，主世界有机会出现。";
            case "ancient_amber" -> "森林遗迹宝箱：远古森林内保证出现，主世界有机会出现。也可与居民型 Netsha 交易。";
            case "realm_key" -> "主世界的战争或森林遗迹宝箱。默认还可使用铁锭、金锭与末影珍珠合成。";
            case "twisted_greatsword", "twisted_seed", "twisted_amulet" -> "一度回首离墙，花便不复旧貌。击败扭曲 Netsha，方可取得这三件遗物；友方召唤体不留战利品，亦无合成之法。";
            case "netsha_greatsword", "thorn_amulet", "oath_bell" -> "击败普通形态的敌对 Netsha 后取得战利品。扭曲形态留下另一套遗物；仅解除诅咒不会发放奖励。";
            case "thorn_heart" -> "击败普通或扭曲形态的敌对 Netsha 后取得。每人仅能借此解开一次护符槽。";
            case "oath_seed" -> "由玩家击败普通形态的敌对 Netsha 时额外掉落。可召唤友方 Netsha。";
            case "battlefield_frame", "forest_frame" -> "主世界或对应异界的遗迹中生成，破坏对应门框可取得。完整门框外宽 5 格、外高 6 格。";
            case "citadel_frame", "citadel_ivory", "citadel_slate", "citadel_thorn", "citadel_lumen" -> "结构专用。没有生存合成或掉落途径；创造模式或命令获取。";
            case "field_guide" -> "首次进入世界自动给予；背包满时会等待空位。遗失可输入 /netsha_guide 补领。";
            case "war_field_guide" -> "战场遗迹的箱中偶有此卷；不提供免费补领。";
            case "forest_field_guide" -> "森林遗迹的箱中偶有此卷；不提供免费补领。";
            case "oath_field_guide" -> "战场或森林遗迹的箱中偶有此卷；高墙最后箱子只留下成套装备，不留下此卷。";
            case "verdant_oath_helmet", "verdant_oath_chestplate", "verdant_oath_leggings", "verdant_oath_boots", "oath_greatsword" -> "可循森铸图式重铸；初次面对高墙之主前，第二座哨楼尽头的箱中固定留有完整一套。";
            default -> "默认由工作台合成；若此处没有配方，请检查服务器数据包是否修改了配方。";
        };
    }
}
