/*
 * Starts a local frame server over a temporary folder that holds two frame folders, then points
 * the JVM's HTTP proxy at it. Each test checks what URLsearch lists for "frames": the served
 * names, or nothing once the server is stopped.
 */
package com.LanroRio.VideoMaker.webservice;

import static org.junit.Assert.assertArrayEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import frameserver.FrameServer;

@RunWith(RobolectricTestRunner.class)
public class URLsearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FrameServer server;

    @Before
    public void startServer() throws Exception {
        for (String name : new String[] {"roses", "gold"}) {
            File dir = tmp.newFolder(name);
            // Each frame folder holds only a dimen.txt; no image is written.
            Files.write(new File(dir, "dimen.txt").toPath(), "10 10 10 10".getBytes());
        }
        server = FrameServer.start(tmp.getRoot());
        server.useAsHttpProxy();
    }

    @After
    public void reset() {
        server.stop();
        // The proxy properties are global to the JVM, so they are cleared here; otherwise later
        // tests would route through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void listsTheFramesTheServerHolds() {
        // The folders are created as roses and then gold, yet gold comes first in the expected
        // array.
        assertArrayEquals(new String[] {"gold", "roses"}, new URLsearch().get_url_as_asked("frames"));
    }

    @Test
    public void givesNoNamesWhenTheServerIsDown() {
        server.stop();
        assertArrayEquals(new String[0], new URLsearch().get_url_as_asked("frames"));
    }
}
