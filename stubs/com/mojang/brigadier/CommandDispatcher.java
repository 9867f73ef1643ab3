// Stand-in for Brigadier: walks registered literal nodes word by word and runs the last one's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // A repeated root literal replaces the earlier one here; Brigadier merges their children.
        roots.put(command.getLiteral(), command);
        return command;
    }

    public LiteralArgumentBuilder<S> getRoot(String name) {
        return roots.get(name);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Only literal words are split on whitespace here; no argument nodes are parsed.
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> node = roots.get(words[0]);
        for (int i = 1; node != null && i < words.length; i++) {
            node = node.canUse(source) ? node.getChild(words[i]) : null;
        }
        if (node == null || !node.canUse(source)) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
