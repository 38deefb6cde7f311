/*
 * Token tagged SEPARATOR, printed as a vertical bar.
 */
package com.galvitor.graph.complexmath;

class SeparatorToken extends BaseToken {
    SeparatorToken() {
        super(TokenType.SEPARATOR);
    }

    @Override
    public String toString() {
        return "|";
    }
}
