// Stand-in for Minecraft's TagParser: reads NBT from its text form (SNBT), as commands take it:
// compounds, lists, quoted and bare strings, bytes (1b, true, false), ints, longs (1L) and doubles (0.5d,
// 0.5); other numbers read as bare strings.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class TagParser {
    private static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE = new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        // Text left after the closing brace is ignored here, where the game's parseTag throws on
        // such trailing data.
        return new TagParser(new StringReader(text)).readStruct();
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (reader.canRead() && reader.peek() != '}') {
            String key = reader.readString();
            reader.skipWhitespace();
            expect(reader.canRead() && reader.peek() == '=' ? '=' : ':'); // also CompoundTag.toString's key=value (part 001's ledger)
            tag.put(key, readValue());
            if (!separator()) {
                break;
            }
        }
        expect('}');
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        char c = reader.peek();
        if (c == '{') {
            return readStruct();
        }
        // Lists take elements of mixed types here, and typed arrays such as [I;1,2] end in a
        // syntax error, where the game rejects mixed lists and reads typed arrays as array tags.
        if (c == '[') {
            expect('[');
            ListTag list = new ListTag();
            while (reader.canRead() && reader.peek() != ']') {
                list.add(readValue());
                if (!separator()) {
                    break;
                }
            }
            expect(']');
            return list;
        }
        if (StringReader.isQuotedStringStart(c)) {
            return StringTag.valueOf(reader.readQuotedString());
        }
        String word = reader.readUnquotedString();
        if (word.isEmpty()) {
            throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        try {
            if (word.matches("-?\\d+[bB]")) {
                return ByteTag.valueOf(Byte.parseByte(word.substring(0, word.length() - 1)));
            } else if (word.matches("-?\\d+[lL]")) {
                return LongTag.valueOf(Long.parseLong(word.substring(0, word.length() - 1)));
            } else if (word.matches("-?\\d+")) {
                return IntTag.valueOf(Integer.parseInt(word));
            } else if (word.matches("-?(\\d+\\.?\\d*|\\.\\d+)[dD]") || word.matches("-?(\\d+\\.\\d*|\\.\\d+)")) {
                return DoubleTag.valueOf(Double.parseDouble(word.replaceAll("[dD]$", "")));
            }
        } catch (NumberFormatException e) {
            // out of range: a string, as in the game
        }
        return word.equals("true") || word.equals("false") ? ByteTag.valueOf(word.equals("true")) : StringTag.valueOf(word);
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
        reader.skipWhitespace();
    }
}
