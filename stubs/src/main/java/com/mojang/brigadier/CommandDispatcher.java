// Stand-in for Brigadier's CommandDispatcher: parses a command line against the registered
// tree, checks each node's requirement and runs the command with its arguments.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // A second registration under the same name replaces the first here; Brigadier merges its
        // command and children into the existing node.
        roots.removeIf(r -> r.getName().equals(command.getName()));
        roots.add(command);
        return command;
    }

    public List<ArgumentBuilder<S, ?>> getRoots() { return roots; }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Command<S> command = match(roots, reader, source, args, error);
        if (command == null) {
            if (error[0] != null) throw error[0];
            throw new CommandSyntaxException("Unknown or incomplete command", reader);
        }
        return command.run(new CommandContext<>(source, input, args));
    }

    /** Depth-first: the first child that parses and leads to a full match wins. */
    private Command<S> match(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
                             Map<String, Object> args, CommandSyntaxException[] error) {
        int start = reader.getCursor();
        // Children are tried in insertion order; Brigadier takes a literal that matches the next
        // word ahead of any argument.
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            reader.setCursor(start);
            Object value;
            try {
                value = node.parse(reader);
            } catch (CommandSyntaxException e) {
                if (!(node instanceof LiteralArgumentBuilder)) error[0] = e;
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') continue;
            if (!(node instanceof LiteralArgumentBuilder)) args.put(node.getName(), value);
            if (!reader.canRead()) {
                if (node.getCommand() != null) return node.getCommand();
                error[0] = new CommandSyntaxException("Unknown or incomplete command", reader);
                continue;
            }
            reader.skip();
            Command<S> found = match(node.getChildren(), reader, source, args, error);
            if (found != null) return found;
            if (error[0] == null) error[0] = new CommandSyntaxException("Incorrect argument for command", reader);
            args.remove(node.getName());
        }
        reader.setCursor(start);
        return null;
    }
}
