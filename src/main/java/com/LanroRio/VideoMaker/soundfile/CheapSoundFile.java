/*
 * Holds only the progress callback through which long sound work reports its progress and can be
 * stopped.
 */
package com.LanroRio.VideoMaker.soundfile;

public class CheapSoundFile {
    public interface ProgressListener {
        /** Returns false to stop the work in progress. */
        boolean reportProgress(double fractionComplete);
    }
}
