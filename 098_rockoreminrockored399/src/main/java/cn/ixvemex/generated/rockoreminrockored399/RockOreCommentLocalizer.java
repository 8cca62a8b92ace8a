/*
 * Holds fixed, in-memory translation tables and the lookups that read them: comment lines for each
 * config key, and ore display names keyed either by Simplified Chinese name or by block ID. All
 * three tables are built once during class initialization by static builder methods, and no method
 * here writes to them afterwards. A caller first maps a game language code to one of five table
 * codes with resolve, then passes that code to comment, oreName or oreNameById. Each lookup falls
 * back instead of throwing: comment falls back to English and then to an empty array, oreName to
 * the input text, and oreNameById to null.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Supplies localized comment lines for every config option and localized ore display names
 * in 5 languages.
 *
 * <p>Comments are stored per config key, each holding one array of lines per language.
 */
public final class RockOreCommentLocalizer {

    /**
     * These are the codes resolve returns and the inner keys used in every table. The five strings
     * are also hard-coded separately in resolve, langs, ore and oreById, and nothing here ties
     * this array to them. The array is public and any caller can reassign its elements, which
     * would not change the tables.
     */
    public static final String[] SUPPORTED_LANGS = {"zh_cn", "zh_tw", "en_us", "ja_jp", "ko_kr"};

    /** All config keys (lower-case) that receive a generated block comment. */
    public static final java.util.Set<String> SUPPORTED_KEYS = Set.of(
            "enable_ore_generation_block",
            "player_only_trigger",
            "automatic_ore_reading",
            "preserve_structure_ores",
            "global_trigger_weight",
            "luck_per_level_multiplier",
            "coordinate_cooldown_ticks",
            "auto_scan_samples",
            "auto_scan_fallback_min_height",
            "auto_scan_fallback_max_height",
            "height_peak_weight_multiplier",
            "height_edge_weight_multiplier",
            "overworld",
            "nether",
            "end",
            "ore_rules"
    );

    /**
     * The class has only static members and this constructor is private and never called, so no
     * instance exists.
     */
    private RockOreCommentLocalizer() {
    }

    // ─── public API ────────────────────────────────────────────────────────────

    public static String resolve(String minecraftLangCode) {
        // A null code maps to English instead of throwing, so a caller can pass an unset language
        // straight in.
        if (minecraftLangCode == null) return "en_us";
        // Lower-casing with Locale.ROOT makes matching case-insensitive and independent of the JVM
        // default locale. For example, "ZH_HK" becomes "zh_hk" and then maps to zh_tw below.
        String code = minecraftLangCode.toLowerCase(Locale.ROOT);
        // Simplified Chinese covers any code starting with zh_cn, plus the exact codes zh_sg and
        // lzh. This check runs before the zh_tw check, but no code can match both prefixes.
        if (code.startsWith("zh_cn") || code.equals("zh_sg") || code.equals("lzh")) return "zh_cn";
        // Traditional Chinese covers codes starting with zh_tw, plus the exact codes zh_hk and
        // zh_mo. Any other zh_ code matches neither branch and ends as English, so "zh_xx" returns
        // en_us.
        if (code.startsWith("zh_tw") || code.equals("zh_hk") || code.equals("zh_mo")) return "zh_tw";
        // This matches on the prefix only, so "ja_jp" or any other code beginning with ja returns
        // ja_jp. The ko check below follows the same pattern.
        if (code.startsWith("ja")) return "ja_jp";
        if (code.startsWith("ko")) return "ko_kr";
        if (code.startsWith("en")) return "en_us";
        // Every unmatched code ends here, for example "fr_fr". As a result, every return value is
        // one of the five SUPPORTED_LANGS codes.
        return "en_us";
    }

    /**
     * Returns the list of comment lines for a given config key in a given language.
     * Falls back to en_us; returns an empty array if no translation is available.
     */
    public static String[] comment(String key, String lang) {
        // The key lookup is exact and case-sensitive. Unlike oreNameById, the key is neither
        // trimmed nor lower-cased, so "Overworld" finds nothing.
        Map<String, String[]> langMap = COMMENTS.get(key);
        // An unknown or null key returns a new empty array instead of null, so callers can loop
        // over the result without a null check.
        if (langMap == null) return new String[0];
        // Every key built in buildComments supplies all five languages. This lookup therefore
        // misses only when lang is outside them, such as null or "fr_fr".
        String[] lines = langMap.get(lang);
        // A missing array and a zero-length array for the language are handled the same way: both
        // fall back to the English lines.
        if (lines == null || lines.length == 0) {
            // fall back to en_us
            lines = langMap.get("en_us");
        }
        // The array returned is the one stored in COMMENTS, not a copy, so a caller writing into
        // it changes what later calls return. Only the empty-array result is new on each call.
        return lines == null ? new String[0] : lines;
    }

    /**
     * Translates an ore display name to the given language.
     * If there is no built-in translation, returns the original string.
     */
    public static String oreName(String originalDisplayName, String lang) {
        // Null input yields null. This is the only case in which the result is not a string.
        if (originalDisplayName == null) return null;
        // Only the lookup key is trimmed. The untrimmed original is what gets returned on a miss.
        String trimmed = originalDisplayName.trim();
        // Keys are the zh_cn names passed to ore, so only Simplified Chinese input is recognized.
        // For example, "煤矿石" with en_us gives "Coal Ore", while "Coal Ore" with ja_jp misses and
        // comes back as given.
        Map<String, String> byLang = ORE_NAMES.get(trimmed);
        // Unlike oreNameById, a miss returns the input instead of null, so the result can always
        // be shown directly.
        if (byLang == null) return originalDisplayName;
        // A known name with an unsupported language code also comes back unchanged. A known name
        // with zh_cn returns the stored key, which is the trimmed form of the input.
        String translated = byLang.get(lang);
        return translated == null ? originalDisplayName : translated;
    }

