/*
 * Lists every kind of token an expression tree can hold. Each constant carries a short id used in
 * the stored byte format, a display string, left and right brace flags, an optional calculator
 * token enum and a Type group whose Node class builds it. The static block indexes all constants
 * by id and by display text; NodeUtils uses the id lookup when reading stored trees back.
 * createNode builds the group's Node subclass reflectively, so each such class must declare a
 * (NodeType, NodePreferences) constructor.
 */
package com.galvitor.graph.nodes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.complexmath.BaseType;
import com.galvitor.graph.complexmath.FunctionType;
import com.galvitor.graph.complexmath.OperatorType;
import com.telbevan.ConstantType;

import java.lang.reflect.Constructor;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Ids mostly step by 0x0800 between blocks and by one within a block, for example FUNCTION_SIN is
 * 0x3800 and FUNCTION_GAUSS 0x381E. Ids must stay unique, because BY_VALUE keeps only the last
 * constant put under a given id, and stored trees would then load the wrong kind.
 */
public enum NodeType {

    /**
     * These seven constants carry no token type. ERROR's id doubles as the end-of-list marker in
     * the byte format written by NodeUtils, and ERROR has no node class, so createNode fails for
     * it.
     */
    EMPTY(Type.EMPTY, (short) 0, false, false, "Empty", null),
    MAIN(Type.MAIN, (short) 0x0800, false, false, "Main", null),
    ERROR(Type.ERROR, (short) 0x1000, false, false, "Error", null),
    VARIABLE(Type.VARIABLE, (short) 0x1800, false, false, "x", null),
    FRACTION(Type.FRACTION, (short) 0x2000, false, false, "x/y", null),
    /**
     * Only BRACE_RIGHT sets rightBrace; BRACE_LEFT and all function and logarithm constants set
     * leftBrace instead.
     */
    BRACE_RIGHT(Type.BRACE, (short) 0x2800, false, true, ")", null),
    BRACE_LEFT(Type.BRACE, (short) 0x3001, true, false, "(", null),
    
    /**
     * Function tokens map to a FunctionType, which getTokenType returns for them.
     */
    FUNCTION_SIN(Type.FUNCTION, (short) 0x3800, true, false, "sin", FunctionType.SIN),
    FUNCTION_COS(Type.FUNCTION, (short) 0x3801, true, false, "cos", FunctionType.COS),
    FUNCTION_TAN(Type.FUNCTION, (short) 0x3802, true, false, "tan", FunctionType.TAN),
    FUNCTION_COT(Type.FUNCTION, (short) 0x3803, true, false, "cot", FunctionType.COT),
    FUNCTION_SEC(Type.FUNCTION, (short) 0x3804, true, false, "sec", FunctionType.SEC),
    FUNCTION_CSC(Type.FUNCTION, (short) 0x3805, true, false, "csc", FunctionType.CSC),
    FUNCTION_SINH(Type.FUNCTION, (short) 0x3806, true, false, "sinh", FunctionType.SINH),
    FUNCTION_COSH(Type.FUNCTION, (short) 0x3807, true, false, "cosh", FunctionType.COSH),
    FUNCTION_TANH(Type.FUNCTION, (short) 0x3808, true, false, "tanh", FunctionType.TANH),
    FUNCTION_COTH(Type.FUNCTION, (short) 0x3809, true, false, "coth", FunctionType.COTH),
    FUNCTION_SECH(Type.FUNCTION, (short) 0x380A, true, false, "sech", FunctionType.SECH),
    FUNCTION_CSCH(Type.FUNCTION, (short) 0x380B, true, false, "csch", FunctionType.CSCH),
    FUNCTION_ASIN(Type.FUNCTION, (short) 0x380C, true, false, "sin\u207B\u00B9", FunctionType.ASIN), // sin⁻¹
    FUNCTION_ACOS(Type.FUNCTION, (short) 0x380D, true, false, "cos\u207B\u00B9", FunctionType.ACOS), // cos⁻¹
    FUNCTION_ATAN(Type.FUNCTION, (short) 0x380E, true, false, "tan\u207B\u00B9", FunctionType.ATAN), // tan⁻¹
    FUNCTION_ACOT(Type.FUNCTION, (short) 0x380F, true, false, "cot\u207B\u00B9", FunctionType.ACOT), // cot⁻¹
    FUNCTION_ASEC(Type.FUNCTION, (short) 0x3810, true, false, "sec\u207B\u00B9", FunctionType.ASEC), // sec⁻¹
    FUNCTION_ACSC(Type.FUNCTION, (short) 0x3811, true, false, "csc\u207B\u00B9", FunctionType.ACSC), // csc⁻¹
    FUNCTION_ASINH(Type.FUNCTION, (short) 0x3812, true, false, "sinh\u207B\u00B9", FunctionType.ASINH), // sinh⁻¹
    FUNCTION_ACOSH(Type.FUNCTION, (short) 0x3813, true, false, "cosh\u207B\u00B9", FunctionType.ACOSH), // cosh⁻¹
    FUNCTION_ATANH(Type.FUNCTION, (short) 0x3814, true, false, "tanh\u207B\u00B9", FunctionType.ATANH), // tanh⁻¹
    FUNCTION_ACOTH(Type.FUNCTION, (short) 0x3815, true, false, "coth\u207B\u00B9", FunctionType.ACOTH), // coth⁻¹
    FUNCTION_ASECH(Type.FUNCTION, (short) 0x3816, true, false, "sech\u207B\u00B9", FunctionType.ASECH), // sech⁻¹
    FUNCTION_ACSCH(Type.FUNCTION, (short) 0x3817, true, false, "csch\u207B\u00B9", FunctionType.ACSCH), // csch⁻¹
    FUNCTION_ABS(Type.FUNCTION, (short) 0x3818, true, false, "abs", FunctionType.ABS),
    FUNCTION_LN(Type.FUNCTION, (short) 0x3819, true, false, "ln", FunctionType.LN),
    FUNCTION_DET(Type.FUNCTION, (short) 0x381A, true, false, "det", FunctionType.DETERMINANT),
    FUNCTION_TRACE(Type.FUNCTION, (short) 0x381B, true, false, "tr", FunctionType.TRACE),
    FUNCTION_ADJUGATE(Type.FUNCTION, (short) 0x381C, true, false, "adj", FunctionType.ADJUGATE),
    FUNCTION_RANK(Type.FUNCTION, (short) 0x381D, true, false, "rank", FunctionType.RANK),
    FUNCTION_GAUSS(Type.FUNCTION, (short) 0x381E, true, false, "gauss", FunctionType.GAUSS),

