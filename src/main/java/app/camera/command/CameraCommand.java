/*
 * Defines a camera command message in the protocol buffers lite style, encoded and decoded by hand
 * against the protobuf wire format. A command carries an enum type, a byte payload, an optional
 * nested CaptureSettings message and an enabled flag. Both message classes are built through
 * builders whose public setters call copyOnWrite and then private setters on the instance.
 * Encoding runs through writeTo and getSerializedSize, which skip fields holding their default
 * value. Decoding and merging run through dynamicMethod, which the protobuf runtime calls with a
 * MethodToInvoke selector. Each class keeps one immutable static default instance that seeds
 * builders and parsers.
 */
package app.camera.command;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wire layout: field 1 type (enum), field 2 payload (bytes), field 3 captureSettings (message),
 * field 4 enabled (bool); any field left at its default is not written.
 */
public final class CameraCommand extends GeneratedMessageLite<CameraCommand, CameraCommand.CameraCommandBuilder> implements CameraCommandOrBuilder {
    private boolean enabled;
    private ByteString payload = ByteString.EMPTY;
    /**
     * Null means the sub-message was never set; getCaptureSettings hides this behind the default
     * instance, but writeTo and getSerializedSize test this field directly.
     */
    private CaptureSettings captureSettings;
    private CameraCommand() {
    }

    /**
     * Numbers are the values stored in field 1; REGISTER is 0, the proto3 default, so a REGISTER
     * command writes no type field at all.
     */
    public enum CommandType implements com.google.protobuf.Internal.EnumLite {
        REGISTER(0),
        STATUS_OK(1),
        TOGGLE(2),
        DISCONNECT(3),
        STATUS_FAILURE(4),
        CAPTURE_RESULT(5),
        CAPTURE_REQUEST(6),
        PAUSE(7),
        RESUME(8),
        SETTINGS_SYNC(9),
        START_VIDEO_CAPTURE(10),
        STATUS_BUSY(11),
        /**
         * Only getType returns UNRECOGNIZED, for stored numbers that forNumber does not know;
         * forNumber(-1) itself returns null.
         */
        UNRECOGNIZED(-1),
        ;

        public final int getNumber() {
            return value;
        }

        /**
         * Maps a wire number back to a constant, returning null for anything outside 0..11 so
         * callers choose their own fallback.
         */
        public static CommandType forNumber(int value) {
            switch (value) {
                case 0: return REGISTER;
                case 1: return STATUS_OK;
                case 2: return TOGGLE;
                case 3: return DISCONNECT;
                case 4: return STATUS_FAILURE;
                case 5: return CAPTURE_RESULT;
                case 6: return CAPTURE_REQUEST;
                case 7: return PAUSE;
                case 8: return RESUME;
                case 9: return SETTINGS_SYNC;
                case 10: return START_VIDEO_CAPTURE;
                case 11: return STATUS_BUSY;
                default: return null;
            }
        }

        static {
            new com.google.protobuf.Internal.EnumLiteMap<CommandType>() {
                public CommandType findValueByNumber(int number) {
                    return CommandType.forNumber(number);
                }
            };
        }

        private final int value;

        CommandType(int value) {
            this.value = value;
        }
    }

    public interface CaptureSettingsOrBuilder extends MessageLiteOrBuilder {

    }

    /**
     * Nested message written as field 3 of CameraCommand, with nine scalar fields numbered 1 to 9
     * in declaration order of writeTo.
     */
    public static final class CaptureSettings extends GeneratedMessageLite<CaptureSettings, CaptureSettings.CaptureSettingsBuilder> implements CaptureSettingsOrBuilder {
        private boolean autoExposure;
        /**
         * Raw wire number; may hold values with no FlashMode constant after parsing, and
         * getFlashMode reports those as UNRECOGNIZED.
         */
        private int flashMode;
        private int zoom;
        private boolean stabilization;
        private int timerMode;
        private boolean burst;
        private float exposureCompensation;
        private float focusDistance;
        private int quality;
        private CaptureSettings() {
        }
        public static CaptureSettings getDefaultInstance() {
            return CaptureSettings.defaultInstance;
        }

