/*
 * Stand-in for FFmpegAndroid 0.3.2 (com.writingminds:FFmpegAndroid). The served library runs an ffmpeg
 * binary built for Android devices, which cannot run here; this small stand-in, written from this app's
 * callers, has only the members the app calls and hands the commands to the ffmpeg on this machine.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
