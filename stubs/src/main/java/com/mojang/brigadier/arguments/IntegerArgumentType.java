// Stand-in for Brigadier's IntegerArgumentType: a bounded int argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;

    private IntegerArgumentType(int min, int max) { this.min = min; this.max = max; }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads the whole word as a long, so 3000000000 fails the range check; Brigadier's readInt
        // rejects it as an invalid integer.
        long value = reader.readLong();
        if (value < min || value > max) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Integer must be between " + min + " and " + max + ", found " + value, reader);
        }
        return (int) value;
    }
}