    /** Translates by ore block ID; returns null if there is no built-in translation. */
    public static String oreNameById(String oreBlockId, String lang) {
        // A null ID yields null, the same result as a miss below.
        if (oreBlockId == null) return null;
        // Trimming and Locale.ROOT lower-casing match the lower-cased keys written by oreById. For
        // example, " Minecraft:Coal_Ore " becomes "minecraft:coal_ore", which with ja_jp returns
        // "石炭鉱石".
        String trimmed = oreBlockId.trim().toLowerCase(Locale.ROOT);
        Map<String, String> byLang = ORE_NAMES_BY_ID.get(trimmed);
        // Only the 11 IDs listed in buildOreNamesById are known. Other IDs, such as
        // minecraft:deepslate_coal_ore, return null and leave the fallback to the caller.
        if (byLang == null) return null;
        // An unsupported language code for a known ID also returns null.
        return byLang.get(lang);
    }

    // ─── data ──────────────────────────────────────────────────────────────────

    /**
     * {@code COMMENTS[key][lang]} = String[] of comment lines.
     */
    private static final Map<String, Map<String, String[]>> COMMENTS = buildComments();

    /**
     * Runs once during class initialization, when COMMENTS is assigned. Each entry maps a config
     * key to a five-language map made by langs. The 16 keys put here are exactly those in
     * SUPPORTED_KEYS, but nothing cross-checks the two, so a key added only to the set would make
     * comment return an empty array for it.
     */
    private static Map<String, Map<String, String[]>> buildComments() {
        // LinkedHashMap keeps keys in the order they are put. A second put with an existing key
        // would replace the earlier entry without warning.
        Map<String, Map<String, String[]>> map = new LinkedHashMap<>();

        // ── enable_ore_generation_block ───────────────────────────────────────
        map.put("enable_ore_generation_block", langs(
                zhCn("启用矿石禁止生成。true 时移除生物群系生成设置中的 OreConfiguration，结构模板和战利品不会被本选项改写。false 时保留原版及模组自然生成。"),
                zhTw("啟用礦石禁止生成。true 時移除生物群系生成設定中的 OreConfiguration，結構模板和戰利品不會被本選項改寫。false 時保留原版及模組自然生成。"),
                enUs("Enable ore generation blocking. When true, removes OreConfiguration from biome generation "
                        + "settings; structure templates and loot are not altered by this option. When false, keeps "
                        + "vanilla and mod natural generation."),
                jaJp("鉱石の自然生成を無効化します。true の場合、バイオーム生成設定から OreConfiguration を削除します。構造物テンプレートやルートはこの設定の影響を受けません。false の場合、バニラや MOD の自然生成を維持します。"),
                koKr("광물 생성을 차단합니다. true이면 생물군계 생성 설정에서 OreConfiguration을 제거하며, 구조물 템플릿과 전리품은 이 옵션의 영향을 받지 않습니다. false이면 바닐라 및 모드의 자연 생성을 유지합니다.")
        ));

        // ── player_only_trigger ───────────────────────────────────────────────
        map.put("player_only_trigger", langs(
                zhCn("是否仅玩家挖掘触发特殊掉落。默认 true；爆炸、活塞、流体、方块更新等不会触发。改为 false 时，支持的爆炸事件也可尝试特殊掉落。"),
                zhTw("是否僅玩家挖掘觸發特殊掉落。預設 true；爆炸、活塞、流體、方塊更新等不會觸發。改為 false 時，支援的爆炸事件也可嘗試特殊掉落。"),
                enUs("Whether only player mining triggers special drops. Default true; explosions, pistons, fluids, "
                        + "and block updates do not trigger. When false, supported explosion events may also attempt "
                        + "special drops."),
                jaJp("プレイヤーによる採掘のみが特殊ドロップを発生させるかどうか。既定は true。爆発、ピストン、液体、ブロック更新などでは発生しません。false にすると、対応する爆発イベントでも特殊ドロップを試みます。"),
                koKr("플레이어가 채굴할 때만 특별 드롭이 발생하는지 여부입니다. 기본값 true. 폭발, 피스톤, 유체, 블록 업데이트 등에서는 발생하지 않습니다. false로 바꾸면 지원되는 폭발 이벤트에서도 특별 드롭을 시도합니다.")
        ));

        // ── automatic_ore_reading ─────────────────────────────────────────────
        map.put("automatic_ore_reading", langs(
                zhCn("自动读取矿石。true 时扫描方块注册表、Forge 矿石标签和自然生成的 OreConfiguration，并优先按方块默认掉落表推断掉落物与数量；配置中的同 ID 规则优先。"),
                zhTw("自動讀取礦石。true 時掃描方塊註冊表、Forge 礦石標籤和自然生成的 OreConfiguration，並優先按方塊預設掉落表推斷掉落物與數量；配置中的同 ID 規則優先。"),
                enUs("Automatic ore reading. When true, scans the block registry, Forge ore tags, and natural "
                        + "OreConfiguration, inferring drops and quantities from each block's default loot table; "
                        + "rules with the same ID in the config take priority."),
                jaJp("鉱石の自動読み取り。true の場合、ブロックレジストリ、Forge の鉱石タグ、自然生成の OreConfiguration を走査し、各ブロックの既定ルートテーブルからドロップ品と数量を推測します。設定内の同じ ID のルールが優先されます。"),
                koKr("광물 자동 읽기. true이면 블록 레지스트리, Forge 광물 태그, 자연 생성 OreConfiguration을 스캔하고 각 블록의 기본 전리품 테이블에서 드롭 아이템과 수량을 추론합니다. 설정의 동일 ID 규칙이 우선합니다.")
        ));

        // ── preserve_structure_ores ───────────────────────────────────────────
        map.put("preserve_structure_ores", langs(
                zhCn("保留建筑伴生矿石。true 时仅清理地下矿脉生成阶段，并跳过地表结构、地下结构和要塞阶段；结构模板中的矿石始终不由生物群系矿脉修改器清理。"),
                zhTw("保留建築伴生礦石。true 時僅清理地下礦脈生成階段，並跳過地表結構、地下結構和要塞階段；結構模板中的礦石始終不由生物群系礦脈修改器清理。"),
                enUs("Preserve structure-attached ores. When true, only cleans the underground ore vein generation "
                        + "stage, and skips surface structure, underground structure, and stronghold stages; ores in "
                        + "structure templates are never cleaned by the biome ore modifier."),
                jaJp("構造物に付随する鉱石を保持します。true の場合、地下の鉱脈生成段階のみを除去し、地上構造物・地下構造物・要塞の段階はスキップします。構造物テンプレート内の鉱石はバイオーム鉱脈変更処理の対象になりません。"),
                koKr("구조물 부속 광물을 보존합니다. true이면 지하 광맥 생성 단계만 제거하고 지상 구조물, 지하 구조물, 요새 단계는 건너뜁니다. 구조물 템플릿의 광물은 생물군계 광맥 수정자에 의해 제거되지 않습니다.")
        ));

        // ── global_trigger_weight ─────────────────────────────────────────────
        map.put("global_trigger_weight", langs(
                zhCn("全局触发权重，按百分比解释。0.2 表示 20%，允许范围 0 到 2。先按硬性条件筛选并按矿权重抽签，再用本值乘以幸运倍率决定是否真正掉落抽中的矿物；未触发时掉原岩石正常掉落物。"),
                zhTw("全域觸發權重，按百分比解釋。0.2 表示 20%，允許範圍 0 到 2。先按硬性條件篩選並按礦權重抽籤，再用本值乘以幸運倍率決定是否真正掉落抽中的礦物；未觸發時掉原岩石正常掉落物。"),
                enUs("Global trigger weight, interpreted as a percentage. 0.2 means 20%, allowed range 0 to 2. "
                        + "First filter by hard conditions and draw by ore weight, then multiply this value by the "
                        + "luck multiplier to decide whether the drawn ore actually drops; when not triggered, the "
                        + "original rock's normal loot drops."),
                jaJp("全体トリガー重み。パーセントで解釈され、0.2 は 20% を意味します。許容範囲は 0 から 2。まず厳格な条件で絞り込み、鉱石の重みで抽選した後、この値に運の倍率を掛けて実際にドロップするか判定します。未発動の場合は元の岩の通常ドロップになります。"),
                koKr("전역 트리거 가중치. 백분율로 해석되며 0.2는 20%를 의미합니다. 허용 범위는 0~2. 먼저 강제 조건으로 필터링하고 광물 가중치로 추첨한 뒤, 이 값에 행운 배율을 곱해 추첨된 광물을 실제로 드롭할지 결정합니다. 미발동 시 원래 암석의 일반 드롭이 나옵니다.")
        ));

        // ── luck_per_level_multiplier ─────────────────────────────────────────
        map.put("luck_per_level_multiplier", langs(
                zhCn("幸运每级权重倍率。每增加一级幸运药水效果，特殊掉落触发权重乘以本值；最终触发概率封顶为 100%。"),
                zhTw("幸運每級權重倍率。每增加一級幸運藥水效果，特殊掉落觸發權重乘以本值；最終觸發機率封頂為 100%。"),
                enUs("Luck per-level weight multiplier. Each additional level of the Luck potion effect multiplies "
                        + "the special-drop trigger weight by this value; the final trigger chance caps at 100%."),
                jaJp("運のレベルごとの重み倍率。運のポーション効果が 1 レベル上がるごとに、特殊ドロップの発生重みにこの値を掛けます。最終的な発生確率は 100% が上限です。"),
                koKr("행운 레벨당 가중치 배율. 행운 물약 효과가 1레벨 올라갈 때마다 특별 드롭 발생 가중치에 이 값을 곱합니다. 최종 발생 확률은 100%로 제한됩니다.")
        ));

        // ── coordinate_cooldown_ticks ─────────────────────────────────────────
        map.put("coordinate_cooldown_ticks", langs(
                zhCn("坐标冷却游戏刻。同一维度同一坐标在冷却期内不会再次产生特殊掉落。默认 72000 刻，约现实一小时；数据保存在服务端 WorldSavedData，重启和多玩家共享。"),
                zhTw("座標冷卻遊戲刻。同一維度同一座標在冷卻期內不會再次產生特殊掉落。預設 72000 刻，約現實一小時；資料保存在服務端 WorldSavedData，重啟和多玩家共享。"),
                enUs("Coordinate cooldown in game ticks. The same coordinate in the same dimension will not produce "
                        + "another special drop during the cooldown. Default 72000 ticks, roughly one real-world hour; "
                        + "data is stored in server WorldSavedData and shared across restarts and players."),
                jaJp("座標のクールダウン（ゲームティック）。同じ次元・同じ座標では、クールダウン中に特殊ドロップが再発生しません。既定は 72000 ティック（およそ現実の 1 時間）。データはサーバーの WorldSavedData に保存され、再起動や複数プレイヤーで共有されます。"),
                koKr("좌표 쿨다운(게임 틱). 같은 차원, 같은 좌표에서는 쿨다운 동안 특별 드롭이 다시 발생하지 않습니다. 기본값 72000틱(약 현실 1시간). 데이터는 서버 WorldSavedData에 저장되어 재시작과 여러 플레이어 간에 공유됩니다.")
        ));

        // ── auto_scan_samples ─────────────────────────────────────────────────
        map.put("auto_scan_samples", langs(
                zhCn("自动读取掉落表时的采样次数。采样用于推断默认掉落数量和经验范围；数值越高越稳定，也会增加服务器启动时扫描工作量。"),
                zhTw("自動讀取掉落表時的採樣次數。採樣用於推斷預設掉落數量和經驗範圍；數值越高越穩定，也會增加伺服器啟動時掃描工作量。"),
                enUs("Number of samples when auto-reading loot tables. Sampling is used to infer default drop "
                        + "quantities and experience ranges; higher values are more stable but also increase "
                        + "scanning work at server startup."),
                jaJp("ルートテーブルを自動読み取りする際のサンプル回数。既定のドロップ数量と経験値範囲を推測するために使用します。値が大きいほど安定しますが、サーバー起動時の走査負荷も増えます。"),
                koKr("전리품 테이블 자동 읽기 시 샘플링 횟수. 기본 드롭 수량과 경험치 범위를 추론하는 데 사용됩니다. 값이 클수록 안정적이지만 서버 시작 시 스캔 작업도 늘어납니다.")
        ));

        // ── auto_scan_fallback_min_height ─────────────────────────────────────
        map.put("auto_scan_fallback_min_height", langs(
                zhCn("自动读取自然生成高度时，遇到非绝对高度锚点或无法读取高度时使用的最低高度。会被可读取的 OreConfiguration 高度覆盖。"),
                zhTw("自動讀取自然生成高度時，遇到非絕對高度錨點或無法讀取高度時使用的最低高度。會被可讀取的 OreConfiguration 高度覆蓋。"),
                enUs("Minimum height used when auto-reading natural generation height encounters a non-absolute "
                        + "anchor or an unreadable height. Overridden by readable OreConfiguration heights."),
                jaJp("自然生成の高さを自動読み取りする際、絶対的な高さアンカーでない場合や高さを読み取れない場合に使用する最低高さ。読み取り可能な OreConfiguration の高さで上書きされます。"),
                koKr("자연 생성 높이를 자동으로 읽을 때 절대 높이 앵커가 아니거나 높이를 읽을 수 없는 경우 사용하는 최저 높이. 읽을 수 있는 OreConfiguration 높이로 덮어씁니다.")
        ));

        // ── auto_scan_fallback_max_height ─────────────────────────────────────
        map.put("auto_scan_fallback_max_height", langs(
                zhCn("自动读取自然生成高度时，遇到非绝对高度锚点或无法读取高度时使用的最高高度。会被可读取的 OreConfiguration 高度覆盖。"),
                zhTw("自動讀取自然生成高度時，遇到非絕對高度錨點或無法讀取高度時使用的最高高度。會被可讀取的 OreConfiguration 高度覆蓋。"),
                enUs("Maximum height used when auto-reading natural generation height encounters a non-absolute "
                        + "anchor or an unreadable height. Overridden by readable OreConfiguration heights."),
                jaJp("自然生成の高さを自動読み取りする際、絶対的な高さアンカーでない場合や高さを読み取れない場合に使用する最高高さ。読み取り可能な OreConfiguration の高さで上書きされます。"),
                koKr("자연 생성 높이를 자동으로 읽을 때 절대 높이 앵커가 아니거나 높이를 읽을 수 없는 경우 사용하는 최고 높이. 읽을 수 있는 OreConfiguration 높이로 덮어씁니다.")
        ));

        // ── height_peak_weight_multiplier ─────────────────────────────────────
        map.put("height_peak_weight_multiplier", langs(
                zhCn("生成峰值权重倍率。候选矿石在规则峰值高度附近更接近本倍率；默认 1.0 表示不额外放大。"),
                zhTw("生成峰值權重倍率。候選礦石在規則峰值高度附近更接近本倍率；預設 1.0 表示不額外放大。"),
                enUs("Generation peak weight multiplier. Candidate ores near the rule's peak height approach this "
                        + "multiplier; default 1.0 means no extra amplification."),
                jaJp("生成ピーク重み倍率。候補の鉱石はルールのピーク高さ付近でこの倍率に近づきます。既定の 1.0 は追加の増幅なしを意味します。"),
                koKr("생성 피크 가중치 배율. 후보 광물은 규칙의 피크 높이 근처에서 이 배율에 가까워집니다. 기본값 1.0은 추가 증폭이 없음을 의미합니다.")
        ));

        // ── height_edge_weight_multiplier ─────────────────────────────────────
        map.put("height_edge_weight_multiplier", langs(
                zhCn("生成边缘权重倍率。候选矿石在最低或最高生成高度附近使用本倍率；默认 0.1 表示边缘权重约为峰值的十分之一。"),
                zhTw("生成邊緣權重倍率。候選礦石在最低或最高生成高度附近使用本倍率；預設 0.1 表示邊緣權重約為峰值的十分之一。"),
                enUs("Generation edge weight multiplier. Candidate ores near the minimum or maximum generation "
                        + "height use this multiplier; default 0.1 means edge weight is about one tenth of the peak."),
                jaJp("生成エッジ重み倍率。候補の鉱石は最低・最高の生成高さ付近でこの倍率を使用します。既定の 0.1 はエッジの重みがピークの約 10 分の 1 であることを意味します。"),
                koKr("생성 가장자리 가중치 배율. 후보 광물은 최저 또는 최고 생성 높이 근처에서 이 배율을 사용합니다. 기본값 0.1은 가장자리 가중치가 피크의 약 10분의 1임을 의미합니다.")
        ));

        // ── overworld / nether / end rock ID lists ────────────────────────────
        map.put("overworld", langs(
                zhCn(
                        "主世界允许触发特殊掉落的岩石方块 ID 列表。",
                        "每行一个方块 ID，格式为「模组:方块名」，例如 minecraft:stone。",
                        "包含：石头、花岗岩、闪长岩、安山岩、深板岩。",
                        "删空后主世界不会因默认岩石触发，可通过矿石规则和自定义列表重新定义。"
                ),
                zhTw(
                        "主世界允許觸發特殊掉落的岩石方塊 ID 列表。",
                        "每行一個方塊 ID，格式為「模組:方塊名」，例如 minecraft:stone。",
                        "包含：石頭、花崗岩、閃長岩、安山岩、深板岩。",
                        "刪空後主世界不會因預設岩石觸發，可透過礦石規則和自訂列表重新定義。"
                ),
                enUs(
                        "List of rock block IDs in the Overworld allowed to trigger special drops.",
                        "One block ID per line, in the form \"mod:block\", for example minecraft:stone.",
                        "Includes: stone, granite, diorite, andesite, deepslate.",
                        "When empty, the Overworld will not trigger on default rocks; "
                                + "you can redefine via ore rules and a custom list."
                ),
                jaJp(
                        "オーバーワールドで特殊ドロップを発生させられる岩石ブロック ID のリスト。",
                        "1 行に 1 つのブロック ID を「mod:block」形式で記述します。例: minecraft:stone。",
                        "含まれるもの: 石、花崗岩、閃緑岩、安山岩、深層岩。",
                        "空にすると、既定の岩石ではオーバーワールドで発生しません。鉱石ルールやカスタムリストで再定義できます。"
                ),
                koKr(
                        "오버월드에서 특별 드롭을 발생시킬 수 있는 암석 블록 ID 목록.",
                        "한 줄에 블록 ID 하나를 \"mod:block\" 형식으로 적습니다. 예: minecraft:stone.",
                        "포함: 돌, 화강암, 섬록암, 안산암, 심층암.",
                        "비우면 기본 암석에서 오버월드 트리거가 발생하지 않으며, 광물 규칙과 사용자 목록으로 다시 정의할 수 있습니다."
                )
        ));

        // Each dimension entry holds four lines per language, where the earlier options hold one.
        // Since comment hands back whatever array is stored, the number of lines a caller receives
        // varies by key.
        map.put("nether", langs(
                zhCn(
                        "下界允许触发特殊掉落的岩石方块 ID 列表。",
                        "每行一个方块 ID，格式为「模组:方块名」，例如 minecraft:netherrack。",
                        "包含：下界岩、黑石、玄武岩、绯红菌岩、诡异菌岩。",
                        "删空后下界不会因默认岩石触发。"
                ),
                zhTw(
                        "下界允許觸發特殊掉落的岩石方塊 ID 列表。",
                        "每行一個方塊 ID，格式為「模組:方塊名」，例如 minecraft:netherrack。",
                        "包含：下界岩、黑石、玄武岩、緋紅菌岩、詭異菌岩。",
                        "刪空後下界不會因預設岩石觸發。"
                ),
                enUs(
                        "List of rock block IDs in the Nether allowed to trigger special drops.",
                        "One block ID per line, in the form \"mod:block\", for example minecraft:netherrack.",
                        "Includes: netherrack, blackstone, basalt, crimson nylium, warped nylium.",
                        "When empty, the Nether will not trigger on default rocks."
                ),
                jaJp(
                        "ネザーで特殊ドロップを発生させられる岩石ブロック ID のリスト。",
                        "1 行に 1 つのブロック ID を「mod:block」形式で記述します。例: minecraft:netherrack。",
                        "含まれるもの: ネザーラック、ブラックストーン、玄武岩、真紅のナイリウム、歪んだナイリウム。",
                        "空にすると、既定の岩石ではネザーで発生しません。"
                ),
                koKr(
                        "네더에서 특별 드롭을 발생시킬 수 있는 암석 블록 ID 목록.",
                        "한 줄에 블록 ID 하나를 \"mod:block\" 형식으로 적습니다. 예: minecraft:netherrack.",
                        "포함: 네더랙, 흑암, 현무암, 진홍빛 네사체, 뒤틀린 네사체.",
                        "비우면 기본 암석에서 네더 트리거가 발생하지 않습니다."
                )
        ));

        // This uses the same four-line layout per language as the overworld and nether entries,
        // but lists a single rock. comment does not require equal line counts across languages; it
        // returns each language's array as stored.
        map.put("end", langs(
                zhCn(
                        "末地允许触发特殊掉落的岩石方块 ID 列表。",
                        "每行一个方块 ID，格式为「模组:方块名」，例如 minecraft:end_stone。",
                        "包含：末地石。",
                        "删空后末地不会因默认岩石触发。"
                ),
                zhTw(
                        "末地允許觸發特殊掉落的岩石方塊 ID 列表。",
                        "每行一個方塊 ID，格式為「模組:方塊名」，例如 minecraft:end_stone。",
                        "包含：末地石。",
                        "刪空後末地不會因預設岩石觸發。"
                ),
                enUs(
                        "List of rock block IDs in the End allowed to trigger special drops.",
                        "One block ID per line, in the form \"mod:block\", for example minecraft:end_stone.",
                        "Includes: end stone.",
                        "When empty, the End will not trigger on default rocks."
                ),
                jaJp(
                        "エンドで特殊ドロップを発生させられる岩石ブロック ID のリスト。",
                        "1 行に 1 つのブロック ID を「mod:block」形式で記述します。例: minecraft:end_stone。",
                        "含まれるもの: エンドストーン。",
                        "空にすると、既定の岩石ではエンドで発生しません。"
                ),
                koKr(
                        "엔드에서 특별 드롭을 발생시킬 수 있는 암석 블록 ID 목록.",
                        "한 줄에 블록 ID 하나를 \"mod:block\" 형식으로 적습니다. 예: minecraft:end_stone.",
                        "포함: 엔드 돌.",
                        "비우면 기본 암석에서 엔드 트리거가 발생하지 않습니다."
                )
        ));

        // ── ore_rules ─────────────────────────────────────────────────────────
        map.put("ore_rules", langs(
                zhCn("矿石规则列表。每行一条规则，字段用竖线 | 分隔，顺序如下：",
                        "",
                        "  1. 名称(显示名，随游戏语言切换)",
                        "  2. 矿石方块 ID（如 minecraft:coal_ore）",
                        "  3. 掉落物 ID（如 minecraft:coal）",
                        "  4. 最小掉落数量（无附魔基础值）",
                        "  5. 最大掉落数量（无附魔基础值）",
                        "  6. 最低生成高度（Y 坐标）",
                        "  7. 最高生成高度（Y 坐标）",
                        "  8. 峰值生成高度（权重最高的 Y 坐标）",
                        "  9. 矿种权重（越大越容易抽中）",
                        " 10. 最低工具等级（木镐 0、石镐 1、铁镐 2、钻石镐 3、下界合金镐 4）",
                        " 11. 维度规则（逗号分隔，如 minecraft:overworld）",
                        " 12. 岩石组（逗号分隔，如 overworld_stone,overworld_deepslate）",
                        " 13. 生物群系规则（* 表示全部；可写具体 ID 或 #标签，逗号分隔）",
                        " 14. 经验最小值（掉落经验球的随机下限）",
                        " 15. 经验最大值（掉落经验球的随机上限）",
                        " 16. 精准采集普通变体方块 ID（挖石头时掉的矿石方块）",
                        " 17. 精准采集深层变体方块 ID（挖深板岩时掉的矿石方块）",
                        "",
                        "补充说明：维度、生物群系和岩石组字段用逗号分隔；生物群系可写 *、具体 ID 或 #标签。",
                        "规则中的普通变体和深层变体用于精准采集；未触发时始终调用原岩石方块的原版掉落表。",
                        "示例：煤矿石|minecraft:coal_ore|minecraft:coal|1|1|0|320|96|10.0|0|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|2|minecraft:coal_ore|minecraft:deepslate_coal_ore"
                ),
                zhTw(
                        "礦石規則列表。每行一條規則，欄位用豎線 | 分隔，順序如下：",
                        "",
                        "  1. 名稱(顯示名，隨遊戲語言切換)",
                        "  2. 礦石方塊 ID（如 minecraft:coal_ore）",
                        "  3. 掉落物 ID（如 minecraft:coal）",
                        "  4. 最小掉落數量（無附魔基礎值）",
                        "  5. 最大掉落數量（無附魔基礎值）",
                        "  6. 最低生成高度（Y 座標）",
                        "  7. 最高生成高度（Y 座標）",
                        "  8. 峰值生成高度（權重最高的 Y 座標）",
                        "  9. 礦種權重（越大越容易抽中）",
                        " 10. 最低工具等級（木鎬 0、石鎬 1、鐵鎬 2、鑽石鎬 3、下界合金鎬 4）",
                        " 11. 維度規則（逗號分隔，如 minecraft:overworld）",
                        " 12. 岩石組（逗號分隔，如 overworld_stone,overworld_deepslate）",
                        " 13. 生物群系規則（* 表示全部；可寫具體 ID 或 #標籤，逗號分隔）",
                        " 14. 經驗最小值（掉落經驗球的隨機下限）",
                        " 15. 經驗最大值（掉落經驗球的隨機上限）",
                        " 16. 精準採集普通變體方塊 ID（挖石頭時掉的礦石方塊）",
                        " 17. 精準採集深層變體方塊 ID（挖深板岩時掉的礦石方塊）",
                        "",
                        "補充說明：維度、生物群系和岩石組欄位用逗號分隔；生物群系可寫 *、具體 ID 或 #標籤。",
                        "規則中的普通變體和深層變體用於精準採集；未觸發時始終調用原岩石方塊的原版掉落表。",
                        "範例：煤礦石|minecraft:coal_ore|minecraft:coal|1|1|0|320|96|10.0|0|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|2|minecraft:coal_ore|minecraft:deepslate_coal_ore"
                ),
                enUs(
                        "Ore rule list. One rule per line, fields separated by a pipe |, in this order:",
                        "",
                        "  1. Name (display name, follows the game language)",
                        "  2. Ore block ID (e.g. minecraft:coal_ore)",
                        "  3. Drop item ID (e.g. minecraft:coal)",
                        "  4. Minimum drop quantity (base value without enchantments)",
                        "  5. Maximum drop quantity (base value without enchantments)",
                        "  6. Minimum generation height (Y coordinate)",
                        "  7. Maximum generation height (Y coordinate)",
                        "  8. Peak generation height (Y coordinate with the highest weight)",
                        "  9. Ore weight (higher means more likely to be drawn)",
                        " 10. Minimum tool level (wooden pickaxe 0, stone 1, iron 2, diamond 3, netherite 4)",
                        " 11. Dimension rule (comma-separated, e.g. minecraft:overworld)",
                        " 12. Rock group (comma-separated, e.g. overworld_stone,overworld_deepslate)",
                        " 13. Biome rule (* means all; a specific ID or #tag, comma-separated)",
                        " 14. Minimum experience (random lower bound of the dropped XP orb)",
                        " 15. Maximum experience (random upper bound of the dropped XP orb)",
                        " 16. Silk-touch normal variant block ID (ore block dropped when mining stone)",
                        " 17. Silk-touch deepslate variant block ID (ore block dropped when mining deepslate)",
                        "",
                        "Notes: dimension, biome, and rock group fields are comma-separated; "
                                + "biome can be *, a specific ID, or a #tag.",
                        "The normal and deepslate variants in a rule are used for silk touch; when not triggered, "
                                + "the original rock's vanilla loot table is always used.",
                        "Example: coal_ore|minecraft:coal_ore|minecraft:coal|1|1|0|320|96|10.0|0"
                                + "|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|2"
                                + "|minecraft:coal_ore|minecraft:deepslate_coal_ore"
                ),
                jaJp(
                        "鉱石ルールリスト。1 行に 1 つのルール、フィールドは縦線 | で区切り、順序は以下の通り：",
                        "",
                        "  1. 名称（表示名。ゲーム言語に追従します）",
                        "  2. 鉱石ブロック ID（例: minecraft:coal_ore）",
                        "  3. ドロップアイテム ID（例: minecraft:coal）",
                        "  4. 最小ドロップ数量（エンチャントなしの基礎値）",
                        "  5. 最大ドロップ数量（エンチャントなしの基礎値）",
                        "  6. 最低生成高さ（Y 座標）",
                        "  7. 最高生成高さ（Y 座標）",
                        "  8. ピーク生成高さ（重みが最も高い Y 座標）",
                        "  9. 鉱石の重み（大きいほど抽選されやすい）",
                        " 10. 最低ツールレベル（木のツルハシ 0、石 1、鉄 2、ダイヤ 3、ネザライト 4）",
                        " 11. ディメンション規則（カンマ区切り、例: minecraft:overworld）",
                        " 12. 岩石グループ（カンマ区切り、例: overworld_stone,overworld_deepslate）",
                        " 13. バイオーム規則（* はすべて。具体 ID や #タグも可、カンマ区切り）",
                        " 14. 経験値の最小値（ドロップする経験値オーブの乱数下限）",
                        " 15. 経験値の最大値（ドロップする経験値オーブの乱数上限）",
                        " 16. シルクタッチの通常バリアントブロック ID（石を掘ったときに出る鉱石ブロック）",
                        " 17. シルクタッチの深層バリアントブロック ID（深層岩を掘ったときに出る鉱石ブロック）",
                        "",
                        "補足: ディメンション、バイオーム、岩石グループはカンマ区切り。バイオームは *、具体 ID、#タグを指定できます。",
                        "ルール内の通常バリアントと深層バリアントはシルクタッチ用です。未発動時は常に元の岩石ブロックのバニラのルートテーブルを使用します。",
                        "例: 石炭鉱石|minecraft:coal_ore|minecraft:coal|1|1|0|320|96|10.0|0"
                                + "|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|2"
                                + "|minecraft:coal_ore|minecraft:deepslate_coal_ore"
                ),
                koKr(
                        "광물 규칙 목록. 한 줄에 규칙 하나, 필드는 세로 막대 |로 구분하며 순서는 다음과 같습니다:",
                        "",
                        "  1. 이름(표시 이름, 게임 언어를 따름)",
                        "  2. 광물 블록 ID(예: minecraft:coal_ore)",
                        "  3. 드롭 아이템 ID(예: minecraft:coal)",
                        "  4. 최소 드롭 수량(마법부여 없는 기본값)",
                        "  5. 최대 드롭 수량(마법부여 없는 기본값)",
                        "  6. 최저 생성 높이(Y 좌표)",
                        "  7. 최고 생성 높이(Y 좌표)",
                        "  8. 피크 생성 높이(가중치가 가장 높은 Y 좌표)",
                        "  9. 광물 가중치(클수록 추첨되기 쉬움)",
                        " 10. 최소 도구 레벨(나무 곡괭이 0, 돌 1, 철 2, 다이아 3, 네더라이트 4)",
                        " 11. 차원 규칙(쉼표로 구분, 예: minecraft:overworld)",
                        " 12. 암석 그룹(쉼표로 구분, 예: overworld_stone,overworld_deepslate)",
                        " 13. 생물군계 규칙(*는 모두, 특정 ID 또는 #태그, 쉼표로 구분)",
                        " 14. 경험치 최소값(드롭되는 경험치 구슬의 무작위 하한)",
                        " 15. 경험치 최대값(드롭되는 경험치 구슬의 무작위 상한)",
                        " 16. 섬세한 손길 일반 변형 블록 ID(돌을 캘 때 나오는 광물 블록)",
                        " 17. 섬세한 손길 심층 변형 블록 ID(심층암을 캘 때 나오는 광물 블록)",
                        "",
                        "보충: 차원, 생물군계, 암석 그룹 필드는 쉼표로 구분합니다. 생물군계는 *, 특정 ID, #태그를 쓸 수 있습니다.",
                        "규칙의 일반 변형과 심층 변형은 섬세한 손길에 사용됩니다. 미발동 시 항상 원래 암석 블록의 바닐라 전리품 테이블을 사용합니다.",
                        "예: 석탄 광석|minecraft:coal_ore|minecraft:coal|1|1|0|320|96|10.0|0"
                                + "|minecraft:overworld|overworld_stone,overworld_deepslate|*|0|2"
                                + "|minecraft:coal_ore|minecraft:deepslate_coal_ore"
                )
        ));

        // The map ends with ore_rules, whose arrays have 23 elements in every language: a header,
        // an empty string, 17 numbered field lines, another empty string and three notes. The last
        // note is a sample rule with 17 pipe-separated fields in the listed order. The empty
        // strings are real elements, so they count as lines.
        return map;
    }

