/*
 * Evaluates a formula held as a tree of nodes. The tree is flattened into infix tokens, and the
 * token list is normalised by balancing parentheses, marking unary minus and inserting implicit
 * multiplication. A shunting-yard pass reorders the tokens into postfix, and the postfix list is
 * then evaluated on a number stack for a given variable value and angle unit. The getResult
 * overloads chain these steps, and a postfix list can also be evaluated for many values or packed
 * into a RenderScript allocation. putNumberTokens hands each number token's value to
 * BaseNumber.put, and callers in this class run it only after their last use of the list.
 */
package com.galvitor.graph.complexmath;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodeType;
import com.galvitor.graph.utils.MatrixInterface;
import com.telbevan.AngleType;
import com.telbevan.BaseNumber;
import com.telbevan.ConstantType;
import com.telbevan.NumberType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Stack;

public class TokenParser {

    /**
     * Token types that shuntingYardParser treats as poppable operators when a new operator
     * arrives; both binary and unary operator tokens count, and both are cast to OperatorToken.
     */
    private static final EnumSet<BaseToken.TokenType> OPERATORS = EnumSet.of(BaseToken.TokenType.OPERATOR, BaseToken.TokenType.UNARY_OPERATOR);

    /**
     * Operators that, when they directly follow a percentage in postfix, make evaluateRPN apply
     * the percentage relative to the left operand.
     */
    private static final EnumSet<OperatorType> PLUS_MINUS = EnumSet.of(OperatorType.PLUS, OperatorType.MINUS);



    @NonNull
    public static BaseNumber getResult(@NonNull final Node nodes, final double value, @NonNull final AngleType angleType) {
        final ArrayList<BaseToken> output = getPostfixTokens(nodes);
        final BaseNumber result = evaluateRPN(output, value, angleType);
        putNumberTokens(output);
        return result;
    }

    @NonNull
    static BaseNumber getResult(@NonNull final LinkedList<BaseToken> nodes, final double value, @NonNull final AngleType angleType) {
        final ArrayList<BaseToken> output = getPostfixTokens(nodes);
        final BaseNumber result = evaluateRPN(output, value, angleType);
        putNumberTokens(output);
        return result;
    }

    /**
     * Evaluates one prepared postfix list for each entry of values, so results[i] belongs to
     * values[i] and results must be at least values.length long; it does not call putNumberTokens,
     * so the caller does that after its last call.
     */
    public static void getResult(@NonNull final ArrayList<BaseToken> output, @NonNull final double[] values,
                                 @NonNull final BaseNumber[] results, @NonNull final AngleType angleType) {
        for (int i = 0; i < values.length; ++i) {
            results[i] = evaluateRPN(output, values[i], angleType);
        }
    }

    /**
     * Only NUMBER tokens carry a BaseNumber; every other token type is skipped.
     */
    public static void putNumberTokens(@NonNull ArrayList<BaseToken> output) {
        for (final BaseToken token : output) {
            if (token.type == BaseToken.TokenType.NUMBER) {
                BaseNumber.put(((NumberToken) token).value);
            }
        }
    }

    @NonNull
    public static ArrayList<BaseToken> getPostfixTokens(@NonNull final Node nodes) {
        final LinkedList<BaseToken> infixExpression = new LinkedList<>();
        toInfixTokens(nodes, infixExpression);
        return getPostfixTokens(infixExpression);
    }

