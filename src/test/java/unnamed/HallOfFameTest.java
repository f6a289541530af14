/*
 * Submits the last score from the high score screen to a local HTTP score server on port 18802. It
 * checks four results: the table the server returns, the server's refusal message, the connection
 * error and a cancel. The tests run in name order and share canvas and server: a1 starts both, a3
 * stops the server, and a4 binds the port with a socket that never answers. update presses -6 and
 * waits until the submitting thread has finished.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import standin.ScoreServer;
import standin.SignIn;

/**
 * Update on the high score screen submits the last score, against the score stand-in on
 * the suite's port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HallOfFameTest {

    private static KungFuCanvas canvas;
    private static HttpServer server;

    private static void update() {
        // run's thread must be done: it shows state 101 again at its end.
        Host.pressUntil(-6, "the hall of fame", () -> canvas.state == 101 && !Host.<Thread>get(canvas, "gameThread").isAlive());
    }

    @Test
    public void a1AcceptedScoreShowsTheTable() throws Exception {
        server = ScoreServer.start(18802);
        MainMidlet midlet = (MainMidlet) Host.start("unnamed.MainMidlet", Host.GAME_JAD);
        canvas = midlet.gameScreen;
        Host.waitFor("the title", () -> canvas.state == 11, 5000);
        // Stores a signed-in user and makes 150 the last score, the one that will be submitted.
        SignIn.save("Jane");
        Host.<HighScoreStore>get(canvas, "scores").saveScore(150);
        Host.pressUntil(Canvas.KEY_NUM1, "the menu", () -> canvas.state == 12);
        // Three presses down from Arcade reach the high score item, index 3.
        for (int i = 0; i < 3; i++) Host.press(Canvas.KEY_NUM8);
        Host.pressUntil(Canvas.KEY_NUM5, "the high score", () -> canvas.state == 50);
        update();
        assertFalse(Host.<Boolean>get(canvas, "hasError"));
        // Row 1 of the response table is expected to hold the user and the submitted score.
        assertArrayEquals(new String[] { "Jane", "150" }, Host.<String[][]>get(canvas, "serverResponse")[1]);
        // Key codes -2 and -1 move between pages of the table.
        Host.pressUntil(-2, "page 2", () -> Host.<Integer>get(canvas, "hallPage") == 2);
        Host.pressUntil(-1, "page 1", () -> Host.<Integer>get(canvas, "hallPage") == 1);
        Host.pressUntil(-7, "the high score", () -> canvas.state == 50);
    }

    @Test
    public void a2RefusedScoreShowsTheServersMessage() throws Exception {
        // Removing the sign-in store leaves no user, so the server refuses the score.
        RecordStore.deleteRecordStore("hovrauth");
        update();
        assertTrue(Host.<Boolean>get(canvas, "hasError"));
        assertEquals("Please sign in to submit your score.", Host.get(canvas, "errorMessage"));
        Host.pressUntil(-7, "the high score", () -> canvas.state == 50);
    }

    @Test
    public void a3DeadServerShowsConnectionError() {
        // The server stops at once with no delay, so the next request cannot connect.
        server.stop(0);
        update();
        assertEquals("Connection error...", Host.get(canvas, "errorMessage"));
        Host.pressUntil(-7, "the high score", () -> canvas.state == 50);
    }

    @Test
    public void a4CancelWhileConnecting() throws Exception {
        // Nothing ever reads from or answers this socket, so the request stays open and the cancel
        // has something to interrupt.
        try (ServerSocket silent = new ServerSocket(18802)) {
            ServerClient network = Host.get(canvas, "network");
            // The last request left its connection behind.
            network.connection = null;
            Host.pressUntil(-6, "the connection", () -> canvas.state == 101 && network.connection != null);
            // The static connecting flag shows the request is still waiting.
            assertTrue(Host.<Boolean>get(KungFuCanvas.class, "connecting"));
            Host.press(-7);
            // run ends with what the cancel left.
            Host.waitFor("the cancel's message", () -> "Connection Cancel...".equals(Host.get(canvas, "errorMessage")), 5000);
            assertTrue(network.cancelled);
        }
    }
}
