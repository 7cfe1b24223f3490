package com.zenvilin.flower.wallpaper;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	@Override
    public final void a(GlideBuilder builder) {
        // Glide is asked to prefer 32-bit ARGB decoding over lower-memory pixel formats.
        builder.decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
