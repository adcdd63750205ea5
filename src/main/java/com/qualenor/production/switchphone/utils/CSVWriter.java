/*
 * Writes each array of values as comma-joined text into the wrapped Writer, quoting where needed.
 * The caller ends a row by passing a line break as a value, and closes the writer at the end.
 */
package com.qualenor.production.switchphone.utils;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes comma-separated rows. A row ends where the caller puts a line break: the exported contacts
 * pass "\n" as their last value. A value with a comma or a quote is quoted, its quotes doubled.
 */
public class CSVWriter {
    private final Writer writer;

    public CSVWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeColumnNames() throws IOException {
        // The "\n" value yields "Name,Phone,\n": the break follows a comma like any other value.
        writeNext(new String[]{"Name", "Phone", "\n"});
    }

    public void writeNext(String[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            // A null value is written as an empty field.
            String value = values[i] == null ? "" : values[i];
            if (value.contains(",") || value.contains("\"")) {
                // For example, Lee, "Annie" becomes "Lee, ""Annie""", which keeps the comma inside
                // one field.
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }
            // A comma goes before every value except the first of the call, so nothing trails the
            // last value.
            writer.write(i == 0 ? value : "," + value);
        }
    }

    public void close() throws IOException {
        writer.close();
    }
}
