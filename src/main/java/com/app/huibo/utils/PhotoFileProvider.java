package com.app.huibo.utils;

import android.support.v4.content.FileProvider;

/**
 * The job-seeker side's FileProvider ("com.app.huibo.fileProvider", PhotoPicker's camera file); a
 * class of its own, since the company side's provider already registers FileProvider.
 */
public class PhotoFileProvider extends FileProvider {
}
