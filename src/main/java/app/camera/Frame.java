/*
 * Holds one camera frame and moves it over a data stream in a fixed binary layout. write sends a
 * one-byte type code; only a NORMAL frame follows it with five ints (data length, rotation, width,
 * height, JPEG length) and then the data bytes. read parses the same layout back and reuses the
 * caller's buffer as the frame's data. toDecodedFrame then turns the JPEG bytes into a bitmap, and
 * the FrameType codes 0 to 3 are what both ends must agree on.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Frame {

    public byte[] data;
    public int rotation;
    public int width;
    public int height;
    /**
     * dataLength counts the valid bytes in data, which may be a larger reused buffer; jpegLength
     * is the prefix that is decoded as a JPEG.
     */
    public int dataLength;
    public int jpegLength;
    public FrameType type;

    public Frame(byte[] data, int rotation, int width, int height, int dataLength, int jpegLength, FrameType frameType) {
        this.data = data;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.dataLength = dataLength;
        this.jpegLength = jpegLength;
        this.type = frameType;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(type.getCode());
        // Control frames (EXIT, PAUSE, TOGGLE) carry only their type byte, so nothing else is
        // written, and the flush pushes that byte out at once.
        if (type != FrameType.NORMAL){
            out.flush();
        }else{
            out.writeInt(dataLength);
            out.writeInt(rotation);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(jpegLength);
            out.write(data, 0, dataLength);
            out.flush();
        }
    }

    public Frame(){

    }

    /**
     * A returned NORMAL frame's data is the given buffer itself, so the next read into the same
     * buffer overwrites it; the caller must finish with the frame before reading again.
     */
    public static Frame read(DataInputStream in,  byte[] buffer) throws IOException {
        byte frameType = in.readByte();
        FrameType type = Frame.FrameType.fromCode(frameType);
        if (type != FrameType.NORMAL)
            return new Frame(null, 0, 0, 0, 0, 0, type);
        byte[] data;
        int dataLength = in.readInt();
        int rotation =  in.readInt();
        int width = in.readInt();
        int height = in.readInt();
        int jpegLength = in.readInt();
        // Checked before readFully so a corrupt header fails as an IOException instead of reading
        // past the buffer: with a 550000-byte buffer, a length of 600000 is rejected here.
        if (dataLength < 0 || dataLength > buffer.length) {
            throw new IOException("Invalid frame length: " + dataLength);
        }
        if (jpegLength < 0 || jpegLength > dataLength) {
            throw new IOException("Invalid jpeg length: " + jpegLength);
        }
        in.readFully(buffer, 0, dataLength);
        data = buffer;
        return new Frame(data, rotation, width, height, dataLength, jpegLength, type);
    }

    public DecodedFrame toDecodedFrame(){
        // Only the first jpegLength bytes are decoded; BitmapFactory returns null when they do not
        // form a decodable image, and that null is passed on in the DecodedFrame.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, jpegLength);
        return new DecodedFrame(rotation, bitmap);
    }


    public enum FrameType{
        NORMAL((byte)0),
        EXIT((byte)1),
        PAUSE((byte)2),
        TOGGLE((byte)3);

        private final byte code;


        FrameType(byte code) {
            this.code  = code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * Any byte outside 0 to 3 throws an unchecked RuntimeException rather than an IOException,
         * so callers of read see a bad type code as a different kind of failure from a bad length.
         */
        public static FrameType fromCode(byte code){
            if (code == FrameType.NORMAL.getCode()){
                return FrameType.NORMAL;
            }else if(code == FrameType.EXIT.getCode()){
                return FrameType.EXIT;
            }else if(code == FrameType.PAUSE.getCode()){
                return FrameType.PAUSE;
            }else if(code == FrameType.TOGGLE.getCode()){
                return FrameType.TOGGLE;
            }else{
                throw new RuntimeException("Unsupported enum value!");
            }
        }
    }
}
