// Stand-in for Brigadier: a literal command node with its requirement, command and children.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private Predicate<S> requirement = s -> true;
    private Command<S> command;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // A repeated child literal replaces the earlier child here; Brigadier merges the two
        // nodes.
        children.put(child.literal, child);
        return this;
    }

    public String getLiteral() {
        return literal;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Command<S> getCommand() {
        return command;
    }

    public LiteralArgumentBuilder<S> getChild(String name) {
        return children.get(name);
    }
}
