/*
 * Runs the plugin named in plugin.yml end to end through StandInServer, with a fresh temporary
 * folder for each test in which the plugin is enabled and Ana and Bea join. The play helper feeds
 * script lines to the server one at a time, as if typed at its console, and checks the replies the
 * sender collected. restartWith disables the plugin, rewrites one of its files and builds a new
 * server on the same folder, so saved data and settings are read back. Ticks are advanced by hand
 * to time the delayed join notice.
 */
package com.evmezo.embarazo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VortexiaEmbarazoTest {

    @TempDir
    Path folder;
    /**
     * Replaced on every start, including inside restartWith; its constructor also points the
     * static Bukkit accessors at it.
     */
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder.toFile());
        play("join Ana\njoin Bea");
    }

    // Each text after " => " is what the line's sender must get back.
    private void play(String script) throws Exception {
        for (String line : script.split("\n")) {
            // parts[0] is the line to run; a line without " => " is run but not checked.
            String[] parts = line.split(" => ");
            // Cleared first so that only replies to this line are checked.
            server.messages.clear();
            server.handle(parts[0]);
            // A line starting with "/" belongs to the console; otherwise its first word is the
            // player. A sender with no reply gives the text "null", which fails any expected
            // fragment and shows in the assertion message.
            String answer = String.valueOf(server.messages.get(line.startsWith("/") ? "CONSOLE" : line.split(" ")[0]));
            for (int i = 1; i < parts.length; i++) assertTrue(answer.contains(parts[i]), line + ": " + answer);
        }
    }

    private Path file(String name) {
        return folder.resolve("plugins/VortexiaEmbarazo/" + name);
    }

    /**
     * The plugin is disabled before the file is written, so anything it saves on disable cannot
     * overwrite the new content; start then re-enables it on the same folder and has Ana and Bea
     * join again.
     */
    private void restartWith(String name, String content) throws Exception {
        server.stop();
        Files.writeString(file(name), content);
        start();
    }

    @Test
    void enableWritesDefaultConfigAndDataFile() throws Exception {
        // (?s) lets .* span lines, and matches needs the whole file, so the three values must
        // appear in this order with the last line ending the file.
        assertTrue(Files.readString(file("config.yml")).matches("(?s).*por-semana: 1\n.*totales: 9\n.*al-entrar: true\n"));
        assertTrue(Files.readString(file("embarazos.yml")).isEmpty());
    }

    @Test
    void helpAndUnknownSubcommand() throws Exception {
        play("/embarazo => Comandos: /embarazo iniciar [pareja]\nAna /embarazo ayuda => roleplay ficticio");
        play("Ana /embarazo bailar => Subcomando desconocido");
    }

    @Test
    void startSavesPartnerOnceAndNotFromConsole() throws Exception {
        play("Ana /embarazo iniciar Luis Garcia => Pareja registrada: Luis Garcia");
        assertTrue(Files.readString(file("embarazos.yml")).contains("pareja: Luis Garcia\n"));
        // A second start for the same player is refused, and the console, not being a Player, is
        // rejected.
        play("Ana /embarazo iniciar => Ya tienes un embarazo\n/embarazo iniciar => debe usarlo un jugador");
    }

    @Test
    void statusOfSelfAndOthers() throws Exception {
        // Bea is refused until op makes hasPermission true for her; Nadie has never joined, so no
        // player is found.
        play("""
            Ana /embarazo iniciar Luis
            Ana /embarazo semanas => Estado de Ana: semana 1/9. => Pareja RP: Luis.
            Bea /embarazo estado Ana => Solo el staff
            op Bea
            Bea /embarazo estado Ana => Estado de Ana: semana 1/9.
            Bea /embarazo estado Nadie => No se encontró ese jugador. Debe
            Bea /embarazo estado => Bea no tiene un embarazo
            /embarazo estado => Desde consola usa /embarazo estado""");
    }

    @Test
    void finishOwnOrOthersThenStartAgain() throws Exception {
        play("""
            Ana /embarazo iniciar
            Bea /embarazo finalizar Ana => No tienes permiso
            Ana /embarazo cancelar => finalizado para Ana
            Ana /embarazo finalizar => Ese jugador no tiene
            Ana /embarazo iniciar => Semana 1 de 9.
            op Bea
            Bea /embarazo finalizar Ana => finalizado para Ana
            Bea /embarazo finalizar Nadie => No se encontró ese jugador.
            /embarazo finalizar => Desde consola usa /embarazo finalizar""");
    }

    @Test
    void joinNoticeAfterTwentyTicksUnlessDisabled() throws Exception {
        // A join after the pregnancy is saved schedules the notice 20 ticks later: ticks 1 to 19
        // deliver nothing and the twentieth does.
        play("Ana /embarazo iniciar\njoin Ana");
        for (int i = 0; i < 19; i++) server.tick();
        assertTrue(server.messages.isEmpty());
        server.tick();
        assertTrue(server.messages.get("Ana").get(0).contains("Tu embarazo RP está en la semana 1/9"));
        // The joins inside start now happen with the notice turned off, so twenty ticks must bring
        // no message.
        restartWith("config.yml", "aviso-al-entrar: false\n");
        for (int i = 0; i < 20; i++) server.tick();
        assertTrue(server.messages.isEmpty());
    }

    @Test
    void weeksFromSettingsAfterRestart() throws Exception {
        play("Ana /embarazo iniciar");
        long day = 86_400_000L;
        // Backdated by 2.5 days. At the default of 1 day per week that is 2 full weeks, so week 3.
        // The end is start plus 9 one-day weeks, formatted in the JVM's default time zone.
        long start = System.currentTimeMillis() - 5 * day / 2;
        // Rewrites only the saved start, which the data file must hold as an inicio entry in epoch
        // milliseconds.
        restartWith("embarazos.yml", Files.readString(file("embarazos.yml")).replaceAll("inicio: \\d+", "inicio: " + start));
        play("Ana /embarazo estado => semana 3/9. => fin RP: "
                + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(start + 9 * day));
        // The data file still holds the backdated start; with zero days per week and two weeks in
        // all, the status must report the final week.
        restartWith("config.yml", "dias-reales-por-semana: 0\nsemanas-totales: 2\n");
        play("Ana /embarazo estado => semana 2/2. => última semana");
    }
}