    // ── ORE_NAMES ─────────────────────────────────────────────────────────────
    // Maps the zh_cn display name → translation map

    private static final Map<String, Map<String, String>> ORE_NAMES = buildOreNames();
    /**
     * Static fields initialize in textual order, so this runs after ORE_NAMES. Neither builder
     * reads the other table, so this order does not affect their contents.
     */
    private static final Map<String, Map<String, String>> ORE_NAMES_BY_ID = buildOreNamesById();

    /**
     * Builds the table read by oreName, keyed by Simplified Chinese display name. Each of the 11
     * ore calls adds one entry holding all five languages.
     */
    private static Map<String, Map<String, String>> buildOreNames() {
        Map<String, Map<String, String>> map = new LinkedHashMap<>();

        // Arguments are positional in the order zh_cn, zh_tw, en_us, ja_jp, ko_kr. The first
        // argument also becomes the map key, so a repeated first argument would overwrite an
        // earlier ore.
        ore(map, "煤矿石",     "煤礦石",     "Coal Ore",         "石炭鉱石",       "석탄 광석");
        ore(map, "铁矿石",     "鐵礦石",     "Iron Ore",         "鉄鉱石",         "철 광석");
        ore(map, "铜矿石",     "銅礦石",     "Copper Ore",       "銅鉱石",         "구리 광석");
        ore(map, "金矿石",     "金礦石",     "Gold Ore",         "金鉱石",         "금 광석");
        ore(map, "红石矿石",   "紅石礦石",   "Redstone Ore",     "レッドストーン鉱石", "레드스톤 광석");
        ore(map, "绿宝石矿石", "綠寶石礦石", "Emerald Ore",      "エメラルド鉱石",  "에메랄드 광석");
        ore(map, "青金石矿石", "青金石礦石", "Lapis Lazuli Ore",  "ラピスラズリ鉱石", "청금석 광석");
        ore(map, "钻石矿石",   "鑽石礦石",   "Diamond Ore",      "ダイヤモンド鉱石", "다이아몬드 광석");
        ore(map, "下界金矿石", "下界金礦石", "Nether Gold Ore",  "ネザー金鉱石",   "네더 금 광석");
        ore(map, "下界石英矿石","下界石英礦石","Nether Quartz Ore","ネザークォーツ鉱石","네더 석영 광석");
        ore(map, "远古残骸",   "遠古殘骸",   "Ancient Debris",   "古代の残骸",     "고대 잔해");

        return map;
    }

