/*
 * Reads a Retrofit response body into a String, line by line, and returns that text unparsed. The
 * declared target type is ignored, so any endpoint using this converter gets a String. fromStream
 * is public and static, so it can also be used on its own.
 */
package com.velvivia.senseye.webservices.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {

    @Override
    public Object fromBody(TypedInput typedInput, Type type) throws ConversionException {

        String text = null;
        try {
            // On a read failure the stack trace is printed and a ConversionException is
            // thrown.
            text = fromStream(typedInput.in());
        } catch (IOException ignored) { ignored.printStackTrace(); throw new ConversionException(ignored);}

        return text;
    }

    /**
     * Decodes with the platform default charset and appends the line.separator property after
     * every line, including the last. With a "\n" separator, "a\r\nb" comes back as "a\nb\n", and
     * an empty stream gives "".
     */
    public static String fromStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new
                InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return out.toString();
    }

    @Override
    public TypedOutput toBody(Object o) {
        return null;
    }
}
