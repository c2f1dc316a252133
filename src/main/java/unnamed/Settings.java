/*
 * Global sound, music and vibration switches, held as static fields.
 */
package unnamed;

public class Settings {

    public static boolean soundEnabled = true;  // 默认开启
    public static boolean musicEnabled = true;  // 默认开启
    public static boolean vibrationEnabled = true;  // 默认开启

    public Settings() {
    }
}
