/*
 * Round-trips a CameraCommand with every field set through the protobuf wire format and checks
 * each value on the parsed copy. A second test parses hand-built bytes carrying an enum number
 * that has no CommandType constant.
 */
package app.camera.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CameraCommandTest {

    /**
     * Writes the message with writeTo and parses the bytes back, so the check covers real encoding
     * and decoding rather than comparing builder objects.
     */
    private static CameraCommand roundTrip(CameraCommand command) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        command.writeTo(out);
        return CameraCommand.parseFrom(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void everyFieldSurvivesWriteAndParse() throws Exception {
        // Every field gets a non-default value; a proto3 field left at its default is not written,
        // so a default here would pass even if that field were lost.
        CameraCommand.CaptureSettings settings = CameraCommand.CaptureSettings.newBuilder()
                .setZoom(7).setQuality(85).setFlashMode(CameraCommand.CaptureSettings.FlashMode.ON)
                .setTimerMode(CameraCommand.CaptureSettings.TimerMode.TEN).setAutoExposure(true)
                .setStabilization(true).setBurst(true).setExposureCompensation(-1.5F)
                .setFocusDistance(0.25F).build();
        CameraCommand command = CameraCommand.newBuilder().setType(CameraCommand.CommandType.SETTINGS_SYNC)
                .setPayload(ByteString.copyFrom(new byte[]{1, 2, 3})).setCaptureSettings(settings)
                .setEnabled(true).build();

        CameraCommand read = roundTrip(command);

        assertEquals(CameraCommand.CommandType.SETTINGS_SYNC, read.getType());
        assertEquals(ByteString.copyFrom(new byte[]{1, 2, 3}), read.getPayload());
        assertTrue(read.getEnabled());
        CameraCommand.CaptureSettings readSettings = read.getCaptureSettings();
        assertEquals(7, readSettings.getZoom());
        assertEquals(85, readSettings.getQuality());
        assertEquals(CameraCommand.CaptureSettings.FlashMode.ON, readSettings.getFlashMode());
        assertEquals(CameraCommand.CaptureSettings.TimerMode.TEN, readSettings.getTimerMode());
        assertTrue(readSettings.getAutoExposure() && readSettings.getStabilization() && readSettings.getBurst());
        // A delta of zero demands an exact match, which holds because -1.5 and 0.25 are exactly
        // representable as float.
        assertEquals(-1.5F, readSettings.getExposureCompensation(), 0F);
        assertEquals(0.25F, readSettings.getFocusDistance(), 0F);
    }

    @Test
    public void unknownTypeNumberReadsAsUnrecognized() throws Exception {
        // field 1 (type), varint 42: a number no CommandType has
        CameraCommand read = CameraCommand.parseFrom(new ByteArrayInputStream(new byte[]{0x08, 42}));
        // Proto3 enums are open, so the unknown number is kept and getType reports UNRECOGNIZED
        // instead of the parse failing.
        assertEquals(CameraCommand.CommandType.UNRECOGNIZED, read.getType());
    }
}
