package com.umeng.fb.example.proguard;

/**
 * Resource ids used by the media tabs, taken from the generated R.
 */
public final class ResourceIds {

    public static final class LayoutResources {
        public static final int fragment_image = R.layout.fragment_image;
        public static final int fragment_music = R.layout.fragment_music;
        public static final int fragment_video = R.layout.fragment_video;
    }

    public static final class IdResources {
        public static final int gridView = R.id.gridView;
        public static final int music_gridView = R.id.music_gridView;
    }
}
