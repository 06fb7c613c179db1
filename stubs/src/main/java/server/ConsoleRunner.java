// Stand-in of the server's part, on the stand-in server API and Vault: loads the plug-in from its
// plugin.yml, enables it, and hands it what players type and click, one line of standard input each.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;
import smileys.Smileys;

/**
 * Loads the class named by main in plugin.yml, registers its commands and enables it; main then
 * feeds each standard-input line to handle, which turns the first word into a join, console
 * command, chat, money, permission, click, sign, book or tab action, until stop or end of input,
 * and then disables the plug-in.
 */
public class ConsoleRunner {

    public final Server server;
    public final JavaPlugin plugin;
    public final Economy economy = new Economy();
    public final Map<String, Player> players = new HashMap<>();

    /** Loads and enables the plug-in of plugin.yml beside Vault; out receives every line to print. */
    public ConsoleRunner(Consumer<String> out) throws ReflectiveOperationException {
        server = new Server(out);
        Bukkit.setServer(server);
        Map<?, ?> yml = new Yaml().load(ConsoleRunner.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main"))).newInstance();
        plugin.init(new File("plugins", String.valueOf(yml.get("name"))));
        for (Object command : ((Map<?, ?>) yml.get("commands")).keySet()) {
            server.addCommand(String.valueOf(command), plugin);
        }
        // Vault is only marked enabled and its two services registered directly, before onEnable,
        // so the plug-in's lookups during enable find them.
        server.getPluginManager().enable("Vault");
        server.getServicesManager().register(Economy.class, economy);
        server.getServicesManager().register(Permission.class, new Permission());
        plugin.onEnable();
    }

    /** Handles one input line; false for stop. */
    public boolean handle(String line) {
        String[] words = line.split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        String afterFirstWord = line.substring(Math.min(line.length(), words[0].length() + 1));
        if (words[0].equals("stop")) {
            return false;
        } else if (words[0].equals("join")) {
            Player player = new Player(words[1], rest.equals("op"));
            players.put(player.getName(), player);
            server.getPluginManager().callEvent(new PlayerJoinEvent(player));
            return true;
        } else if (words[0].equals("console")) {
            server.dispatch(server::print, afterFirstWord);
            return true;
        } else if (words[0].equals("changeToCorrect")) {
            server.print("changeToCorrect: " + ((Smileys) plugin).changeToCorrect(afterFirstWord));
            return true;
        }
        String name = words[0].equals("money") || words[0].equals("perm") ? words[1] : words[0].replaceFirst(":$", "");
        Player player = players.get(name);
        if (player == null) {
            server.print("No player " + name + " has joined");
        } else if (words[0].equals("money")) {
            economy.depositPlayer(player, Double.parseDouble(rest));
        } else if (words[0].equals("perm")) {
            player.grant(rest);
        } else if (words[0].endsWith(":")) {
            player.chat(afterFirstWord);
        } else if (words.length > 1 && words[1].equals("click")) {
            server.getPluginManager().callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(rest)));
        } else if (words.length > 1 && words[1].equals("sign")) {
            // The added bars make copyOf always yield four lines: "a|b" gives a, b and two empty
            // lines.
            SignChangeEvent sign = new SignChangeEvent(player, Arrays.copyOf((rest + "|||").split("\\|", -1), 4));
            server.getPluginManager().callEvent(sign);
            server.print("sign: " + String.join("|", sign.getLines()));
        } else if (words.length > 1 && words[1].equals("book")) {
            if (words.length > 2) {
                ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
                BookMeta meta = (BookMeta) book.getItemMeta();
                meta.setAuthor(name);
                meta.addPage(rest.split("\\|", -1));
                book.setItemMeta(meta);
                player.getInventory().setItemInMainHand(book);
            }
            server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR));
            server.print("book: " + player.getInventory().getItemInMainHand());
        } else if (words.length > 1 && words[1].equals("tab")) {
            server.print("tab: " + plugin.onTabComplete(player, new Command("smiley"), "smiley", rest.split(" ", -1)));
        } else {
            server.print("Unknown input: " + line);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        ConsoleRunner runner = new ConsoleRunner(out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!runner.handle(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not handle " + line, e);
            }
        }
        runner.plugin.onDisable();
    }
}