        public int getQuality() {
            return quality;
        }

        public enum FlashMode implements com.google.protobuf.Internal.EnumLite {
            AUTO(0),
            ON(1),
            OFF(2),
            UNRECOGNIZED(-1),
            ;

            public final int getNumber() {
                return value;
            }

            public static FlashMode forNumber(int value) {
                switch (value) {
                    case 0: return AUTO;
                    case 1: return ON;
                    case 2: return OFF;
                    default: return null;
                }
            }

            static {
                new com.google.protobuf.Internal.EnumLiteMap<FlashMode>() {
                    public FlashMode findValueByNumber(int number) {
                        return FlashMode.forNumber(number);
                    }
                };
            }

            private final int value;

            FlashMode(int value) {
                this.value = value;
            }
        }

        /**
         * Example: a parsed flashMode of 7 gives null from forNumber, so UNRECOGNIZED is returned
         * while the field keeps 7 and writeTo re-emits it.
         */
        public FlashMode getFlashMode() {
            FlashMode result = FlashMode.forNumber(flashMode);
            return result == null ? FlashMode.UNRECOGNIZED : result;
        }

        public float getExposureCompensation() {
            return exposureCompensation;
        }

        public float getFocusDistance() {
            return focusDistance;
        }

        public boolean getStabilization() {
            return stabilization;
        }

        public enum TimerMode implements com.google.protobuf.Internal.EnumLite {
            TIMER_OFF(0),
            THREE(1),
            TEN(2),
            UNRECOGNIZED(-1),
            ;

            public final int getNumber() {
                return value;
            }

            public static TimerMode forNumber(int value) {
                switch (value) {
                    case 0: return TIMER_OFF;
                    case 1: return THREE;
                    case 2: return TEN;
                    default: return null;
                }
            }

            static {
                new com.google.protobuf.Internal.EnumLiteMap<TimerMode>() {
                    public TimerMode findValueByNumber(int number) {
                        return TimerMode.forNumber(number);
                    }
                };
            }

            private final int value;

            TimerMode(int value) {
                this.value = value;
            }
        }

        /**
         * Same fallback as getFlashMode: an unknown stored number such as 5 reads as UNRECOGNIZED
         * without altering the stored value.
         */
        public TimerMode getTimerMode() {
            TimerMode result = TimerMode.forNumber(timerMode);
            return result == null ? TimerMode.UNRECOGNIZED : result;
        }

        public boolean getBurst() {
            return burst;
        }

        public boolean getAutoExposure() {
            return autoExposure;
        }

        private void setAutoExposure(boolean autoExposure) {
            this.autoExposure = autoExposure;
        }

        public int getZoom() {
            return zoom;
        }

        /**
         * Filled lazily by the GET_PARSER case of dynamicMethod; volatile so a parser published by
         * one thread is seen fully built by others.
         */
        private static volatile Parser<CaptureSettings> parser;
        public static Parser<CaptureSettings> parser() {
            // getParserForType calls back into dynamicMethod with GET_PARSER, which creates or
            // returns the shared parser.
            return defaultInstance.getParserForType();
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fields go out in ascending number order, each only when it differs from its proto3
            // default, so an all-default message writes zero bytes.
            if (autoExposure != false) {
                output.writeBool(1, autoExposure);
            }
            if (flashMode != FlashMode.AUTO.getNumber()) {
                output.writeEnum(2, flashMode);
            }
            if (zoom != 0) {
                output.writeInt32(3, zoom);
            }
            if (stabilization != false) {
                output.writeBool(4, stabilization);
            }
            if (timerMode != TimerMode.TIMER_OFF.getNumber()) {
                output.writeEnum(5, timerMode);
            }
            if (burst != false) {
                output.writeBool(6, burst);
            }
            // -0.0F compares equal to 0F in Java, so a negative zero is not written and reads back
            // as 0.0; NaN differs from 0F and is written.
            if (exposureCompensation != 0F) {
                output.writeFloat(7, exposureCompensation);
            }
            if (focusDistance != 0F) {
                output.writeFloat(8, focusDistance);
            }
            if (quality != 0) {
                output.writeInt32(9, quality);
            }
        }

