/* Stand-in of the form platform: multilingual texts; only the default text is held. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