    @NonNull
    public static Allocation nodeToRenderScriptTokens(@NonNull final RenderScript rs, @NonNull final Node nodes) {
        final ArrayList<BaseToken> postfixTokens = getPostfixTokens(nodes);
        final int amount = postfixTokens.size();

        // Vector-3 float elements are padded to four floats in RenderScript, so each token takes a
        // stride of four entries even though only three are used.
        final float[] tokens = new float[amount * 4];
        final Allocation allocation = Allocation.createSized(rs, Element.F32_3(rs), amount);

        for (int i = 0; i < amount; ++i) {
            final BaseToken token = postfixTokens.get(i);
            switch (token.type) {
                case VARIABLE: {
                    // A variable needs only its type code; words 1 and 2 stay zero.
                    tokens[i * 4] = Float.intBitsToFloat(token.type.rsType);
                    break;
                }
                case NUMBER: {
                    BaseNumber number = ((NumberToken) token).value;
                    final double[] res = new double[2];
                    Utils.numberToDouble(number, res);
                    tokens[i * 4] = Float.intBitsToFloat(BaseToken.TokenType.NUMBER.rsType);
                    tokens[i * 4 + 1] = (float) res[0];
                    tokens[i * 4 + 2] = (float) res[1];
                    break;
                }
                case OPERATOR: {
                    final OperatorToken operatorToken = (OperatorToken) token;
                    // The token type code and the operator code are OR-ed into a single int, and
                    // its bit pattern is written through intBitsToFloat so that word 0 carries
                    // both codes.
                    tokens[i * 4] = Float.intBitsToFloat(BaseToken.TokenType.OPERATOR.rsType | operatorToken.operatorType.rsType);
                    break;
                }
                case FUNCTION: {
                    final FunctionToken functionToken = (FunctionToken)token;
                    // Function codes also OR in the parameter-count code, so the one int records
                    // type, arity and which function.
                    tokens[i * 4] = Float.intBitsToFloat(BaseToken.TokenType.FUNCTION.rsType
                            | functionToken.functionType.paramCount.rsType | functionToken.functionType.rsType);
                    break;
                }
                default: {
                    throw new IllegalStateException();
                }
            }
        }
        allocation.copyFrom(tokens);
        // Number tokens are released only after their values have been copied into the float
        // array.
        putNumberTokens(postfixTokens);
        return allocation;
    }

    @NonNull
    private static ArrayList<BaseToken> getPostfixTokens(@NonNull final LinkedList<BaseToken> infixExpression) {
        if (infixExpression.isEmpty()) {
            final ArrayList<BaseToken> res = new ArrayList<>();
            res.add(new NumberToken(BaseNumber.getInteger(0L)));
            return res;
        }
        // Balancing must run before the shunting-yard pass, which pops the stack down to a left
        // parenthesis on every right parenthesis and would hit an empty stack if one were missing.
        correctCloseBraces(infixExpression);
        replaceShortNotation(infixExpression);
        return shuntingYardParser(infixExpression);
    }