    /**
     * Builds the table read by oreNameById for the same 11 ores. Only English, Japanese and Korean
     * names are passed in; both Chinese names come from the switch methods below, looked up by
     * block ID.
     */
    private static Map<String, Map<String, String>> buildOreNamesById() {
        Map<String, Map<String, String>> map = new LinkedHashMap<>();

        // Parameter order is block ID, en_us, ja_jp, ko_kr. These texts repeat those in
        // buildOreNames rather than sharing them, so editing one table does not change the other.
        oreById(map, "minecraft:coal_ore",        "Coal Ore",          "石炭鉱石",          "석탄 광석");
        oreById(map, "minecraft:iron_ore",        "Iron Ore",          "鉄鉱石",            "철 광석");
        oreById(map, "minecraft:copper_ore",      "Copper Ore",        "銅鉱石",            "구리 광석");
        oreById(map, "minecraft:gold_ore",        "Gold Ore",          "金鉱石",            "금 광석");
        oreById(map, "minecraft:redstone_ore",    "Redstone Ore",      "レッドストーン鉱石", "레드스톤 광석");
        oreById(map, "minecraft:emerald_ore",     "Emerald Ore",       "エメラルド鉱石",    "에메랄드 광석");
        oreById(map, "minecraft:lapis_ore",       "Lapis Lazuli Ore",  "ラピスラズリ鉱石",  "청금석 광석");
        oreById(map, "minecraft:diamond_ore",     "Diamond Ore",       "ダイヤモンド鉱石",  "다이아몬드 광석");
        oreById(map, "minecraft:nether_gold_ore", "Nether Gold Ore",   "ネザー金鉱石",      "네더 금 광석");
        oreById(map, "minecraft:nether_quartz_ore","Nether Quartz Ore","ネザークォーツ鉱石","네더 석영 광석");
        oreById(map, "minecraft:ancient_debris",  "Ancient Debris",    "古代の残骸",        "고대 잔해");

        return map;
    }

