/*
 * Lists three photo quality levels; declaration order gives Low the lowest ordinal.
 */
package com.ralmetor.archisnapper5.data

enum class PhotoQuality{
    Low,Normal,High
}
