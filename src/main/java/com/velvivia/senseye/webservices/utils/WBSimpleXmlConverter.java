package com.velvivia.senseye.webservices.utils;

import android.text.TextUtils;

import com.mobprofs.retrofit.converters.SimpleXmlConverter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

/**
 * Wibeee simpleXML converter for all responses that be converted with simpleXML.<br>
 */

public class WBSimpleXmlConverter extends SimpleXmlConverter {

    private static final String TAG = WBSimpleXmlConverter.class.getSimpleName();

    @Override
    public Object fromBody(TypedInput body, final Type type) throws ConversionException {

        try {
            final String message;
            // The whole body is read into memory so it can be rewritten before the XML parser sees
            // it.
            BufferedReader reader = new BufferedReader(new
                    InputStreamReader(body.in()));
            StringBuilder out = new StringBuilder();
            String newLine = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append(newLine);
            }
            System.out.println(out);
            // Escapes an ampersand that is followed by a space, e.g. "A & B" becomes "A &amp; B";
            // an ampersand with no space after it, as in "&lt;", is left as is.
            message = out.toString().replaceAll("& (?!amp)",TextUtils.htmlEncode("& "));
            return super.fromBody(new TypedInput() {
                @Override
                public String mimeType() {
                    return type.toString();
                }

                @Override
                public long length() {
                    // Uses the same default-charset encoding as in(), so the reported length
                    // matches the bytes served.
                    return message.getBytes().length;
                }

                @Override
                public InputStream in() throws IOException {
                    return new ByteArrayInputStream(message.getBytes());
                }
            }, type);
        } catch (IOException e) {
            e.printStackTrace();
            return super.fromBody(body, type);
        }
    }
}
