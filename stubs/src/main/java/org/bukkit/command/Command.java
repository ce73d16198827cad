// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.command;

public abstract class Command {
    private final String name;
    /**
     * Usage starts empty here; in Bukkit it starts as a slash followed by the name.
     */
    private String usage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public String getUsage() { return usage; }

    public Command setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
