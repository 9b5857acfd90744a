// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/** Per-tool colour and note icon that the user last chose, kept in shared preferences. */
public final class AnnotationPreferencesManager {
    private final SharedPreferences preferences;

    public AnnotationPreferencesManager(Context context) {
        preferences = context.getSharedPreferences("pspdfkit_annotation_preferences", Context.MODE_PRIVATE);
    }

    public int getColor(AnnotationTool tool) {
        return preferences.getInt("color_" + tool.name(), tool == AnnotationTool.NOTE ? NoteEditorUtils.DEFAULT_NOTE_COLORS[0] : 0xffff0000);
    }

    public void setColor(AnnotationTool tool, int color) {
        preferences.edit().putInt("color_" + tool.name(), color).apply();
    }

    public String getNoteAnnotationIcon(AnnotationTool tool) {
        return preferences.getString("icon_" + tool.name(), NoteEditorUtils.DEFAULT_NOTE_ICON_NAMES[0]);
    }

    public void setNoteAnnotationIcon(AnnotationTool tool, String iconName) {
        preferences.edit().putString("icon_" + tool.name(), iconName).apply();
    }
}
