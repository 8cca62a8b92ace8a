package cn.ixvemex.generated.blinkberserker.vampire.client;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

/** 吸血鬼少女对白，按形象款式与台词编号取文字。 */
public final class VampireGirlQuotes {
    /** 台词文字颜色。 */
    private static final TextColor INK = TextColor.m_131266_(0xFFF6EE);

    /**
     * Private and never called, so the class is used only through its static method.
     */
    private VampireGirlQuotes() {}

    /** null表示该款未收录此台词。 */
    public static Component text(VampireGirlModel.Style style, int lineId) {
        String line = switch (lineId) {
            case 1 -> switch (style) {
                case SHEEP -> "咩…一睁眼就想吸血…";
                case PIG -> "哼哼…肚子好饿…";
                case COW -> "哞…这里是哪…";
                case CHICKEN -> "咯咯…血好香…";
                case SKELETON -> "骨头缝里灌进风了…";
                case ZOMBIE -> "…脑子？不对，是血。";
                case CREEPER -> "心里噼里啪啦的…";
                case ENDERMAN -> "…你看得见我？";
            };
            case 2 -> switch (style) {
                case SHEEP -> "毛软，血更软~";
                case PIG -> "血甜甜，真香~";
                case COW -> "慢慢来，跑不掉的";
                case CHICKEN -> "啄啄啄，连环啄！";
                case SKELETON -> "这一发，钉住你！";
                case ZOMBIE -> "闻到了…甜的味道…";
                case CREEPER -> "别跑呀，我抱…";
                case ENDERMAN -> "个子高，血甜，正好";
            };
            case 3 -> switch (style) {
                case SHEEP -> "咩呜——好喝！";
                case PIG -> "拱到啦！";
                case COW -> "哞！这口浓！";
                case CHICKEN -> "咯咯哒！见红啦！";
                case SKELETON -> "中了吧？";
                case ZOMBIE -> "哈啊……烫口的甜…";
                case CREEPER -> "抱到了！";
                case ENDERMAN -> "抓到你了哦";
            };
            case 4 -> switch (style) {
                case SHEEP -> "咩呀！别剪我！";
                case PIG -> "呀！疼疼疼！";
                case COW -> "哞呜！顶你哦！";
                case CHICKEN -> "咯咯哒！毛都要掉了！";
                case SKELETON -> "哐当！别敲骨头！";
                case ZOMBIE -> "啊呜…痛痛的…";
                case CREEPER -> "嘶——先别逼我炸！";
                case ENDERMAN -> "呀！别盯着看！";
            };
            // Only SKELETON, CREEPER and ENDERMAN speak this line; for the other five styles the
            // method returns null.
            case 8 -> switch (style) {
                case SHEEP -> null;
                case PIG -> null;
                case COW -> null;
                case CHICKEN -> null;
                case SKELETON -> "接住——毒牙！";
                case ZOMBIE -> null;
                case CREEPER -> "要抱抱啦——！";
                case ENDERMAN -> "躲开啦~";
            };
            case 6 -> switch (style) {
                case SHEEP -> "数羊毛玩，第两百根…";
                case PIG -> "哼哼…今晚吃啥…血火锅？";
                case COW -> "月亮圆得像奶盘…";
                case CHICKEN -> "孵个影子上床睡…";
                case SKELETON -> "骨头都数八百遍啦";
                case ZOMBIE -> "脑子太咸…还是血好…";
                case CREEPER -> "在憋一个大大的拥抱…";
                case ENDERMAN -> "搬块小方砖，站着玩";
            };
            case 7 -> switch (style) {
                case SHEEP -> "云掉下来了呀";
                case PIG -> "谁把月亮拱缺了一块？";
                case COW -> "哞~ 今晚适合散步";
                case CHICKEN -> "咯咯，翅膀想抖两下";
                case SKELETON -> "月光照在骨头上，亮";
                case ZOMBIE -> "今晚月色…刚好不晒…";
                case CREEPER -> "噼、噼、噼…";
                case ENDERMAN -> "今晚的夜，适合瞬移";
            };
            // Any id not matched, including 0 and 5, yields null.
            default -> null;
        };
        // The null check comes before building the component, so text(SHEEP, 8) returns null
        // rather than an empty component.
        return line == null ? null : Component.m_237113_(line).m_130938_(s -> s.m_131148_(INK));
    }
}
