// Stand-in for the ffmpeg-android library (its Android ffmpeg binaries cannot run here): runs the
// machine's ffmpeg with the same arguments on a background thread and reports on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private volatile boolean running;

    /**
     * The context is not used in this stub.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Succeeds when an ffmpeg is on the PATH. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Unlike the library, which installs its bundled binary and throws
        // FFmpegNotSupportedException on an unsupported CPU, this stub never throws and only
        // checks the PATH.
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                handler.onSuccess();
                return;
            }
        }
        handler.onFailure();
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        // An empty cmd is not rejected here, while the library throws IllegalArgumentException for
        // it.
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(handler::onStart);
        new Thread(() -> {
            StringBuilder out = new StringBuilder();
            boolean ok = false;
            try {
                List<String> args = new ArrayList<>(Arrays.asList(cmd));
                args.add(0, "ffmpeg");
                Process p = new ProcessBuilder(args).redirectErrorStream(true)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                for (String line; (line = in.readLine()) != null; ) {
                    out.append(line).append('\n');
                    final String l = line;
                    main.post(() -> handler.onProgress(l));
                }
                ok = p.waitFor() == 0;
            } catch (Exception e) {
                out.append(e);
            }
            final String output = out.toString();
            final boolean success = ok;
            running = false;
            main.post(() -> {
                if (success) {
                    handler.onSuccess(output);
                } else {
                    handler.onFailure(output);
                }
                handler.onFinish();
            });
        }).start();
    }
}
