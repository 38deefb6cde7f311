/*
 * Builds node trees with fixed preferences, measures them with native graphics so text has real
 * widths, and checks hit testing and the height of a transpose mark. The append helper chains each
 * new node after the previous one and returns the last, so a list of types becomes a row of input.
 */
package com.galvitor.graph.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Lays trees out as the display does, with text measured as it is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NodeLayoutTest {
    private static final NodePreferences PREFERENCES = new NodePreferences(40, Typeface.DEFAULT,
            Color.BLACK, Color.GRAY, Color.BLUE, Color.RED, Color.GREEN);

    private static Node append(Node anchor, final NodeType... types) {
        for (final NodeType type : types) {
            anchor = anchor.add(type.createNode(PREFERENCES));
        }
        return anchor;
    }

    private static Node main() {
        return NodeType.MAIN.createNode(PREFERENCES);
    }

    @Test
    public void selectingTheLogarithmTextSelectsTheLogarithm() {
        final Node main = main();
        // Builds 12+log with 2 in the log's first child slot, then 8 and ")" after it.
        final Node log = append(main.getChildNodes(0), NodeType.NUMBER_1, NodeType.NUMBER_2, NodeType.SIGN_PLUS,
                NodeType.LOGARITHM_EMPTY);
        append(log.getChildNodes(0), NodeType.NUMBER_2);
        append(log, NodeType.NUMBER_8, NodeType.BRACE_RIGHT);
        main.measure();
        // A tap 2 pixels inside the log node, just past its padding, must select the log node
        // itself rather than its child or a neighbour.
        assertSame(log, main.onSelect(log.getX() + PREFERENCES.getPadding() + 2, log.getY() + 2));
    }

    @Test
    public void transposeIsLiftedByItsBracketedGroupOnly() {
        final Node alone = main();
        final Node lone = append(alone.getChildNodes(0), NodeType.BRACE_LEFT, NodeType.NUMBER_1, NodeType.BRACE_RIGHT,
                NodeType.TRANSPOSE);
        alone.measure();
        final Node afterFraction = main();
        // The same (1)ᵀ follows a fraction, whose empty slots make it taller.
        final Node tall = append(afterFraction.getChildNodes(0), NodeType.FRACTION, NodeType.BRACE_LEFT,
                NodeType.NUMBER_1, NodeType.BRACE_RIGHT, NodeType.TRANSPOSE);
        afterFraction.measure();
        // The transpose's height must depend only on the bracketed group it follows, not on the
        // taller fraction earlier in the row.
        assertEquals(lone.getHeight(), tall.getHeight(), 0.01f);
    }
}