    /**
     * Walks a chain of sibling nodes through getNextNode and recurses into child nodes for
     * structured nodes, appending infix tokens. Consecutive digit nodes accumulate in number until
     * the next node is not a digit. A BASE node sets the radix for the next completed number only,
     * after which it falls back to DEC.
     */
    private static boolean toInfixTokens(@NonNull Node nodes, @NonNull final LinkedList<BaseToken> infixExpression) {
        BaseType baseType = BaseType.DEC;
        final StringBuilder number = new StringBuilder();
        do {
            switch (nodes.getType().getSubType()) {
                case ROOT:
                    // Emits ROOT(child 1, child 0), so child 1 becomes the first function argument
                    // and child 0 the second.
                    infixExpression.add(new FunctionToken(FunctionType.ROOT));
                    infixExpression.add(new ParenthesesLeftToken());
                    if (!toInfixTokens(nodes.getChildNodes(1), infixExpression)) {
                        return false;
                    }
                    infixExpression.add(new SeparatorToken());
                    if (!toInfixTokens(nodes.getChildNodes(0), infixExpression)) {
                        return false;
                    }
                    infixExpression.add(new ParenthesesRightToken());
                    break;
                case NUMBER:
                    number.append(nodes.getType().getVisual());
                    // Another digit follows, so keep collecting before parsing.
                    if (nodes.getNextNode() != null && nodes.getNextNode().getType().getSubType() == NodeType.Type.NUMBER) {
                        break;
                    }
                    try {
                        boolean isImaginary = false;
                        // A trailing 'i' marks an imaginary literal: "3i" becomes complex (0, 3),
                        // and a bare "i" leaves an empty buffer and gets imaginary part 1.
                        if (number.charAt(number.length() - 1) == 'i') {
                            isImaginary = true;
                            number.setLength(number.length() - 1);
                        }
                        if (isImaginary) {
                            double imag = 1;
                            if (number.length() > 0) {
                                imag = Double.parseDouble(number.toString());
                            }
                            infixExpression.add(new NumberToken(BaseNumber.getComplex(0.0, imag)));
                        } else {
                            // The dot must sit after index 0 to take the real path; ".5" goes to
                            // the integer path instead, Long.parseLong fails there, and the DEC
                            // fallback parses it as 0.5.
                            if (number.indexOf(".") > 0) {
                                infixExpression.add(new NumberToken(BaseNumber.getReal(Double.parseDouble(number.toString()))));
                            } else {
                                try {
                                    long numberLong;
                                    // Digit strings longer than intMaxLength are split into a low
                                    // part of exactly intMaxLength digits and a high part with the
                                    // rest, then joined by shifting the high part by
                                    // bitsPerMaxLength bits. The join equals the full value when
                                    // base raised to intMaxLength equals 2 raised to
                                    // bitsPerMaxLength.
                                    if (number.length() > baseType.intMaxLength) {
                                        final String highPart = number.substring(0, number.length() - baseType.intMaxLength);
                                        final String lowPart = number.substring(number.length() - baseType.intMaxLength);
                                        final long highPartLong = Long.parseLong(highPart, baseType.base);
                                        final long lowPartLong = Long.parseLong(lowPart, baseType.base);
                                        numberLong = highPartLong << baseType.bitsPerMaxLength | lowPartLong;
                                    } else {
                                        numberLong = Long.parseLong(number.toString(), baseType.base);
                                    }
                                    infixExpression.add(new NumberToken(BaseNumber.getInteger(numberLong)));
                                } catch (final NumberFormatException exception) {
                                    // A decimal integer too large for a long falls back to a real.
                                    // In any other base the exception is rethrown to the outer
                                    // catch, which emits a NaN token.
                                    if (baseType == BaseType.DEC) {
                                        infixExpression.add(new NumberToken(BaseNumber.getReal(Double.parseDouble(number.toString()))));
                                    } else {
                                        throw new NumberFormatException("Cannot parse value: " + number.toString() + " with radix " + baseType.name());
                                    }
                                }
                            }
                        }
                    } catch (final NumberFormatException exception) {
                        infixExpression.add(new NumberToken(BaseNumber.getNaN()));
                    }
                    // Each completed number resets both the radix and the digit buffer for the
                    // next literal.
                    baseType = BaseType.DEC;
                    number.setLength(0);
                    break;
                case BRACE:
                    if (nodes.getType() == NodeType.BRACE_LEFT) {
                        infixExpression.add(new ParenthesesLeftToken());
                    } else {
                        infixExpression.add(new ParenthesesRightToken());
                    }
                    break;
                case CONSTANT:
                    // The node type carries the constant; a missing one is treated as a broken
                    // tree.
                    final ConstantType constant = (ConstantType) nodes.getType().getTokenType();
                    if (constant == null) {
                        throw new IllegalStateException();
                    }
                    infixExpression.add(new NumberToken(BaseNumber.getConstant(constant)));
                    break;
                case VARIABLE:
                    infixExpression.add(new VariableToken());
                    break;
                case SUPER_SCRIPT:
                    // A superscript is emitted directly as the operator type its node carries.
                    final OperatorType superScript = (OperatorType) nodes.getType().getTokenType();
                    if (superScript == null) {
                        throw new IllegalStateException();
                    }
                    infixExpression.add(new OperatorToken(superScript));
                    break;
                // A base marker emits no token; it only changes how the following digits are
                // parsed.
                case BASE:
                    final BaseType radix = (BaseType) nodes.getType().getTokenType();
                    if (radix == null) {
                        throw new IllegalStateException();
                    }
                    baseType = radix;
                    break;
                case FRACTION:
                    // A fraction becomes ((numerator)/(denominator)), so it acts as one operand: 2
                    // followed by the fraction 1/3 becomes 2((1)/(3)), which replaceShortNotation
                    // then turns into 2*((1)/(3)).
                    infixExpression.add(new ParenthesesLeftToken());
                    infixExpression.add(new ParenthesesLeftToken());
                    if (!toInfixTokens(nodes.getChildNodes(0), infixExpression)) {
                        return false;
                    }
                    infixExpression.add(new ParenthesesRightToken());
                    infixExpression.add(new OperatorToken(OperatorType.DIV));
                    infixExpression.add(new ParenthesesLeftToken());
                    if (!toInfixTokens(nodes.getChildNodes(1), infixExpression)) {
                        return false;
                    }
                    infixExpression.add(new ParenthesesRightToken());
                    infixExpression.add(new ParenthesesRightToken());
                    break;
                case SIGN:
                    final OperatorType sign = (OperatorType) nodes.getType().getTokenType();
                    if (sign == null) {
                        throw new IllegalStateException();
                    }
                    infixExpression.add(new OperatorToken(sign));
                    break;
                case POWER:
                    // Power emits the operator followed by the parenthesised exponent from child
                    // 0; the base is whatever tokens came before.
                    infixExpression.add(new OperatorToken(OperatorType.POWER));
                    infixExpression.add(new ParenthesesLeftToken());
                    if (!toInfixTokens(nodes.getChildNodes(0), infixExpression)) {
                        return false;
                    }
                    infixExpression.add(new ParenthesesRightToken());
                    break;
                case LOGARITHM:
                    // Emits LOG(child 0, and leaves the parenthesis open; the second argument and
                    // the closing parenthesis must come from later nodes, or correctCloseBraces
                    // adds the parenthesis at the end.
                    infixExpression.add(new FunctionToken(FunctionType.LOG));
                    infixExpression.add(new ParenthesesLeftToken());
                    if (!toInfixTokens(nodes.getChildNodes(0), infixExpression)) {
                        return false;
                    }
                    infixExpression.add(new SeparatorToken());
                    break;
                case FUNCTION:
                    final FunctionType function = (FunctionType) nodes.getType().getTokenType();
                    if (function == null) {
                        throw new IllegalStateException();
                    }
                    // The function's argument list is left open here as well; its right
                    // parenthesis comes from a later brace node or from correctCloseBraces.
                    infixExpression.add(new FunctionToken(function));
                    infixExpression.add(new ParenthesesLeftToken());
                    break;
                case MATRIX:
                    // A matrix becomes (e1, e2, …, en) followed by a marker number that carries
                    // cols and rows. The trailing separator after the last element is removed.
                    // evaluateRPN later pops cols*rows values when it reaches the marker.
                    final MatrixInterface matrix = (MatrixInterface) nodes;
                    final byte cols = matrix.getCols();
                    final byte rows = matrix.getRows();
                    final int length = cols * rows;
                    infixExpression.add(new ParenthesesLeftToken());
                    for (int i = 0; i < length; ++i) {
                        if (!toInfixTokens(nodes.getChildNodes(i), infixExpression)) {
                            return false;
                        }
                        infixExpression.add(new SeparatorToken());
                    }
                    infixExpression.remove(infixExpression.size() - 1);
                    infixExpression.add(new ParenthesesRightToken());
                    infixExpression.add(new NumberToken(BaseNumber.getMatrix(cols, rows)));
                    break;
                case EMPTY:
                    break;
                case MAIN:
                    // Only child 0 of the main node is converted, and the return ends the walk, so
                    // siblings of the main node are never visited.
                    return toInfixTokens(nodes.getChildNodes(0), infixExpression); //Exit after first child
                default:
                    throw new IllegalStateException();
            }
            nodes = nodes.getNextNode();
        } while (nodes != null);
        return true;
    }

