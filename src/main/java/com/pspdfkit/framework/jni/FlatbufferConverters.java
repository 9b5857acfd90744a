/*
 * Converts between the flatbuffer tables exchanged with native code and the Java values and action
 * objects used elsewhere. Colors, dates in whole seconds, rectangles, enums stored as ordinals and
 * enum sets stored as bit masks each have two methods: one reads a table, and one appends to an
 * FbsBuilder and returns the new offset. Null maps to null in both directions. toAction reads an
 * action tree depth-first, converting sub-actions before their parent and passing hide, reset-form
 * and submit-form tables to private helpers. toFbsActionOffset writes the tree the other way,
 * finishing every sub-action, string and vector before it starts the parent table, and it writes
 * only six action types.
 */
package com.pspdfkit.framework.jni;

import android.graphics.RectF;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.GoToRemoteAction;
import com.pspdfkit.annotations.actions.HideAction;
import com.pspdfkit.annotations.actions.ImportDataAction;
import com.pspdfkit.annotations.actions.JavaScriptAction;
import com.pspdfkit.annotations.actions.LaunchAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.ResetFormAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.annotations.actions.SubmitFormAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.framework.FbsAction;
import com.pspdfkit.framework.FbsActionTypes;
import com.pspdfkit.framework.FbsBuilder;
import com.pspdfkit.framework.FbsColor;
import com.pspdfkit.framework.FbsDate;
import com.pspdfkit.framework.FbsGoToAction;
import com.pspdfkit.framework.FbsGoToEmbeddedAction;
import com.pspdfkit.framework.FbsGoToRemoteAction;
import com.pspdfkit.framework.FbsHideAction;
import com.pspdfkit.framework.FbsJavaScriptAction;
import com.pspdfkit.framework.FbsLaunchAction;
import com.pspdfkit.framework.FbsNamedAction;
import com.pspdfkit.framework.FbsRect;
import com.pspdfkit.framework.FbsRenditionAction;
import com.pspdfkit.framework.FbsResetFormAction;
import com.pspdfkit.framework.FbsRichMediaExecuteAction;
import com.pspdfkit.framework.FbsSubmitFormAction;
import com.pspdfkit.framework.FbsUriAction;
import com.pspdfkit.framework.Logger2;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/** Helper functions to flatbuffers stuff. */
public class FlatbufferConverters {

    /** Converts an object offset to a color. */
    public static Integer toColor(final FbsColor colorOffset) {
        Integer color = null;
        // A missing table gives a null color instead of a default, and toFbsColorOffset maps a
        // null color back to null.
        if (colorOffset != null) {
            color = (int)colorOffset.value();
        }
        return color;
    }

    /** Converts a color to an object offset. */
    public static Integer toFbsColorOffset(final Integer color, FbsBuilder fbb) {
        if (color != null) {
            // Aligns the builder for one 4-byte int, writes the color and returns the offset that
            // endObject reports; a null color writes nothing.
            fbb.prep(4, 4);
            fbb.addInt(color);
            return fbb.endObject();
        }
        return null;
    }

    /** Converts an object offset to a date. */
    public static Date toDate(final FbsDate dateOffset) {
        Date date = null;
        if (dateOffset != null) {
            // The stored value counts whole seconds, so it is scaled to the milliseconds that Date
            // expects; for example, 1500000000 becomes 1500000000000 ms.
            date = new Date(dateOffset.value() * 1000L);
        }
        return date;
    }

    /** Converts a date to an object offset. */
    public static Integer toFbsDateOffset(final Date date, FbsBuilder fbb) {
        if (date != null) {
            fbb.prep(8, 8);
            // Integer division drops sub-second precision, so 1999 ms is written as 1 s and reads
            // back through toDate as 1000 ms.
            fbb.addLong(date.getTime() / 1000);
            return fbb.endObject();
        }
        return null;
    }

    /** Converts an object offset to a {@link RectF}. */
    public static RectF toRect(final FbsRect rectOffset) {
        if (rectOffset != null) {
            // Reads each edge through its named getter, so the left, bottom, right, top order used
            // when writing has no effect here.
            return new RectF(rectOffset.getLeft(), rectOffset.getTop(), rectOffset.getRight(), rectOffset.getBottom());
        }
        return null;
    }

