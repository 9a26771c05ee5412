/*
 * Reads a text asset into one string; on any error it returns whatever was read so far, or an
 * empty string.
 */
package app.login;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    public static String readAssetText(Context context, String name) {
        StringBuilder sb = new StringBuilder();
        try (InputStream is = context.getAssets().open(name);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line ends and none are added back, so "a\nb" comes back as "ab".
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