    /**
     * Balances parentheses by net count only: surplus left parentheses get right ones appended at
     * the end, and surplus right ones get left ones prepended. For example, "(2+3" becomes "(2+3)"
     * and "2+3)" becomes "(2+3)".
     */
    private static void correctCloseBraces(@NonNull final LinkedList<BaseToken> infixExpression) {
        int sum = 0;
        for (final BaseToken token : infixExpression) {
            if (token.type == BaseToken.TokenType.PARENTHESES_LEFT) {
                ++sum;
            } else if (token.type == BaseToken.TokenType.PARENTHESES_RIGHT) {
                --sum;
            }
        }
        if (sum > 0) {
            while (sum > 0) {
                infixExpression.addLast(new ParenthesesRightToken());
                --sum;
            }
        } else if (sum < 0) {
            while (sum < 0) {
                infixExpression.addFirst(new ParenthesesLeftToken());
                ++sum;
            }
        }
    }

    /**
     * Rewrites shorthand in place. A leading minus, or a minus after a left-associative operator,
     * a left parenthesis or a separator, becomes UNARY_MINUS, so "2*-3" gets a unary minus. A
     * multiplication is inserted between a number, variable or right parenthesis and a following
     * number, left parenthesis, function or variable, so "2x" becomes "2*x" and "(1)(2)" becomes
     * "(1)*(2)".
     */
    private static void replaceShortNotation(@NonNull final LinkedList<BaseToken> infixExpression) {
        if (infixExpression.size() <= 1) {
            return;
        }
        final BaseToken first = infixExpression.get(0);
        if (first.type == BaseToken.TokenType.OPERATOR && ((OperatorToken) first).operatorType == OperatorType.MINUS) {
            infixExpression.set(0, new OperatorToken(OperatorType.UNARY_MINUS));
        }
        final ListIterator<BaseToken> iterator = infixExpression.listIterator();
        BaseToken aToken, bToken;
        while (iterator.hasNext()) {
            aToken = iterator.next();
            // The last token has no successor to compare against.
            if (!iterator.hasNext()) {
                break;
            }
            switch (aToken.type) {
                case OPERATOR:
                    // After a right-associative operator the minus is left binary; a
                    // left-associative operator falls through to the parenthesis and separator
                    // case.
                    if (((OperatorToken) aToken).operatorType.associativity == OperatorType.AssociativityType.RIGHT) {
                        break;
                    }
                case PARENTHESES_LEFT:
                case SEPARATOR:
                    bToken = iterator.next();
                    if (bToken.type == BaseToken.TokenType.OPERATOR &&  ((OperatorToken) bToken).operatorType == OperatorType.MINUS) {
                        // previous() steps back over bToken so set replaces it. The cursor then
                        // sits before bToken, so the next loop turn also examines bToken as
                        // aToken.
                        iterator.previous();
                        iterator.set(new OperatorToken(OperatorType.UNARY_MINUS));
                    } else {
                        iterator.previous();
                    }
                    break;
                case NUMBER:
                case VARIABLE:
                    bToken = iterator.next();
                    switch (bToken.type) {
                        case NUMBER:
                        case PARENTHESES_LEFT:
                        case FUNCTION:
                        case VARIABLE:
                            iterator.previous();
                            // add inserts the MUL before bToken and leaves the cursor before
                            // bToken, so the inserted MUL itself is never examined.
                            iterator.add(new OperatorToken(OperatorType.MUL));
                            break;
                        default:
                            iterator.previous();
                    }
                    break;
                case PARENTHESES_RIGHT:
                    bToken = iterator.next();
                    switch (bToken.type) {
                        case NUMBER:
                            iterator.previous();
                            // A matrix marker follows the right parenthesis of its own element
                            // list, so no multiplication may be inserted there.
                            if (((NumberToken) bToken).value.getType() != NumberType.MATRIX) {
                                iterator.add(new OperatorToken(OperatorType.MUL));
                            }
                            break;
                        case PARENTHESES_LEFT:
                        case FUNCTION:
                        case VARIABLE:
                            iterator.previous();
                            iterator.add(new OperatorToken(OperatorType.MUL));
                            break;
                        default:
                            iterator.previous();
                    }
            }
        }
    }

