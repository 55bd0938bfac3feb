/*
 * Feeds a two-page edition XML through EditionParser and checks the ArticleListResult it builds.
 * The parser is the SAX reader's content handler. Its result is read only after parse returns. The
 * attributes of Edition fill the result's fields, and each Page element adds one PageSize to
 * pages.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.model.ArticleListResult;
import app.model.PageSize;

/** An edition XML (<Edition> with its <Page>s) read by EditionParser into the pages the viewer reads. */
public class EditionParserTest {

    @Test
    public void editionXmlFillsThePages() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<Edition Date=\"20261218\" Name=\"Morning\" PageDirection=\"right\" PageShift=\"true\""
                + " PageWidth=\"1024.5\" PageHeight=\"1400\" Revision=\"3\">"
                + "<Page ID=\"P001\" XMLLocation=\"S01/20261218/001.xml\" PageNumber=\"1\""
                + " ThumbnailURL=\"S01/20261218/t001.jpg\" Section=\"Front\" MenID=\"M1\"/>"
                + "<Page ID=\"P002\" XMLLocation=\"S01/20261218/002.xml\" PageNumber=\"2\""
                + " ThumbnailURL=\"S01/20261218/t002.jpg\" Section=\"Sports\" MenID=\"M2\"/>"
                + "</Edition>";
        // The parser is both the handler given to the reader and the holder of the result read
        // afterwards.
        EditionParser parser = new EditionParser(0);
        // The device's reader reports local names, which the parser matches on.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(xml)));

        ArticleListResult edition = (ArticleListResult) parser.getResult();
        assertEquals("20261218", edition.date);
        assertEquals("Morning", edition.name);
        // The text attributes become booleans: PageDirection "right" sets pageDirectionRight, and
        // PageShift "true" sets pageShift.
        assertTrue(edition.pageDirectionRight);
        assertTrue(edition.pageShift);
        // PageWidth "1024.5" is parsed as a float that keeps its fraction, so the delta is zero.
        // Revision stays the string "3".
        assertEquals(1024.5f, edition.pageWidth, 0f);
        assertEquals(1400f, edition.pageHeight, 0f);
        assertEquals("3", edition.revision);
        assertEquals(2, edition.pages.size());
        // Pages keep document order, so index 1 is P002.
        PageSize second = edition.pages.get(1);
        assertEquals("P002", second.id);
        assertEquals("S01/20261218/002.xml", second.xmlLocation);
        // PageNumber is parsed to an int. Section lands in title and MenID in menId.
        assertEquals(2, second.pageNumber);
        assertEquals("S01/20261218/t002.jpg", second.thumbnailUrl);
        assertEquals("Sports", second.title);
        assertEquals("M2", second.menId);
    }
}
