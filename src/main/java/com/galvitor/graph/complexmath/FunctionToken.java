/*
 * Token for a named function, evaluated by delegating to BaseNumber. The overload that takes an
 * AngleType handles the one-argument functions, and the overload with two BaseNumbers handles LOG
 * and ROOT. A type that has no case in the overload called reaches default and throws
 * IllegalStateException, so the caller must choose the overload that matches the type's
 * paramCount.
 */
package com.galvitor.graph.complexmath;

import android.support.annotation.NonNull;

import com.telbevan.AngleType;
import com.telbevan.BaseNumber;

class FunctionToken extends BaseToken {
    @NonNull
    final FunctionType functionType;

    FunctionToken(@NonNull FunctionType functionType) {
        super(BaseToken.TokenType.FUNCTION);
        this.functionType = functionType;
    }

    @Override
    public String toString() {
        // Prints the enum constant's name, for example SIN.
        return functionType.toString();
    }

    @NonNull
    BaseNumber getResult(@NonNull BaseNumber param1, @NonNull AngleType angleType) {
        switch (functionType) {
            case SIN:
                return param1.toRadians(angleType).sin();
            case COS:
                return param1.toRadians(angleType).cos();
            case TAN:
                return param1.toRadians(angleType).tan();
            case COT:
                return param1.toRadians(angleType).cot();
            case SEC:
                return param1.toRadians(angleType).sec();
            case CSC:
                return param1.toRadians(angleType).csc();
            case ASIN:
                return param1.asin().fromRadians(angleType);
            case ACOS:
                return param1.acos().fromRadians(angleType);
            case ATAN:
                return param1.atan().fromRadians(angleType);
            case ACOT:
                return param1.acot().fromRadians(angleType);
            case ASEC:
                return param1.asec().fromRadians(angleType);
            case ACSC:
                return param1.acsc().fromRadians(angleType);
            // The hyperbolic functions apply the same radian conversion to their argument as the
            // circular ones, and their inverses convert the result back.
            case SINH:
                return param1.toRadians(angleType).sinh();
            case COSH:
                return param1.toRadians(angleType).cosh();
            case TANH:
                return param1.toRadians(angleType).tanh();
            case COTH:
                return param1.toRadians(angleType).coth();
            case SECH:
                return param1.toRadians(angleType).sech();
            case CSCH:
                return param1.toRadians(angleType).csch();
            case ASINH:
                return param1.asinh().fromRadians(angleType);
            case ACOSH:
                return param1.acosh().fromRadians(angleType);
            case ATANH:
                return param1.atanh().fromRadians(angleType);
            case ACOTH:
                return param1.acoth().fromRadians(angleType);
            case ASECH:
                return param1.asech().fromRadians(angleType);
            case ACSCH:
                return param1.acsch().fromRadians(angleType);
            case LN:
                return param1.ln();
            case ABS:
                return param1.abs();
            case DETERMINANT:
                return param1.det();
            case TRACE:
                return param1.trace();
            case ADJUGATE:
                return param1.adjugate();
            case RANK:
                return param1.rank();
            case INV:
                return param1.inv();
            case GAUSS:
                return param1.gauss();
            default:
                // Reached for LOG and ROOT, which need the two-argument overload.
                throw new IllegalStateException();
        }
    }

    @NonNull
    BaseNumber getResult(@NonNull BaseNumber param1, @NonNull BaseNumber param2) {
        switch (functionType) {
            case LOG:
                return param1.log(param2);
            case ROOT:
                return param2.root(param1);
            default:
                // Reached for every one-argument type.
                throw new IllegalStateException();
        }
    }
}
