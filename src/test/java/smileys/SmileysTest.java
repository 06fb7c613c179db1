/*
 * Drives the Smileys plug-in end to end: each test writes plugins/Smileys/config.yml, boots a
 * ConsoleRunner, feeds it console lines such as "join a op", "a: text" or "a click 3", and
 * compares the text the runner printed. Output lines pile up in out, and run slices off only the
 * part its own lines produced. Log messages that reach the root logger are collected in logs, so
 * tests can check notices that are not printed. Update checks are pointed at an update.txt in a
 * per-test temporary folder, so no network is needed.
 */
package smileys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import server.ConsoleRunner;

/** Each feature of Smileys through the console runner, as the stand-in server loads and drives it. */
class SmileysTest {

    /**
     * Relative to the working directory, so the tests write into a real plugins folder there;
     * emptyPluginsFolder wipes it before each test so no config leaks between tests.
     */
    static final Path SMILEYS = Paths.get("plugins", "Smileys");
    /**
     * :P is listed in FacesWPerms, so players without its permission see it unchanged, while
     * others get "tongue"; its price of 10 is what the buy tests rely on (15 leaves 5, 9 is
     * refused).
     */
    static final String PERM_FACE = "Faces: [':)', ':(', ':P']\nFacesWPerms: [':P']\n':P': tongue\n':PPrice': 10\n";

