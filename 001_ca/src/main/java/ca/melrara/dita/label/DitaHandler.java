/*
 * Adapts the DITA element set to the NodeHandlerFactory contract. A private static table of
 * element names answers isKnownElement. Label and group lookups go to property-backed singletons
 * (ElementLabels, GroupLabelsHolder, GroupSets), and each one loads its file the first time it is
 * touched, not when this class loads. createContainer picks a container class from the lower-cased
 * string that the handler's getAttributeNames() returns, and falls back to the superclass for any
 * name not listed. createNode ignores its arguments and returns whatever createRootNode builds, so
 * a concrete subclass must supply only that method.
 */
package ca.melrara.dita.label;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ChildrenBox;
import ca.melrara.richtext.block.GroupBox;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TagBox;
import ca.melrara.html.element.PlainRow;
import ca.melrara.html.element.CommaListElement;
import ca.melrara.html.element.ContentBlock;
import ca.melrara.html.element.DefaultTableBox;
import ca.melrara.html.element.GridRow;
import ca.melrara.html.element.HeadedPropertyGrid;
import ca.melrara.html.element.ImageElement;
import ca.melrara.html.element.InlineQuoteBlock;
import ca.melrara.html.element.LabelBlock;
import ca.melrara.html.element.LazyRow;
import ca.melrara.html.element.WordBreakElement;
import ca.melrara.html.element.ListBlock;
import ca.melrara.html.element.MenuCascade;
import ca.melrara.html.element.NoteBlock;
import ca.melrara.html.element.PlainBlock;
import ca.melrara.html.element.PropertyGrid;
import ca.melrara.html.element.QuoteBlock;
import ca.melrara.html.element.SequenceElement;
import ca.melrara.html.element.StepsBlock;
import ca.melrara.html.element.TableBlock;
import ca.melrara.html.element.TableBox;
import ca.melrara.html.element.TableCell;
import ca.melrara.html.element.ThreeColumnPropertyGrid;
import ca.melrara.editor.block.html.definition.BorderedTable;
import ca.melrara.editor.block.html.definition.DefinitionGroup;
import ca.melrara.editor.block.html.definition.DefinitionTable;
import ca.melrara.editor.block.html.definition.DefinitionTerm;
import ca.melrara.editor.block.html.definition.BorderedTable;
import ca.melrara.editor.block.html.definition.DefinitionData;
import ca.melrara.table.layout.ColumnSpec;
import ca.melrara.table.layout.Row;
import ca.melrara.table.layout.RowGroup;
import ca.melrara.table.layout.Table;
import ca.melrara.table.layout.TableGroup;
import ca.melrara.table.layout.TableHead;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.element_handler.NodeHandlerFactory;
import ca.melrara.dita.DitaType;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class DitaHandler extends NodeHandlerFactory {

    // known element names, each with a flag
    private static final Map<String, Boolean> elementFlags = new HashMap<>();

    static {
        // Only the keys matter. The map is private and its sole use is containsKey in
        // isKnownElement, so the Boolean values are never read and changing one has no effect
        // here.
        elementFlags.put("alt", true);
        elementFlags.put("longdescref", false);
        // "#text" is stored as a key like any element name, so a lookup with exactly that string
        // reports it as known.
        elementFlags.put("#text", false);
        elementFlags.put("abbreviated-form", false);
        elementFlags.put("apiname", true);
        elementFlags.put("b", true);
        elementFlags.put("boolean", false);
        elementFlags.put("cite", true);
        elementFlags.put("cmdname", true);
        elementFlags.put("codeph", true);
        elementFlags.put("coderef", false);
        elementFlags.put("coords", true);
        elementFlags.put("delim", true);
        elementFlags.put("filepath", true);
        elementFlags.put("fragref", true);
        elementFlags.put("glossAlternateFor", false);
        elementFlags.put("glossSymbol", false);
        elementFlags.put("hazardsymbol", false);
        elementFlags.put("i", true);
        // The key set here and the case labels in createContainer are separate lists: image,
        // indextermref, menucascade and q appear in both, while most entries here, such as b or
        // xref, reach the superclass's default there.
        elementFlags.put("image", false);
        elementFlags.put("indextermref", false);
        elementFlags.put("itemgroup", true);
        elementFlags.put("keyword", true);
        elementFlags.put("kwd", true);
        elementFlags.put("menucascade", true);
        elementFlags.put("msgnum", true);
        elementFlags.put("msgph", true);
        elementFlags.put("oper", true);
        elementFlags.put("option", true);
        elementFlags.put("parmname", true);
        elementFlags.put("ph", true);
        elementFlags.put("q", true);
        elementFlags.put("repsep", true);
        elementFlags.put("sep", true);
        elementFlags.put("shape", true);
        elementFlags.put("shortcut", true);
        elementFlags.put("state", false);
        elementFlags.put("sub", true);
        elementFlags.put("sup", true);
        elementFlags.put("synnoteref", false);
        elementFlags.put("synph", true);
        elementFlags.put("systemoutput", true);
        elementFlags.put("term", true);
        elementFlags.put("text", true);
        elementFlags.put("tm", true);
        elementFlags.put("tt", true);
        elementFlags.put("u", true);
        elementFlags.put("uicontrol", true);
        elementFlags.put("userinput", true);
        elementFlags.put("var", true);
        elementFlags.put("varname", true);
        elementFlags.put("wintitle", true);
        elementFlags.put("xref", true);
    }

    @Override
    public boolean isKnownElement(String name) {
        // The match is exact and case-sensitive, unlike createContainer, which lower-cases first:
        // "b" is known but "B" is not. A null name gives false, since HashMap accepts null in
        // containsKey.
        return elementFlags.containsKey(name);
    }

    @Override
    public final String getAttributeValue(String tag) {
        // Returns the label stored under this key in the element labels file, or null when the
        // file has no such key; the first call loads the file through ElementLabelsHolder.
        return ElementLabels.getInstance().getValue(tag);
    }

    @Override
    public final String getAttributeType(String name) {
        // The first access to GroupLabelsHolder loads the group labels file; a name with no entry
        // yields null.
        return GroupLabelsHolder.groupLabels.getValue(name);
    }

    @Override
    public final Map<String, Set<String>> getAttributeTypes() {
        // loads the groups on first use
        GroupSets.getInstance();
        // getGroups also calls getInstance, so the map is filled before it is returned either way.
        // The caller gets the shared static map itself, so any change made through it is seen by
        // every later caller.
        return GroupSets.getGroups();
    }

    @Override
    public final Enumeration<Object> getAttributeNames() {
        // Enumerates the keys of the same group labels file that getAttributeType reads. They come
        // as Objects because Properties is a Hashtable of Objects, and the order is the hash
        // table's, not the file's.
        return GroupLabelsHolder.groupLabels.keys();
    }

    @Override
    protected ParentNode createContainer(final ElementHandler target) {
        // Every case label is lower case, so the switch matches whatever the input's case, e.g.
        // "SimpleTable" yields a TableBlock; a null string would throw NullPointerException at
        // toLowerCase.
        switch (target.getAttributeNames().toLowerCase()) {
            case "anchorid":
                // Each TagBox receives the attribute names listed for its element; anchorkey and
                // indextermref pass an empty array.
                return new TagBox(target, new String[]{"id"});
            case "anchorkey":
                return new TagBox(target, new String[0]);
            case "audience":
                return new TagBox(target, new String[]{"type", "job", "experiencelevel", "name"});
            case "author":
            case "brand":
            case "category":
            case "component":
            case "copyrholder":
            case "featnum":
            case "indexterm":
            case "index-see":
            case "index-see-also":
            case "index-sort-as":
            case "platform":
            case "prodname":
            case "prognum":
            case "publisher":
            case "series":
            case "source":
                // Names stacked in a run of cases fall through to the single return below them and
                // share one container type.
                return new SequenceElement(target);
            case "chhead":
            case "sthead":
                return new DefaultTableBox(target);
            case "chrow":
            case "strow":
                return new TableBox(target);
            case "chdesc":
            case "chdeschd":
            case "choption":
            case "choptionhd":
            case "propdesc":
            case "propdeschd":
            case "proptype":
            case "proptypehd":
            case "propvalue":
            case "propvaluehd":
            case "stentry":
                return new TableCell(target);
            case "choice":
            case "li":
            case "sli":
                // Item-level names (choice, li, sli) get LabelBlock, while their list parents
                // (choices, ol, ul, sl) get ListBlock just below.
                return new LabelBlock(target);
            case "choices":
            case "ol":
            case "ul":
            case "sl":
                return new ListBlock(target);
            case "choicetable":
            case "simpletable":
                return new TableBlock(target);
            case "codeblock":
                return new PlainRow(target);
            case "colspec":
                // ColumnSpec receives the nine column attribute names in this fixed order.
                return new ColumnSpec(target, new String[]{"colnum", "colname", "colwidth", "colsep", "rowsep",
                        "align", "char", "charoff", "base"});
            case "copyright":
            case "critdates":
            case "exportanchors":
            case "metadata":
            case "prodinfo":
            case "prolog":
            case "vrmlist":
                return new ChildrenBox(target);
            case "copyryear":
                return new TagBox(target, new String[]{"year"});
            case "created":
                return new TagBox(target, new String[]{"date", "golive", "expiry"});
            case "dd":
            case "ddhd":
            case "dt":
            case "dthd":
                // Definition terms and data along with their header forms all use DefinitionTerm,
                // whereas pd and pt use DefinitionData further down.
                return new DefinitionTerm(target);
            case "dl":
                return new DefinitionTable(target);
            case "dlentry":
            case "dlhead":
                // dlentry, dlhead and, further down, plentry all map to BorderedTable.
                return new BorderedTable(target);
            case "entry":
                // The name is fully qualified because the html.element TableCell is already
                // imported for the chdesc and stentry cases; entry uses the table layout TableCell
                // instead.
                return new ca.melrara.table.layout.TableCell(target);
            case "foreign":
            case "unknown":
                return new GridRow(target);
            case "image":
                return new ImageElement(target);
            case "indextermref":
                return new TagBox(target, new String[0]);
            case "keywords":
                return new CommaListElement(target);
            case "lines":
                return new WordBreakElement(target);
            case "lq":
                return new QuoteBlock(target);
            case "menucascade":
                return new MenuCascade(target);
            case "msgblock":
                return new PlainBlock(target);
            case "note":
                return new NoteBlock(target);
            case "othermeta":
                return new TagBox(target, new String[]{"name", "content", "translate-content"});
            case "parml":
                return new DefinitionGroup(target);
            case "permissions":
                return new TagBox(target, new String[]{"view"});
            case "plentry":
                return new BorderedTable(target);
            case "pd":
            case "pt":
                return new DefinitionData(target);
            case "pre":
                return new PlainBlock(target);
            case "prophead":
                return new HeadedPropertyGrid(target);
            case "properties":
                return new ThreeColumnPropertyGrid(target);
            case "property":
                return new PropertyGrid(target);
            case "q":
                return new InlineQuoteBlock(target);
            case "required-cleanup":
                return new LazyRow(target);
            case "resourceid":
                return new TagBox(target, new String[]{"id", "appname"});
            case "revised":
                return new TagBox(target, new String[]{"modified", "golive", "expiry"});
            case "row":
                return new Row(target);
            case "screen":
                return new PlainBlock(target);
            case "step":
            case "substep":
                return new ContentBlock(target);
            case "steps":
            case "steps-unordered":
            case "substeps":
                return new StepsBlock(target);
            case "table":
                return new Table(target);
            case "tbody":
                return new RowGroup(target);
            case "tgroup":
                return new TableGroup(target);
            case "thead":
                return new TableHead(target);
            // "#any" keeps its leading '#' through toLowerCase, so it matches a name equal to
            // "#any" in any letter case.
            case "#any":
                return new GroupBox(target);
            case "vrm":
                return new TagBox(target, new String[]{"version", "release", "modification"});
            default:
                // Any other name, including ones isKnownElement accepts such as "b" or "#text",
                // gets whatever container the superclass makes.
                return super.createContainer(target);
        }
    }

    public abstract ParentNode createRootNode();

    @Override
    public final ParentNode createNode(DocumentSession session, DitaType type, String theme) {
        // The session, type and theme arguments are ignored, and because this method is final,
        // subclasses change node creation only through createRootNode.
        return createRootNode();
    }

    @Override
    public String getFormatName() {
        // These two identifiers are fixed strings, and subclasses may override them since these
        // methods are not final.
        return "dita";
    }

    @Override
    public String getContentType() {
        return "technicalContent";
    }
}
