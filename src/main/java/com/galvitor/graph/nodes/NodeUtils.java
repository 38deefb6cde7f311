/*
 * Converts expression node trees to and from a compact byte format, packs lists of such byte
 * arrays into a Base64 string, and offers helpers that print, compare and search trees.
 * exportTreeToByteArray walks each sibling chain and writes every node's NodeType id, matrix sizes
 * after a matrix id, and an ERROR id closing each child chain. importTree and
 * importTreeFromByteArray read the same stream back, build nodes through NodeType.createNode and
 * link them with put. Writer and reader must change together, since the format has no version or
 * length fields. Most failures come back as null rather than as exceptions.
 */
package com.galvitor.graph.nodes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.galvitor.graph.utils.MatrixInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers only; trees are walked through childNodes for nesting and nextNode for the
 * sibling chain.
 */
public final class NodeUtils {

    /**
     * Encode list of byte arrays into string
     *
     * @param arrays list of byte arrays
     * @return encoded string
     */
    public static @Nullable String encode(@NonNull List<byte[]> arrays) {
        // Java serialization of the whole list, then Base64, so the bytes fit in a string.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutput objectOutput;
        try {
            objectOutput = new ObjectOutputStream(byteArrayOutputStream);
            objectOutput.writeObject(arrays);
            objectOutput.close();
        } catch (IOException ignored) {
            // A serialization failure gives null, so callers must handle a missing result.
            return null;
        }
        // decode must use the same flag.
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Decode string into list of byte arrays
     *
     * @param encoded encoded string
     * @return list of byte arrays
     */
    static public @Nullable List<byte[]> decode(@NonNull String encoded) {
        // Reverses encode: Base64 decoding with the same flag, then Java deserialization.
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInput objectInput = null;
        Object object;
        try {
            objectInput = new ObjectInputStream(byteArrayInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Runs for each class named in the stream before it is used. Any class outside
                    // isListOfBytesClass aborts the read with InvalidClassException, which the
                    // catch below turns into null.
                    Class<?> clazz = super.resolveClass(desc);
                    if (!isListOfBytesClass(clazz)) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in encoded list");
                    }
                    return clazz;
                }
            };
            // Reads one object, the list written by encode; bytes after it are not read.
            object = objectInput.readObject();
        } catch (Exception ignored) {
            if (objectInput != null) {
                try {
                    objectInput.close();
                } catch (IOException ignored2) {
                    // ignore close exception
                }
            }
            return null;
        }
        // A stream holding anything other than a list, such as a bare byte array, gives null.
        if (object instanceof List) {
            //noinspection unchecked
            return (List<byte[]>) object;
        }
        return null;
    }

    private static boolean isListOfBytesClass(@NonNull Class<?> clazz) {
        // Accepts the three array classes plus any Collection class in the java.util package;
        // java.util.ArrayList passes, while a Collection from another package or any
        // non-collection class is rejected.
        if (clazz == byte[].class || clazz == byte[][].class || clazz == Object[].class) {
            return true;
        }
        return Collection.class.isAssignableFrom(clazz) && clazz.getName().startsWith("java.util.");
    }

    /**
     * Create new node tree from byte array
     *
     * @param bytes byte array
     * @return created tree
     */
    static public @Nullable Node importTree(@NonNull byte[] bytes, @NonNull NodePreferences preferences) {
        // An empty array has no root id to read, so there is no tree.
        if (bytes.length == 0) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            // The first short is the root's NodeType id; an unknown id gives null.
            NodeType nodeType = NodeType.fromValue(dataInputStream.readShort());
            if (nodeType == null) {
                return null;
            }
            Node node = nodeType.createNode(preferences);
            // A root with no child slots takes the rest of the stream as its own sibling chain.
            // Otherwise each child slot reads one chain in order, each ended by an ERROR id,
            // matching how exportTreeToByteArray writes children. For example, a MAIN root with
            // one child slot holding 1 + 2 is stored as the ids of MAIN, 1, +, 2 and ERROR, and
            // that slot reads 1, + and 2 before stopping at ERROR.
            if (node.childNodes.isEmpty()) {
                importTreeFromByteArray(node, dataInputStream, preferences);
            } else {
                for (Node next : node.childNodes) {
                    importTreeFromByteArray(next, dataInputStream, preferences);
                }
            }
            dataInputStream.close();
            return node;
        } catch (Exception ignored) {
            // Any read or build failure, including the IllegalStateException thrown for
            // unsupported groups, yields null instead of a partial tree.
            return null;
        }
    }

    /**
     * Print nodes tree
     *
     * @param node root node
     * @return printed tree
     */
    static public String printNodes(@NonNull Node node) {
        // Walks the sibling chain from node and recurses into children according to each node's
        // group, building a braced text form.
        StringBuilder stringBuilder = new StringBuilder();
        while (true) {
            switch (node.type.getSubType()) {
                case BRACE:
                case NUMBER:
                case VARIABLE:
                case SIGN:
                case CONSTANT:
                case BASE:
                    // Leaf groups print through their own toString.
                    stringBuilder.append(node.toString());
                    break;

                case FRACTION: {
                    // A fraction prints as {{a}/{b}}, with a taken from child 0 and b from child
                    // 1.
                    stringBuilder.append("{");
                    stringBuilder.append("{");
                    stringBuilder.append(printNodes(node.getChildNodes(0)));
                    stringBuilder.append("}/{");
                    stringBuilder.append(printNodes(node.getChildNodes(1)));
                    stringBuilder.append("}");
                    stringBuilder.append("}");
                    break;
                }
                
                case FUNCTION: {
                    // Only the name and an opening parenthesis are written; the function's
                    // children are not printed here.
                    stringBuilder.append(node.toString());
                    stringBuilder.append("(");
                    break;
                }

                case ROOT: {
                    // Always the literal "root" rather than the node's text, then child 0 and
                    // child 1, each in braces.
                    stringBuilder.append("root");
                    stringBuilder.append("{");
                    stringBuilder.append(printNodes(node.getChildNodes(0)));
                    stringBuilder.append("}");
                    stringBuilder.append("{");
                    stringBuilder.append(printNodes(node.getChildNodes(1)));
                    stringBuilder.append("}");
                    break;
                }

                case MATRIX: {
                    // The cast requires every MATRIX node to implement MatrixInterface.
                    MatrixInterface matrixInterface = ((MatrixInterface) node);
                    int rows = matrixInterface.getRows();
                    int cols = matrixInterface.getCols();
                    stringBuilder.append("M"); // identify that its matrix
                    stringBuilder.append("{");
                    for (int row = 0; row < rows; row++) {
                        stringBuilder.append("{");
                        for (int col = 0; col < cols; col++) {
                            stringBuilder.append("{");
                            // Cells are stored row by row, so cell (row, col) is at index
                            // cols*row+col; in a matrix with 3 columns, row 1, col 2 is index 5.
                            stringBuilder.append(printNodes(node.getChildNodes((cols * row) + col)));
                            stringBuilder.append("}");
                        }
                        stringBuilder.append("}");
                    }
                    stringBuilder.append("}");
                    break;
                }

                case LOGARITHM: {
                    // A logarithm prints its text, then child 0 in braces.
                    stringBuilder.append(node.toString());
                    stringBuilder.append("{");
                    stringBuilder.append(printNodes(node.getChildNodes(0)));
                    stringBuilder.append("}");
                    break;
                }

                case POWER:
                    // Power prints ^{child 0} without the node's own text.
                    stringBuilder.append("^");
                    stringBuilder.append("{");
                    stringBuilder.append(printNodes(node.getChildNodes(0)));
                    stringBuilder.append("}");
                    break;

                case SUPER_SCRIPT: {
                    stringBuilder.append("^");
                    // Superscript prints ^ followed by the node's toString, with no braces.
                    stringBuilder.append(node.toString());
                    break;
                }

                case MAIN:
                    // Main adds nothing of its own; only child 0 is printed.
                    stringBuilder.append(printNodes(node.getChildNodes(0)));
                    break;

                case DATA_SET:
                // These groups add no text.
                case EMPTY:
                    break;

                case ERROR:
                default:
                    break;
            }
            // Continue with the next sibling until the chain ends.
            Node nextNode = node.nextNode;
            if (nextNode == null) {
                break;
            }
            node = nextNode;
        }
        return stringBuilder.toString();
    }

    /**
     * Encode node tree into byte array
     *
     * @param node root node
     * @return byte array
     */
    static public @Nullable byte[] exportTree(@NonNull Node node) {
        // No terminator follows the top-level chain; on import, reading stops there because the
        // stream runs out.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            exportTreeToByteArray(node, dataOutputStream);
            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Structural equality: child counts and equals must match at every node, children are compared
     * recursively, and both sibling chains must end at the same step.
     */
    static boolean compareNodeTree(@NonNull Node n1, @NonNull Node n2) {
        while (true) {
            int n1Size = n1.childNodes.size();
            int n2Size = n2.childNodes.size();
            // The size check must come first, because the loop below indexes both child lists with
            // n1Size and would run past a shorter n2 list.
            if (n1Size != n2Size) {
                return false;
            }
            if (!n1.equals(n2)) {
                return false;
            }
            for (int i = 0; i < n1Size; i++) {
                if (!compareNodeTree(n1.childNodes.get(i), n2.childNodes.get(i))) {
                    return false;
                }
            }
            // One chain ending before the other means the trees differ.
            if (n1.nextNode == null && n2.nextNode == null) {
                break;
            } else if (n1.nextNode != null && n2.nextNode != null) {
                n1 = n1.nextNode;
                n2 = n2.nextNode;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Check exists node with type in expression
     *
     * @param type type of nodes to check
     * @param node root node of expression
     * @return true if found at least one node
     */
    static boolean findNodeType(@NonNull NodeType.Type type, @NonNull Node node) {
        // Depth-first search: checks the node, then its children, then moves along the siblings,
        // and returns on the first match.
        while (true) {
            if (node.getType().getSubType() == type) {
                return true;
            }
            for (Node childNode : node.childNodes) {
                if (findNodeType(type, childNode)) {
                    return true;
                }
            }
            Node nextNode = node.nextNode;
            if (nextNode == null) {
                break;
            }
            node = nextNode;
        }
        return false;
    }

    static private void exportTreeToByteArray(@NonNull Node node, @NonNull DataOutputStream dataOutputStream) throws IOException {
        while (true) {
            // Every node starts with its 16-bit id, which the reader dispatches on.
            dataOutputStream.writeShort(node.type.getId());
            List<Node> children = node.childNodes;
            // The matrix size follows its id as two single bytes, columns first, then rows. The
            // reader uses the same order, and each count must fit in one byte.
            if (node.type == NodeType.MATRIX) { // matrix
                Matrix matrix = (Matrix) node;
                dataOutputStream.writeByte(matrix.getCols());
                dataOutputStream.writeByte(matrix.getRows());
            }
            // Each child slot gets its own chain, so the reader can tell from the group alone how
            // many chains to expect.
            for (Node child : children) {
                exportTreeToByteArray(child, dataOutputStream);
                // terminates the child's node list
                dataOutputStream.writeShort(NodeType.ERROR.getId());
            }
            Node nextNode = node.nextNode;
            if (nextNode == null) {
                break;
            }
            node = nextNode;
        }
    }

    static private void importTreeFromByteArray(@NonNull Node parentNode, @NonNull DataInputStream dataInputStream,
                                                @NonNull NodePreferences preferences) throws IOException, IllegalStateException {
        // Reads one sibling chain after parentNode until an ERROR id, an unknown id or the end of
        // the stream.
        while (dataInputStream.available() > 0) {
            NodeType nodeType = NodeType.fromValue(dataInputStream.readShort());
            // An unknown id ends this chain quietly rather than failing the import.
            if (nodeType == null) {
                return;
            }
            switch (nodeType.getSubType()) {
                case BRACE:
                case NUMBER:
                case VARIABLE:
                case SIGN:
                case CONSTANT:
                case BASE:
                case FUNCTION:
                case SUPER_SCRIPT:
                    // The node returned by put becomes the anchor that the next node read is
                    // linked after.
                    parentNode = parentNode.put(nodeType.createNode(preferences));
                    break;

                case LOGARITHM:
                case POWER: {
                    Node created = nodeType.createNode(preferences);
                    parentNode = parentNode.put(created);
                    // The single child chain comes right after the node's id and ends at its own
                    // ERROR id, so it must be read before the next sibling.
                    importTreeFromByteArray(created.childNodes.get(0), dataInputStream, preferences);
                    break;
                }

                case ROOT:
                case FRACTION: {
                    Node created = nodeType.createNode(preferences);
                    parentNode = parentNode.put(created);
                    // Child 0, then child 1, the same order that exportTreeToByteArray writes
                    // them.
                    importTreeFromByteArray(created.childNodes.get(0), dataInputStream, preferences);
                    importTreeFromByteArray(created.childNodes.get(1), dataInputStream, preferences);
                    break;
                }

                case MATRIX: { // matrix
                    // Columns are read before rows to mirror the writer.
                    byte cols = dataInputStream.readByte();
                    byte rows = dataInputStream.readByte();
                    Node created = nodeType.createNode(preferences);
                    ((Matrix) created).setMatrix(cols, rows);
                    // childNodes.get(i) relies on setMatrix having created rows*cols cell slots; a
                    // 2 by 2 matrix reads four chains here.
                    for (int i = 0; i < rows * cols; i++) {
                        importTreeFromByteArray(created.childNodes.get(i), dataInputStream, preferences);
                    }
                    // Unlike the other groups, the matrix is linked into the chain only after all
                    // its cells are read.
                    parentNode = parentNode.put(created);
                    break;
                }

                // An EMPTY id takes no further bytes and adds no node.
                case EMPTY:
                    break; // ignore it

                case DATA_SET:
                    // The exception ends the whole import, which importTree reports as null.
                    throw new IllegalStateException("Not implemented");

                case ERROR:
                    // end of the current node list
                    return;

                case MAIN:
                    // Not allowed main to node type code
                default:
                    // A MAIN id inside a chain, or any unlisted group, aborts the import the same
                    // way.
                    throw new IllegalStateException();
            }
        }
    }
}
