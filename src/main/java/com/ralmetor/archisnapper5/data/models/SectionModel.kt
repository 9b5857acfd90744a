/*
 * Selectable named entry with a default id of -1, searched by its name through
 * DynamicSearchAdapter.Searchable.
 */
package com.ralmetor.archisnapper5.data.models

import com.ralmetor.archisnapper5.base.adapter.DynamicSearchAdapter

data class SectionModel(
    var id: Int = -1,
    var name: String = "",
    var isSelected: Boolean = false
) : DynamicSearchAdapter.Searchable {
    override val searchCriteria: String
        get() = name
}
