/*
 * Runs a Bukkit plugin that turns typed face keys into configured replacement text in chat,
 * commands, signs and written books, and lets players browse, buy, win and edit those faces
 * through chest-style menus. The config holds a Faces list of keys and a FacesWPerms list of keys
 * that need a smileys.<key> permission. Each key also has its own entries: the replacement under
 * the key itself, a <key>ci case-ignore flag, a <key>Curse flag and a <key>Price. onEnable seeds
 * missing defaults and calls reload, which rebuilds the faces menu, the modify menu and the help
 * book from that config; every edit made through the modify menu saves and reloads again. A player
 * in the middle of an edit has their chat consumed by per-player state held in the lists and maps;
 * all other chat passes through changeToCorrect.
 */
package smileys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both the plugin and its own event listener, so the handlers share the menus, dialog
 * state and config directly.
 */
public class Smileys extends JavaPlugin implements Listener {

    //Configuration stuff
    List<String> Faces = new ArrayList();
    /**
     * Used only by onEnable to seed an empty FacesWPerms entry, as Faces above only seeds the
     * default Faces list; the live lists are read back from the config each time they are needed.
     */
    List<String> FacesWPerms = new ArrayList();
    /**
     * Reused lore buffer: reload fills it for one face item, hands it to setLore and clears it
     * before the next face.
     */
    List<String> lore = new ArrayList();
    List<String> qlore = new ArrayList();
    List<String> updates = new ArrayList();
    List<String> updatename = new ArrayList();
    /**
     * One-element lore holding an update entry's link, cleared after each update item is built.
     */
    List<String> updatelore = new ArrayList();
    List<String> caseignore = new ArrayList();
    /**
     * Players who clicked the remove button; their next chat message names the face to remove, and
     * a valid name moves them into removes.
     */
    List<Player> removews = new ArrayList();
    /**
     * Players who clicked the add button; their next chat message becomes a new key and moves them
     * on to md.
     */
    List<Player> createws = new ArrayList();
    /**
     * Edit dialog keyed by player, with the face key being edited as the value: md waits for the
     * replacement text, then the key moves to mdci for the case-ignore answer and then to mdcurse
     * for the curse answer.
     */
    HashMap<Player, String> md = new HashMap();
    HashMap<Player, String> mdci = new HashMap();
    HashMap<Player, String> mdcurse = new HashMap();
    /**
     * Face key awaiting a yes confirmation before it is deleted.
     */
    HashMap<Player, String> removes = new HashMap();
    /**
     * 45-slot faces menu, refilled by reload with one skull per non-curse face.
     */
    Inventory inv;
    /**
     * Nine-slot menu filled with question-mark skulls; any click on one draws a random permission
     * face.
     */
    static Inventory randominv;
    /**
     * One vine per update entry; created only when the update list was downloaded and opened.
     */
    Inventory updatei;
    /**
     * 45-slot editor menu; slots 39 and 41 hold the add and remove buttons, and faces fill the
     * first free slots.
     */
    Inventory modify;
    Random rand = new Random();
    String tface = "";
    //String that stores the key currently being replaced
    String face = "";
    /**
     * Scratch text of the book page currently being extended in reload.
     */
    String text;
    String update;
    /**
     * Compared against the version token of each update entry.
     */
    Double version = 6.0;
    File file;
    String[] temp;
    String[] linetemp;
    /**
     * page counts the pages built so far and cpage is the page being appended to; reload resets
     * both to 1.
     */
    int page = 1;
    int cpage = 1;
    int randnum = 0;
    /**
     * Help book listing the visible face keys; reload marks it with an author string so onBookEdit
     * skips it.
     */
    ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
    /**
     * Single item whose meta is rewritten for each update entry before a copy is added to the
     * menu.
     */
    ItemStack updateitem = new ItemStack(Material.VINE);
    ItemStack question = new ItemStack(Material.SKULL_ITEM);
    /**
     * Becomes true only after both the download and the reopening of the update file succeed.
     */
    Boolean updatepossible = false;
    Boolean updateavailible = false;
    PrintWriter writer;
    URL url;
    FileInputStream fis;
    //Vault stuff
    public static Economy economy = null;
    /**
     * Both stay null unless Vault is enabled and registers a provider; buy and the random draw
     * call them.
     */
    public static Permission permission = null;
    static final Logger log = Bukkit.getLogger();

