package ca.melrara.editor.attribute.phrase;

import ca.melrara.schema.element.Element2;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.DocumentSession;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** Builds phrase entries for the selections pop-up. */
public final class PhraseBuilder {

    /**
     * Collects every display text this builder has produced. It is never cleared, so it grows
     * across build() calls on the same instance.
     */
    private final Set<String> seen = new HashSet<>();
    private final AbstractHandlerFactory factory;

    /**
     * Instantiates a new {@code PhraseBuilder} object.
     *
     * @param factory the document factory
     */
    public PhraseBuilder(AbstractHandlerFactory factory) {
        this.factory = factory;
    }

    /**
     * Builds the phrases.
     *
     * @param session the active session
     * @param options the list of one or more alternatives to promote in place of the text in the current selection.
     * @return the list of entries and node mutations that can be applied to the current selection
     */
    public final List<PhraseEntry> build(DocumentSession session, List<String> options) {
        // The first option seeds one entry per alternative. A later option with several
        // alternatives multiplies the entries. For example, 2 alternatives followed by 3 give 6
        // entries, each holding two nodes.
        List<PhraseEntry> entries = new Vector<>();
        for (String option : options) {
            List<PhraseNode> alternatives = expand(session, option);
            if (entries.isEmpty()) {
                for (PhraseNode pn : alternatives) {
                    entries.add(new PhraseEntry(pn));
                }
            } else if (alternatives.size() == 1) {
                for (PhraseEntry pe : entries) {
                    pe.addChild(alternatives.get(0));
                }
            } else {
                // Each existing entry is copied once per alternative, so the resulting branches
                // never share a child list.
                List<PhraseEntry> expanded = new Vector<>();
                for (PhraseEntry pe : entries) {
                    for (PhraseNode pn : alternatives) {
                        PhraseEntry ce = pe.copy();
                        ce.addChild(pn);
                        expanded.add(ce);
                    }
                }
                entries.clear();
                entries = expanded;
            }
        }

        // An entry holding one node gets text built from that node's children, such as "X with A
        // and B". An entry holding several nodes gets a joined list of their names.
        for (PhraseEntry pe : entries) {
            List<PhraseNode> list = pe.getChildren();
            if (list.size() == 1) {
                applyWith(session, pe, list.get(0));
            } else {
                applyList(session, pe, list);
            }
        }

        return entries;
    }

    /**
     * Build alternative versions based of the combinational settings for the current item.
     *
     * @param session the document session
     * @param option the node name
     * @return a collection of values that can be promoted in place of the current text
     */
    private List<PhraseNode> expand(DocumentSession session, String option) {
        List<PhraseNode> expanded = new Vector<>();
        // An option with no schema map, no element, or no permutations expands to a single leaf
        // node named after the option.
        Map schemas = factory.getDocType().getSchemas();
        Element2 element = schemas == null ? null : (Element2) schemas.get(option);
        List<List<String>> permutations = null == element ? null : element.getPermutations();
        if (permutations != null && !permutations.isEmpty()) {
            // Each permutation is a sequence of child names. Each name is expanded recursively and
            // the results are combined as a cross product. For example, [a, b], where a has 2
            // forms and b has 3, yields 6 nodes named after the option.
            for (List<String> permutation : permutations) {
                List<PhraseNode> subExpanded = new Vector<>();
                for (String name : permutation) {
                    List<PhraseNode> alternatives = expand(session, name);
                    if (subExpanded.isEmpty()) {
                        for (PhraseNode pn : alternatives) {
                            subExpanded.add(new PhraseNode(option, pn));
                        }
                    } else {
                        List<PhraseNode> sub = new Vector<>();
                        for (PhraseNode pn : subExpanded) {
                            for (PhraseNode o1 : alternatives) {
                                // Copying before addChild keeps the branches from sharing one
                                // child list.
                                PhraseNode duplicate = pn.copy();
                                duplicate.addChild(o1);
                                sub.add(duplicate);
                            }
                        }
                        subExpanded.clear();
                        subExpanded = sub;
                    }
                }
                expanded.addAll(subExpanded);
            }
        } else {
            expanded.add(new PhraseNode(option, null));
        }
        return expanded;
    }

    /**
     * Sets the pretty display text for the selections pop-up on the entry.
     *
     * @param session the document session
     * @param entry the entry
     * @param option the option
     */
    private void applyWith(DocumentSession session, PhraseEntry entry, PhraseNode option) {
        String result = annotate(session, option.getName());
        List<PhraseNode> children = option.getChildren();
        if (children != null && !children.isEmpty()) {
            StringBuilder builder = null;
            for (int i = 0; i < children.size(); i++) {
                PhraseNode node = children.get(i);
                // One child gives "X with A". Two give "X with A and B". Three give "X with A, B,
                // and C".
                if (builder == null) {
                    builder = new StringBuilder(result).append(" with ");
                } else {
                    if (children.size() > 2) {
                        builder.append(", ");
                    } else {
                        builder.append(' ');
                    }
                    if (i == (children.size() - 1)) {
                        builder.append("and ");
                    }
                }
                builder.append(annotate(session, node.getName()));
            }
            String updated = builder.toString();
            if (!seen.contains(updated)) {
                entry.setText(updated);
                seen.add(updated);
            } else {
                entry.setText(updated);
            }
        } else {
            seen.add(result);
            entry.setText(result);
        }
    }

    /**
     * Sets the pretty display text for the selections pop-up on the entry.
     *
     * @param session the document session
     * @param entry the entry
     * @param o the option
     */
    private void applyList(DocumentSession session, PhraseEntry entry, List<PhraseNode> o) {
        String result = annotate(session, o.get(0).getName());
        StringBuilder builder = new StringBuilder(result);
        // Uses the same joining as applyWith but without the "with" prefix: [A, B] gives "A and
        // B", and [A, B, C] gives "A, B, and C".
        for (int i = 1; i < o.size(); i++) {
            if (o.size() > 2) {
                builder.append(", ");
            } else {
                builder.append(' ');
            }
            if (i == (o.size() - 1)) {
                builder.append("and ");
            }
            builder.append(annotate(session, o.get(i).getName()));
        }
        String updated = builder.toString();
        if (!seen.contains(updated)) {
            entry.setText(updated);
            seen.add(updated);
        } else {
            entry.setText(updated);
        }
    }

    /**
     * Returns the pretty display text for the selections pop-up.
     *
     * @param session the session
     * @param name the name attribute
     * @return the string
     */
    private static String annotate(DocumentSession session, String name) {
        // The provider comes from the type of the session's document, not from this builder's factory.
        AbstractHandlerFactory handler = session.getDocumentView();
        String annotation = handler.getAttributeValue(name);
        // The annotation is appended only when it is non-null and differs from the name once
        // non-word characters and case are ignored. For example, name "ul" with annotation "UL"
        // stays "ul", while annotation "List" gives "ul (List)".
        if (annotation != null
                && !annotation.toLowerCase().replaceAll("\\W", "").equalsIgnoreCase(name.replaceAll("\\W", ""))) {
            return name + " (" + annotation + ")";
        }
        return name;
    }
}