    /**
     * Root and power constants have no token type, so they are told apart by id and visual alone.
     */
    ROOT_EMPTY(Type.ROOT, (short) 0x4000, false, false, "root", null),
    ROOT_TWO(Type.ROOT, (short) 0x4001, false, false, "root2", null),
    ROOT_THREE(Type.ROOT, (short) 0x4002, false, false, "root3", null),

    POWER_EMPTY(Type.POWER, (short) 0x4800, false, false, "pow", null),
    POWER_TWO(Type.POWER, (short) 0x4801, false, false, "pow2", null),
    POWER_THREE(Type.POWER, (short) 0x4802, false, false, "pow3", null),
    POWER_INV(Type.POWER, (short) 0x4803, false, false, "pow-1", null),

    /**
     * Sign constants map to an OperatorType; several of their visuals are non-ASCII characters
     * written as escapes.
     */
    SIGN_PLUS(Type.SIGN, (short) 0x5000, false, false, "+", OperatorType.PLUS),
    SIGN_MINUS(Type.SIGN, (short) 0x5001, false, false, "-", OperatorType.MINUS),
    SIGN_MULTIPLICATION(Type.SIGN, (short) 0x5002, false, false, "\u00D7", OperatorType.MUL),
    SIGN_DIVISION(Type.SIGN, (short) 0x5003, false, false, "\u00F7", OperatorType.DIV),
    SIGN_PERCENTAGE(Type.SIGN, (short) 0x5004, false, false, "%", OperatorType.PERCENTAGE),
    SIGN_FACTORIAL(Type.SIGN, (short) 0x5005, false, false, "!", OperatorType.FACTORIAL),
    SIGN_AND(Type.SIGN, (short) 0x5006, false, false, "&", OperatorType.AND),
    SIGN_OR(Type.SIGN, (short) 0x5007, false, false, "|", OperatorType.OR),
    SIGN_XOR(Type.SIGN, (short) 0x5008, false, false, "^", OperatorType.XOR),
    SIGN_NOT(Type.SIGN, (short) 0x5009, false, false, "~", OperatorType.NOT),
    SIGN_SHL(Type.SIGN, (short) 0x500A, false, false, "\u00AB", OperatorType.SHL),
    SIGN_SHR(Type.SIGN, (short) 0x500B, false, false, "\u00BB", OperatorType.SHR),

