// Stand-in for Brigadier's StringReader: a cursor over the command input used by argument parsers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    /** Reads a run of letters, digits and _ - . + (may be empty). */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isUnquotedChar(peek())) skip();
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) skip();
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw new CommandSyntaxException("Expected integer", this);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + number + "'", this);
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        // Reads only an unquoted word, unlike Brigadier, whose readBoolean goes through readString
        // and so also accepts a quoted "true" or "false".
        String value = readUnquotedString();
        if (value.isEmpty()) throw new CommandSyntaxException("Expected bool", this);
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        cursor = start;
        throw new CommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + value + "'", this);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