    @NonNull
    private static ArrayList<BaseToken> shuntingYardParser(@NonNull final LinkedList<BaseToken> infixExpression) {
        final ArrayList<BaseToken> output = new ArrayList<>();
        final Stack<BaseToken> stack = new Stack<>();
        OperatorToken oBToken;

        while (infixExpression.size() > 0) {
            BaseToken token = infixExpression.removeFirst();
            switch (token.type) {
                case NUMBER:
                case VARIABLE:
                case UNARY_OPERATOR:
                    output.add(token);
                    break;
                case OPERATOR:
                    final OperatorToken oAToken = (OperatorToken)token;
                    while (!stack.empty() && OPERATORS.contains(stack.peek().type)) {
                        oBToken = (OperatorToken)stack.peek();
                        // Pops the stacked operator first when the incoming one is
                        // left-associative with precedence less than or equal to it, or
                        // right-associative with strictly lower precedence, or when the stacked
                        // one is right-associative and of a different type. For a left-associative
                        // ∘, a∘b∘c therefore gives a b ∘ c ∘.
                        if ((oAToken.operatorType.associativity == OperatorType.AssociativityType.LEFT && oAToken.operatorType.precedence <= oBToken.operatorType.precedence)
                                || (oAToken.operatorType.associativity == OperatorType.AssociativityType.RIGHT && oAToken.operatorType.precedence < oBToken.operatorType.precedence)
                                || (oBToken.operatorType.associativity == OperatorType.AssociativityType.RIGHT && oBToken.operatorType != oAToken.operatorType)) {
                            output.add(stack.pop());
                        } else {
                            break;
                        }
                    }
                    stack.push(token);
                    break;
                case FUNCTION:
                case PARENTHESES_LEFT:
                    stack.push(token);
                    break;
                case PARENTHESES_RIGHT:
                    // Relies on correctCloseBraces having balanced the parentheses so that a left
                    // parenthesis is always found. The left parenthesis is then dropped, and a
                    // function directly beneath it is emitted after its arguments.
                    while (stack.peek().type != BaseToken.TokenType.PARENTHESES_LEFT) {
                        output.add(stack.pop());
                    }
                    stack.pop();
                    if (!stack.empty() && stack.peek().type == BaseToken.TokenType.FUNCTION) {
                        output.add(stack.pop());
                    }
                    break;
                case SEPARATOR:
                    // A separator flushes operators back to the nearest left parenthesis but keeps
                    // it, so each argument or matrix element stays a complete operand. Numbers
                    // never go onto the stack, so releasing the numbers in output and in the
                    // remaining input before throwing covers every number token that is left.
                    if (stack.empty()) {
                        clearNumber(output);
                        clearNumber(infixExpression);
                        throw new IllegalStateException();
                    }
                    while (stack.peek().type != BaseToken.TokenType.PARENTHESES_LEFT) {
                        output.add(stack.pop());
                        if (stack.empty()) {
                            clearNumber(output);
                            clearNumber(infixExpression);
                            throw new IllegalStateException();
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
        // Operators still on the stack are appended in pop order, highest first.
        while (!stack.empty()) {
            output.add(stack.pop());
        }
        return output;
    }

    @NonNull
    private static BaseNumber evaluateRPN(@NonNull final ArrayList<BaseToken> output, final double value, @NonNull final AngleType angleType) {
        final Stack<BaseNumber> stack = new Stack<>();
        BaseToken token;
        NumberToken nToken;
        OperatorToken operatorToken;
        BaseNumber numberA, numberB;
        BaseNumber[] matrixNumbers;
        FunctionToken functionToken;

        for (int i = 0; i < output.size(); ++i) {
            token =  output.get(i);
            switch (token.type) {
                case NUMBER:
                    nToken = (NumberToken) token;
                    // The matrix marker pops cols*rows values and fills the array from the end, so
                    // source order is kept: for a 2x2 matrix e1..e4, e4 is popped first into index
                    // 3. If the stack runs out, the values popped so far are released and NaN is
                    // returned.
                    if (nToken.value.getType().equals(NumberType.MATRIX)) {
                        matrixNumbers = new BaseNumber[nToken.value.getRows() * nToken.value.getCols()];
                        for (int j = 0; j < matrixNumbers.length; ++j) {
                            numberA = getNumberFromStack(stack);
                            if (numberA == null) {
                                for (BaseNumber number : matrixNumbers) {
                                    if (number != null) {
                                        BaseNumber.put(number);
                                    }
                                }
                                return BaseNumber.getNaN();
                            }
                            matrixNumbers[(matrixNumbers.length - j) - 1] = numberA;
                        }
                        stack.push(BaseNumber.getMatrix(nToken.value.getCols(), nToken.value.getRows(), matrixNumbers));
                    } else {
                        stack.push(BaseNumber.duplicate(nToken.value));
                    }
                    break;
                case VARIABLE:
                    stack.push(BaseNumber.simplify(BaseNumber.getReal(value)));
                    break;
                case OPERATOR:
                    operatorToken = (OperatorToken) token;
                    numberA = getNumberFromStack(stack);
                    if (numberA == null) {
                        return BaseNumber.getNaN();
                    }
                    if (operatorToken.operatorType.unary) {
                        // A percentage directly followed by plus or minus applies relative to the
                        // left operand. For postfix 200 5 % +, numberA is 5 and numberB is 200,
                        // and the result pushed is 200 + 200*(5/100) = 210. The ++i consumes the
                        // plus, so it is not applied again.
                        if (operatorToken.operatorType == OperatorType.PERCENTAGE && i < output.size() - 1) {
                            final BaseToken nextToken = output.get(++i);
                            if (nextToken.type == BaseToken.TokenType.OPERATOR && PLUS_MINUS.contains((((OperatorToken)nextToken).operatorType))) {
                                final OperatorToken operatorMinusPlus = (OperatorToken)nextToken;
                                numberB = getNumberFromStack(stack);
                                if (numberB == null) {
                                    BaseNumber.put(numberA);
                                    return BaseNumber.getNaN();
                                }
                                stack.push(operatorMinusPlus.getResult(numberB, BaseNumber.duplicate(numberB).mul(numberA.div(BaseNumber.getInteger(100L)))));
                            } else {
                                // No plus or minus follows, so the lookahead is undone and the
                                // percentage is applied on its own.
                                --i;
                                stack.push(operatorToken.getResult(numberA));
                            }
                        } else {
                            stack.push(operatorToken.getResult(numberA));
                        }
                        break;
                    }
                    numberB = getNumberFromStack(stack);
                    if (numberB == null) {
                        BaseNumber.put(numberA);
                        return BaseNumber.getNaN();
                    }
                    // numberA was pushed last and is the right operand, so the call takes numberB
                    // first: postfix a b - gives a - b.
                    stack.push(operatorToken.getResult(numberB, numberA));
                    break;
                case FUNCTION:
                    functionToken = (FunctionToken) token;
                    numberA = getNumberFromStack(stack);
                    if (numberA == null) {
                        return BaseNumber.getNaN();
                    }
                    if (functionToken.functionType.paramCount == FunctionType.ParamCountType.ONE) {
                        stack.push(functionToken.getResult(numberA, angleType));
                    } else {
                        // For two-parameter functions numberA is the later argument and numberB
                        // the earlier one, so for ROOT(child 1, child 0) numberA comes from child
                        // 0.
                        numberB = getNumberFromStack(stack);
                        if (numberB == null) {
                            BaseNumber.put(numberA);
                            return BaseNumber.getNaN();
                        }
                        stack.push(functionToken.getResult(numberA, numberB));
                    }
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
        if (stack.size() != 1) {
            // A stack with zero or several numbers means the tokens did not form one expression;
            // the leftover numbers are released before NaN is returned.
            for (final BaseNumber number : stack) {
                BaseNumber.put(number);
            }
            return BaseNumber.getNaN();
        }
        return BaseNumber.simplify(stack.pop());
    }

    @Nullable
    private static BaseNumber getNumberFromStack(@NonNull final Stack<BaseNumber> stack) {
        if (!stack.empty()) {
            return stack.pop();
        }
        return null;
    }

    /**
     * Works on any iterable, so it serves both the ArrayList output and the LinkedList of
     * remaining input; the instanceof check skips tokens that carry no number.
     */
    private static <T> void clearNumber(@NonNull final Iterable<? extends T> output) {
        for (final T token : output) {
            if (token instanceof NumberToken) {
                BaseNumber.put(((NumberToken) token).value);
            }
        }
    }
}
