// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

/** Base of the flatbuffer tables read and written by FlatbufferConverters. */
public abstract class FbsTable {}
