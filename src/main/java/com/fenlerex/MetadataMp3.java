package com.fenlerex;

import android.content.Context;

import java.io.File;

import at.huber.youtubeExtractor.VideoMeta;

/* What a finished download hands to MusicUtil.editMetaData: the downloaded file and the video's
 * meta data to write into it. */
public class MetadataMp3 {

    public Context context;
    public File sourceFile;
    public VideoMeta videoMeta;

    public MetadataMp3(Context context, File sourceFile, VideoMeta videoMeta) {
        this.context = context;
        this.sourceFile = sourceFile;
        this.videoMeta = videoMeta;
    }
}
