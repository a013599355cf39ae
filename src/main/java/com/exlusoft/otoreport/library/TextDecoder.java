package com.exlusoft.otoreport.library;

import android.util.Base64;

/** Reads the text fields of a server notice, which the protocol sends Base64-encoded. */
public class TextDecoder {
    /** The key is not used by this protocol. */
    public byte[] decode(String text, String key) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
