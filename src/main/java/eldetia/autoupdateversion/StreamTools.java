/*
 * Reads an input stream to its end in 1024-byte chunks, closes it, and decodes all bytes as one
 * String in the platform default charset.
 */
package eldetia.autoupdateversion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {
    public static String readFromStream(InputStream inSt) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = 0;
        while((len=inSt.read(b))!=-1){
            baos.write(b, 0, len);
        }
        inSt.close();
        String content = baos.toString();
        baos.close();
        return content;
    }
}
