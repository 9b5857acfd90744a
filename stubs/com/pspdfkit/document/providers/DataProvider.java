// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.document.providers;

/** Gives raw bytes of a document or data file. */
public interface DataProvider {
    long getSize();

    byte[] read(long size, long offset);

    String getUid();
}
