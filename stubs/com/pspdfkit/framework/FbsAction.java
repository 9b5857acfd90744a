// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import java.util.ArrayList;
import java.util.List;

/** An action table: union type tag, the action's own table and its sub actions. */
public final class FbsAction extends FbsTable {
    private final short type;
    private final byte actionType;
    private final FbsTable table;
    private final List<FbsAction> subActions;

    public FbsAction(short type, byte actionType, FbsTable table, List<FbsAction> subActions) {
        this.type = type;
        this.actionType = actionType;
        this.table = table;
        this.subActions = subActions;
    }

    public short getType() { return type; }

    public byte getActionType() { return actionType; }

    /** The action's table (the argument only names the expected kind). */
    public FbsTable getTable(FbsTable kind) { return table; }

    public int getSubActionCount() { return subActions.size(); }

    public FbsAction getSubAction(int index) { return subActions.get(index); }

    public static int createSubActionsVector(FbsBuilder builder, int[] offsets) {
        return builder.add(offsets.clone());
    }

    public static void startAction(FbsBuilder builder) { builder.pending.clear(); }

    public static void addShort(FbsBuilder builder, short type) { builder.pending.add(type); }

    public static void addByte(FbsBuilder builder, byte actionType) { builder.pending.add(actionType); }

    public static void addOffset(FbsBuilder builder, int tableOffset) { builder.pending.add(tableOffset); }

    public static void addVector(FbsBuilder builder, int vectorOffset) { builder.pending.add(vectorOffset); }

    /** Ends the table started with {@link #startAction}, from its type, action type, table and vector. */
    public static int endAction(FbsBuilder builder) {
        List<Object> fields = new ArrayList<>(builder.pending);
        builder.pending.clear();
        List<FbsAction> subActions = new ArrayList<>();
        for (int offset : (int[]) builder.get((Integer) fields.get(3))) {
            if (offset != 0) subActions.add((FbsAction) builder.get(offset));
        }
        return builder.add(new FbsAction((Short) fields.get(0), (Byte) fields.get(1),
                (FbsTable) builder.get((Integer) fields.get(2)), subActions));
    }
}
