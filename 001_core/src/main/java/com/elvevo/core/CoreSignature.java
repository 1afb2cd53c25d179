package com.elvevo.core;

import java.util.Base64;

/**
 * The card holder's signature as an image.
 */
public class CoreSignature {

    /**
     * Image bytes, such as a PNG.
     */
    private final byte[] image;

    /**
     * Constructor.
     *
     * @param image - Image bytes.
     */
    public CoreSignature(byte[] image) {
        this.image = image;
    }

    /**
     * The image as Base64 text, the form the gateway takes.
     *
     * @return Base64 text of the image.
     */
    public final String signatureText() {
        return Base64.getEncoder().encodeToString(image);
    }
}