    /**
     * All three logarithm constants share the visual "log", so BY_NAME keeps only the last one
     * put, LOGARITHM_EMPTY, and fromName("log") can return no other.
     */
    LOGARITHM_BINARY(Type.LOGARITHM, (short) 0x5800, true, false, "log", null),
    LOGARITHM_DECIMAL(Type.LOGARITHM, (short) 0x5801, true, false, "log", null),
    LOGARITHM_EMPTY(Type.LOGARITHM, (short) 0x5802, true, false, "log", null),

    /**
     * CONSTANT_E's "e" differs in case from NUMBER_E's "E", which keeps both distinct in BY_NAME.
     */
    CONSTANT_PI(Type.CONSTANT, (short) 0x6000, false, false, "\u03C0", ConstantType.PI),
    CONSTANT_E(Type.CONSTANT, (short) 0x6001, false, false, "e", ConstantType.E),
    CONSTANT_MPI(Type.CONSTANT, (short) 0x6002, false, false, "-\u03C0", ConstantType.MPI),
    CONSTANT_PI2(Type.CONSTANT, (short) 0x6003, false, false, "\u03C0/2", ConstantType.PI2),
    CONSTANT_MPI2(Type.CONSTANT, (short) 0x6004, false, false, "-\u03C0/2", ConstantType.MPI2),
    
    // Numbers
    NUMBER_0(Type.NUMBER, (short) 0x6800, false, false, "0", null),
    NUMBER_1(Type.NUMBER, (short) 0x6801, false, false, "1", null),
    NUMBER_2(Type.NUMBER, (short) 0x6802, false, false, "2", null),
    NUMBER_3(Type.NUMBER, (short) 0x6803, false, false, "3", null),
    NUMBER_4(Type.NUMBER, (short) 0x6804, false, false, "4", null),
    NUMBER_5(Type.NUMBER, (short) 0x6805, false, false, "5", null),
    NUMBER_6(Type.NUMBER, (short) 0x6806, false, false, "6", null),
    NUMBER_7(Type.NUMBER, (short) 0x6807, false, false, "7", null),
    NUMBER_8(Type.NUMBER, (short) 0x6808, false, false, "8", null),
    NUMBER_9(Type.NUMBER, (short) 0x6809, false, false, "9", null),
    /**
     * Hex digits share the NUMBER group with 0 to 9, the dot and the imaginary unit, so all of
     * them are built as Number nodes.
     */
    NUMBER_A(Type.NUMBER, (short) 0x680A, false, false, "A", null),
    NUMBER_B(Type.NUMBER, (short) 0x680B, false, false, "B", null),
    NUMBER_C(Type.NUMBER, (short) 0x680C, false, false, "C", null),
    NUMBER_D(Type.NUMBER, (short) 0x680D, false, false, "D", null),
    NUMBER_E(Type.NUMBER, (short) 0x680E, false, false, "E", null),
    NUMBER_F(Type.NUMBER, (short) 0x680F, false, false, "F", null),
    NUMBER_DOT(Type.NUMBER, (short) 0x6810, false, false, ".", null),
    NUMBER_IMAGINARY(Type.NUMBER, (short) 0x6811, false, false, "i", null),
    
    // Others
    DATA_SET(Type.DATA_SET, (short) 0x7000, false, false, "data_set", null),
    /**
     * DATA_SET has no node class, so createNode throws for it even though it is listed in
     * NEED_RECALCULATION.
     */
    MATRIX(Type.MATRIX, (short) 0x7800, false, false, "matrix", null),

    // Super script
    TRANSPOSE(Type.SUPER_SCRIPT, (short) 0x8000, false, false, "T", OperatorType.TRANSPOSE),

    // base
    BASE_BIN(Type.BASE, (short) 0x8800, false, false, "0b", BaseType.BIN),
    /**
     * BASE_DEC shows "dec", where the other base constants show a two-character prefix.
     */
    BASE_OCT(Type.BASE, (short) 0x8801, false, false, "0o", BaseType.OCT),
    BASE_DEC(Type.BASE, (short) 0x8802, false, false, "dec", BaseType.DEC),
    BASE_HEX(Type.BASE, (short) 0x8803, false, false, "0x", BaseType.HEX);


