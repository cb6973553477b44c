package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.android.app.purple.R;

/**
 * The resources of the app the engine uses, by the names the engine's code gives them.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class LayoutIds {

        /** the scroll container of a stage that scrolls, pages or zooms: a {@code StageZoomablePagingScrollView} */
        public static final int zoomable_root_stage_container = R.layout.zoomable_root_stage_container;

        /** the controls of an audio player: play/pause, elapsed time, seek bar, length */
        public static final int view_media_controller = R.layout.view_media_controller;

        /** a tapped image shown full screen and zoomable */
        public static final int fragment_fullscreen_image = R.layout.fragment_fullscreen_image;

        private LayoutIds() {
        }
    }

    public static final class ControlIds {

        public static final int playPauseButton = R.id.playPauseButton;

        public static final int seekBar = R.id.seekBar;

        public static final int currentTimeText = R.id.currentTimeText;

        public static final int endTimeText = R.id.endTimeText;

        public static final int fullscreen_imageview = R.id.fullscreen_imageview;

        private ControlIds() {
        }
    }

    public static final class raw {

        /** injected into the pages of web widgets: tells the reader when the page takes a touch */
        public static final int event_listener_interceptor = R.raw.event_listener_interceptor;

        private raw() {
        }
    }
}
