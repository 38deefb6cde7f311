/*
 * Right parenthesis token, tagged PARENTHESES_RIGHT and printed as ")".
 */
package com.galvitor.graph.complexmath;

class ParenthesesRightToken extends BaseToken {
    ParenthesesRightToken() {
        super(TokenType.PARENTHESES_RIGHT);
    }

    @Override
    public String toString() {
        return ")";
    }
}