    /**
     * Filled once by the static block in declaration order; a later constant with the same id or
     * visual replaces an earlier one.
     */
    static private final Map<Short, NodeType> BY_VALUE = new HashMap<>();
    static private final Map<String, NodeType> BY_NAME = new HashMap<>();
    /**
     * Membership is by group, so every constant of a listed Type answers true in
     * needRecalculatePosition.
     */
    static private final EnumSet<Type> NEED_RECALCULATION = EnumSet.of(Type.EMPTY, Type.BRACE, Type.POWER, Type.MATRIX,
            Type.DATA_SET, Type.SUPER_SCRIPT);

    static {
        // The maps are declared above this block, so they exist before it fills them; moving the
        // block above their declarations would hit null maps.
        for (NodeType nodeType : NodeType.values()) {
            BY_VALUE.put(nodeType.id, nodeType);
            BY_NAME.put(nodeType.visual, nodeType);
        }
    }

    private final short id;
    private final boolean leftBrace;
    private final boolean rightBrace;
    /**
     * Holds a FunctionType, OperatorType, ConstantType or BaseType depending on the group, or
     * null; callers must check the class before using it.
     */
    private final @Nullable
    Enum<?> tokenType;
    private final @NonNull String visual;
    private final @NonNull Type type;

    NodeType(@NonNull Type type, short id, boolean leftBrace, boolean rightBrace, @NonNull String text, @Nullable Enum<?> tokenType) {
        this.type = type;
        this.id = id;
        this.leftBrace = leftBrace;
        this.rightBrace = rightBrace;
        this.visual = text;
        this.tokenType = tokenType;
    }

    /**
     * Package-private; this is the value written and read as a short in the tree byte format.
     */
    short getId() {
        return id;
    }

    public @NonNull String getVisual() {
        return visual;
    }

    /**
     * Check type for require recalculate position
     *
     * @return true if nodes of this type require position recalculation
     */
    boolean needRecalculatePosition() {
        // For BRACE_LEFT the group is BRACE, which is in the set, so this returns true; for
        // NUMBER_1 it returns false.
        return NEED_RECALCULATION.contains(type);
    }

    boolean hasLeftBrace() {
        return leftBrace;
    }

    boolean hasRightBrace() {
        return rightBrace;
    }

    public static @Nullable
    NodeType fromValue(short value) {
        // Returns null for an id no constant has; the tree import in NodeUtils stops reading on
        // that null.
        return BY_VALUE.get(value);
    }

    public static @Nullable
    NodeType fromName(String name) {
        // Matches the visual exactly, case included, and returns null if no constant shows that
        // text.
        return BY_NAME.get(name);
    }

    public @NonNull Type getSubType() {
        return type;
    }

    public @Nullable Enum<?> getTokenType() {
        return tokenType;
    }

    /**
     * Builds a fresh node of this constant's group class, passing this constant and the
     * preferences to its constructor.
     */
    public @NonNull Node createNode(@NonNull NodePreferences preferences) {
        try {
            // ERROR and DATA_SET have no class; this throw is caught below and rethrown as the
            // same IllegalStateException.
            if (type.clazz == null) {
                throw new IllegalStateException();
            }
            // getDeclaredConstructor also finds non-public constructors, such as Number's
            // package-private one; a class without this exact signature throws
            // NoSuchMethodException.
            Constructor<? extends Node> constructor = type.clazz.getDeclaredConstructor(NodeType.class, NodePreferences.class);
            return constructor.newInstance(this, preferences);
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside the node constructor,
            // ends here; the trace is printed and callers only see an IllegalStateException with
            // no cause attached.
            e.printStackTrace();
            throw new IllegalStateException();
        }
    }

    /**
     * Group of a NodeType, naming the Node subclass that createNode builds, or null where no node
     * can be built.
     */
    public enum Type {

        ERROR(null),

        EMPTY(Empty.class),

        MAIN(Main.class),

        BRACE(Brace.class),

        FUNCTION(Function.class),
        POWER(Power.class),
        ROOT(Root.class),

        NUMBER(Number.class), // group numbers, dot, i

        SIGN(Sign.class),

        FRACTION(Fraction.class),

        CONSTANT(Constant.class),

        VARIABLE(Variable.class),

        LOGARITHM(Logarithm.class),

        MATRIX(Matrix.class),

        BASE(Base.class),

        SUPER_SCRIPT(SuperScript.class),

        DATA_SET(null);

        /**
         * Must declare a (NodeType, NodePreferences) constructor for createNode to work.
         */
        private final Class<? extends Node> clazz;

        Type(@Nullable Class<? extends Node> clazz) {
            this.clazz = clazz;
        }
    }
}
