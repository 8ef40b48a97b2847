package com.umeng.fb.example.proguard;

/**
 * Resource ids. The layouts and the grid ids are taken from the generated R; the fixed ids for
 * animations and views must match the ID the app's build assigns to that resource, or lookups find
 * the wrong resource or none.
 */
public final class ResourceIds {

    public static final class LayoutResources {
        public static final int fragment_image = R.layout.fragment_image;
        public static final int fragment_music = R.layout.fragment_music;
        public static final int fragment_video = R.layout.fragment_video;
    }

    public static final class AnimResources{
        public static final int clip_image=0x7f040027;
        public static final int dialog_anim_activity=0x7f040034;
        public static final int loading_process_dialog_anim=0x7f040060;
        public static final int loading_process_dialog_color=0x7f040061;
        public static final int loading_process_dialog_icon=0x7f040062;
    }
    public static final class IdResources{
        public static final int iv_anim=0x7f0f00c2;
        public static final int image_denglu=0x7f0f00b2;
        public static final int layout_finish=0x7f0f00af;
        public static final int line_cancle=0x7f0f00b4;
        public static final int loading_process_dialog_progressBar=0x7f0f0191;
        public static final int sure=0x7f0f00b5;
        public static final int src_pic=0x7f0f00b3;
        public static final int tv_cancle=0x7f0f00b0;
        public static final int tv_jqsp_title=0x7f0f00b1;
        public static final int gridView = R.id.gridView;
        public static final int music_gridView = R.id.music_gridView;
    }


}
