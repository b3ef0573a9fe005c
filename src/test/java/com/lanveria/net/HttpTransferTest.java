/*
 * Checks the HTTP upload and download helpers against an in-process JDK HttpServer bound to
 * loopback with three paths: one that stores upload bodies, one that answers form posts with a
 * dated body, and one that always replies 404. Each test starts a transfer with a main-looper
 * Handler, then pumps the looper through AppHost.waitFor until enough Messages arrive, and checks
 * their what codes, arguments and the server side. The upload list is static and is cleared before
 * each test so earlier failures don't leak in.
 */
package com.lanveria.net;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveria.tool.gyorogc.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HttpTransferTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    private final List<Message> messages = new ArrayList<>();
    private final StringBuilder uploaded = new StringBuilder();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        FileUploader.m_upList.clear();   // failed uploads stay listed for the next one
        // Port 0 lets the system pick a free port, and backlog 0 takes the default; the real port
        // is read back once the server has started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/up", ex -> {
            uploaded.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends a header-only reply, so the upload sees status 200 and no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.createContext("/dl", ex -> {
            String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            // Skips the first three characters of the decoded form, so the reply echoes the
            // requested path: for maps/a.txt the body is "contents of maps/a.txt", which the
            // download test reads back from disk.
            byte[] body = ("contents of " + form.substring(3)).getBytes(StandardCharsets.UTF_8);
            // The download test expects the saved file's modification time to equal this instant,
            // in epoch milliseconds.
            ex.getResponseHeaders().add("Last-Modified", "Fri, 15 Mar 2024 01:23:45 GMT");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/gone", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Messages reach this Handler only when the main looper runs, which waitFor does between
        // checks.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message after handleMessage returns, so a copy is kept
                // instead of the original.
                Message copy = new Message();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Lists the what codes of the received messages in arrival order.
     */
    private List<Integer> whats() {
        List<Integer> list = new ArrayList<>();
        for (Message m : messages) list.add(m.what);
        return list;
    }

    @Test
    public void uploadSendsTheFilesAsMultipart() throws Exception {
        File f = tmp.newFile("log.txt");
        Files.writeString(f.toPath(), "reading 42");
        String[] names = { f.getPath() };
        FileUploader.upload(base + "/up", names, handler);
        assertTrue(AppHost.waitFor(() -> messages.size() >= 2));
        // A successful upload reports what 0, then what 1 with the uploaded paths as obj.
        assertEquals(List.of(0, 1), whats());
        assertArrayEquals(names, (String[]) messages.get(1).obj);
        assertFalse(FileUploader.isUploading(f.getPath()));
        assertTrue(uploaded.toString().contains("reading 42"));
        assertTrue(uploaded.toString().contains("name=\"filecount\""));
        assertTrue(uploaded.toString().contains("name=\"dir0\""));
    }

    @Test
    public void downloadSavesTheFileWithItsDate() throws Exception {
        String dir = tmp.getRoot().getPath() + "/dl/";
        WebFileDownloader.download(base + "/dl", "maps/a.txt", dir, handler);
        assertTrue(AppHost.waitFor(() -> messages.size() >= 2));
        // A successful download reports two messages, both with what 0.
        assertEquals(List.of(0, 0), whats());
        File got = new File(dir + "maps/a.txt");
        assertEquals("contents of maps/a.txt", Files.readString(got.toPath()));
        assertEquals(1710465825000L, got.lastModified());
        assertFalse(WebFileDownloader.isDownloading("maps/a.txt"));
    }

    @Test
    public void refusedTransfersReportTheStatus() throws Exception {
        File f = tmp.newFile("x.txt");
        // 404 from this path makes the second message what 2 with the HTTP status in arg1.
        FileUploader.upload(base + "/gone", new String[] { f.getPath() }, handler);
        assertTrue(AppHost.waitFor(() -> messages.size() >= 2));
        assertEquals(2, messages.get(1).what);
        assertEquals(404, messages.get(1).arg1);
        assertTrue(FileUploader.isUploading(f.getPath()));

        messages.clear();
        FileUploader.upload(base + "/up", new String[] { tmp.newFile("y.txt").getPath() }, handler);
        assertTrue(AppHost.waitFor(() -> messages.size() >= 2));
        // The failed x.txt stays listed as uploading, yet the next upload to a working path must
        // not send it along.
        assertFalse(uploaded.toString(), uploaded.toString().contains("x.txt"));

        messages.clear();
        WebFileDownloader.download(base + "/gone", "b.txt", tmp.getRoot().getPath() + "/", handler);
        // A refused download reports three messages, 0, 2 and 0, with the status on the middle
        // one.
        assertTrue(AppHost.waitFor(() -> messages.size() >= 3));
        assertEquals(List.of(0, 2, 0), whats());
        assertEquals(404, messages.get(1).arg1);
    }
}
