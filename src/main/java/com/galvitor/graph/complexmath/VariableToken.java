/*
 * A token of type VARIABLE whose text form is var.
 */
package com.galvitor.graph.complexmath;

class VariableToken extends BaseToken {

    VariableToken() {
        super(TokenType.VARIABLE);
    }

    @Override
    public String toString() {
        return "var";
    }
}