    /**
     * Creates a five-language name map and files it under the zh_cn name, which thus serves as
     * both the key and the zh_cn value of the entry.
     */
    private static void ore(Map<String, Map<String, String>> map,
                            String zhCn, String zhTw, String enUs, String jaJp, String koKr) {
        Map<String, String> byLang = new LinkedHashMap<>();
        byLang.put("zh_cn", zhCn);
        byLang.put("zh_tw", zhTw);
        byLang.put("en_us", enUs);
        byLang.put("ja_jp", jaJp);
        byLang.put("ko_kr", koKr);
        // A repeated zh_cn name replaces the earlier entry instead of merging with it.
        map.put(zhCn, byLang);
    }

    /**
     * Creates a five-language name map filed under the block ID. The two Chinese slots are filled
     * from byIdZhCn and byIdZhTw, so callers pass only three names.
     */
    private static void oreById(Map<String, Map<String, String>> map,
                                String blockId, String enUs, String jaJp, String koKr) {
        Map<String, String> byLang = new LinkedHashMap<>();
        // The switch methods receive the ID as passed, before lower-casing. An ID written with
        // capitals would match no case and store the raw ID as both Chinese names.
        byLang.put("zh_cn", byIdZhCn(blockId));
        byLang.put("zh_tw", byIdZhTw(blockId));
        byLang.put("en_us", enUs);
        byLang.put("ja_jp", jaJp);
        byLang.put("ko_kr", koKr);
        // Lower-casing the key pairs with the lower-casing in oreNameById. All current IDs are
        // already lower case, so this changes nothing for them.
        map.put(blockId.toLowerCase(Locale.ROOT), byLang);
    }

