package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the media picker library's video picker: build() starts {@link VideoActivity},
 * which answers request code {@link #VIDEO_PICKER_REQUEST_CODE} with the chosen file's path, in a
 * list under {@link #EXTRA_VIDEO_PATH}.
 */
public class VideoPicker {

    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode { GALLERY, CAMERA, CAMERA_AND_GALLERY }

    public enum Directory { DEFAULT }

    public enum Extension { MP4 }

    public static class Builder {

        private final Activity activity;
        private Mode mode = Mode.GALLERY;
        private Extension extension = Extension.MP4;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Ignored here, while in the library the directory chooses where captured videos are
         * saved.
         */
        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            return this;
        }

        public VideoPicker build() {
            Intent intent = new Intent(activity, VideoActivity.class);
            intent.putExtra("mode", mode.name());
            intent.putExtra("extension", extension.name().toLowerCase());
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
            return new VideoPicker();
        }
    }
}
