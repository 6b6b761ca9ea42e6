/*
 * Read-side interface that CameraCommand and its builder both implement.
 */
package app.camera.command;

import com.google.protobuf.MessageLiteOrBuilder;

public interface CameraCommandOrBuilder extends MessageLiteOrBuilder {
}
