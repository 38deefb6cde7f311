package com.galvitor.graph.complexmath;

import android.graphics.Color;
import android.graphics.Typeface;

import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodePreferences;
import com.galvitor.graph.nodes.NodeType;
import com.telbevan.AngleType;
import com.telbevan.BaseNumber;

/**
 * Builds node trees the way the keypad does and evaluates them the way the display does.
 */
final class Expressions {
    static final NodePreferences PREFERENCES = new NodePreferences(40, Typeface.DEFAULT,
            Color.BLACK, Color.GRAY, Color.BLUE, Color.RED, Color.GREEN);

    /**
     * Appends the nodes for text after anchor: digits, "." and "i" are numbers, the other
     * characters are looked up by their visual text (+ - × ÷ ( ) π e x & | « »).
     */
    static Node append(Node anchor, final String text) {
        for (final char c : text.toCharArray()) {
            final NodeType type = NodeType.fromName(String.valueOf(c));
            anchor = anchor.add(type.createNode(PREFERENCES));
        }
        return anchor;
    }

    static Node tree(final String text) {
        final Node main = NodeType.MAIN.createNode(PREFERENCES);
        append(main.getChildNodes(0), text);
        return main;
    }

    static Node add(final Node main, final NodeType type) {
        return main.getChildNodes(0).getLastSibling().add(type.createNode(PREFERENCES));
    }

    /**
     * A function key, then its argument (closed by ")" in text).
     */
    static Node function(final NodeType function, final String argument) {
        final Node main = tree("");
        append(add(main, function), argument);
        return main;
    }

    /**
     * Appends xⁿ with the exponent's text to main's last node and returns main.
     */
    static Node power(final Node main, final String exponent) {
        append(add(main, NodeType.POWER_EMPTY).getChildNodes(0), exponent);
        return main;
    }

    static BaseNumber evaluate(final Node tree, final AngleType angle) {
        return TokenParser.getResult(tree, 0, angle);
    }

    /**
     * What the result line shows, with nine digits.
     */
    static String show(final Node tree, final AngleType angle) {
        final BaseNumber result = evaluate(tree, angle);
        final String text = Utils.display(result, (byte) 9, false, false);
        BaseNumber.put(result);
        return text;
    }

    static String show(final String text) {
        return show(tree(text), AngleType.RAD);
    }
}
