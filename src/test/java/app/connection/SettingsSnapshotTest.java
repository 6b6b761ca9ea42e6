/*
 * Checks that a SettingsSnapshot passes through toMessage, the protobuf bytes and fromMessage
 * unchanged. It also checks that differsFrom notices a change in each listed field, and that a
 * flash mode number with no constant makes fromMessage throw.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.command.CameraCommand;
import app.camera.command.CameraCommand.CaptureSettings;

import org.junit.Test;

public class SettingsSnapshotTest {

    /**
     * Each value must differ from the default snapshot's, or the per-field check below fails for
     * that field.
     */
    private static SettingsSnapshot changed() {
        SettingsSnapshot settings = new SettingsSnapshot();
        settings.videoMode = true;
        settings.flashMode = CaptureSettings.FlashMode.OFF;
        settings.zoom = 40;
        settings.backCamera = false;
        settings.timerMode = CaptureSettings.TimerMode.TEN;
        settings.soundEnabled = false;
        settings.focusX = 0.25F;
        settings.focusY = 0.75F;
        settings.exposureProgress = 60;
        settings.cameraId = 1;
        return settings;
    }

    @Test
    public void everyFieldSurvivesTheWire() throws Exception {
        // The default snapshot is included since proto3 leaves default values off the wire, so
        // reading them back relies on the defaults matching.
        for (SettingsSnapshot settings : new SettingsSnapshot[]{changed(), new SettingsSnapshot()}) {
            CameraCommand message = CameraCommand.parseFrom(SettingsSnapshot.toMessage(settings).toByteArray());

            SettingsSnapshot read = SettingsSnapshot.fromMessage(message);

            assertEquals(CameraCommand.CommandType.SETTINGS_SYNC, message.getType());
            assertFalse(read.differsFrom(settings));
        }
    }

    @Test
    public void differsFromSeesEachField() {
        SettingsSnapshot base = new SettingsSnapshot();
        SettingsSnapshot other = changed();
        // Fields are reached by reflection with getField, so each must be public and named
        // exactly; a field missing from this list goes unchecked.
        String[] fields = {"videoMode", "flashMode", "zoom", "backCamera", "timerMode", "soundEnabled", "focusX", "focusY", "exposureProgress", "cameraId"};

        assertFalse(base.differsFrom(new SettingsSnapshot(base)));
        for (String field : fields) {
            SettingsSnapshot copy = new SettingsSnapshot(base);
            // Copies one field from the changed snapshot into a copy of the default, so
            // differsFrom must see that single difference.
            try {
                SettingsSnapshot.class.getField(field).set(copy, SettingsSnapshot.class.getField(field).get(other));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            assertTrue(field, base.differsFrom(copy));
        }
    }

    /**
     * expected accepts RuntimeException or any subclass of it.
     */
    @Test(expected = RuntimeException.class)
    public void aFlashModeFromANewerPeerIsRefused() throws Exception {
        // field 3 (capture settings), 2 bytes: field 2 (flash mode) = 9, a value this version lacks
        SettingsSnapshot.fromMessage(CameraCommand.parseFrom(new byte[]{0x1a, 2, 0x10, 9}));
    }
}
