// Stand-in for Brigadier's LongArgumentType: a bounded long argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long min, max;

    private LongArgumentType(long min, long max) { this.min = min; this.max = max; }

    public static LongArgumentType longArg(long min) { return new LongArgumentType(min, Long.MAX_VALUE); }
    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads the whole word, so 12abc fails; Brigadier reads only number characters, returning
        // 12 and leaving abc.
        long value = reader.readLong();
        if (value < min || value > max) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Long must be between " + min + " and " + max + ", found " + value, reader);
        }
        return value;
    }
}
