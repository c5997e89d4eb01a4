package com.norvirex.academy;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty on purpose. Its only role is to be a subclass of AppGlideModule.
 */
public final class ImageLoadGlideModule extends AppGlideModule {
}
