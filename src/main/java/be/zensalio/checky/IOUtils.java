/*
 * Reads and writes list files as UTF-8 text, either as trimmed non-blank lines or as one raw
 * string, and maps list names to file names. Readers treat a path that is not a regular file as
 * empty rather than as an error. Every reader and writer closes its stream in finally, even when
 * an I/O call throws.
 */
package be.zensalio.checky;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class IOUtils {

    public static final Charset FILE_ENCODING = Charset.forName("UTF-8");

    private IOUtils() {}

    /**
     * Returns each line trimmed and drops blank ones: the lines "  Milk ", "" and "+Eggs" give
     * ["Milk", "+Eggs"]. A path that is not a regular file gives an empty list.
     */
    public static List<String> readFile(File f) throws IOException {
        List<String> result = new ArrayList<String>();
        if (f.isFile()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(f), IOUtils.FILE_ENCODING));
                String line = br.readLine();
                while (line != null) {
                    if (!"".equals(line.trim())) {
                        result.add(line.trim());
                    }
                    line = br.readLine();
                }
            } catch (IOException e) {
                throw e;
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        }
        return result;
    }

    /**
     * Rejoins the lines with "\n" after each one, so a file with "\r\n" endings or no final
     * newline comes back with every line ending in "\n"; a path that is not a file gives "".
     */
    public static String readFileRaw(File f) throws IOException {
        String result = "";
        if (f.isFile()) {
            BufferedReader br = null;
            try {
                StringBuilder sb = new StringBuilder();
                br = new BufferedReader(new InputStreamReader(new FileInputStream(f), IOUtils.FILE_ENCODING));
                String line = br.readLine();
                while (line != null) {
                    sb.append(line).append("\n");
                    line = br.readLine();
                }
                result = sb.toString();
            } catch (IOException e) {
                throw e;
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        }
        return result;
    }

    /**
     * Overwrites the file and ends every item, the last included, with the platform line
     * separator.
     */
    public static void writeFile(File f, List<String> data) throws IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), FILE_ENCODING));
            for (String line : data) {
                writer.write(line);
                writer.newLine();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    public static void writeFileRaw(File f, String data) throws IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), FILE_ENCODING));
            writer.write(data);
        } catch (IOException e) {
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Trims the name, replaces each character other than ASCII letters, digits, underscore,
     * hyphen, =, parentheses, brackets and braces with an underscore, and adds ".lst": " Milk &
     * eggs" becomes "Milk___eggs.lst".
     */
    public static String toFileName(String listName) {
        return listName.trim().replaceAll("[^\\w0-9\\-=\\(\\)\\[\\]{}]", "_") + ".lst";
    }
}
