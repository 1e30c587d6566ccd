/*
 * Holds the single XmlFileType, which is created when this class is first initialized, on the
 * first getResolvedName call.
 */
package ca.melrara.filetype.xml;

final class XmlFileTypeHolder {
	static final XmlFileType INSTANCE = new XmlFileType((byte) 0);
}
