package ca.melrara.dita;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;

import org.junit.jupiter.api.Test;

/** References and images are written relative to the folder of the document that holds them. */
class DocumentLoaderTest {
	@Test
	void referencesAreMadeRelativeToTheDocumentsFolder() {
		final URI folder = DocumentLoader.getParentUri(URI.create("file:/work/maps/m.ditamap"));
		assertEquals(URI.create("file:/work/maps"), folder);
		assertEquals("a.dita", DocumentLoader.relativize(folder, URI.create("file:/work/maps/a.dita")).toString());
		assertEquals("../topics/b%20c.dita#t", DocumentLoader.relativize(folder, URI.create("file:/work/topics/b%20c.dita#t")).toString());
	}
}
