package ca.melrara.html.element;

import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.LayoutElement;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.style.StyleAttributes;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.element_handler.ElementHandler;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A list of steps, substeps or bulleted items; each item gets a label in
 * front of it.
 */
public final class StepsBlock extends Paragraph {
    /** Label text */
    private final static String substepLabels, substepTerminator;
    static {
      ResourceBundle r = ResourceBundle.getBundle("CodexBundle", AppInfo.locale);
      // Read once, when the class loads. substep.labels must not be empty, or the modulo below
      // throws ArithmeticException.
      substepLabels  = r.getString("substep.labels");
      substepTerminator = r.getString("substep.terminator");
    }

    /** if true, list is lettered / numbered. */
    private final boolean isSubsteps, isSteps;

    /** Cached labels of the items. */
    private List<String> stepLabels = new ArrayList<String>(13);
    
    /**
     * Constructs a new StepsBlock.
     *
     *@param handler the element handler for this list element
     */
    public StepsBlock(final ElementHandler handler) {
        super(handler);

        String type = handler.getAttributeNames();
        this.isSubsteps  = "substeps".equalsIgnoreCase(type);
        // Substeps are also steps; only the label form differs.
        this.isSteps = "steps".equalsIgnoreCase(type) || isSubsteps;
    }

    ///////////////////
    // PAGINATION
    ///////////////////

    @Override
    public final void layout(LayoutState state, Point start, int intendedate){
    	if (state.getDocument().isWysiwyg()){
    		layoutSteps(state, start, intendedate, true);
    	}else{
    		super.layout(state, start, intendedate);
    	}        
    }

    @Override
    public final void relayout(LayoutState state, Point currentPoint,  int amountLaidOut)
    {
        if ( this.isExpanded() )
            this.layout(state, currentPoint, amountLaidOut);
        else if ( state.getDocument().isWysiwyg() )
            this.layoutSteps(state, currentPoint, amountLaidOut, false);
        else
            super.relayout(state, currentPoint, amountLaidOut);
    }

    private void layoutSteps(LayoutState state, Point start, int intendedate, boolean shouldBuilt)
    {
        DocumentSession document = state.getDocument();

        /* Set the location */
        StyleAttributes style = getStyle(document);

        this.setPosition(start);
        this.setAvailableWidth(state.getRightLimit() - start.x);
        state.pushState(style, start, intendedate);
        state.startNewLine();

        /* Add top padding if wysiwyg mode is enabled */
        if(style != null && document.isWysiwyg()) {
            state.moveCursor(0, style.getPaddingTop());
        }

        int maxWidth = 0;

        if(hasMarkers(document)) {
            /* Add the leading marker block */
            AlignedImageElement leadingPara = this.getLeadingParagraph();
            state.addBlock(leadingPara, leadingPara.getWidth(), leadingPara.getHeight(), 0);
            state.startNewLine();
            maxWidth = leadingPara.getWidth();
        }

        // 2 - Add children to our compositor
        int iter = 0, ownIter = 0;
        String lblDesc = null;
        for(; iter < childCount(); ++iter)
        {
          Node2 child =  childAt(iter);
          if ( TransferFlowLoader.isContentNode(child) == false ) continue;

          // - Build the label to display in front of the child
          if (child instanceof ContentBlock)
          { lblDesc = null;
            // a - Reuse the label if it was already created
            if ( ownIter < stepLabels.size() ) lblDesc = stepLabels.get(ownIter);
            // Labels are cached by item position and computed only when the position is first
            // reached, so the add below always appends.
            if ( lblDesc == null )
            {
              // b - compute the label
              if ( isSteps )
              { // - Substeps renders letters instead of numbers
                if ( isSubsteps )
                { // this'll repeat the character every time we roll the alphabet
                  // With a labels string of length 3, items 0 to 2 get one character each. Item 3
                  // gets the first character twice and item 4 the second character twice.
                  int desiredLen = (ownIter / substepLabels.length()) + 1;
                  char useDesc = substepLabels.charAt(ownIter % substepLabels.length());
                  StringBuilder theNewTerm = new StringBuilder();
                  //
                  for ( int irnm = 0; irnm < desiredLen; ++irnm )
                    theNewTerm.append(useDesc);
                  theNewTerm.append(substepTerminator).append(' ');
                  //
                  lblDesc = theNewTerm.toString();
                }
                else
                { // simple base 10 numbering starting at 1
                  // Numbering starts at 1, so item 0 shows as "1. ".
                  StringBuilder theNewTerm = 
                    new StringBuilder()
                    .append((ownIter+1)).append(". ");
                  //
                  lblDesc = theNewTerm.toString();
                }
              }
              else
              {  lblDesc = "\u2022" + " ";
              }
              //
              // c) Now that we had to generate a new label, cache it
              stepLabels.add(ownIter, lblDesc);
            }
            // ContentBlock reads this tag during its own layout. Children that are not
            // ContentBlocks see whatever tag was left in the state.
            state.setTag(lblDesc);
            // Only ContentBlock children are counted, so other content nodes do not interrupt the
            // numbering.
            ++ownIter;
          }

          /* Calculate the location and size of the child */
          Point childLoc = state.getCursor();

          // Each child is laid out in its own pushed state at the current cursor.
          state.pushState(getStyle(document), childLoc, state.getRemainingWidth());

          // A child is not laid out when no width remains, and it then adds nothing to maxWidth.
          if(child instanceof LayoutElement && state.getRemainingWidth() > 0)
          {
              if ( shouldBuilt )
                  ((LayoutElement) child).layout(state, state.getCursor(),
                      state.getRemainingWidth());
              else
                  ((LayoutElement) child).relayout(state, state.getCursor(),
                      state.getRemainingWidth());

              maxWidth = Math.max(maxWidth, child.getWidth(document));
          }

          state.popState();
        }

        if(hasMarkers(document)) {
            /* Add the trailing marker block */
            AlignedImageElement trailingPara = this.getTrailingParagraph();
            state.addBlock(trailingPara, trailingPara.getWidth(), trailingPara.getHeight(), 0);
            state.startNewLine();
            maxWidth = Math.max(maxWidth, trailingPara.getWidth());
        }

        this.setWidth(maxWidth);

        if(style != null && document.isWysiwyg()) {
            state.moveCursor(0, style.getPaddingBottom());
        }
        
        this.setHeight(state.getCursor().y - start.y);

        state.popState();

        /* Clear the dirty flag */
        this.clearDirty();
    }
}
