/*
 * Stand-in for FFmpegAndroid 0.3.2 (com.writingminds:FFmpegAndroid). The served library runs an ffmpeg
 * binary built for Android devices, which cannot run here; this small stand-in, written from this app's
 * callers, has only the members the app calls and hands the commands to the ffmpeg on this machine.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * loadBinary finds the ffmpeg program on the PATH (a device without a usable binary is "not supported");
 * execute runs it with the given arguments on a background thread. As in the library, the handlers are
 * called on the main thread: onStart, onProgress for each line ffmpeg prints, then onSuccess or onFailure
 * with the whole output, then onFinish. One command runs at a time.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String binary;
    private volatile boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Searches the PATH, then calls onStart, onSuccess and onFinish on the calling thread before
     * returning. The library loads its binary in the background and reports afterwards. onFailure
     * is never called here.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        String found = null;
        for (String dir : String.valueOf(System.getenv("PATH")).split(File.pathSeparator)) {
            File candidate = new File(dir, "ffmpeg");
            if (candidate.isFile() && candidate.canExecute()) {
                found = candidate.getAbsolutePath();
                break;
            }
        }
        if (found == null) {
            throw new FFmpegNotSupportedException("No ffmpeg binary on this device");
        }
        binary = found;
        handler.onStart();
        handler.onSuccess();
        handler.onFinish();
    }

    public void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        final List<String> command = new ArrayList<>();
        command.add(binary == null ? "ffmpeg" : binary);
        command.addAll(Arrays.asList(cmd));
        running = true;
        // onStart runs on the caller's thread before the process starts. running is cleared only
        // in the block posted to the main thread, so a second command issued before that block
        // runs is refused.
        handler.onStart();
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(() -> handler.onProgress(progress));
                    }
                }
                success = process.waitFor() == 0;
            } catch (IOException e) {
                output.append(e.getMessage());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                output.append(e.getMessage());
            }
            final boolean ok = success;
            final String message = output.toString();
            mainHandler.post(() -> {
                running = false;
                if (ok) {
                    handler.onSuccess(message);
                } else {
                    handler.onFailure(message);
                }
                handler.onFinish();
            });
        }).start();
    }
}
