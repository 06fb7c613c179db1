// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), LIGHT_PURPLE('d'), GREEN('a'), RED('c'), BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
