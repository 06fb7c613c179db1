// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.command;

public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