    /** Converts a {@link RectF} to an object offset. */
    public static Integer toFbsRectOffset(final RectF rect, FbsBuilder fbb) {
        if (rect != null) {
            return FbsRect.createRect(
                fbb,
                rect.left,
                rect.bottom, // Stored as left, bottom, right, top.
                rect.right,
                rect.top);
        }
        return null;
    }

    /** Converts an unsigned short to a enum. */
    public static <T extends Enum<T>> T toEnum(final short input, Class<T> enumType) {
        // The short is used directly as an ordinal, so the enum's declaration order must match the
        // stored numbering; a negative or too-large value throws ArrayIndexOutOfBoundsException.
        return enumType.getEnumConstants()[input];
    }

    /** Converts an enum to short */
    public static <T extends Enum<T>> short toFbsEnumOffset(T value, T defaultValue) {
        // A null value falls back to defaultValue's ordinal; if both are null, this throws
        // NullPointerException.
        return (short)(value != null ? value.ordinal() : defaultValue.ordinal());
    }

    /** Converts a long offset to a bit mask-based enum set. */
    public static <T extends Enum<T>> EnumSet<T> toEnumSet(
        final long enumLong, Class<T> enumType, T defaultValue) {
        EnumSet<T> set = EnumSet.noneOf(enumType);
        // Bit i of the mask selects the enum constant with ordinal i; for example, a mask of 5
        // (binary 101) yields the constants with ordinals 0 and 2.
        for (int i = 0; i < enumType.getEnumConstants().length; i++) {
            if ((enumLong & (1 << i)) != 0) {
                set.add(enumType.getEnumConstants()[i]);
            }
        }
        // An empty result becomes a set holding only the default when one is given; otherwise null
        // is returned instead of an empty set, so a mask of 0 with no default reads as null.
        if (defaultValue != null && set.isEmpty()) {
            set.add(defaultValue);
        }
        return set.isEmpty() ? null : set;
    }

    /** Converts an {@link EnumSet} to a long mask. */
    public static <T extends Enum<T>> Long toFbsEnumSetOffset(final EnumSet<T> set) {
        if (set == null) {
            return null;
        }
        // Checked before the loop so that an empty set is written as 0 rather than null, which
        // keeps it distinct from a missing set.
        if (set.isEmpty()) {
            return 0L; // Special value. Empty.
        }
        long value = 0;
        for (T v : set) {
            // Sets the bit at each constant's ordinal, the inverse of toEnumSet; a set with
            // ordinals 0 and 2 gives 5.
            value |= (1 << v.ordinal());
        }
        return value;
    }

