/*
 * Checks DitaType detection in two ways. DitaType.fromUri, given files written to a temporary
 * folder, picks the type from a DOCTYPE or from a schema location. XmlParser.parseBytes, given raw
 * bytes, picks the type from the root element and reports the charset it used.
 */
package ca.melrara.dita;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Type detection from a file's DOCTYPE, schema location or root element, and its encoding. */
class DitaTypeTest {
    @TempDir Path dir;

    /**
     * Writes the XML as UTF-8 under the given name and returns the type DitaType.fromUri gives for
     * that file's URI.
     */
    private DitaType typeOf(String name, String xml) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return DitaType.fromUri(f.toURI());
    }

    @Test
    void detectsConceptTaskAndMap() throws Exception {
        assertEquals(DitaType.CONCEPT, typeOf("c.dita", "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE concept PUBLIC \"-//OASIS//DTD DITA Concept//EN\" \"concept.dtd\">\n<concept id=\"c\"/>"));
        assertEquals(DitaType.TASK, typeOf("t.dita", "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE task PUBLIC \"-//OASIS//DTD DITA Task//EN\" \"task.dtd\">\n<task id=\"t\"/>"));
        // The map has no DOCTYPE, so only its root name and xsi:noNamespaceSchemaLocation remain
        // to identify it.
        assertEquals(DitaType.MAP, typeOf("m.ditamap", "<?xml version=\"1.0\"?>\n<map xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
            + " xsi:noNamespaceSchemaLocation=\"urn:oasis:names:tc:dita:xsd:map.xsd:1.2\"/>"));
    }

    @Test
    void rootElementDecidesWithoutDoctypeAndEncodingIsDetected() throws Exception {
        XmlParser parser = new XmlParser();
        // The bytes are UTF-32LE with no declaration and no byte order mark, so the charset has to
        // come from the bytes themselves, and the root "reference" gives REFERENCE.
        parser.parseBytes("<reference id=\"r\"/>".getBytes(Charset.forName("UTF-32LE")));
        assertEquals(DitaType.REFERENCE, parser.getDocType());
        assertEquals(Charset.forName("UTF-32LE"), parser.getCharset());
        parser = new XmlParser();
        // Here the declaration names the encoding, and a root "data" matches no DITA element,
        // which gives the generic XML type.
        parser.parseBytes("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><data/>".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(DitaType.XML, parser.getDocType());
        assertEquals(StandardCharsets.ISO_8859_1, parser.getCharset());
    }
}
