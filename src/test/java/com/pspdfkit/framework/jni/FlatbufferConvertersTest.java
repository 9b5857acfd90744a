/*
 * Checks the converters between Java action and permission types and their flatbuffer form. One
 * test writes a GoTo action holding a URI action, which holds a named action, into an FbsBuilder.
 * It reads the tree back and checks each level. The other maps an EnumSet of permissions to a bit
 * mask and back, including the empty mask with and without a default.
 */
package com.pspdfkit.framework.jni;

import android.app.Application;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.framework.FbsAction;
import com.pspdfkit.framework.FbsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.EnumSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlatbufferConvertersTest {

    @Test
    public void actionTreeSurvivesWriteAndRead() {
        NamedAction named = new NamedAction(NamedAction.NamedActionType.LASTPAGE, "LastPage", null);
        UriAction uri = new UriAction("app://report/7", Collections.<Action>singletonList(named));
        // Three levels deep: goTo holds uri as its only sub-action, and uri holds named, so the
        // read-back has to follow sub-actions recursively.
        GoToAction goTo = new GoToAction(3, Collections.<Action>singletonList(uri));
        FbsBuilder builder = new FbsBuilder();

        // toFbsActionOffset returns an offset into the builder; builder.get resolves it to the
        // stored FbsAction, which toAction turns back into an Action tree.
        Action read = FlatbufferConverters.toAction((FbsAction) builder.get(FlatbufferConverters.toFbsActionOffset(goTo, builder)));

        assertEquals(3, ((GoToAction) read).getPageIndex());
        UriAction readUri = (UriAction) read.getSubActions().get(0);
        assertEquals("app://report/7", readUri.getUri());
        NamedAction readNamed = (NamedAction) readUri.getSubActions().get(0);
        assertEquals(NamedAction.NamedActionType.LASTPAGE, readNamed.getNamedActionType());
        assertEquals("LastPage", readNamed.getActionString());
    }

    @Test
    public void enumSetsMapToBitMasksAndBack() {
        EnumSet<DocumentPermissions> set = EnumSet.of(DocumentPermissions.PRINTING, DocumentPermissions.EXTRACT);
        long mask = FlatbufferConverters.toFbsEnumSetOffset(set);
        // 5 is binary 101, so the two permissions take bits 0 and 2 of the mask.
        assertEquals(5L, mask);
        assertEquals(set, FlatbufferConverters.toEnumSet(mask, DocumentPermissions.class, null));
        // An empty mask with a default value gives a set holding just that default.
        assertEquals(EnumSet.of(DocumentPermissions.ASSEMBLE),
                FlatbufferConverters.toEnumSet(0, DocumentPermissions.class, DocumentPermissions.ASSEMBLE));
        // With no default, an empty mask gives null, not an empty set.
        assertNull(FlatbufferConverters.toEnumSet(0, DocumentPermissions.class, null));
    }
}
