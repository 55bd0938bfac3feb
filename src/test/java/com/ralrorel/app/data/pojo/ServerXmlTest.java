/*
 * Parses sample XML answers into the app's response types the way the app does, then checks the
 * values the screens read. The server answer yields the head status, the cache term, the timestamp
 * and the media list. A token answer that has only a head yields that head and a null body.
 */
package com.ralrorel.app.data.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** The /api/server answer in the app's api_xml envelope, read as the app reads it (Persister, strict off). */
public class ServerXmlTest {

    private static <T> T read(Class<T> type, String xml) throws Exception {
        // With strict off, Persister skips XML elements that have no matching field instead of
        // throwing, so a sample can carry more than its type maps.
        return new Persister().read(type, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false);
    }

    @Test
    public void serverAnswerFillsServerInfoAndMedia() throws Exception {
        Server server = read(Server.class, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><api_xml>"
                + "<head><api_type>server</api_type><code>0000</code><status>OK</status></head>"
                + "<body><request_info/><response_info><server_info>"
                + "<api_cacheterm>300</api_cacheterm><api_datetime>2026-12-18 06:00:00</api_datetime>"
                + "<media_list><media><media_id>S01</media_id><api_cacheterm>60</api_cacheterm></media>"
                + "<media><media_id>S04</media_id><api_cacheterm>120</api_cacheterm></media></media_list>"
                + "</server_info></response_info></body></api_xml>");

        assertEquals("OK", server.getHead().getStatus());
        assertEquals(300, server.getServerInfo().getApiCacheTerm());
        assertEquals("2026-12-18 06:00:00", server.getServerInfo().getApiDateTime());
        assertEquals(2, server.getMediaList().size());
        // Media entries keep their document order. Each one carries its own api_cacheterm, 120
        // here, separate from the server-wide 300.
        assertEquals("S04", server.getMediaList().get(1).getMediaId());
        assertEquals(120, server.getMediaList().get(1).getApiCacheterm());
    }

    @Test
    public void tokenAnswerWithoutBodyKeepsTheHeadStatus() throws Exception {
        Token token = read(Token.class, "<api_xml><head><code>EARC0005</code><messages>session</messages>"
                + "<status>NG</status></head></api_xml>");

        assertEquals("NG", token.getHead().getStatus());
        assertEquals("EARC0005", token.getHead().getCode());
        // The answer has no body element, so the body stays null rather than becoming an empty
        // object, and the caller reads the outcome from the head alone.
        assertNull(token.getBody());
    }
}
