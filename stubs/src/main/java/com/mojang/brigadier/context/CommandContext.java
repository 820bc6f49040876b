// Stand-in for Brigadier's CommandContext: the source, parsed argument values and command of one parse.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private Command<S> command;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
    public void setCommand(Command<S> command) { this.command = command; }
    public void putArgument(String name, Object value) { arguments.put(name, value); }

    /** A copy to parse another branch with, leaving this one untouched. */
    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source);
        copy.arguments.putAll(arguments);
        copy.command = command;
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name))
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object value = arguments.get(name);
        // A primitive class skips the type check here, unlike Brigadier, which checks against the
        // matching wrapper type and throws IllegalArgumentException on a mismatch.
        if (!clazz.isPrimitive() && !clazz.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz);
        return (V) value;
    }
}
