package cn.ixvemex.generated.generatedmod.title;

/** Text normalization rules for titles and short tags. */
public final class TitleRules {
    /** Maximum code points for the full decorative title. */
    public static final int MAX_TITLE_CODE_POINTS = 16;
    /** Maximum code points for the compact tag. */
    public static final int MAX_SHORT_CODE_POINTS = 4;

    private TitleRules() {
    }

    /** Normalizes the complete title by stripping margins and collapsing internal whitespace. */
    public static String normalizeTitle(String raw) {
        return normalize(raw, MAX_TITLE_CODE_POINTS);
    }

    /** Normalizes a compact tag and rejects long values instead of truncating them. */
    public static String normalizeShortTag(String raw) {
        return normalize(raw, MAX_SHORT_CODE_POINTS);
    }

    private static String normalize(String raw, int maxCodePoints) {
        // Null and blank input both normalize to the empty string, which counts as "no title".
        if (raw == null || raw.isBlank()) return "";
        String stripped = raw.strip();
        StringBuilder result = new StringBuilder();
        boolean previousWasSpace = false;
        for (int offset = 0; offset < stripped.length(); ) {
            int codePoint = stripped.codePointAt(offset);
            offset += Character.charCount(codePoint);
            // The section sign (U+00A7) is rejected along with control characters, so stored text
            // cannot carry formatting codes.
            if (codePoint == 0x00A7 || Character.isISOControl(codePoint)) {
                throw new IllegalArgumentException("forbidden_character");
            }
            // Runs of whitespace collapse to a single space.
            if (Character.isWhitespace(codePoint)) {
                if (!previousWasSpace) {
                    result.append(' ');
                    previousWasSpace = true;
                }
            } else {
                result.appendCodePoint(codePoint);
                previousWasSpace = false;
            }
        }
        // The second strip removes a trailing space that collapsing can produce from a character
        // strip() keeps but isWhitespace matches.
        String normalized = result.toString().strip();
        // Length is counted after collapsing and in code points, so "a    b" counts 3, and an
        // emoji counts 1, not 2.
        if (normalized.codePointCount(0, normalized.length()) > maxCodePoints) {
            throw new IllegalArgumentException("too_long");
        }
        return normalized;
    }

    /** Safely derives a readable tag without splitting surrogate pairs. */
    public static String deriveShortTag(String title) {
        if (title == null || title.isBlank()) return "";
        // For "Dragonslayer" this gives "Drag". Shorter titles are returned whole.
        int end = title.offsetByCodePoints(0, Math.min(MAX_SHORT_CODE_POINTS, title.codePointCount(0, title.length())));
        return title.substring(0, end);
    }
}