    /**
     * Builds the Java action for a flatbuffer action table and returns null for a null table or an
     * unrecognised type.
     */
    public static Action toAction(final FbsAction pdfAction) {
        if (pdfAction == null) {
            return null;
        }
        List<Action> subActions = null;
        // Sub-actions are converted recursively first so that each constructor below can receive
        // them; an unsupported sub-action becomes a null entry and keeps its position in the list.
        if (pdfAction.getSubActionCount() != 0) {
            subActions = new ArrayList<>(pdfAction.getSubActionCount());
            for (int i = 0; i < pdfAction.getSubActionCount(); ++i) {
                subActions.add(toAction(pdfAction.getSubAction(i)));
            }
        }
        // The union type code selects the concrete table: getTable fills the fresh table object
        // passed in, and the result is cast to that type. These codes match the ones
        // toFbsActionOffset writes.
        switch (pdfAction.getType()) {
            case 1: // GoTo
                final FbsGoToAction goToAction = (FbsGoToAction)pdfAction.getTable(new FbsGoToAction());
                return new GoToAction((int)goToAction.getPageIndex(), subActions);

            case 2: // GoTo remote
                final FbsGoToRemoteAction goToRemoteAction =
                    (FbsGoToRemoteAction)pdfAction.getTable(new FbsGoToRemoteAction());
                return new GoToRemoteAction(
                    (int)goToRemoteAction.getPageIndex(), goToRemoteAction.getPath(), subActions);

            case 3: // GoTo embedded
                final FbsGoToEmbeddedAction goToEmbeddedAction =
                    (FbsGoToEmbeddedAction)pdfAction.getTable(new FbsGoToEmbeddedAction());
                return new GoToEmbeddedAction(
                    (int)goToEmbeddedAction.getPageIndex(), goToEmbeddedAction.getPdfPath(),
                    goToEmbeddedAction.isNewWindow(), subActions);

            case 6: // URI
                final FbsUriAction uriAction = (FbsUriAction)pdfAction.getTable(new FbsUriAction());
                return new UriAction(uriAction.getUri(), subActions);

            case 4: // Launch
                final FbsLaunchAction launchAction =
                    (FbsLaunchAction)pdfAction.getTable(new FbsLaunchAction());
                return new LaunchAction(launchAction.getPath(), subActions);

            case 10: // Named
                final FbsNamedAction namedAction =
                    (FbsNamedAction)pdfAction.getTable(new FbsNamedAction());
                // The stored short indexes NamedActionType.values() directly, so it must be a
                // valid ordinal or this throws ArrayIndexOutOfBoundsException.
                return new NamedAction(NamedAction.NamedActionType.values()[namedAction.getNamedActionType()],
                                       namedAction.getActionString(), subActions);

            case 14: // JavaScript
                final FbsJavaScriptAction jsAction =
                    (FbsJavaScriptAction)pdfAction.getTable(new FbsJavaScriptAction());
                return new JavaScriptAction(jsAction.getScript(), subActions);

            case 11: // Submit form
                return toSubmitFormAction(
                    (FbsSubmitFormAction)pdfAction.getTable(new FbsSubmitFormAction()), subActions);

            case 12: // Reset form
                return toResetFormAction(
                    (FbsResetFormAction)pdfAction.getTable(new FbsResetFormAction()), subActions);

            case 9: // Hide
                return toHideAction((FbsHideAction)pdfAction.getTable(new FbsHideAction()), subActions);

            case 13: // Import data
                // Import data has no fields of its own, so no table is read.
                return new ImportDataAction(subActions);

            case 16: // Rendition
                final FbsRenditionAction rendition = (FbsRenditionAction)pdfAction.getTable(new FbsRenditionAction());
                return new RenditionAction(RenditionAction.RenditionActionType.fromValue(
                        rendition.getActionType()),
                        rendition.getRendition().getMediaId(),
                        rendition.getRendition().getScreenId(),
                        rendition.getRenditionScript());

            case 19: // Rich media execute
                final FbsRichMediaExecuteAction rmExecuteAction = (FbsRichMediaExecuteAction)pdfAction.getTable(new FbsRichMediaExecuteAction());
                return new RichMediaExecuteAction(rmExecuteAction.getScript().getContent(), rmExecuteAction.getScript().getType());

            default:
                // An unknown code is logged by name and produces null, which a parent call stores
                // as a null sub-action.
                Logger2.w("PSPDFKit.PdfActivity", "Unsupported action type: " + FbsActionTypes.toName(pdfAction.getType()));
                return null;
        }
    }

