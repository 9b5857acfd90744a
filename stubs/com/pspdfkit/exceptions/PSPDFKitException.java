// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.exceptions;

public class PSPDFKitException extends RuntimeException {
    public PSPDFKitException(String message) { super(message); }

    public PSPDFKitException(String message, Throwable cause) { super(message, cause); }
}
