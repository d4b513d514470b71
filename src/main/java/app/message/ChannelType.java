/*
 * Lists the channel kinds that a ChannelKey combines with its tag.
 */
package app.message;

// 数据传输通道类型
public enum ChannelType {
    Control,
    MirrorVideo,
    MirrorAudio,
    CameraVideo,
    MicAudio,
}