        @Override
        public int getSerializedSize() {
            // -1 marks a size not yet computed; any other value is the cached result of an earlier
            // call.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            // Must skip exactly the same default-valued fields as writeTo, or the length prefix
            // written for this message inside CameraCommand would not match its bytes.
            size = 0;
            if (autoExposure != false) {
                size += CodedOutputStream
                        .computeBoolSize(1, autoExposure);
            }
            if (flashMode != FlashMode.AUTO.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(2, flashMode);
            }
            if (zoom != 0) {
                size += CodedOutputStream
                        .computeInt32Size(3, zoom);
            }
            if (stabilization != false) {
                size += CodedOutputStream
                        .computeBoolSize(4, stabilization);
            }
            if (timerMode != TimerMode.TIMER_OFF.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(5, timerMode);
            }
            if (burst != false) {
                size += CodedOutputStream
                        .computeBoolSize(6, burst);
            }
            if (exposureCompensation != 0F) {
                size += CodedOutputStream
                        .computeFloatSize(7, exposureCompensation);
            }
            if (focusDistance != 0F) {
                size += CodedOutputStream
                        .computeFloatSize(8, focusDistance);
            }
            if (quality != 0) {
                size += CodedOutputStream
                        .computeInt32Size(9, quality);
            }
            // Caching is valid only while the fields stay unchanged, which holds once the message
            // has been built and made immutable.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Mutable front for CaptureSettings; each setter returns this so calls can be chained
         * before build.
         */
        public static final class CaptureSettingsBuilder extends GeneratedMessageLite.Builder<
                CaptureSettings, CaptureSettingsBuilder> implements
                CaptureSettingsOrBuilder {
            private CaptureSettingsBuilder() {
                super(defaultInstance);
            }

            public CaptureSettingsBuilder setFlashMode(FlashMode value) {
                // copyOnWrite gives the builder its own instance before the private setter runs,
                // so messages already built from this builder keep their values.
                copyOnWrite();
                ((CaptureSettings) this.instance).setFlashMode(value);
                return this;
            }

            public CaptureSettingsBuilder setZoom(int zoom) {
                copyOnWrite();
                ((CaptureSettings) instance).setZoom(zoom);
                return this;
            }

            public CaptureSettingsBuilder setAutoExposure(boolean autoExposure) {
                copyOnWrite();
                ((CaptureSettings) instance).setAutoExposure(autoExposure);
                return this;
            }

            public CaptureSettingsBuilder setStabilization(boolean stabilization) {
                copyOnWrite();
                ((CaptureSettings) this.instance).setStabilization(stabilization);
                return this;
            }

            public CaptureSettingsBuilder setBurst(boolean burst) {
                copyOnWrite();
                ((CaptureSettings) this.instance).setBurst(burst);
                return this;
            }

            public CaptureSettingsBuilder setTimerMode(TimerMode timerMode) {
                copyOnWrite();
                ((CaptureSettings) instance).setTimerMode(timerMode);
                return this;
            }

            public CaptureSettingsBuilder setFocusDistance(float focusDistance) {
                copyOnWrite();
                ((CaptureSettings) this.instance).setFocusDistance(focusDistance);
                return this;
            }

            public CaptureSettingsBuilder setExposureCompensation(float exposureCompensation) {
                copyOnWrite();
                ((CaptureSettings) this.instance).setExposureCompensation(exposureCompensation);
                return this;
            }

            public CaptureSettingsBuilder setQuality(int quality) {
                copyOnWrite();
                ((CaptureSettings) instance).setQuality(quality);
                return this;
            }
        }

        /**
         * Single entry point the protobuf runtime uses for creating instances and builders,
         * merging, stream parsing and fetching the parser.
         */
        @Override
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CaptureSettings();
                }
                case IS_INITIALIZED: {
                    return defaultInstance;
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new CaptureSettings.CaptureSettingsBuilder();
                }
                // Merges other into this field by field: each visit call receives a has-flag and a
                // value per side, with the flag being non-zero for numbers and the value itself
                // for booleans, so an other-side 0 or false does not overwrite a set value here.
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    CaptureSettings other = (CaptureSettings) arg1;
                    autoExposure = visitor.visitBoolean(
                            autoExposure, autoExposure,
                            other.autoExposure, other.autoExposure);
                    flashMode = visitor.visitInt(
                            flashMode != 0, flashMode,
                            other.flashMode != 0, other.flashMode);
                    zoom = visitor.visitInt(
                            zoom != 0, zoom,
                            other.zoom != 0, other.zoom);
                    stabilization = visitor.visitBoolean(
                            stabilization, stabilization,
                            other.stabilization, other.stabilization);
                    timerMode = visitor.visitInt(
                            timerMode != 0, timerMode,
                            other.timerMode != 0, other.timerMode);
                    burst = visitor.visitBoolean(
                            burst, burst,
                            other.burst, other.burst);
                    exposureCompensation = visitor.visitFloat(
                            exposureCompensation != 0F, exposureCompensation,
                            other.exposureCompensation != 0F, other.exposureCompensation);
                    focusDistance = visitor.visitFloat(
                            focusDistance != 0F, focusDistance,
                            other.focusDistance != 0F, other.focusDistance);
                    quality = visitor.visitInt(
                            quality != 0, quality,
                            other.quality != 0, other.quality);
                    GeneratedMessageLite.MergeFromVisitor info = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                    return this;
                }
                // Reads tags until end of input or an end-group tag; repeated occurrences of a
                // field overwrite earlier ones, so the last value wins.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            // Tag 0 or a field that cannot be skipped ends the message
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // Unknown field numbers are skipped rather than rejected;
                                // skipField returns false only for an end-group tag, which stops
                                // the loop.
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                                // A tag is field number times 8 plus wire type: 8 is field 1 as
                                // varint, and 16 through 48 are fields 2 to 6 the same way.
                                case 8: {

                                    autoExposure = input.readBool();
                                    break;
                                }
                                case 16: {
                                    flashMode = input.readEnum();
                                    break;
                                }
                                case 24: {

                                    zoom = input.readInt32();
                                    break;
                                }
                                case 32: {

                                    stabilization = input.readBool();
                                    break;
                                }
                                case 40: {
                                    timerMode = input.readEnum();
                                    break;
                                }
                                case 48: {

                                    burst = input.readBool();
                                    break;
                                }
                                // 61 is field 7 with wire type 5 (7*8+5), the fixed 32-bit form
                                // used for floats; 69 is field 8 the same way.
                                case 61: {

                                    exposureCompensation = input.readFloat();
                                    break;
                                }
                                case 69: {

                                    focusDistance = input.readFloat();
                                    break;
                                }
                                // 72 is field 9 as varint (9*8+0).
                                case 72: {

                                    quality = input.readInt32();
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Parse failures are rethrown unchecked, with this partly filled
                            // message attached through setUnfinishedMessage.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Plain I/O errors are first turned into
                            // InvalidProtocolBufferException so callers see one failure type
                            // carrying the partial message.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                    break;
                }
                case GET_DEFAULT_INSTANCE: {
                    break;
                }
                case GET_PARSER: {
                    // Double-checked locking: the unsynchronized test avoids the lock once the
                    // parser exists, and the second test stops two threads from each creating one.
                    if (parser == null) {
                        synchronized (CaptureSettings.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<CaptureSettings>(
                                        defaultInstance);
                            }
                        }
                    }
                    return parser;
                }
                default:
                    throw new UnsupportedOperationException();
            }
            // Reached by the cases that break out of the switch, including GET_DEFAULT_INSTANCE
            // and a finished stream merge.
            return defaultInstance;
        }
        /**
         * Shared immutable empty message; builders start from it, parsers clone it, and
         * getCaptureSettings returns it when the field is unset.
         */
        private static final CaptureSettings defaultInstance;
        static {
            defaultInstance = new CaptureSettings();
            defaultInstance.makeImmutable();
        }
        /**
         * Stores the enum's number; passing UNRECOGNIZED would store -1.
         */
        private void setFlashMode(FlashMode value) {
            if (value == null) {
                throw new NullPointerException();
            }
            flashMode = value.getNumber();
        }
        private void setZoom(int value) {

            zoom = value;
        }

        public static CaptureSettingsBuilder newBuilder() {
            return defaultInstance.toBuilder();
        }

        private void setStabilization(boolean value) {

            stabilization = value;
        }

        private void setTimerMode(TimerMode value) {
            if (value == null) {
                throw new NullPointerException();
            }
            timerMode = value.getNumber();
        }

        private void setBurst(boolean value) {

            burst = value;
        }

        private void setExposureCompensation(float exposureCompensation) {
            this.exposureCompensation = exposureCompensation;
        }

        private void setFocusDistance(float focusDistance) {
            this.focusDistance = focusDistance;
        }

        private void setQuality(int value) {

            quality = value;
        }
    }
    /**
     * Raw enum number for field 1; kept as an int so numbers unknown to CommandType survive a
     * parse and re-encode unchanged.
     */
    private int type;

    public boolean getEnabled() {
        return this.enabled;
    }

    public ByteString getPayload() {
        return this.payload;
    }

    public CommandType getType() {
        // Example: a stored type of 42 has no constant, so forNumber returns null and UNRECOGNIZED
        // is returned.
        CommandType result = CommandType.forNumber(this.type);
        return result == null ? CommandType.UNRECOGNIZED : result;
    }

    private void setType(CommandType value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // UNRECOGNIZED stores -1; writeTo then emits it because it differs from REGISTER's 0, and
        // a negative enum takes ten bytes as a varint.
        this.type = value.getNumber();
    }

    public CaptureSettings getCaptureSettings() {
        // Never returns null, so callers can read sub-fields without checking whether the message
        // was set.
        return captureSettings == null ? CaptureSettings.getDefaultInstance() : captureSettings;
    }

    private void setPayload(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        payload = value;
    }

    private void setCaptureSettings(CaptureSettings value) {
        if (value == null) {
            throw new NullPointerException();
        }
        captureSettings = value;
    }

    /**
     * Emits fields 1 to 4 in order, each only when non-default; field 3 is written whenever a
     * sub-message was set, even an all-default one.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (type != CommandType.REGISTER.getNumber()) {
            output.writeEnum(1, type);
        }
        if (!payload.isEmpty()) {
            output.writeBytes(2, payload);
        }
        if (captureSettings != null) {
            // Example: after setCaptureSettings(CaptureSettings.getDefaultInstance()) this writes
            // tag 26 and a zero length, two bytes in all.
            output.writeMessage(3, getCaptureSettings());
        }
        if (enabled) {
            output.writeBool(4, enabled);
        }
    }

    private void setEnabled(boolean value) {

        enabled = value;
    }

    @Override
    public int getSerializedSize() {
        // Same -1 sentinel and caching as CaptureSettings.getSerializedSize.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (type != CommandType.REGISTER.getNumber()) {
            size += CodedOutputStream
                    .computeEnumSize(1, type);
        }
        if (!payload.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(2, payload);
        }
        if (captureSettings != null) {
            // computeMessageSize counts the tag, the length varint and the nested size, so the
            // nested message's own cached size is reused here.
            size += CodedOutputStream
                    .computeMessageSize(3, getCaptureSettings());
        }
        if (enabled) {
            size += CodedOutputStream
                    .computeBoolSize(4, enabled);
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Chained builder for CameraCommand; every setter copies on write before delegating to the
     * private setter, which rejects null for object values.
     */
    public static final class CameraCommandBuilder extends GeneratedMessageLite.Builder<
            CameraCommand, CameraCommandBuilder> implements CameraCommandOrBuilder {
        private CameraCommandBuilder() {
            super(defaultInstance);
        }

        public CameraCommandBuilder setCaptureSettings(CaptureSettings captureSettings) {
            copyOnWrite();
            ((CameraCommand) this.instance).setCaptureSettings(captureSettings);
            return this;
        }

        public CameraCommandBuilder setType(CommandType typeValue) {
            copyOnWrite();
            ((CameraCommand) this.instance).setType(typeValue);
            return this;
        }

        public CameraCommandBuilder setPayload(ByteString payload) {
            copyOnWrite();
            ((CameraCommand) this.instance).setPayload(payload);
            return this;
        }

        public CameraCommandBuilder setEnabled(boolean enabled) {
            copyOnWrite();
            ((CameraCommand) this.instance).setEnabled(enabled);
            return this;
        }
    }
    public static CameraCommandBuilder newBuilder() {
        // Each call returns a new builder seeded from the immutable default instance.
        return defaultInstance.toBuilder();
    }

    /**
     * Lazily created in the GET_PARSER case, with the same double-checked locking as in
     * CaptureSettings.
     */
    private static volatile Parser<CameraCommand> parser;

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new CameraCommand();
            }
            case IS_INITIALIZED: {
                return defaultInstance;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new CameraCommandBuilder();
            }
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                CameraCommand other = (CameraCommand) arg1;
                // Ints and byte strings count as set when non-default; payload uses identity
                // against ByteString.EMPTY, so a separately created empty ByteString counts as
                // set.
                type = visitor.visitInt(
                        type != 0, type,
                        other.type != 0, other.type);
                payload = visitor.visitByteString(
                        payload != ByteString.EMPTY, payload,
                        other.payload != ByteString.EMPTY, other.payload);
                // visitMessage handles the sub-message, so two set CaptureSettings are combined
                // rather than one replacing the other.
                captureSettings = visitor.visitMessage(
                        captureSettings, other.captureSettings);
                enabled = visitor.visitBoolean(
                        enabled, enabled,
                        other.enabled, other.enabled);
                GeneratedMessageLite.MergeFromVisitor info = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            }
            // Same tag loop as in CaptureSettings: tags 8 and 32 are varint fields 1 and 4, 18 and
            // 26 are length-delimited fields 2 and 3 (2*8+2, 3*8+2).
            case MERGE_FROM_STREAM: {
                CodedInputStream input =
                        (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tag 0 or a field that cannot be skipped ends the message
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 8: {
                                type = input.readEnum();
                                break;
                            }
                            case 18: {

                                payload = input.readBytes();
                                break;
                            }
                            case 26: {
                                // When field 3 appears more than once, the newly read sub-message
                                // is merged onto the earlier one, so sub-fields not in the later
                                // copy are kept.
                                CaptureSettings.CaptureSettingsBuilder subBuilder = null;
                                if (captureSettings != null) {
                                    subBuilder = captureSettings.toBuilder();
                                }
                                captureSettings = input.readMessage(
                                        CaptureSettings.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(captureSettings);
                                    captureSettings = subBuilder.buildPartial();
                                }

                                break;
                            }
                            case 32: {

                                enabled = input.readBool();
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            }
            case GET_DEFAULT_INSTANCE: {
                break;
            }
            case GET_PARSER: {
                if (parser == null) {
                    synchronized (CameraCommand.class) {
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<CameraCommand>(
                                    defaultInstance);
                        }
                    }
                }
                return parser;
            }
            default:
                throw new UnsupportedOperationException();
        }
        return defaultInstance;
    }

    /**
     * Parses a whole encoded command, starting from a fresh copy of the default instance;
     * malformed bytes raise InvalidProtocolBufferException.
     */
    public static CameraCommand parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(defaultInstance, data);
    }
    public static CameraCommand parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(defaultInstance, input);
    }

    /**
     * Built and made immutable once at class load; newBuilder, the parser and the parseFrom
     * methods all start from it.
     */
    private static final CameraCommand defaultInstance;
    static {
        defaultInstance = new CameraCommand();
        defaultInstance.makeImmutable();
    }
}
