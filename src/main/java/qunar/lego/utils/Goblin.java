package qunar.lego.utils;

/**
 * The lego utilities' version, sent with uploads.
 */
public class Goblin {

    private static final String VERSION = "1.0";

    public static String version() {
        return VERSION;
    }
}
