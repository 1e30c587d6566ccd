/*
 * Drives the factory end to end on real text and files: it parses a concept string with its
 * DOCTYPE, saves a parsed DOM through the concept type's provider and reopens it by URI, and reads
 * an HTML file as a topic. Each case checks the resulting document's type, validity and DOM
 * content. The data-directory property must be set before any of them, so a one-time setup sets it
 * to a fresh temporary directory.
 */
package ca.melrara.element_handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.dita.DitaType;
import ca.melrara.dita.DocumentFile;
import ca.melrara.node_handler.TextHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** Opening (parse and validate), saving and importing documents through the factory. */
class NodeHandlerFactoryTest {
    private static final String CONCEPT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE concept PUBLIC \"-//OASIS//DTD DITA Concept//EN\" \"concept.dtd\">\n";

    @TempDir Path dir;

    /**
     * Static and run once for the class, so it comes before every test; a value already present is
     * kept.
     */
    @BeforeAll
    static void dataDirectory() throws Exception {
        // the base of the data directory (plug-ins, recent files), as a run sets it
        if (System.getProperty("x6ec1c5f255fee8bd") == null)
            System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
    }

    @Test
    void parseValidatesAgainstTheSchema() throws Exception {
        DocumentFile valid = NodeHandlerFactory.parse(CONCEPT + "<concept id=\"c\"><title>T</title><conbody><p>x</p></conbody></concept>");
        assertEquals(DitaType.CONCEPT, valid.getType());
        assertTrue(valid.isValid());
        // The title placed after conbody breaks the concept's content order, so the document is
        // still returned but flagged invalid.
        assertFalse(NodeHandlerFactory.parse(CONCEPT + "<concept id=\"c\"><conbody/><title>T</title></concept>").isValid());
        // The id "1c" starts with a digit, which an XML ID may not do, so this concept is flagged
        // invalid.
        assertFalse(NodeHandlerFactory.parse(CONCEPT + "<concept id=\"1c\"><title>T</title></concept>").isValid());
    }

    @Test
    void savesWithDoctypeAndReadsBack() throws Exception {
        DocumentFile doc = NodeHandlerFactory.parse(CONCEPT + "<concept id=\"c\"><title>T</title></concept>");
        TextHandler handler = new TextHandler();
        handler.setNode(doc.getDom().getDocumentElement());
        File file = dir.resolve("c.dita").toFile();
        // The provider writes the file, so the DOCTYPE in the output comes from the concept type
        // and not from the parsed text.
        DitaType.CONCEPT.getProvider().saveHandler(file, StandardCharsets.UTF_8, handler, true);

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The public ID written is the 1.2 one, not the one in the parsed text, and reopening must
        // report that same ID.
        assertTrue(text.contains("PUBLIC \"-//OASIS//DTD DITA 1.2 Concept//EN\" \"concept.dtd\""), text);
        DocumentFile back = NodeHandlerFactory.open(file.toURI());
        assertEquals(DitaType.CONCEPT, back.getType());
        assertEquals("-//OASIS//DTD DITA 1.2 Concept//EN", back.getPublicId());
        assertTrue(back.isValid());
        assertEquals("T", back.getDom().getElementsByTagName("title").item(0).getTextContent());
    }

    @Test
    void importsHtmlBodyIntoATopic() throws Exception {
        File html = dir.resolve("page.html").toFile();
        Files.write(html.toPath(), "<html><head><title>x</title></head><body><p>One <b>two</b></p><p>Three</p></body></html>"
            .getBytes(StandardCharsets.UTF_8));
        // Given an HTML page, openFile yields a topic whose paragraphs come from the page body.
        DocumentFile doc = NodeHandlerFactory.openFile(html);
        assertEquals(DitaType.TOPIC, doc.getType());
        Element root = doc.getDom().getDocumentElement();
        assertEquals("topic", root.getTagName());
        assertEquals(2, root.getElementsByTagName("p").getLength());
        // The b element inside the first paragraph adds no text of its own, so the paragraph's
        // text content is "One two".
        assertEquals("One two", root.getElementsByTagName("p").item(0).getTextContent());
    }
}
