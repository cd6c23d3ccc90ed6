package com.lorrera.recruit.view;

/** Video player (extra videoUrl); the resume page and the web bridge only open it. */
public class PLVideoTextureActivity extends BaseActivity {
}