    /**
     * JUnit gives each test a fresh folder; it holds update.txt and new.jar, reached through file:
     * URIs.
     */
    @TempDir
    Path served;
    /**
     * Shared by every runner a test boots, so output from an earlier start stays here; run
     * compares lengths to return only new text.
     */
    final StringBuilder out = new StringBuilder();
    /**
     * Filled by logHandler, which is attached in the BeforeEach and detached in the AfterEach so
     * handlers do not stack up across tests.
     */
    final List<String> logs = new ArrayList<>();
    final Handler logHandler = new Handler() {
        public void publish(LogRecord record) {
            logs.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };
    ConsoleRunner runner;

    @BeforeEach
    void emptyPluginsFolder() throws Exception {
        if (Files.exists(Paths.get("plugins"))) {
            try (Stream<Path> files = Files.walk(Paths.get("plugins"))) {
                // Reverse order puts deeper paths before their parents, so each folder is already
                // empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Logger.getLogger("").addHandler(logHandler);
    }

    @AfterEach
    void stopLogging() {
        Logger.getLogger("").removeHandler(logHandler);
    }

    /** Writes config.yml with auto-update at update.txt of the served folder, then starts the server. */
    ConsoleRunner start(String config) throws Exception {
        Files.createDirectories(SMILEYS);
        // The auto-update entry comes first and the test's own keys follow; with an empty config
        // the plugin is left to fill in every default, as the first test checks.
        write(SMILEYS.resolve("config.yml"), "auto-update: " + served.resolve("update.txt").toUri() + "\n" + config);
        return boot();
    }

    ConsoleRunner boot() throws Exception {
        // Each call builds a new runner and replaces the field, so later run calls go to the
        // newest one.
        return runner = new ConsoleRunner(line -> out.append(line).append('\n'));
    }

    String run(String... lines) {
        // Remembering the length before handling gives exactly what these lines printed, or ""
        // when they printed nothing.
        int from = out.length();
        for (String line : lines) {
            runner.handle(line);
        }
        return out.substring(from);
    }

    static void write(Path file, String text) throws Exception {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    void serveUpdates(String versions) throws Exception {
        write(served.resolve("new.jar"), "new jar");
        // Entries are separated by | and each reads url, name, version; the first points at
        // new.jar with the given version and the second is a fixed entry at v5.0. The tests show
        // v6.1 and v7.0 bringing notices while v6.0 brings none.
        write(served.resolve("update.txt"), served.resolve("new.jar").toUri() + " New " + versions + "|old Old v5.0\n");
    }

    @Test
    void enableWritesTheDefaultsAndASecondStartKeepsThem() throws Exception {
        start("");
        String config = read(SMILEYS.resolve("config.yml"));
        assertTrue(config.startsWith("# If you mess something up"));
        for (String line : new String[]{":): ☺", ":D: :D", ":(: ☹", ":'(: i cri evrytiem", ":)ci: false", ":(ci: true",
                ":'(ci: true", ":(Curse: false", "Faces:\n- :)\n- :D\n- :(\n- :'(\n", "FacesWPerms: []"}) {
            assertTrue(config.contains(line), line);
        }
        // Only the value of the :) key changes; boot, unlike start, does not rewrite config.yml,
        // so the edit must survive the plugin's own enable.
        write(SMILEYS.resolve("config.yml"), config.replace(":): ☺", ":): smile"));
        boot();
        assertEquals("<a> smile\n", run("join a", "a: :)"));
    }

    @Test
    void updateCheckFillsTheUpdateScreen() throws Exception {
        serveUpdates("v6.1");
        start("");
        // The tests expect the update list to be copied into the plugin folder during start.
        assertTrue(Files.exists(SMILEYS.resolve("update.txt")));
        assertTrue(logs.contains("An update is available for smileys, use this link: " + served.resolve("new.jar").toUri()));
        // One VINE item per entry of update.txt, in file order, starting at slot 0.
        assertTrue(run("join a op", "a: /smiley update").contains("a opens SmileysUpdate\n  0 VINE New | "
                + served.resolve("new.jar").toUri() + "\n  1 VINE Old | old\n"));
    }

    @Test
    void updateCheckWithOlderVersionsOrUnreachableGivesNoNotice() throws Exception {
        serveUpdates("v6.0");
        start("");
        // A v6.0 entry gives the op no join notice.
        assertEquals("", run("join a op"));
        // With update.txt gone the check fails, logs its error, and chat replacement still works
        // afterwards.
        Files.delete(served.resolve("update.txt"));
        start("");
        assertTrue(logs.contains("ERROR CONNECTING TO SMILEYS"));
        assertEquals("<a> ☺\n", run("join a op", "a: :)"));
        // An empty list still opens the update screen, just with no items.
        write(served.resolve("update.txt"), "");
        start("");
        assertEquals("a opens SmileysUpdate\n", run("join a op", "a: /smiley update"));
        // The entry without spaces yields no item, so the New entry lands in slot 0.
        write(served.resolve("update.txt"), "nospace|" + served.resolve("new.jar").toUri() + " New v7.0\n");
        start("");
        assertTrue(run("join b op", "b: /smiley update").endsWith("b opens SmileysUpdate\n  0 VINE New | " + served.resolve("new.jar").toUri() + "\n"));
    }

    @Test
    void opIsToldOfAnUpdateOnJoin() throws Exception {
        serveUpdates("v7.0");
        start("");
        String notice = "An update is availible for smileys, download it now with /smiley update\n";
        // The expected text holds the notice twice for one op join.
        assertEquals("[a] " + notice + "[a] " + notice, run("join a op"));
        assertEquals("", run("join b"));
    }

    @Test
    void chatReplacesFacesByCaseIgnoreAndPermission() throws Exception {
        // xD ignores case, so XD becomes A too; lol does not, so LOL stays; :P needs a permission
        // that non-op a lacks, while op o gets tongue for both :P and :p.
        start("Faces: ['xD', 'lol', ':P']\nxD: A\nxDci: true\nlol: B\nlolci: false\nFacesWPerms: [':P']\n':P': tongue\n':Pci': true\n");
        assertEquals("<a> A A B LOL :P\n", run("join a", "a: xD XD lol LOL :P"));
        assertEquals("<o> tongue tongue\n", run("join o op", "o: :P :p"));
    }

    @Test
    void signLinesAreReplaced() throws Exception {
        start("");
        // Each sign line is replaced on its own.
        assertEquals("sign: ☺|x|☹|\n", run("join a", "a sign :)|x|:("));
    }

    @Test
    void bookPagesAreReplacedButNotInTheSmileysBook() throws Exception {
        start("");
        assertEquals("book: WRITTEN_BOOK book null by a: ☺ | ☹\n", run("join a", "a book :)|:("));
        // The book handed out by /smiley keeps the raw faces rather than their replacements.
        assertTrue(run("join b", "b: /smiley", "b book").endsWith("book: WRITTEN_BOOK book Smileys by Smileys Inc.:  :) :D :( :'(\n"));
    }

    @Test
    void commandsAreReplacedBeforeTheyRun() throws Exception {
        start("");
        // The command text is replaced before it is dispatched, as the logged line shows; msg is
        // not registered here, hence Unknown command.
        assertEquals("[a] Unknown command.\n", run("join a", "a: /msg b :)"));
        assertTrue(logs.contains("a issued server command: /msg b ☺"));
    }

    @Test
    void smileyOpensTheFacesScreenGivesTheBookAndClicksSayTheFace() throws Exception {
        start(PERM_FACE);
        assertEquals("Only players can use this command\n", run("console smiley"));
        // The Faces screen and the book list every face, permission faces included, one slot per
        // face in Faces order.
        assertEquals("a opens Faces\n  0 SKULL_ITEM :) | ☺\n  1 SKULL_ITEM :( | ☹\n  2 SKULL_ITEM :P | tongue\n"
                + "a gets WRITTEN_BOOK book Smileys by Smileys Inc.:  :) :( :P\n", run("join a", "a: /smiley"));
        assertEquals("<a> ☺\n", run("a click 0"));
        run("a: /smiley");
        // A click says the face in chat, so permission rules still apply: a sees :P, op o sees
        // tongue.
        assertEquals("<a> :P\n", run("a click 2"));
        run("join o op", "o: /smiley");
        assertEquals("<o> tongue\n", run("o click 2"));
    }

    @Test
    void buyTakesThePriceAndGrantsTheFace() throws Exception {
        start(PERM_FACE);
        run("join a", "money a 15", "a: /smiley buy :P");
        // 15 minus the price of 10 leaves 5.0, and the purchase grants the face so :P is now
        // replaced.
        assertEquals(5.0, runner.economy.getBalance(runner.players.get("a")));
        assertEquals("<a> tongue\n", run("a: :P"));
    }

    @Test
    void buyRefusesTooLittleMoneyAndUnknownFaces() throws Exception {
        start(PERM_FACE);
        // 9 is below the price of 10, and :O is not a face; neither attempt grants anything, so :P
        // stays unreplaced.
        assertEquals("[a] You do not have enough money to buy this face!\n"
                + "[a] That face does not exist, or you already have it\n", run("join a", "money a 9", "a: /smiley buy :P", "a: /smiley buy :O"));
        assertEquals("<a> :P\n", run("a: :P"));
    }

    @Test
    void updateScreenDownloadsTheClickedVersion() throws Exception {
        serveUpdates("v7.0");
        start("");
        run("join a op", "a: /smiley update");
        assertEquals("[a] Version downloaded! Reload/Restart the server\n", run("a click 0"));
        // Clicking slot 0 copies new.jar's content to plugins/Smileys.jar.
        assertEquals("new jar", read(Paths.get("plugins", "Smileys.jar")));
    }

    @Test
    void reloadRereadsTheConfig() throws Exception {
        start("");
        Path config = SMILEYS.resolve("config.yml");
        // The file is edited after start, so only /smiley reload can pick up the new value.
        write(config, read(config).replace(":): ☺", ":): smile"));
        assertEquals("[a] Config reloaded\n<a> smile\n", run("join a op", "a: /smiley reload", "a: :)"));
    }

    @Test
    void randomSmileyGrantsAPermissionFace() throws Exception {
        start(PERM_FACE);
        // Granting smileys.rs is what lets a non-op open the random screen.
        run("join a", "perm a smileys.rs");
        assertTrue(run("a: /smiley randomsmiley").startsWith("a opens RandomSmileys\n  0 SKULL_ITEM ??? | I wonder"));
        // Slot 4 wins :P, the one permission face in PERM_FACE.
        assertEquals("[a] Congrats, you have won :P\n", run("a click 4"));
        run("a: /smiley randomsmiley");
        assertEquals("[a] Sorry, you already have that smiley, try again next time\n", run("a click 0"));
        // start("") overwrites config.yml without FacesWPerms entries, so no face is left to win.
        start("");
        run("join b op", "b: /smiley randomsmiley");
        assertEquals("[b] You already have all smileys! Congrats\n", run("b click 0"));
    }

    @Test
    void modifyChangesAddsAndRemovesFaces() throws Exception {
        start("");
        // After clicking a face, the answers are its new replacement, its case-ignore flag and its
        // curse flag; the last answer saves.
        run("join a op", "a: /smiley modify", "a click 0", "a: smile", "a: true");
        assertEquals("[a] Smiley Changed!\n", run("a: false"));
        // Slot 39 adds a face; until its prompts finish, xD is not replaced.
        run("join b", "a: /smiley modify", "a click 39", "a: xD");
        assertEquals("<b> xD smile\n", run("b: xD :)"));
        run("a: XD!", "a: false", "a: false");
        // Slot 41 removes a face after a yes.
        run("a: /smiley modify", "a click 41", "a: :D");
        assertEquals("[a] §6Smiley crushed :'(\n", run("a: yes"));
        String config = read(SMILEYS.resolve("config.yml"));
        // The new face is appended to the end of Faces and the removed one loses its key.
        for (String line : new String[]{":): smile", ":)ci: true", ":)Curse: false", "xD: XD!", "xDci: false", "Faces:\n- :)\n- :(\n- :'(\n- xD\n"}) {
            assertTrue(config.contains(line), line);
        }
        assertFalse(config.contains(":D:"));
    }

    @Test
    void modifyPromptsRefuseOtherAnswers() throws Exception {
        start("");
        // Non-ops are refused.
        assertEquals("[b] Nopety Nope Nope\n", run("join b", "b: /smiley modify"));
        run("join a op", "a: /smiley modify", "a click 0", "a: smile");
        // Anything but true or false repeats the prompt instead of moving on.
        assertEquals("[a] true/false\n", run("a: maybe"));
        run("a: true");
        assertEquals("[a] true/false\n", run("a: maybe"));
        run("a: true", "a: /smiley modify", "a click 41");
        // An unknown face keeps the prompt open; a following "no" cancels, leaving :D in the
        // config.
        assertEquals("[a] You must choose a valid smiley!\n", run("a: :O"));
        run("a: :D");
        assertEquals("[a] Action Cancelled!\n", run("a: no"));
        assertTrue(read(SMILEYS.resolve("config.yml")).contains(":D: :D"));
    }

    @Test
    void curseFaceIsOnlyInTheModifyScreen() throws Exception {
        // A cursed face is hidden from the Faces screen but shown in the modify screen with data
        // value 1.
        start("':(Curse': true\n");
        String faces = run("join a op", "a: /smiley");
        assertFalse(faces.contains(":("));
        assertTrue(run("a: /smiley modify").contains("2 SKULL_ITEM:1 :( | ☹ | Case Ignore = True | Curse = True\n"));
    }

    @Test
    void helpListsTheCommands() throws Exception {
        start("");
        String help = run("join a", "a: /smiley help");
        assertTrue(help.contains("[a] §d§l/smiley buy §6§l<face>\n[a] §d§l/smiley randomsmiley\n[a] §d§l/smiley modify\n"));
        // For a non-op, /smiley update prints the same help text.
        assertEquals(help, run("a: /smiley update"));
    }

    @Test
    void tabCompletesTheSubcommands() throws Exception {
        start("");
        // Subcommands come back sorted, and the typed prefix matches regardless of case.
        assertEquals("tab: [buy, help, modify, randomsmiley, reload, update]\ntab: [modify]\n", run("join a", "a tab", "a tab MO"));
    }

    @Test
    void moreThan43FacesFillNoScreen() throws Exception {
        StringBuilder faces = new StringBuilder("Faces:\n");
        // 44 entries exceed the limit of 43; the warning is logged three times and the Faces
        // screen stays empty while the book is still given.
        for (int i = 0; i < 44; i++) {
            faces.append("- ':)'\n");
        }
        start(faces.toString());
        assertEquals(3, logs.stream().filter(l -> l.startsWith("The amount of faces is over 43")).count());
        assertTrue(run("join a", "a: /smiley").startsWith("a opens Faces\na gets"));
    }

    @Test
    void changeToCorrectReplacesEveryFaceWithoutPermissions() throws Exception {
        start(PERM_FACE);
        // Unlike chat, this call replaces permission faces too.
        assertEquals("tongue ☺ ☹", ((Smileys) runner.plugin).changeToCorrect(":P :) :("));
    }
}
