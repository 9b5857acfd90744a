/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.ralmetor.archisnapper5.data.models;

public class Coord_$$ExternalSynthetic0 {}
