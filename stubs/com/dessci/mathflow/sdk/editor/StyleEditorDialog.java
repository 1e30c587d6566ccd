// Stand-in for the outside equation editor's style editor dialog
// (com.dessci.mathflow.sdk.editor.StyleEditorDialog), which is not rebuilt: the same plain MathML
// text dialog as the StructureEditorDialog stand-in.
package com.dessci.mathflow.sdk.editor;

import javax.swing.JFrame;

public class StyleEditorDialog extends StructureEditorDialog {
    public StyleEditorDialog(JFrame owner, Object callback, String licensePath, int option) {
        super(owner, callback, licensePath, option);
    }
}
