// Stand-in for Minecraft's ChatFormatting: colours and styles of chat text.
package net.minecraft;

public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    public char getChar() {
        return code;
    }

    public boolean isColor() {
        return code <= 'f' && this != RESET;
    }

    /** The colour's RGB value; null for a format that is no colour. */
    public Integer getColor() {
        return isColor() ? net.minecraft.network.chat.TextColor.fromLegacyFormat(this).getValue() : null;
    }

    /** The format of a section-sign code (either case), or null. */
    public static ChatFormatting getByCode(char code) {
        char lower = Character.toLowerCase(code);
        for (ChatFormatting format : values()) {
            if (format.code == lower) {
                return format;
            }
        }
        return null;
    }
}