    /**
     * Serializes an action and its sub-actions into fbb and returns the offset of the finished
     * table, or null for a null or unsupported action.
     */
    public static Integer toFbsActionOffset(final Action action, FbsBuilder fbb) {
        if (action == null) {
            return null;
        }

        // getSubActions() must not return null. Each sub-action is written before this action's
        // table starts, because a flatbuffer builder cannot begin one table while another is open.
        final List<Action> subActions = action.getSubActions();
        final int[] subActionOffsets = new int[subActions.size()];
        if (!subActions.isEmpty()) {
            for (int i=0; i<subActions.size(); i++) {
                final Integer subActionOffset = toFbsActionOffset(subActions.get(i), fbb);
                // A sub-action that cannot be written leaves 0 in its slot, so the vector keeps
                // the original length and order.
                if (subActionOffset != null) {
                    subActionOffsets[i] = subActionOffset.intValue();
                }
            }
        }

        final short type;
        final int actionOffset;
        // For the same reason, each string is created before the create call that uses it. The
        // type codes written here are the ones toAction switches on; for example, GOTO is 1 and
        // URI is 6.
        switch (action.getType()) {
            case GOTO:
                actionOffset = FbsGoToAction.createGoToAction(fbb, ((GoToAction)action).getPageIndex());
                type = 1;
                break;
            case GOTO_REMOTE:
                final GoToRemoteAction remoteAction = (GoToRemoteAction)action;
                actionOffset = FbsGoToRemoteAction.createGoToRemoteAction(
                    fbb, fbb.createString(remoteAction.getPdfPath()), remoteAction.getPageIndex());
                type = 2;
                break;
            case GOTO_EMBEDDED:
                final GoToEmbeddedAction embeddedAction = (GoToEmbeddedAction)action;
                final int pdfPathOffset = fbb.createString(embeddedAction.getPdfPath());
                actionOffset = FbsGoToEmbeddedAction.createGoToEmbeddedAction(
                    fbb, embeddedAction.isNewWindow(), pdfPathOffset, embeddedAction.getPageIndex());
                type = 3;
                break;
            case URI:
                actionOffset = FbsUriAction.createUriAction(
                    fbb, fbb.createString(((UriAction)action).getUri()));
                type = 6;
                break;
            case LAUNCH:
                actionOffset = FbsLaunchAction.createLaunchAction(
                    fbb, fbb.createString(((LaunchAction)action).getPath()));
                type = 4;
                break;
            case NAMED:
                final NamedAction namedAction = (NamedAction)action;
                actionOffset = FbsNamedAction.createNamedAction(fbb,
                    fbb.createString(namedAction.getActionString()),
                    (short)namedAction.getNamedActionType().ordinal());
                type = 10;
                break;
            // Only the six cases above are written; any other action type is logged and returns
            // null.
            default:
                Logger2.w("PSPDFKit.PdfActivity", "Unsupported action type for writing to flatbuffers: " +
                    action.getType().name());
                return null;
        }

        // The sub-action vector is also created before startAction, because it cannot be built
        // inside the open table.
        final int subActionsOffset = FbsAction.createSubActionsVector(fbb, subActionOffsets);
        FbsAction.startAction(fbb);
        FbsAction.addShort(fbb, type);
        // Alongside the union type code, the Java enum ordinal of the action type is stored as a
        // byte.
        FbsAction.addByte(fbb, (byte)action.getType().ordinal());
        FbsAction.addOffset(fbb, actionOffset);
        FbsAction.addVector(fbb, subActionsOffset);
        return FbsAction.endAction(fbb);
    }

    private static HideAction toHideAction(
        final FbsHideAction hideAction, List<Action> subActions) {
        // Object numbers and names go into separate lists, and each target can add to either, both
        // or neither. For example, targets (5, null) and (0, "x") give numbers [5] and names
        // ["x"], so the two lists are not index-aligned.
        final List<Integer> hideAnnotationObjectNumbers =
            new ArrayList<>(hideAction.getTargetCount());
        final List<String> hideAnnotationNames =
            new ArrayList<>(hideAction.getTargetCount());
        for (int i = 0; i < hideAction.getTargetCount(); i++) {
            // Only positive object numbers are kept; 0 or less counts as absent.
            if (hideAction.getTarget(i).getObjectNumber() > 0) {
                hideAnnotationObjectNumbers.add(hideAction.getTarget(i).getObjectNumber());
            }
            if (hideAction.getTarget(i).getName() != null) {
                hideAnnotationNames.add(hideAction.getTarget(i).getName());
            }
        }
        return new HideAction(
            hideAction.isHide(),
            hideAnnotationObjectNumbers,
            hideAnnotationNames,
            subActions
        );
    }

    private static Action toResetFormAction(
        final FbsResetFormAction resetFormAction, List<Action> subActions) {
        final List<String> fields = new ArrayList<>(resetFormAction.getFieldCount());
        for (int i = 0; i < resetFormAction.getFieldCount(); i++) {
            // Fields without a name are skipped, so the list can be shorter than getFieldCount().
            if (resetFormAction.getField(i).getName() != null) {
                fields.add(resetFormAction.getField(i).getName());
            }
        }
        // Only bit 0 of the flags is read, so flags of 3 give true and flags of 2 give false.
        final boolean shouldReset =
            (resetFormAction.getFlags() & 1L) != 0;
        return new ResetFormAction(fields, shouldReset, subActions);
    }

    private static Action toSubmitFormAction(
        final FbsSubmitFormAction submitFormAction, List<Action> subActions) {
        final List<String> fields = new ArrayList<>(submitFormAction.getFieldCount());
        for (int i = 0; i < submitFormAction.getFieldCount(); i++) {
            if (submitFormAction.getField(i).getName() != null) {
                fields.add(submitFormAction.getField(i).getName());
            }
        }
        // The flags are passed through unchanged here, whereas the reset-form helper reduces them
        // to one boolean.
        return new SubmitFormAction(submitFormAction.getUrl(), fields, submitFormAction.getFlags(), subActions);
    }
}
