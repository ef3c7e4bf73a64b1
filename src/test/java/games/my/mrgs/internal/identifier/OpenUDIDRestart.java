package games.my.mrgs.internal.identifier;

import java.lang.reflect.Field;

/**
 * Test helper: forgets the OpenUDID held in memory, as a new process would.
 */
public final class OpenUDIDRestart {
    private OpenUDIDRestart() {
    }

    public static void restart() throws Exception {
        Field instance = OpenUDID.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