    /**
     * Maps each of the 11 known IDs to its Simplified Chinese name. The texts match the zh_cn
     * names in buildOreNames, but are written out separately here.
     */
    private static String byIdZhCn(String blockId) {
        // A switch on a String compares with equals, so matching is exact and case-sensitive. A
        // null ID would throw NullPointerException, but every call here passes a literal.
        return switch (blockId) {
            case "minecraft:coal_ore" -> "煤矿石";
            case "minecraft:iron_ore" -> "铁矿石";
            case "minecraft:copper_ore" -> "铜矿石";
            case "minecraft:gold_ore" -> "金矿石";
            case "minecraft:redstone_ore" -> "红石矿石";
            case "minecraft:emerald_ore" -> "绿宝石矿石";
            case "minecraft:lapis_ore" -> "青金石矿石";
            case "minecraft:diamond_ore" -> "钻石矿石";
            case "minecraft:nether_gold_ore" -> "下界金矿石";
            case "minecraft:nether_quartz_ore" -> "下界石英矿石";
            case "minecraft:ancient_debris" -> "远古残骸";
            // An unknown ID falls through to the ID itself, so oreById never stores null in the
            // Chinese slots.
            default -> blockId;
        };
    }

    /**
     * This is the Traditional Chinese counterpart of byIdZhCn, with the same 11 cases and the same
     * fallback to the raw ID.
     */
    private static String byIdZhTw(String blockId) {
        return switch (blockId) {
            case "minecraft:coal_ore" -> "煤礦石";
            case "minecraft:iron_ore" -> "鐵礦石";
            case "minecraft:copper_ore" -> "銅礦石";
            case "minecraft:gold_ore" -> "金礦石";
            case "minecraft:redstone_ore" -> "紅石礦石";
            case "minecraft:emerald_ore" -> "綠寶石礦石";
            case "minecraft:lapis_ore" -> "青金石礦石";
            case "minecraft:diamond_ore" -> "鑽石礦石";
            case "minecraft:nether_gold_ore" -> "下界金礦石";
            case "minecraft:nether_quartz_ore" -> "下界石英礦石";
            case "minecraft:ancient_debris" -> "遠古殘骸";
            default -> blockId;
        };
    }

    // Tiny builder helpers for the comment definitions.
    private static Map<String, String[]> langs(String[] zhCn, String[] zhTw, String[] enUs, String[] jaJp, String[] koKr) {
        // Each language map is filled by position in the fixed order zh_cn, zh_tw, en_us, ja_jp,
        // ko_kr. The argument helpers carry no language of their own, so passing enUs(...) in the
        // first slot would file English text under zh_cn.
        Map<String, String[]> m = new LinkedHashMap<>();
        m.put("zh_cn", zhCn);
        m.put("zh_tw", zhTw);
        m.put("en_us", enUs);
        m.put("ja_jp", jaJp);
        m.put("ko_kr", koKr);
        return m;
    }

    /**
     * Each helper returns its varargs array unchanged; the names only label call sites in
     * buildComments. A call with no arguments yields an empty array, which comment treats as
     * missing and replaces with the English lines.
     */
    private static String[] zhCn(String... lines) { return lines; }
    private static String[] zhTw(String... lines) { return lines; }
    private static String[] enUs(String... lines) { return lines; }
    private static String[] jaJp(String... lines) { return lines; }
    private static String[] koKr(String... lines) { return lines; }
}
