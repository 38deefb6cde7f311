/*
 * Left parenthesis token, tagged PARENTHESES_LEFT and printed as "(".
 */
package com.galvitor.graph.complexmath;

class ParenthesesLeftToken extends BaseToken {
    ParenthesesLeftToken() {
        super(BaseToken.TokenType.PARENTHESES_LEFT);
    }

    @Override
    public String toString() {
        return "(";
    }
}
