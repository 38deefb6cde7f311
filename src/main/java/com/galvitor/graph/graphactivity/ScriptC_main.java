/*
 * Wraps the RenderScript script named "main", which is loaded as a raw resource, so Java code can
 * read its exported codes, bind its global variables and launch its kernel and its invokable
 * function. The constructor fills private Java-side mirrors of each exported value, and every get_
 * method returns its mirror rather than reading back from the script. Each setter first pushes the
 * value into the script through setVar using a fixed slot index, then updates the mirror while
 * holding the instance lock. Nothing here enforces an order between setters and launches, because
 * each call goes straight to the script.
 */
package com.galvitor.graph.graphactivity;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float2;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Each exported variable follows one pattern: a static slot index, a private mirror field, a
 * getter and a getFieldID_ method. The writable ones also get a synchronized setter. The const_
 * statics repeat the constructor's seed values, so callers can compare codes without holding an
 * instance.
 */
public class ScriptC_main extends ScriptC {
    /**
     * Name looked up under the "raw" resource type by the one-argument constructor, so it has to
     * match the script resource's file name.
     */
    private static final String __rs_resource_name = "main";
    // Constructor
    public  ScriptC_main(RenderScript rs) {
        // Resolves the script's resource id at runtime from the application's own package.
        // Resources.getIdentifier returns 0 when no such raw resource exists, and that 0 is handed
        // unchanged to the three-argument constructor.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name,
                 "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    /**
     * Takes the Resources and resource id explicitly instead of resolving them from the
     * RenderScript context, then seeds every mirror field with its initial value.
     */
    public  ScriptC_main(RenderScript rs, Resources resources, int id) {
        // The super call has to come first under Java's rules and loads the script. The Element
        // handles below are created only after it returns, from the same rs context.
        super(rs, resources, id);
        // Element handles are built from rs so they belong to the same context as the script.
        // __F32_3 is the one forEach_root checks its allocations against.
        __U32 = Element.U32(rs);
        // Category codes 1 to 4 for NUMBER, OPERATOR, FUNCTION and VARIABLE are distinct from one
        // another. The subgroups below restart at 1, so a code only has meaning together with the
        // group it was read from.
        mExportVar_NUMBER = 1L;
        mExportVar_OPERATOR = 2L;
        mExportVar_FUNCTION = 3L;
        mExportVar_VARIABLE = 4L;
        // Worked overlap: the value 1 is also FUNCTION1_SIN, FUNCTION2_LOG, OPERATOR_UNARY,
        // OPERATOR1_PERCENTAGE, OPERATOR2_PLUS and, as a byte, ANGLE_TYPE_DEG. Comparing a raw
        // code without its group can therefore match the wrong entry.
        mExportVar_FUNCTION_ONE_PARAM = 1L;
        mExportVar_FUNCTION_TWO_PARAM = 2L;
        // One-parameter function codes run from 1 through 31 with no gaps, and they equal the
        // const_FUNCTION1_ statics declared below. A change to either side alone makes the mirror
        // and the static disagree.
        mExportVar_FUNCTION1_SIN = 1L;
        mExportVar_FUNCTION1_COS = 2L;
        mExportVar_FUNCTION1_TAN = 3L;
        mExportVar_FUNCTION1_COT = 4L;
        mExportVar_FUNCTION1_SEC = 5L;
        mExportVar_FUNCTION1_CSC = 6L;
        mExportVar_FUNCTION1_ASIN = 7L;
        mExportVar_FUNCTION1_ACOS = 8L;
        mExportVar_FUNCTION1_ATAN = 9L;
        mExportVar_FUNCTION1_ACOT = 10L;
        mExportVar_FUNCTION1_ASEC = 11L;
        mExportVar_FUNCTION1_ACSC = 12L;
        mExportVar_FUNCTION1_SINH = 13L;
        mExportVar_FUNCTION1_COSH = 14L;
        mExportVar_FUNCTION1_TANH = 15L;
        mExportVar_FUNCTION1_COTH = 16L;
        mExportVar_FUNCTION1_SECH = 17L;
        mExportVar_FUNCTION1_CSCH = 18L;
        mExportVar_FUNCTION1_ASINH = 19L;
        mExportVar_FUNCTION1_ACOSH = 20L;
        mExportVar_FUNCTION1_ATANH = 21L;
        mExportVar_FUNCTION1_ACOTH = 22L;
        mExportVar_FUNCTION1_ASECH = 23L;
        mExportVar_FUNCTION1_ACSCH = 24L;
        mExportVar_FUNCTION1_LN = 25L;
        mExportVar_FUNCTION1_ABS = 26L;
        mExportVar_FUNCTION1_DET = 27L;
        mExportVar_FUNCTION1_TR = 28L;
        mExportVar_FUNCTION1_ADJ = 29L;
        mExportVar_FUNCTION1_RANK = 30L;
        mExportVar_FUNCTION1_INV = 31L;
        // Two-parameter function codes restart at 1, so LOG shares its value with SIN and ROOT
        // shares its value with COS.
        mExportVar_FUNCTION2_LOG = 1L;
        mExportVar_FUNCTION2_ROOT = 2L;
        // Arity codes for operators, 1 for unary and 2 for binary, parallel the FUNCTION_ONE_PARAM
        // and FUNCTION_TWO_PARAM pair above.
        mExportVar_OPERATOR_UNARY = 1L;
        mExportVar_OPERATOR_BINARY = 2L;
        // Unary operator codes run 1 through 5, and binary operator codes restart and run 1
        // through 10.
        mExportVar_OPERATOR1_PERCENTAGE = 1L;
        mExportVar_OPERATOR1_FACTORIAL = 2L;
        mExportVar_OPERATOR1_NOT = 3L;
        mExportVar_OPERATOR1_MINUS = 4L;
        mExportVar_OPERATOR1_TRANSPOSE = 5L;
        mExportVar_OPERATOR2_PLUS = 1L;
        mExportVar_OPERATOR2_MINUS = 2L;
        mExportVar_OPERATOR2_MULT = 3L;
        mExportVar_OPERATOR2_DIV = 4L;
        mExportVar_OPERATOR2_SHL = 5L;
        mExportVar_OPERATOR2_SHR = 6L;
        mExportVar_OPERATOR2_AND = 7L;
        mExportVar_OPERATOR2_OR = 8L;
        mExportVar_OPERATOR2_XOR = 9L;
        mExportVar_OPERATOR2_POWER = 10L;
        // Angle-type codes are bytes rather than longs, matching their byte mirrors, const_
        // statics and getters. They fit the unsigned 8-bit gAngleType setter after widening to
        // short.
        mExportVar_ANGLE_TYPE_DEG = (byte) 1;
        __I8 = Element.I8(rs);
        mExportVar_ANGLE_TYPE_GRAD = (byte) 2;
        mExportVar_ANGLE_TYPE_RAD = (byte) 3;
        // Each conversion factor is a separate Float2 with its value in x and y set to 0, so no
        // two mirrors share an object. DEG_TO and DEG_FROM are reciprocals: 0.0174532924 ×
        // 57.29578 ≈ 1.0000, and likewise 0.01570796408 × 63.6619758 ≈ 1.0000 for the GRAD pair.
        // Converting a value to and back returns it up to float rounding.
        mExportVar_DEG_TO = new Float2();
        mExportVar_DEG_TO.x = 0.0174532924f;
        mExportVar_DEG_TO.y = 0.0f;
        __F32_2 = Element.F32_2(rs);
        mExportVar_GRAD_TO = new Float2();
        mExportVar_GRAD_TO.x = 0.01570796408f;
        mExportVar_GRAD_TO.y = 0.0f;
        mExportVar_DEG_FROM = new Float2();
        mExportVar_DEG_FROM.x = 57.29578f;
        mExportVar_DEG_FROM.y = 0.0f;
        mExportVar_GRAD_FROM = new Float2();
        mExportVar_GRAD_FROM.x = 63.6619758f;
        mExportVar_GRAD_FROM.y = 0.0f;
        // The remaining Element handles are created here. __F32_3 is a three-float vector element
        // and is the type both forEach_root allocations must be compatible with.
        __ALLOCATION = Element.ALLOCATION(rs);
        __SCRIPT = Element.SCRIPT(rs);
        __F32 = Element.F32(rs);
        __U8 = Element.U8(rs);
        __F32_3 = Element.F32_3(rs);
    }

    /**
     * Element descriptors created once in the constructor and reused for type checks, so that
     * forEach_root does not build a new Element on every launch.
     */
    private Element __I8;
    private Element __F32_2;
    private Element __U32;
    private Element __ALLOCATION;
    private Element __SCRIPT;
    private Element __U8;
    private Element __F32;
    private Element __F32_3;
    /**
     * Packer slots cached per element type. Only __rs_fp_U8 is filled in by set_gAngleType, which
     * creates it on first use and reuses it afterwards.
     */
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_F32;
    private FieldPacker __rs_fp_F32_2;
    private FieldPacker __rs_fp_I8;
    private FieldPacker __rs_fp_SCRIPT;
    private FieldPacker __rs_fp_U32;
    private FieldPacker __rs_fp_U8;
    /**
     * Compile-time copy of the NUMBER code, equal to the value the constructor seeds into
     * mExportVar_NUMBER.
     */
    public final static long const_NUMBER = 1L;
    /**
     * Position of the variable in the script's export table. Indices run from 0 to 68 in
     * declaration order, and setVar and createFieldID address a variable only by this number, so
     * renumbering one index silently targets a different variable.
     */
    private final static int mExportVarIdx_NUMBER = 0;
    /**
     * Mirror of the script's value. No setter exists for it, so it keeps its constructor seed for
     * the life of the object.
     */
    private long mExportVar_NUMBER;
    /**
     * Returns the Java mirror directly, with no round trip to the script and no locking.
     */
    public long get_NUMBER() {
        return mExportVar_NUMBER;
    }

    /**
     * Builds a Script.FieldID for slot 0, which can be used to connect this variable inside a
     * script group. The null argument attaches no Element to it.
     */
    public FieldID getFieldID_NUMBER() {
        return createFieldID(mExportVarIdx_NUMBER, null);
    }

    public final static long const_OPERATOR = 2L;
    private final static int mExportVarIdx_OPERATOR = 1;
    private long mExportVar_OPERATOR;
    public long get_OPERATOR() {
        return mExportVar_OPERATOR;
    }

    public FieldID getFieldID_OPERATOR() {
        return createFieldID(mExportVarIdx_OPERATOR, null);
    }

    public final static long const_FUNCTION = 3L;
    private final static int mExportVarIdx_FUNCTION = 2;
    private long mExportVar_FUNCTION;
    public long get_FUNCTION() {
        return mExportVar_FUNCTION;
    }

    public FieldID getFieldID_FUNCTION() {
        return createFieldID(mExportVarIdx_FUNCTION, null);
    }

    public final static long const_VARIABLE = 4L;
    private final static int mExportVarIdx_VARIABLE = 3;
    private long mExportVar_VARIABLE;
    public long get_VARIABLE() {
        return mExportVar_VARIABLE;
    }

    public FieldID getFieldID_VARIABLE() {
        return createFieldID(mExportVarIdx_VARIABLE, null);
    }

    public final static long const_FUNCTION_ONE_PARAM = 1L;
    private final static int mExportVarIdx_FUNCTION_ONE_PARAM = 4;
    private long mExportVar_FUNCTION_ONE_PARAM;
    public long get_FUNCTION_ONE_PARAM() {
        return mExportVar_FUNCTION_ONE_PARAM;
    }

    public FieldID getFieldID_FUNCTION_ONE_PARAM() {
        return createFieldID(mExportVarIdx_FUNCTION_ONE_PARAM, null);
    }

    public final static long const_FUNCTION_TWO_PARAM = 2L;
    private final static int mExportVarIdx_FUNCTION_TWO_PARAM = 5;
    private long mExportVar_FUNCTION_TWO_PARAM;
    public long get_FUNCTION_TWO_PARAM() {
        return mExportVar_FUNCTION_TWO_PARAM;
    }

    public FieldID getFieldID_FUNCTION_TWO_PARAM() {
        return createFieldID(mExportVarIdx_FUNCTION_TWO_PARAM, null);
    }

    /**
     * Slot numbering does not restart with the codes. SIN has code 1 but slot 6, so a code value
     * and a slot index are independent numbers.
     */
    public final static long const_FUNCTION1_SIN = 1L;
    private final static int mExportVarIdx_FUNCTION1_SIN = 6;
    private long mExportVar_FUNCTION1_SIN;
    public long get_FUNCTION1_SIN() {
        return mExportVar_FUNCTION1_SIN;
    }

    public FieldID getFieldID_FUNCTION1_SIN() {
        return createFieldID(mExportVarIdx_FUNCTION1_SIN, null);
    }

    public final static long const_FUNCTION1_COS = 2L;
    private final static int mExportVarIdx_FUNCTION1_COS = 7;
    private long mExportVar_FUNCTION1_COS;
    public long get_FUNCTION1_COS() {
        return mExportVar_FUNCTION1_COS;
    }

    public FieldID getFieldID_FUNCTION1_COS() {
        return createFieldID(mExportVarIdx_FUNCTION1_COS, null);
    }

    public final static long const_FUNCTION1_TAN = 3L;
    private final static int mExportVarIdx_FUNCTION1_TAN = 8;
    private long mExportVar_FUNCTION1_TAN;
    public long get_FUNCTION1_TAN() {
        return mExportVar_FUNCTION1_TAN;
    }

    public FieldID getFieldID_FUNCTION1_TAN() {
        return createFieldID(mExportVarIdx_FUNCTION1_TAN, null);
    }

    public final static long const_FUNCTION1_COT = 4L;
    private final static int mExportVarIdx_FUNCTION1_COT = 9;
    private long mExportVar_FUNCTION1_COT;
    public long get_FUNCTION1_COT() {
        return mExportVar_FUNCTION1_COT;
    }

    public FieldID getFieldID_FUNCTION1_COT() {
        return createFieldID(mExportVarIdx_FUNCTION1_COT, null);
    }

    public final static long const_FUNCTION1_SEC = 5L;
    private final static int mExportVarIdx_FUNCTION1_SEC = 10;
    private long mExportVar_FUNCTION1_SEC;
    public long get_FUNCTION1_SEC() {
        return mExportVar_FUNCTION1_SEC;
    }

    public FieldID getFieldID_FUNCTION1_SEC() {
        return createFieldID(mExportVarIdx_FUNCTION1_SEC, null);
    }

    public final static long const_FUNCTION1_CSC = 6L;
    private final static int mExportVarIdx_FUNCTION1_CSC = 11;
    private long mExportVar_FUNCTION1_CSC;
    public long get_FUNCTION1_CSC() {
        return mExportVar_FUNCTION1_CSC;
    }

    public FieldID getFieldID_FUNCTION1_CSC() {
        return createFieldID(mExportVarIdx_FUNCTION1_CSC, null);
    }

    public final static long const_FUNCTION1_ASIN = 7L;
    private final static int mExportVarIdx_FUNCTION1_ASIN = 12;
    private long mExportVar_FUNCTION1_ASIN;
    public long get_FUNCTION1_ASIN() {
        return mExportVar_FUNCTION1_ASIN;
    }

    public FieldID getFieldID_FUNCTION1_ASIN() {
        return createFieldID(mExportVarIdx_FUNCTION1_ASIN, null);
    }

    public final static long const_FUNCTION1_ACOS = 8L;
    private final static int mExportVarIdx_FUNCTION1_ACOS = 13;
    private long mExportVar_FUNCTION1_ACOS;
    public long get_FUNCTION1_ACOS() {
        return mExportVar_FUNCTION1_ACOS;
    }

    public FieldID getFieldID_FUNCTION1_ACOS() {
        return createFieldID(mExportVarIdx_FUNCTION1_ACOS, null);
    }

    public final static long const_FUNCTION1_ATAN = 9L;
    private final static int mExportVarIdx_FUNCTION1_ATAN = 14;
    private long mExportVar_FUNCTION1_ATAN;
    public long get_FUNCTION1_ATAN() {
        return mExportVar_FUNCTION1_ATAN;
    }

    public FieldID getFieldID_FUNCTION1_ATAN() {
        return createFieldID(mExportVarIdx_FUNCTION1_ATAN, null);
    }

    public final static long const_FUNCTION1_ACOT = 10L;
    private final static int mExportVarIdx_FUNCTION1_ACOT = 15;
    private long mExportVar_FUNCTION1_ACOT;
    public long get_FUNCTION1_ACOT() {
        return mExportVar_FUNCTION1_ACOT;
    }

    public FieldID getFieldID_FUNCTION1_ACOT() {
        return createFieldID(mExportVarIdx_FUNCTION1_ACOT, null);
    }

    public final static long const_FUNCTION1_ASEC = 11L;
    private final static int mExportVarIdx_FUNCTION1_ASEC = 16;
    private long mExportVar_FUNCTION1_ASEC;
    public long get_FUNCTION1_ASEC() {
        return mExportVar_FUNCTION1_ASEC;
    }

    public FieldID getFieldID_FUNCTION1_ASEC() {
        return createFieldID(mExportVarIdx_FUNCTION1_ASEC, null);
    }

    public final static long const_FUNCTION1_ACSC = 12L;
    private final static int mExportVarIdx_FUNCTION1_ACSC = 17;
    private long mExportVar_FUNCTION1_ACSC;
    public long get_FUNCTION1_ACSC() {
        return mExportVar_FUNCTION1_ACSC;
    }

    public FieldID getFieldID_FUNCTION1_ACSC() {
        return createFieldID(mExportVarIdx_FUNCTION1_ACSC, null);
    }

    public final static long const_FUNCTION1_SINH = 13L;
    private final static int mExportVarIdx_FUNCTION1_SINH = 18;
    private long mExportVar_FUNCTION1_SINH;
    public long get_FUNCTION1_SINH() {
        return mExportVar_FUNCTION1_SINH;
    }

    public FieldID getFieldID_FUNCTION1_SINH() {
        return createFieldID(mExportVarIdx_FUNCTION1_SINH, null);
    }

    public final static long const_FUNCTION1_COSH = 14L;
    private final static int mExportVarIdx_FUNCTION1_COSH = 19;
    private long mExportVar_FUNCTION1_COSH;
    public long get_FUNCTION1_COSH() {
        return mExportVar_FUNCTION1_COSH;
    }

    public FieldID getFieldID_FUNCTION1_COSH() {
        return createFieldID(mExportVarIdx_FUNCTION1_COSH, null);
    }

    public final static long const_FUNCTION1_TANH = 15L;
    private final static int mExportVarIdx_FUNCTION1_TANH = 20;
    private long mExportVar_FUNCTION1_TANH;
    public long get_FUNCTION1_TANH() {
        return mExportVar_FUNCTION1_TANH;
    }

    public FieldID getFieldID_FUNCTION1_TANH() {
        return createFieldID(mExportVarIdx_FUNCTION1_TANH, null);
    }

    public final static long const_FUNCTION1_COTH = 16L;
    private final static int mExportVarIdx_FUNCTION1_COTH = 21;
    private long mExportVar_FUNCTION1_COTH;
    public long get_FUNCTION1_COTH() {
        return mExportVar_FUNCTION1_COTH;
    }

    public FieldID getFieldID_FUNCTION1_COTH() {
        return createFieldID(mExportVarIdx_FUNCTION1_COTH, null);
    }

    public final static long const_FUNCTION1_SECH = 17L;
    private final static int mExportVarIdx_FUNCTION1_SECH = 22;
    private long mExportVar_FUNCTION1_SECH;
    public long get_FUNCTION1_SECH() {
        return mExportVar_FUNCTION1_SECH;
    }

    public FieldID getFieldID_FUNCTION1_SECH() {
        return createFieldID(mExportVarIdx_FUNCTION1_SECH, null);
    }

    public final static long const_FUNCTION1_CSCH = 18L;
    private final static int mExportVarIdx_FUNCTION1_CSCH = 23;
    private long mExportVar_FUNCTION1_CSCH;
    public long get_FUNCTION1_CSCH() {
        return mExportVar_FUNCTION1_CSCH;
    }

    public FieldID getFieldID_FUNCTION1_CSCH() {
        return createFieldID(mExportVarIdx_FUNCTION1_CSCH, null);
    }

    public final static long const_FUNCTION1_ASINH = 19L;
    private final static int mExportVarIdx_FUNCTION1_ASINH = 24;
    private long mExportVar_FUNCTION1_ASINH;
    public long get_FUNCTION1_ASINH() {
        return mExportVar_FUNCTION1_ASINH;
    }

    public FieldID getFieldID_FUNCTION1_ASINH() {
        return createFieldID(mExportVarIdx_FUNCTION1_ASINH, null);
    }

    public final static long const_FUNCTION1_ACOSH = 20L;
    private final static int mExportVarIdx_FUNCTION1_ACOSH = 25;
    private long mExportVar_FUNCTION1_ACOSH;
    public long get_FUNCTION1_ACOSH() {
        return mExportVar_FUNCTION1_ACOSH;
    }

    public FieldID getFieldID_FUNCTION1_ACOSH() {
        return createFieldID(mExportVarIdx_FUNCTION1_ACOSH, null);
    }

    public final static long const_FUNCTION1_ATANH = 21L;
    private final static int mExportVarIdx_FUNCTION1_ATANH = 26;
    private long mExportVar_FUNCTION1_ATANH;
    public long get_FUNCTION1_ATANH() {
        return mExportVar_FUNCTION1_ATANH;
    }

    public FieldID getFieldID_FUNCTION1_ATANH() {
        return createFieldID(mExportVarIdx_FUNCTION1_ATANH, null);
    }

    public final static long const_FUNCTION1_ACOTH = 22L;
    private final static int mExportVarIdx_FUNCTION1_ACOTH = 27;
    private long mExportVar_FUNCTION1_ACOTH;
    public long get_FUNCTION1_ACOTH() {
        return mExportVar_FUNCTION1_ACOTH;
    }

    public FieldID getFieldID_FUNCTION1_ACOTH() {
        return createFieldID(mExportVarIdx_FUNCTION1_ACOTH, null);
    }

    public final static long const_FUNCTION1_ASECH = 23L;
    private final static int mExportVarIdx_FUNCTION1_ASECH = 28;
    private long mExportVar_FUNCTION1_ASECH;
    public long get_FUNCTION1_ASECH() {
        return mExportVar_FUNCTION1_ASECH;
    }

    public FieldID getFieldID_FUNCTION1_ASECH() {
        return createFieldID(mExportVarIdx_FUNCTION1_ASECH, null);
    }

    public final static long const_FUNCTION1_ACSCH = 24L;
    private final static int mExportVarIdx_FUNCTION1_ACSCH = 29;
    private long mExportVar_FUNCTION1_ACSCH;
    public long get_FUNCTION1_ACSCH() {
        return mExportVar_FUNCTION1_ACSCH;
    }

    public FieldID getFieldID_FUNCTION1_ACSCH() {
        return createFieldID(mExportVarIdx_FUNCTION1_ACSCH, null);
    }

    public final static long const_FUNCTION1_LN = 25L;
    private final static int mExportVarIdx_FUNCTION1_LN = 30;
    private long mExportVar_FUNCTION1_LN;
    public long get_FUNCTION1_LN() {
        return mExportVar_FUNCTION1_LN;
    }

    public FieldID getFieldID_FUNCTION1_LN() {
        return createFieldID(mExportVarIdx_FUNCTION1_LN, null);
    }

    public final static long const_FUNCTION1_ABS = 26L;
    private final static int mExportVarIdx_FUNCTION1_ABS = 31;
    private long mExportVar_FUNCTION1_ABS;
    public long get_FUNCTION1_ABS() {
        return mExportVar_FUNCTION1_ABS;
    }

    public FieldID getFieldID_FUNCTION1_ABS() {
        return createFieldID(mExportVarIdx_FUNCTION1_ABS, null);
    }

    public final static long const_FUNCTION1_DET = 27L;
    private final static int mExportVarIdx_FUNCTION1_DET = 32;
    private long mExportVar_FUNCTION1_DET;
    public long get_FUNCTION1_DET() {
        return mExportVar_FUNCTION1_DET;
    }

    public FieldID getFieldID_FUNCTION1_DET() {
        return createFieldID(mExportVarIdx_FUNCTION1_DET, null);
    }

    public final static long const_FUNCTION1_TR = 28L;
    private final static int mExportVarIdx_FUNCTION1_TR = 33;
    private long mExportVar_FUNCTION1_TR;
    public long get_FUNCTION1_TR() {
        return mExportVar_FUNCTION1_TR;
    }

    public FieldID getFieldID_FUNCTION1_TR() {
        return createFieldID(mExportVarIdx_FUNCTION1_TR, null);
    }

    public final static long const_FUNCTION1_ADJ = 29L;
    private final static int mExportVarIdx_FUNCTION1_ADJ = 34;
    private long mExportVar_FUNCTION1_ADJ;
    public long get_FUNCTION1_ADJ() {
        return mExportVar_FUNCTION1_ADJ;
    }

    public FieldID getFieldID_FUNCTION1_ADJ() {
        return createFieldID(mExportVarIdx_FUNCTION1_ADJ, null);
    }

    public final static long const_FUNCTION1_RANK = 30L;
    private final static int mExportVarIdx_FUNCTION1_RANK = 35;
    private long mExportVar_FUNCTION1_RANK;
    public long get_FUNCTION1_RANK() {
        return mExportVar_FUNCTION1_RANK;
    }

    public FieldID getFieldID_FUNCTION1_RANK() {
        return createFieldID(mExportVarIdx_FUNCTION1_RANK, null);
    }

    public final static long const_FUNCTION1_INV = 31L;
    private final static int mExportVarIdx_FUNCTION1_INV = 36;
    private long mExportVar_FUNCTION1_INV;
    public long get_FUNCTION1_INV() {
        return mExportVar_FUNCTION1_INV;
    }

    public FieldID getFieldID_FUNCTION1_INV() {
        return createFieldID(mExportVarIdx_FUNCTION1_INV, null);
    }

    /**
     * LOG has code 1 but slot 37, so it continues the slot count straight after INV's slot 36.
     */
    public final static long const_FUNCTION2_LOG = 1L;
    private final static int mExportVarIdx_FUNCTION2_LOG = 37;
    private long mExportVar_FUNCTION2_LOG;
    public long get_FUNCTION2_LOG() {
        return mExportVar_FUNCTION2_LOG;
    }

    public FieldID getFieldID_FUNCTION2_LOG() {
        return createFieldID(mExportVarIdx_FUNCTION2_LOG, null);
    }

    public final static long const_FUNCTION2_ROOT = 2L;
    private final static int mExportVarIdx_FUNCTION2_ROOT = 38;
    private long mExportVar_FUNCTION2_ROOT;
    public long get_FUNCTION2_ROOT() {
        return mExportVar_FUNCTION2_ROOT;
    }

    public FieldID getFieldID_FUNCTION2_ROOT() {
        return createFieldID(mExportVarIdx_FUNCTION2_ROOT, null);
    }

    /**
     * Unary-arity code 1 lives at slot 39, and the binary code 2 follows at slot 40.
     */
    public final static long const_OPERATOR_UNARY = 1L;
    private final static int mExportVarIdx_OPERATOR_UNARY = 39;
    private long mExportVar_OPERATOR_UNARY;
    public long get_OPERATOR_UNARY() {
        return mExportVar_OPERATOR_UNARY;
    }

    public FieldID getFieldID_OPERATOR_UNARY() {
        return createFieldID(mExportVarIdx_OPERATOR_UNARY, null);
    }

    public final static long const_OPERATOR_BINARY = 2L;
    private final static int mExportVarIdx_OPERATOR_BINARY = 40;
    private long mExportVar_OPERATOR_BINARY;
    public long get_OPERATOR_BINARY() {
        return mExportVar_OPERATOR_BINARY;
    }

    public FieldID getFieldID_OPERATOR_BINARY() {
        return createFieldID(mExportVarIdx_OPERATOR_BINARY, null);
    }

    public final static long const_OPERATOR1_PERCENTAGE = 1L;
    private final static int mExportVarIdx_OPERATOR1_PERCENTAGE = 41;
    private long mExportVar_OPERATOR1_PERCENTAGE;
    public long get_OPERATOR1_PERCENTAGE() {
        return mExportVar_OPERATOR1_PERCENTAGE;
    }

    public FieldID getFieldID_OPERATOR1_PERCENTAGE() {
        return createFieldID(mExportVarIdx_OPERATOR1_PERCENTAGE, null);
    }

    public final static long const_OPERATOR1_FACTORIAL = 2L;
    private final static int mExportVarIdx_OPERATOR1_FACTORIAL = 42;
    private long mExportVar_OPERATOR1_FACTORIAL;
    public long get_OPERATOR1_FACTORIAL() {
        return mExportVar_OPERATOR1_FACTORIAL;
    }

    public FieldID getFieldID_OPERATOR1_FACTORIAL() {
        return createFieldID(mExportVarIdx_OPERATOR1_FACTORIAL, null);
    }

    public final static long const_OPERATOR1_NOT = 3L;
    private final static int mExportVarIdx_OPERATOR1_NOT = 43;
    private long mExportVar_OPERATOR1_NOT;
    public long get_OPERATOR1_NOT() {
        return mExportVar_OPERATOR1_NOT;
    }

    public FieldID getFieldID_OPERATOR1_NOT() {
        return createFieldID(mExportVarIdx_OPERATOR1_NOT, null);
    }

    public final static long const_OPERATOR1_MINUS = 4L;
    private final static int mExportVarIdx_OPERATOR1_MINUS = 44;
    private long mExportVar_OPERATOR1_MINUS;
    public long get_OPERATOR1_MINUS() {
        return mExportVar_OPERATOR1_MINUS;
    }

    public FieldID getFieldID_OPERATOR1_MINUS() {
        return createFieldID(mExportVarIdx_OPERATOR1_MINUS, null);
    }

    public final static long const_OPERATOR1_TRANSPOSE = 5L;
    private final static int mExportVarIdx_OPERATOR1_TRANSPOSE = 45;
    private long mExportVar_OPERATOR1_TRANSPOSE;
    public long get_OPERATOR1_TRANSPOSE() {
        return mExportVar_OPERATOR1_TRANSPOSE;
    }

    public FieldID getFieldID_OPERATOR1_TRANSPOSE() {
        return createFieldID(mExportVarIdx_OPERATOR1_TRANSPOSE, null);
    }

    public final static long const_OPERATOR2_PLUS = 1L;
    private final static int mExportVarIdx_OPERATOR2_PLUS = 46;
    private long mExportVar_OPERATOR2_PLUS;
    public long get_OPERATOR2_PLUS() {
        return mExportVar_OPERATOR2_PLUS;
    }

    public FieldID getFieldID_OPERATOR2_PLUS() {
        return createFieldID(mExportVarIdx_OPERATOR2_PLUS, null);
    }

    public final static long const_OPERATOR2_MINUS = 2L;
    private final static int mExportVarIdx_OPERATOR2_MINUS = 47;
    private long mExportVar_OPERATOR2_MINUS;
    public long get_OPERATOR2_MINUS() {
        return mExportVar_OPERATOR2_MINUS;
    }

    public FieldID getFieldID_OPERATOR2_MINUS() {
        return createFieldID(mExportVarIdx_OPERATOR2_MINUS, null);
    }

    public final static long const_OPERATOR2_MULT = 3L;
    private final static int mExportVarIdx_OPERATOR2_MULT = 48;
    private long mExportVar_OPERATOR2_MULT;
    public long get_OPERATOR2_MULT() {
        return mExportVar_OPERATOR2_MULT;
    }

    public FieldID getFieldID_OPERATOR2_MULT() {
        return createFieldID(mExportVarIdx_OPERATOR2_MULT, null);
    }

    public final static long const_OPERATOR2_DIV = 4L;
    private final static int mExportVarIdx_OPERATOR2_DIV = 49;
    private long mExportVar_OPERATOR2_DIV;
    public long get_OPERATOR2_DIV() {
        return mExportVar_OPERATOR2_DIV;
    }

    public FieldID getFieldID_OPERATOR2_DIV() {
        return createFieldID(mExportVarIdx_OPERATOR2_DIV, null);
    }

    public final static long const_OPERATOR2_SHL = 5L;
    private final static int mExportVarIdx_OPERATOR2_SHL = 50;
    private long mExportVar_OPERATOR2_SHL;
    public long get_OPERATOR2_SHL() {
        return mExportVar_OPERATOR2_SHL;
    }

    public FieldID getFieldID_OPERATOR2_SHL() {
        return createFieldID(mExportVarIdx_OPERATOR2_SHL, null);
    }

    public final static long const_OPERATOR2_SHR = 6L;
    private final static int mExportVarIdx_OPERATOR2_SHR = 51;
    private long mExportVar_OPERATOR2_SHR;
    public long get_OPERATOR2_SHR() {
        return mExportVar_OPERATOR2_SHR;
    }

    public FieldID getFieldID_OPERATOR2_SHR() {
        return createFieldID(mExportVarIdx_OPERATOR2_SHR, null);
    }

    public final static long const_OPERATOR2_AND = 7L;
    private final static int mExportVarIdx_OPERATOR2_AND = 52;
    private long mExportVar_OPERATOR2_AND;
    public long get_OPERATOR2_AND() {
        return mExportVar_OPERATOR2_AND;
    }

    public FieldID getFieldID_OPERATOR2_AND() {
        return createFieldID(mExportVarIdx_OPERATOR2_AND, null);
    }

    public final static long const_OPERATOR2_OR = 8L;
    private final static int mExportVarIdx_OPERATOR2_OR = 53;
    private long mExportVar_OPERATOR2_OR;
    public long get_OPERATOR2_OR() {
        return mExportVar_OPERATOR2_OR;
    }

    public FieldID getFieldID_OPERATOR2_OR() {
        return createFieldID(mExportVarIdx_OPERATOR2_OR, null);
    }

    public final static long const_OPERATOR2_XOR = 9L;
    private final static int mExportVarIdx_OPERATOR2_XOR = 54;
    private long mExportVar_OPERATOR2_XOR;
    public long get_OPERATOR2_XOR() {
        return mExportVar_OPERATOR2_XOR;
    }

    public FieldID getFieldID_OPERATOR2_XOR() {
        return createFieldID(mExportVarIdx_OPERATOR2_XOR, null);
    }

    /**
     * POWER, with code 10, is the last binary operator code and takes slot 55, just before the
     * angle-type bytes.
     */
    public final static long const_OPERATOR2_POWER = 10L;
    private final static int mExportVarIdx_OPERATOR2_POWER = 55;
    private long mExportVar_OPERATOR2_POWER;
    public long get_OPERATOR2_POWER() {
        return mExportVar_OPERATOR2_POWER;
    }

    public FieldID getFieldID_OPERATOR2_POWER() {
        return createFieldID(mExportVarIdx_OPERATOR2_POWER, null);
    }

    /**
     * Byte constant, so comparisons against get_ANGLE_TYPE_DEG() need no cast.
     */
    public final static byte const_ANGLE_TYPE_DEG = 1;
    private final static int mExportVarIdx_ANGLE_TYPE_DEG = 56;
    private byte mExportVar_ANGLE_TYPE_DEG;
    public byte get_ANGLE_TYPE_DEG() {
        return mExportVar_ANGLE_TYPE_DEG;
    }

    public FieldID getFieldID_ANGLE_TYPE_DEG() {
        return createFieldID(mExportVarIdx_ANGLE_TYPE_DEG, null);
    }

    public final static byte const_ANGLE_TYPE_GRAD = 2;
    private final static int mExportVarIdx_ANGLE_TYPE_GRAD = 57;
    private byte mExportVar_ANGLE_TYPE_GRAD;
    public byte get_ANGLE_TYPE_GRAD() {
        return mExportVar_ANGLE_TYPE_GRAD;
    }

    public FieldID getFieldID_ANGLE_TYPE_GRAD() {
        return createFieldID(mExportVarIdx_ANGLE_TYPE_GRAD, null);
    }

    /**
     * RAD has code 3 and slot 58, the last of the scalar codes before the Float2 factors.
     */
    public final static byte const_ANGLE_TYPE_RAD = 3;
    private final static int mExportVarIdx_ANGLE_TYPE_RAD = 58;
    private byte mExportVar_ANGLE_TYPE_RAD;
    public byte get_ANGLE_TYPE_RAD() {
        return mExportVar_ANGLE_TYPE_RAD;
    }

    public FieldID getFieldID_ANGLE_TYPE_RAD() {
        return createFieldID(mExportVarIdx_ANGLE_TYPE_RAD, null);
    }

    /**
     * The Float2 factors have no const_ static, so callers have to read them through their getters
     * on an instance.
     */
    private final static int mExportVarIdx_DEG_TO = 59;
    private Float2 mExportVar_DEG_TO;
    /**
     * Returns the mirror object itself. Changing its x or y alters what later callers see here but
     * sends nothing to the script, since the class has no setter for it.
     */
    public Float2 get_DEG_TO() {
        return mExportVar_DEG_TO;
    }

    public FieldID getFieldID_DEG_TO() {
        return createFieldID(mExportVarIdx_DEG_TO, null);
    }

    private final static int mExportVarIdx_GRAD_TO = 60;
    private Float2 mExportVar_GRAD_TO;
    public Float2 get_GRAD_TO() {
        return mExportVar_GRAD_TO;
    }

    public FieldID getFieldID_GRAD_TO() {
        return createFieldID(mExportVarIdx_GRAD_TO, null);
    }

    private final static int mExportVarIdx_DEG_FROM = 61;
    private Float2 mExportVar_DEG_FROM;
    public Float2 get_DEG_FROM() {
        return mExportVar_DEG_FROM;
    }

    public FieldID getFieldID_DEG_FROM() {
        return createFieldID(mExportVarIdx_DEG_FROM, null);
    }

    private final static int mExportVarIdx_GRAD_FROM = 62;
    private Float2 mExportVar_GRAD_FROM;
    public Float2 get_GRAD_FROM() {
        return mExportVar_GRAD_FROM;
    }

    public FieldID getFieldID_GRAD_FROM() {
        return createFieldID(mExportVarIdx_GRAD_FROM, null);
    }

    /**
     * First writable export. Slots 63 to 68 are the only ones with setters.
     */
    private final static int mExportVarIdx_gTokens = 63;
    private Allocation mExportVar_gTokens;
    /**
     * Synchronized so concurrent setters cannot interleave between setVar and the mirror write.
     * setVar runs first, so if it throws, the mirror keeps its previous Allocation.
     */
    public synchronized void set_gTokens(Allocation v) {
        setVar(mExportVarIdx_gTokens, v);
        mExportVar_gTokens = v;
    }

    /**
     * Not synchronized. It returns the last Allocation stored by the setter, or null if the setter
     * was never called, since an object field starts as null.
     */
    public Allocation get_gTokens() {
        return mExportVar_gTokens;
    }

    public FieldID getFieldID_gTokens() {
        return createFieldID(mExportVarIdx_gTokens, null);
    }

    /**
     * Bound the same way as gTokens, through the Allocation overload of setVar with no packer.
     */
    private final static int mExportVarIdx_gGraphData = 64;
    private Allocation mExportVar_gGraphData;
    public synchronized void set_gGraphData(Allocation v) {
        setVar(mExportVarIdx_gGraphData, v);
        mExportVar_gGraphData = v;
    }

    public Allocation get_gGraphData() {
        return mExportVar_gGraphData;
    }

    public FieldID getFieldID_gGraphData() {
        return createFieldID(mExportVarIdx_gGraphData, null);
    }

    /**
     * Separate from gGraphData. Each Allocation goes to its own slot, 64 or 65, and replacing one
     * leaves the other bound.
     */
    private final static int mExportVarIdx_gGraphDataComplex = 65;
    private Allocation mExportVar_gGraphDataComplex;
    public synchronized void set_gGraphDataComplex(Allocation v) {
        setVar(mExportVarIdx_gGraphDataComplex, v);
        mExportVar_gGraphDataComplex = v;
    }

    public Allocation get_gGraphDataComplex() {
        return mExportVar_gGraphDataComplex;
    }

    public FieldID getFieldID_gGraphDataComplex() {
        return createFieldID(mExportVarIdx_gGraphDataComplex, null);
    }

    private final static int mExportVarIdx_gScript = 66;
    private Script mExportVar_gScript;
    /**
     * Accepts any Script, which is bound through setVar like the Allocation globals.
     */
    public synchronized void set_gScript(Script v) {
        setVar(mExportVarIdx_gScript, v);
        mExportVar_gScript = v;
    }

    public Script get_gScript() {
        return mExportVar_gScript;
    }

    public FieldID getFieldID_gScript() {
        return createFieldID(mExportVarIdx_gScript, null);
    }

    private final static int mExportVarIdx_gDeltaY = 67;
    private float mExportVar_gDeltaY;
    /**
     * A float goes through setVar's float overload directly, so no FieldPacker is needed, unlike
     * the unsigned byte below.
     */
    public synchronized void set_gDeltaY(float v) {
        setVar(mExportVarIdx_gDeltaY, v);
        mExportVar_gDeltaY = v;
    }

    /**
     * Returns 0.0f until set_gDeltaY is first called, because the mirror field starts at Java's
     * default.
     */
    public float get_gDeltaY() {
        return mExportVar_gDeltaY;
    }

    public FieldID getFieldID_gDeltaY() {
        return createFieldID(mExportVarIdx_gDeltaY, null);
    }

    /**
     * Slot 68 is the last exported variable.
     */
    private final static int mExportVarIdx_gAngleType = 68;
    /**
     * Held as a short because Java has no unsigned byte. The script-side value is one unsigned
     * 8-bit byte, 0 to 255.
     */
    private short mExportVar_gAngleType;
    public synchronized void set_gAngleType(short v) {
        // Reset rewinds the cached packer to its start. Without it, a second call would try to
        // write past the one-byte buffer.
        if (__rs_fp_U8!= null) {
            __rs_fp_U8.reset();
        } else {
            // A capacity of exactly one byte fits the single U8 value.
            __rs_fp_U8 = new FieldPacker(1);
        }
        // FieldPacker.addU8 throws IllegalArgumentException for values outside 0 to 255, which
        // leaves both the script and the mirror unchanged. Passing ANGLE_TYPE_RAD, the byte 3,
        // widens to short 3 and packs as the single byte 0x03.
        __rs_fp_U8.addU8(v);
        // Sends the packed byte to slot 68. The packer stays cached for the next call.
        setVar(mExportVarIdx_gAngleType, __rs_fp_U8);
        // The mirror is written last, so it changes only after both packing and setVar succeed.
        mExportVar_gAngleType = v;
    }

    /**
     * Returns 0 until the setter has run once.
     */
    public short get_gAngleType() {
        return mExportVar_gAngleType;
    }

    public FieldID getFieldID_gAngleType() {
        return createFieldID(mExportVarIdx_gAngleType, null);
    }

    /**
     * Kernel slot numbering is separate from the variable and function slots, so index 0 here does
     * not refer to the NUMBER variable.
     */
    private final static int mExportForEachIdx_root = 0;
    /**
     * Builds a KernelID for the root kernel, for use when wiring it into a script group. The value
     * 35 is passed through as given, and both Types are null.
     */
    public Script.KernelID getKernelID_root() {
        return createKernelID(mExportForEachIdx_root, 35, null, null);
    }

    /**
     * Passing null launch options runs the kernel over the whole allocation.
     */
    public void forEach_root(Allocation ain, Allocation aout) {
        forEach_root(ain, aout, null);
    }

    /**
     * Validates both allocations before launching, so a mismatch is reported in Java instead of
     * reaching the script.
     */
    public void forEach_root(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // Both allocations must hold three-float vector elements. A null ain or aout fails here
        // with a NullPointerException before anything is launched.
        if (!ain.getType().getElement().isCompatible(__F32_3)) {
            throw new RSRuntimeException("Type mismatch with F32_3!");
        }
        if (!aout.getType().getElement().isCompatible(__F32_3)) {
            throw new RSRuntimeException("Type mismatch with F32_3!");
        }
        // Beyond matching element types, the input and output must have identical shapes.
        Type t0, t1;  // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // Every dimension has to match. For example, an input of X 100 with an output of X 100 and
        // Y 2 fails, because Y is 0 against 2 and the counts are 100 against 200.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // No user data is packed. The launch options pass straight through and may narrow the
        // range.
        forEach(mExportForEachIdx_root, ain, aout, null, sc);
    }

    /**
     * Invokable-function slot 0, numbered independently of kernels and variables.
     */
    private final static int mExportFuncIdx_result = 0;
    /**
     * Calls the script's invokable function, passing two Allocations packed in a fixed order.
     */
    public void invoke_result(Allocation vertex_coord, Allocation ae) {
        // A new packer is allocated on every call, unlike the cached one in set_gAngleType, and is
        // sized 4*2 bytes for the two references.
        FieldPacker result_fp = new FieldPacker(4*2);
        // The order of the addObj calls fixes the packed layout: vertex_coord first, then ae.
        result_fp.addObj(vertex_coord);
        result_fp.addObj(ae);
        // Hands the packed arguments to function slot 0 in a single call.
        invoke(mExportFuncIdx_result, result_fp);
    }

}
