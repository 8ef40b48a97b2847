package rx.internal.util;

/**
 * Test-only replacement of RxJava's platform check. RxJava looks up android.os.Build through the
 * system class loader, where under Robolectric it finds the raw android-all jar whose Build cannot
 * initialise outside the sandbox; this looks it up through RxJava's own (the sandbox's) loader,
 * as a device's system loader would answer.
 */
public final class PlatformDependent {
    private static final int ANDROID_API_VERSION = resolveAndroidApiVersion();

    private PlatformDependent() {
    }

    public static boolean isAndroid() {
        return ANDROID_API_VERSION != 0;
    }

    public static int getAndroidApiVersion() {
        return ANDROID_API_VERSION;
    }

    private static int resolveAndroidApiVersion() {
        try {
            return (Integer) Class.forName("android.os.Build$VERSION", true, getSystemClassLoader())
                    .getField("SDK_INT").get(null);
        } catch (Exception e) {
            return 0;
        }
    }

    static ClassLoader getSystemClassLoader() {
        return PlatformDependent.class.getClassLoader();
    }
}
