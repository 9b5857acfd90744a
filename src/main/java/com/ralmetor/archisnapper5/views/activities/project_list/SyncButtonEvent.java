/*
 * Pairs a SyncButtonEnum state with the SiteSimpleModel it concerns. Both package-visible fields
 * are set only by the constructor.
 */
package com.ralmetor.archisnapper5.views.activities.project_list;

import com.ralmetor.archisnapper5.data.db.models.SiteSimpleModel;

public class SyncButtonEvent {

    SyncButtonEnum syncButtonEnum;
    SiteSimpleModel simpleModel;


    public SyncButtonEvent(SyncButtonEnum syncButtonEnum, SiteSimpleModel simpleModel){
        this.syncButtonEnum = syncButtonEnum;
        this.simpleModel = simpleModel;
    }

}
