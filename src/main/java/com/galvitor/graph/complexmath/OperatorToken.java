/*
 * Token for an operator, evaluated by delegating to BaseNumber. The one-operand overload handles
 * the unary types, and the two-operand overload handles the binary ones. A type sent to the wrong
 * overload reaches default and throws IllegalStateException, so callers must choose the overload
 * by OperatorType.unary.
 */
package com.galvitor.graph.complexmath;

import android.support.annotation.NonNull;

import com.telbevan.BaseNumber;

class OperatorToken extends BaseToken {
    @NonNull
    final OperatorType operatorType;

    OperatorToken(@NonNull OperatorType operatorType) {
        super(BaseToken.TokenType.OPERATOR);
        this.operatorType = operatorType;
    }

    @Override
    public String toString() {
        return operatorType.toString();
    }

    @NonNull
    BaseNumber getResult(@NonNull BaseNumber operand) {
        switch (operatorType) {
            case FACTORIAL:
                return operand.factorial();
            case UNARY_MINUS:
                // Negation is computed as 0 minus the operand, using BaseNumber subtraction.
                return BaseNumber.getInteger(0L).sub(operand);
            case PERCENTAGE:
                // A percentage divides by 100, so 50% gives 50/100.
                return operand.div(BaseNumber.getInteger(100L));
            case NOT:
                return operand.not();
            case TRANSPOSE:
                return operand.transpose();
            default:
                throw new IllegalStateException();
        }
    }

    @NonNull
    BaseNumber getResult(@NonNull BaseNumber operandLeft, @NonNull BaseNumber operandRight) {
        // The arithmetic, bitwise and shift operators each map onto one BaseNumber method, with
        // the left operand as the receiver.
        switch (operatorType) {
            case PLUS:
                return operandLeft.add(operandRight);
            case MINUS:
                return operandLeft.sub(operandRight);
            case MUL:
                return operandLeft.mul(operandRight);
            case DIV:
                return operandLeft.div(operandRight);
            case POWER:
                return operandLeft.pow(operandRight);
            case AND:
                return operandLeft.and(operandRight);
            case OR:
                return operandLeft.or(operandRight);
            case XOR:
                return operandLeft.xor(operandRight);
            case SHL:
                return operandLeft.shl(operandRight);
            case SHR:
                return operandLeft.shr(operandRight);
            default:
                throw new IllegalStateException();
        }
    }
}