    /**
     * Stores the registered economy provider in the static field and reports whether one was
     * found.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        return (economy != null);
    }

    /**
     * Same lookup as setupEconomy, for the permission service used to grant smileys.<key> nodes.
     */
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }

    @Override
    public void onEnable() {

        // setup Economy and Permissions
        if (getServer().getPluginManager().isPluginEnabled("Vault")) {
            // Vault services are looked up only when Vault is enabled, so without it economy and
            // permission stay null.
            setupEconomy();
            setupPermissions();
        }
        // Registers this class for the click, join, chat, sign, interact and command events below.
        getServer().getPluginManager().registerEvents(this, this);
        // Seeds the update-list location once; later runs keep whatever value the config holds.
        if (!getConfig().contains("auto-update")) {
            getConfig().set("auto-update", "http://updates.example/plugins/smileys/update.txt");
            this.saveConfig();
        }
        try {
            // Downloads the update list to disk and reopens it; an IOException in either step
            // leaves updatepossible false and skips the whole update menu.
            downloadFile(getConfig().getString("auto-update"), "plugins/Smileys/update.txt");
            fis = new FileInputStream("plugins/Smileys/update.txt");
            updatepossible = true;
        } catch (IOException ex) {
            Logger.getLogger(Smileys.class.getName()).log(Level.SEVERE, "ERROR CONNECTING TO SMILEYS");
        }
        if (updatepossible == true) {
            // Only the first line is read; entries are separated by | and tokens within an entry
            // by spaces.
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));
            try {
                update = in.readLine();
                in.close();
            } catch (IOException ex) {
                Logger.getLogger(Smileys.class.getName()).log(Level.SEVERE, "ERROR READING plugins/Smileys/update.txt PLEASE MAKE SURE IT EXISTS");
            }
            updatei = Bukkit.createInventory(null, 9, "SmileysUpdate");
            // A null first line, as from an empty file, yields no entries.
            linetemp = update == null ? new String[0] : update.split("\\|");
            for (String s : linetemp) {
                temp = s.split(" ");
                // Entries with fewer than two tokens have no name and are skipped.
                if (temp.length < 2) {
                    continue;
                }
                // The first token becomes the single lore line, which the click handler later
                // downloads, and the second token becomes the item name.
                ItemMeta im = updateitem.getItemMeta();
                updatelore.add(temp[0]);
                im.setDisplayName(temp[1]);
                im.setLore(updatelore);
                updateitem.setItemMeta(im);
                updatei.addItem(updateitem);
                updatelore.clear();
                // The last token, with v removed, is the entry's version: an entry whose last
                // token is v6.5 parses to 6.5, which beats 6.0 and flags an update. With exactly
                // two tokens, the name token also serves as the version.
                if (Double.parseDouble(temp[temp.length - 1].replace("v", "")) > version) {
                    updateavailible = true;
                    Logger.getLogger(Smileys.class.getName()).log(Level.INFO, "An update is available for smileys, use this link: " + temp[0]);
                }
            }
        }
        // All nine slots, 0 to 8, hold the same question skull, so a click anywhere in the menu
        // draws.
        randominv = Bukkit.createInventory(null, 9, "RandomSmileys");
        ItemMeta questionm = question.getItemMeta();
        questionm.setDisplayName("???");
        qlore.add("I wonder waht smiley i shall get");
        questionm.setLore(qlore);
        question.setItemMeta(questionm);
        randominv.setItem(1, question);
        randominv.setItem(2, question);
        randominv.setItem(3, question);
        randominv.setItem(4, question);
        randominv.setItem(5, question);
        randominv.setItem(6, question);
        randominv.setItem(7, question);
        randominv.setItem(8, question);
        randominv.setItem(0, question);
        // Both menus must exist before reload, which clears and refills them.
        inv = Bukkit.createInventory(null, 45, "Faces");
        modify = Bukkit.createInventory(null, 45, "Modify Smileys");
        getConfig().options().header("If you mess something up, remove that section and it will be regenerated, "
                + "to add something, read where you downloaded from NOTE: COMMAND CHANGES ARE CASE SENSITIVE, "
                + "FOR MORE SMILEYS LOOK UP UNICODE SMILEYS, I LIKE THE FIRST LINK, JUST NOTE SOME WONT WORK IN MC");
        this.saveConfig();
        // Defaults are written only for missing keys, so edits made in the config survive
        // restarts; :D maps to itself.
        if (!getConfig().contains(":)")) {
            getConfig().set(":)", "☺");
            this.saveConfig();
        }
        if (!getConfig().contains(":D")) {
            getConfig().set(":D", ":D");
            this.saveConfig();
        }
        if (!getConfig().contains(":(")) {
            getConfig().set(":(", "☹");
            this.saveConfig();
        }
        if (!getConfig().contains(":'(")) {
            getConfig().set(":'(", "i cri evrytiem");
            this.saveConfig();
        }
        // The ci and Curse flags are separate keys, formed by appending the suffix to the face
        // key.
        if (!getConfig().contains(":)ci")) {
            getConfig().set(":)ci", false);
            this.saveConfig();
        }
        if (!getConfig().contains(":(ci")) {
            getConfig().set(":(ci", true);
            this.saveConfig();
        }
        if (!getConfig().contains(":'(ci")) {
            getConfig().set(":'(ci", true);
            this.saveConfig();
        }
        if (!getConfig().contains(":(Curse")) {
            getConfig().set(":(Curse", false);
            this.saveConfig();
        }
        // The lists are seeded only when absent; FacesWPerms starts empty, so by default no face
        // needs a permission.
        if (!getConfig().contains("Faces")) {
            Faces.add(":)");
            Faces.add(":D");
            Faces.add(":(");
            Faces.add(":'(");
            getConfig().set("Faces", Faces);
            this.saveConfig();
        }
        if (!getConfig().contains("FacesWPerms")) {
            getConfig().set("FacesWPerms", FacesWPerms);
            this.saveConfig();
        }
        // Runs last because it reads the seeded config and fills inv, modify and the book.
        reload();
    }

    /**
     * Copies the resource at link into the file path, overwriting it; both streams are closed by
     * try-with-resources, and any IOException reaches the caller.
     */
    public static void downloadFile(String link, String directory) throws IOException {
        URL url = new URL(link);
        try (InputStream is = url.openStream(); OutputStream os = new FileOutputStream(directory)) {
            byte[] b = new byte[63];
            int length;

            // read returns -1 at end of stream, and each chunk writes only the length bytes
            // actually read, at most 63.
            while ((length = is.read(b)) != -1) {
                os.write(b, 0, length);
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Everything below relies on a Player, so console senders are turned away here.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use this command");
            return true;
        }
        Player p = (Player) sender;
        if (cmd.getName().equalsIgnoreCase("smiley")) {
            // No arguments opens the faces menu and gives the player the help book; this check is
            // independent of the one- and two-argument branches below.
            if (args.length < 1) {
                p.openInventory(inv);
                p.getInventory().addItem(new ItemStack[]{book});
            }
            if (args.length == 2) {
                // Buying works only for a FacesWPerms face the player lacks, priced by the int at
                // <face>Price. For example, with a price of 50 and a balance of 80, /smiley buy :D
                // withdraws 50 and grants smileys.:D.
                if (args[0].equalsIgnoreCase("buy")) {
                    if (getConfig().getList("FacesWPerms").contains(args[1]) && !p.hasPermission("smileys." + args[1])) {
                        if (economy.getBalance(p) >= getConfig().getInt(args[1] + "Price")) {
                            economy.withdrawPlayer(p, getConfig().getInt(args[1] + "Price"));
                            permission.playerAdd(p, "smileys." + args[1]);
                        } else {
                            p.sendMessage("You do not have enough money to buy this face!");

                        }
                    } else {
                        p.sendMessage("That face does not exist, or you already have it");
                    }
                }
            } else if (args.length == 1) {
                // Each subcommand checks its own permission. A known word typed without the
                // permission falls through to the help text, except modify, which replies with a
                // refusal.
                if (args[0].equalsIgnoreCase("update") && p.hasPermission("smileys.update")) {
                    p.openInventory(updatei);
                } else if (args[0].equalsIgnoreCase("reload") && p.hasPermission("smileys.reload")) {
                    reload();
                    p.sendMessage("Config reloaded");
                } else if (args[0].equalsIgnoreCase("randomsmiley") && p.hasPermission("smileys.rs")) {
                    p.openInventory(randominv);
                } else if (args[0].equalsIgnoreCase("modify")) {
                    if (p.hasPermission("smileys.modify")) {
                        p.openInventory(modify);
                    } else {
                        p.sendMessage("Nopety Nope Nope");
                    }
                } else {
                    p.sendMessage(ChatColor.GOLD + "----------------" + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "Smileys" + ChatColor.RESET + ChatColor.GOLD + "----------------");
                    p.sendMessage("" + ChatColor.GOLD + ChatColor.BOLD + "<face>");
                    p.sendMessage("" + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "/smiley update");
                    p.sendMessage("" + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "/smiley buy " + ChatColor.GOLD + ChatColor.BOLD + "<face>");
                    p.sendMessage("" + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "/smiley randomsmiley");
                    p.sendMessage("" + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "/smiley modify");
                    p.sendMessage("" + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "/smiley reload");
                    p.sendMessage("" + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "/smiley");
                    p.sendMessage(ChatColor.GOLD + "----------------" + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "Smileys" + ChatColor.RESET + ChatColor.GOLD + "----------------");
                }
            }
        }
        return true;
    }

    @Override
    public void onDisable() {
    }

    //Handles clicks in the plugin's inventories (faces, random smiley, updates, modify)
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) throws IOException {
        // getWhoClicked is cast to Player.
        Player p = (Player) e.getWhoClicked();
        // Clicks outside any inventory have no clicked inventory and are ignored.
        if (e.getClickedInventory() != null) {
            // The open menu is matched by identity against the plugin's menus; each matching
            // branch cancels the click and closes the menu, so items are not taken out.
            if (e.getInventory().equals(inv)) {
                // Only clicks on a named item in the top menu act, and that name is the face key.
                if (e.getClickedInventory().equals(inv) && e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR && e.getCurrentItem().getItemMeta().hasDisplayName()) {
                    // A permission face sends its raw key as chat when the player lacks
                    // smileys.<key> and its replacement when they have it; a plain face sends its
                    // replacement. Either way, the message then passes through onPlayerChat.
                    if (getConfig().getList("FacesWPerms").contains(e.getCurrentItem().getItemMeta().getDisplayName()) && getConfig().getList("Faces").contains(e.getCurrentItem().getItemMeta().getDisplayName())) {
                        if (!p.hasPermission("smileys." + e.getCurrentItem().getItemMeta().getDisplayName())) {
                            p.chat(e.getCurrentItem().getItemMeta().getDisplayName());
                        } else {
                            p.chat(getConfig().getString(e.getCurrentItem().getItemMeta().getDisplayName()));
                        }
                    } else if (getConfig().getList("Faces").contains(e.getCurrentItem().getItemMeta().getDisplayName())) {
                        p.chat(getConfig().getString(e.getCurrentItem().getItemMeta().getDisplayName()));
                    }
                }
                e.setCancelled(true);
                p.closeInventory();
            } else if (e.getInventory().equals(randominv)) {
                if (e.getClickedInventory().equals(randominv) && e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR) {

                    // Draws one uniform index into FacesWPerms: three entries give 0, 1 or 2. An
                    // already-owned face wins nothing; otherwise its permission is added through
                    // Vault. An empty list gives the all-smileys message.
                    if (!getConfig().getList("FacesWPerms").isEmpty()) {
                        int tempint = getConfig().getList("FacesWPerms").size();
                        randnum = rand.nextInt(tempint);
                        if (p.hasPermission("smileys." + getConfig().getList("FacesWPerms").get(randnum))) {
                            p.sendMessage("Sorry, you already have that smiley, try again next time");
                        } else {
                            permission.playerAdd(p, "smileys." + getConfig().getList("FacesWPerms").get(randnum));
                            p.sendMessage("Congrats, you have won " + getConfig().getList("FacesWPerms").get(randnum));
                        }
                    } else {
                        p.sendMessage("You already have all smileys! Congrats");
                    }
                }
                p.closeInventory();
                e.setCancelled(true);
            } else if (e.getInventory().equals(updatei)) {
                // The first lore line of an update item is the link from the update list, and it
                // is downloaded over the plugin jar path.
                if (e.getClickedInventory().equals(updatei) && e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR && e.getCurrentItem().getItemMeta().hasLore()) {
                    downloadFile(e.getCurrentItem().getItemMeta().getLore().get(0), "plugins/Smileys.jar");
                    p.sendMessage("Version downloaded! Reload/Restart the server");
                }
                p.closeInventory();
                e.setCancelled(true);
            } else if (e.getInventory().equals(modify)) {
                // A name that is a config key starts the edit dialog at md, while the green and
                // red button names start the add and remove dialogs; button names are compared
                // with their color prefix included.
                if (e.getClickedInventory().equals(modify) && e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR && e.getCurrentItem().getItemMeta().hasDisplayName()) {
                    if (getConfig().contains(e.getCurrentItem().getItemMeta().getDisplayName())) {
                        p.sendMessage(ChatColor.LIGHT_PURPLE + "Change what " + e.getCurrentItem().getItemMeta().getDisplayName() + " should turn into! Type in chat!");
                        md.put(p, e.getCurrentItem().getItemMeta().getDisplayName());
                    } else if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(ChatColor.GREEN + "Add a new smiley")) {
                        createws.add(p);
                        p.sendMessage("Type what you want the key(what the player types in) "
                                + "to be in chat");
                    } else if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(ChatColor.RED + "Remove an old smiley")) {
                        p.sendMessage(ChatColor.LIGHT_PURPLE + "Hmm, i wonder what smiley i shall smash today");
                        removews.add(p);
                    }

                }
                e.setCancelled(true);
                p.closeInventory();
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // Only operators are told, and only when onEnable found a newer version.
        if (e.getPlayer().isOp() && updateavailible == true) {
            e.getPlayer().sendMessage("An update is availible for smileys, download it now with /smiley update");
            e.getPlayer().sendMessage("An update is availible for smileys, download it now with /smiley update");
        }
    }

    @EventHandler
    public void onPlayerChat(PlayerChatEvent e) throws FileNotFoundException {
        // The else-if chain sets the priority: add, replacement text, case-ignore answer, curse
        // answer, remove choice, remove confirmation, and only then normal replacement. Each
        // dialog step cancels the message so it is not broadcast.
        Player p = e.getPlayer();
        if (createws.contains(p)) {
            // The new key is appended to Faces and at first maps to itself; the player then goes
            // straight to the md step to set the real replacement.
            List l = getConfig().getStringList("Faces");
            l.add(e.getMessage());
            getConfig().set("Faces", l);
            getConfig().set(e.getMessage(), e.getMessage());
            this.saveConfig();
            createws.remove(p);
            p.sendMessage(ChatColor.LIGHT_PURPLE + "Change what " + e.getMessage() + " should turn into! Type in chat!");
            md.put(p, e.getMessage());
            e.setCancelled(true);
        } else if (md.containsKey(e.getPlayer())) {
            // Stores the typed text as the key's replacement, then moves the key on to the
            // case-ignore question; the reload refreshes the menus and the book.
            getConfig().set(md.get(p), e.getMessage());
            mdci.put(p, md.get(p));
            md.remove(p);
            this.saveConfig();
            reload();
            p.sendMessage("Would you like to use case ignore on this smiley?(true/false)");
            e.setCancelled(true);
        } else if (mdci.containsKey(e.getPlayer())) {
            // Only an exact lowercase true or false advances; anything else repeats the prompt and
            // keeps the state.
            if (!e.getMessage().equals("true") && !e.getMessage().equals("false")) {
                p.sendMessage("true/false");
            } else {
                getConfig().set(mdci.get(p) + "ci", Boolean.valueOf(e.getMessage()));
                mdcurse.put(p, mdci.get(p));
                mdci.remove(p);
                this.saveConfig();
                reload();
                p.sendMessage("Is this smiley a curse word?(true/false)");
            }
            e.setCancelled(true);
        } else if (mdcurse.containsKey(e.getPlayer())) {
            if (!e.getMessage().equals("true") && !e.getMessage().equals("false")) {
                p.sendMessage("true/false");

            } else {
                // The curse answer ends the dialog, and the reload moves a curse face out of the
                // faces menu and the book.
                getConfig().set(mdcurse.get(p) + "Curse", Boolean.valueOf(e.getMessage()));
                mdcurse.remove(p);
                this.saveConfig();
                reload();
                p.sendMessage("Smiley Changed!");
            }
            e.setCancelled(true);
        } else if (removews.contains(p)) {
            // The name must match a Faces entry exactly; an invalid name keeps the player waiting
            // for another.
            if (getConfig().getList("Faces").contains(e.getMessage())) {
                removes.put(p, e.getMessage());
                removews.remove(p);
                p.sendMessage(ChatColor.RED + "Are you sure you would like to remove the face " + e.getMessage() + "?(say yes or any other word)");
            } else {
                p.sendMessage("You must choose a valid smiley!");
            }
            e.setCancelled(true);
        } else if (removes.containsKey(p)) {
            // Only yes, in any case, removes the face; any other reply cancels. Both paths clear
            // the pending state.
            if (e.getMessage().equalsIgnoreCase("yes")) {
                getConfig().getList("Faces").remove(removes.get(p));
                // Setting a path to null deletes it from the Bukkit config, so the replacement, ci
                // and Curse entries all go.
                getConfig().set(removes.get(p), null);
                getConfig().set(removes.get(p) + "ci", null);
                getConfig().set(removes.get(p) + "Curse", null);
                
                this.saveConfig();
                reload();
                p.sendMessage(ChatColor.GOLD + "Smiley crushed :'(");
                removes.remove(p);
            } else {
                p.sendMessage("Action Cancelled!");
                removes.remove(p);
            }
            e.setCancelled(true);
        } else {
            // Normal chat: rewrites the message using the faces this player may use.
            e.setMessage(changeToCorrect(p, e.getMessage()));
        }
    }

    //Signs
    @EventHandler
    public void onSignEdit(SignChangeEvent e) {
        Player p = e.getPlayer();
        // Each of the four sign lines is rewritten on its own, so a key split across two lines is
        // not matched.
        e.setLine(0, changeToCorrect(p, e.getLine(0)));
        e.setLine(1, changeToCorrect(p, e.getLine(1)));
        e.setLine(2, changeToCorrect(p, e.getLine(2)));
        e.setLine(3, changeToCorrect(p, e.getLine(3)));
    }

    //Books
    @EventHandler
    public void onBookEdit(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // Acts only on right-clicks made while holding a written book in the main hand.
        if ((e.getAction().equals(Action.RIGHT_CLICK_AIR) || e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) && p.getInventory().getItemInMainHand().getType().equals(Material.WRITTEN_BOOK)) {
            // Works on a copy of the held stack and writes it back into the main hand.
            ItemStack is = new ItemStack(p.getInventory().getItemInMainHand());
            BookMeta bm = (BookMeta) is.getItemMeta();
            // Books carrying the author string set in reload, the plugin's own help book, are left
            // with their keys as listed.
            if (!bm.getAuthor().equals("Smileys Inc.")) {
                // Book pages are numbered from 1, so the loop runs from 1 through getPageCount.
                for (int i = 1; i < bm.getPageCount() + 1; i++) {
                    bm.setPage(i, changeToCorrect(p, bm.getPage(i)));
                    is.setItemMeta(bm);
                    p.getInventory().setItemInMainHand(is);
                }
            }
        }
    }

    //Commands
    @EventHandler
    public void onCommandPreproccess(PlayerCommandPreprocessEvent e) {
        String cmd = e.getMessage();
        // The whole command line, slash and arguments included, goes through the same replacement.
        e.setMessage(changeToCorrect(e.getPlayer(), cmd));
    }

    //Replaces every face key in the line with its configured text, honouring permissions and case ignore
    public String changeToCorrect(Player p, String line) {

        // The pass over all faces repeats once per entry in Faces, so with n faces the line is
        // scanned n times; replacement text that contains another key can be replaced again in a
        // later pass. face is a shared field overwritten at each step.
        for (int i = 0; i < getConfig().getList("Faces").size(); i++) {
            Object[] smileysArr = getConfig().getList("Faces").toArray();
            for (Object s : smileysArr) {
                face = String.valueOf(s);
                // Permission faces are replaced only for players holding smileys.<key>; otherwise
                // they stay as typed.
                if (getConfig().getList("FacesWPerms").contains(face)) {
                    if (p.hasPermission("smileys." + face)) {
                        if (getConfig().contains(face + "ci")) {
                            if (getConfig().getBoolean(face + "ci")) {
                                // With ci true, the key is matched case-insensitively as a quoted
                                // literal and the replacement is quoted too, so the ( in :( and
                                // any $ in the text stay literal. For example, with :Dci true,
                                // both :d and :D become the :D replacement.
                                line = line.replaceAll("(?i)" + Pattern.quote(face), Matcher.quoteReplacement(getConfig().getString(face)));
                            } else {
                                // String.replace is literal and case-sensitive.
                                line = line.replace(face, getConfig().getString(face));
                            }
                            if (i > getConfig().getList("Faces").size()) {
                                return line;
                            }
                        } else {
                            // A face with no ci key is replaced case-sensitively.
                            line = line.replace(face, getConfig().getString(face));
                        }
                    }
                } else {
                    // Faces that need no permission follow the same ci rules for every player.
                    if (getConfig().contains(face + "ci")) {
                        if (getConfig().getBoolean(face + "ci")) {
                            line = line.replaceAll("(?i)" + Pattern.quote(face), Matcher.quoteReplacement(getConfig().getString(face)));
                        } else {
                            line = line.replace(face, getConfig().getString(face));
                        }
                        if (i > getConfig().getList("Faces").size()) {
                            return line;
                        }
                    } else {
                        line = line.replace(face, getConfig().getString(face));
                    }
                }
            }
        }
        return line;
    }

    /**
     * Permission-free variant: it ignores FacesWPerms and the ci flags and replaces
     * case-sensitively, running a full pass over all faces for each face i that the line contains.
     */
    public String changeToCorrect(String line) {
        Object[] smileysArr = getConfig().getList("Faces").toArray();
        for (int i = 0; i < getConfig().getList("Faces").size(); i++) {
            if (line.contains(String.valueOf(getConfig().getList("Faces").get(i)))) {
                for (Object s : smileysArr) {
                    face = String.valueOf(s);
                    line = line.replace(face, getConfig().getString(face));
                    if (i > getConfig().getList("Faces").size()) {
                        return line;
                    }
                }
            }
        }
        return line;
    }

    /**
     * Rebuilds the faces menu, the modify menu and the help book from the re-read config, and
     * returns false when there are too many faces to fit.
     */
    public boolean reload() {
        // Clearing the meta first makes getItemMeta return an empty BookMeta, so old pages are
        // dropped.
        book.setItemMeta(null);
        BookMeta bm = (BookMeta) book.getItemMeta();
        bm.setTitle("Smileys");
        bm.setAuthor("Smileys Inc.");
        // The book is rebuilt from scratch, so page tracking starts over
        page = 1;
        cpage = 1;
        modify.clear();
        inv.clear();
        // The config is re-read from disk here, so only saved changes appear in the rebuilt menus.
        this.reloadConfig();
        ItemStack asmiley = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
        ItemMeta asmileymeta = asmiley.getItemMeta();
        asmileymeta.setDisplayName(ChatColor.GREEN + "Add a new smiley");
        asmiley.setItemMeta(asmileymeta);
        ItemStack rsmiley = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
        ItemMeta rsmileymeta = rsmiley.getItemMeta();
        rsmileymeta.setDisplayName(ChatColor.RED + "Remove an old smiley");
        rsmiley.setItemMeta(rsmileymeta);
        // These two slots are reserved before any face is placed with firstEmpty.
        modify.setItem(39, asmiley);
        modify.setItem(41, rsmiley);
        // 45 slots less the two buttons leaves 43 for faces. With 44 faces, nothing is loaded: inv
        // stays empty, modify keeps only its buttons, and the book keeps the empty meta set above.
        if (getConfig().getList("Faces").size() > 43) {
            log.log(Level.WARNING, "The amount of faces is over 43, smiley inventorys will not be loaded!");
            log.log(Level.WARNING, "The amount of faces is over 43, smiley inventorys will not be loaded!");
            log.log(Level.WARNING, "The amount of faces is over 43, smiley inventorys will not be loaded!");
            return false;
        }
        for (Object o : getConfig().getList("Faces")) {
            String s = String.valueOf(o);
            ItemStack cface;
            // Curse faces get the skull with data value 1, and all others get the default skull.
            if (getConfig().contains(s + "Curse") && getConfig().getBoolean(s + "Curse")) {
                cface = new ItemStack(Material.SKULL_ITEM, 1, (short) 1);
            } else {
                cface = new ItemStack(Material.SKULL_ITEM, 1);
            }
            ItemMeta im = cface.getItemMeta();
            im.setDisplayName(s);
            // Modify-menu lore: the replacement text, then the case-ignore and curse states, with
            // a missing flag shown as False.
            lore.add(getConfig().getString(s));
            if (!getConfig().contains(s + "ci")) {
                lore.add("Case Ignore = False");
            } else if (getConfig().contains(s + "ci")) {
                if (!getConfig().getBoolean(s + "ci")) {
                    lore.add("Case Ignore = False");
                } else {
                    lore.add("Case Ignore = True");
                }
            }
            if (!getConfig().contains(s + "Curse")) {
                lore.add("Curse = False");
            } else if (getConfig().contains(s + "Curse")) {
                if (!getConfig().getBoolean(s + "Curse")) {
                    lore.add("Curse = False");
                } else {
                    lore.add("Curse = True");
                }
            }
            im.setLore(lore);
            cface.setItemMeta(im);
            lore.clear();
            // Each face goes into the modify menu at the first free slot; only faces whose Curse
            // flag is false or absent also go to the faces menu and the book.
            modify.setItem(modify.firstEmpty(), cface);
            if (getConfig().contains(s + "Curse")) {
                if (!getConfig().getBoolean(s + "Curse")) {
                    im.setDisplayName(s);
                    // For the faces menu, the lore is cut down to the replacement text alone.
                    lore.add(getConfig().getString(s));
                    im.setLore(lore);
                    cface.setItemMeta(im);
                    inv.setItem(inv.firstEmpty(), cface);
                    lore.clear();
                    // A book with no pages gets a blank first page before page cpage is read.
                    if (bm.getPageCount() < 1) {
                        bm.addPage(new String[]{""});
                    }
                    // Each key is appended to the current page after a space, and once the page
                    // text reaches 250 characters a new page is started. For example, a
                    // 249-character page still takes the next key, reaching 252, and the key after
                    // that starts page 2.
                    text = bm.getPage(cpage);
                    if (text.length() >= 250) {
                        bm.addPage(new String[]{""});
                        page++;
                        cpage = page;
                        text = "";
                    }
                    text = text + " " + s;
                    bm.setPage(cpage, text);
                    book.setItemMeta(bm);
                    cpage = page;
                }
            } else {
                // With no Curse key at all, the face is treated as a non-curse face and goes
                // through the same menu and book steps.
                im.setDisplayName(s);
                lore.add(getConfig().getString(s));
                im.setLore(lore);
                cface.setItemMeta(im);
                inv.setItem(inv.firstEmpty(), cface);
                lore.clear();
                if (bm.getPageCount() < 1) {
                    bm.addPage(new String[]{""});
                }
                text = bm.getPage(cpage);
                if (text.length() >= 250) {
                    bm.addPage(new String[]{""});
                    page++;
                    cpage = page;
                    text = "";
                }
                text = text + " " + s;
                bm.setPage(cpage, text);
                book.setItemMeta(bm);
                cpage = page;
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Suggests first-argument subcommands whose names start with the lowercased input, sorted;
        // help is offered because any unrecognised single argument shows the help text. Other
        // argument counts return null, leaving completion to Bukkit's default.
        if (cmd.getName().equalsIgnoreCase("smiley")) {
            if (args.length == 1) {
                ArrayList<String> sargs = new ArrayList<>();
                if ("buy".startsWith(args[0].toLowerCase())) {
                    sargs.add("buy");
                }
                if ("help".startsWith(args[0].toLowerCase())) {
                    sargs.add("help");
                }
                if ("modify".startsWith(args[0].toLowerCase())) {
                    sargs.add("modify");
                }
                if ("randomsmiley".startsWith(args[0].toLowerCase())) {
                    sargs.add("randomsmiley");
                }
                if ("reload".startsWith(args[0].toLowerCase())) {
                    sargs.add("reload");
                }
                if ("update".startsWith(args[0].toLowerCase())) {
                    sargs.add("update");
                }
                Collections.sort(sargs);
                return sargs;
            } else {
                return null;
            }
        }
        return null;
    }
}
