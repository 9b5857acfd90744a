/*
 * Declares an empty class in the database package, with no fields or methods.
 */
package com.ralmetor.archisnapper5.data.db;

public class DbHelperImpl {

}
