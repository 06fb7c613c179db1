// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Consumer<String> out;

    /** out receives what players are sent and see, one line each. */
    public Server(Consumer<String> out) {
        this.out = out;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public void print(String line) {
        out.accept(line);
    }

    public void addCommand(String name, JavaPlugin plugin) {
        commands.put(name.toLowerCase(), plugin);
    }

    /** What a player types: a line starting with / runs a command, any other is said in chat. */
    public void chat(Player player, String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(player, message);
            pluginManager.callEvent(e);
            Bukkit.getLogger().info(player.getName() + " issued server command: " + e.getMessage());
            dispatch(player, e.getMessage().substring(1));
        } else {
            PlayerChatEvent e = new PlayerChatEvent(player, message);
            pluginManager.callEvent(e);
            if (!e.isCancelled()) {
                print("<" + player.getName() + "> " + e.getMessage());
            }
        }
    }

    /** Runs a command line, without its /, for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        String name = words[0].toLowerCase();
        JavaPlugin plugin = commands.get(name);
        if (plugin == null) {
            sender.sendMessage("Unknown command.");
        } else {
            plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
