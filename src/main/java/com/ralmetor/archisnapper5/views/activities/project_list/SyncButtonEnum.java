/*
 * Names the four states that a SyncButtonEvent can carry.
 */
package com.ralmetor.archisnapper5.views.activities.project_list;

public enum SyncButtonEnum {
    SyncIsNeed, SyncIsNotNeeded, OnUpdateSite, CompleteSyncFlow
}
