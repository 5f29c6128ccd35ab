package com.obtetro.coloringbynumber;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp, which the adapters and screens load
 * pictures through.
 */
@GlideModule
public final class ColorGlideModule extends AppGlideModule {
}
